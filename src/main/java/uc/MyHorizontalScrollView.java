/*
 * Passes the new horizontal offset of each scroll to one public callback field, so another view
 * can be scrolled to match; the vertical offsets and the old values are dropped.
 */
package uc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each horizontal scroll to onScrollChanged, so another view
 * can follow it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChanged {
        void onScrollChanged(MyHorizontalScrollView scrollView, int scrollX);
    }

    public OnScrollChanged onScrollChanged;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The callback is optional; with none set, scrolling behaves as in the base class.
        if (onScrollChanged != null) {
            onScrollChanged.onScrollChanged(this, l);
        }
    }
}
