package uc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A table row as on iOS: a title set by the ios attr title. Views declared inside it in a layout
 * follow it, so a row can also hold a switch or a button.
 */
public class ListRow extends LinearLayout {

    public ListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(44));
        setPadding(dp(12), 0, dp(12), 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ios);
        String title = a.getString(R.styleable.ios_title);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(getResources().getColor(R.color.H));
            addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        a.recycle();
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
