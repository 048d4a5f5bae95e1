/*
 * select recolours the title and, through an SRC_IN filter, the icon's opaque pixels, and sets the
 * view's selected state. The constructor calls select(false) before any tint is given. tintColor
 * must therefore be set before select(true), which otherwise draws in colour 0, fully transparent.
 */
package ios.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A tab indicator: icon over title, drawn in the tint colour when selected and in TAB_F when not.
 */
public class UITab extends FrameLayout {
    ImageView iconImageView;
    TextView titleTextView;
    int tintColor;

    public UITab(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ios_uitab, this, true);
        iconImageView = (ImageView) findViewById(R.id.iconImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        select(false);
    }

    public void title(String title) {
        titleTextView.setText(title);
    }

    public void icon(int icon) {
        iconImageView.setImageResource(icon);
    }

    public void tintColor(int color) {
        tintColor = color;
    }

    public void select(boolean selected) {
        int color = selected ? tintColor : getResources().getColor(R.color.TAB_F);
        titleTextView.setTextColor(color);
        // SRC_IN keeps the icon's shape and replaces its colours with the one colour.
        iconImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setSelected(selected);
    }
}
