package uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A section header row of a list: one line of text on the section colour.
 */
public class TableHeader extends FrameLayout {
    TextView textView;

    public TableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uc_tableheader, this, true);
        textView = (TextView) findViewById(R.id.headertextView);
    }

    public void setHeaderText(String text) {
        textView.setText(text);
    }
}
