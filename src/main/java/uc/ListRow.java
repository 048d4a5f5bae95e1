package uc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A table row as on iOS: optional icon, title, subtitle on the right and a disclosure arrow, set
 * by the ios attrs (icon, title, subtitle, showarrow). Views declared inside it in a layout follow
 * these, so a row can also hold a switch or a button.
 */
public class ListRow extends LinearLayout {

    public ListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(44));
        setPadding(dp(12), 0, dp(12), 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ios);
        Drawable icon = a.getDrawable(R.styleable.ios_icon);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            LayoutParams lp = new LayoutParams(dp(24), dp(24));
            lp.rightMargin = dp(10);
            addView(iconView, lp);
        }
        String title = a.getString(R.styleable.ios_title);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(getResources().getColor(R.color.H));
            addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        String subtitle = a.getString(R.styleable.ios_subtitle);
        if (subtitle != null) {
            TextView subtitleView = new TextView(context);
            subtitleView.setText(subtitle);
            subtitleView.setTextSize(14);
            subtitleView.setTextColor(getResources().getColor(R.color.L));
            addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (a.getBoolean(R.styleable.ios_showarrow, false)) {
            ImageView arrow = new ImageView(context);
            arrow.setImageResource(R.drawable.arrow_right);
            addView(arrow, new LayoutParams(dp(12), dp(12)));
        }
        a.recycle();
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
