/*
 * Lets a row containing an item_right view be dragged sideways by scrolling that row's own
 * content, snaps it fully open or shut on release, and keeps at most one row open. A down event
 * records the start point and the swipeable row under it; onInterceptTouchEvent and onTouchEvent
 * share that state through isSwipe, which decides once per gesture whether the motion is a
 * horizontal swipe.
 */
package uc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.callera.esate.R;

/**
 * A list whose rows holding an item_right part can be swiped left to show that part (right_width
 * wide, laid out past the row's right edge); a tap elsewhere or a swipe back hides it again.
 */
public class SwipeListView extends ListView {
    /**
     * Largest scroll of an open row in pixels; 80dp when the right_width attribute is absent.
     */
    int rightWidth;
    int touchSlop;
    float downX, downY;
    boolean swiping;
    /**
     * row is the swipeable row under the current gesture's down point, or null; openRow is the row
     * now left scrolled open, or null.
     */
    View row, openRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        rightWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, 80 * getResources().getDisplayMetrics().density);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                row = null;
                // Position minus the first visible position gives the child index; a point on no
                // row yields a negative index, for which getChildAt returns null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                if (child != null && child.findViewById(R.id.item_right) != null) {
                    row = child;
                }
                // A touch on any other place closes the open row at once, before the gesture goes
                // further.
                if (openRow != null && openRow != row) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isSwipe(ev)) {
                    // A drag on the open row continues from its open offset. With rightWidth 160,
                    // an open row dragged 40px right gives 160 + (-40) = 120; the result is
                    // clamped to 0..160.
                    int start = row == openRow ? rightWidth : 0;
                    row.scrollTo(Math.max(0, Math.min(rightWidth, start + (int) (downX - ev.getX()))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Snaps at the halfway mark: with rightWidth 160, a scroll of 81 opens and 80
                    // closes.
                    boolean open = row.getScrollX() > rightWidth / 2;
                    row.scrollTo(open ? rightWidth : 0, 0);
                    openRow = open ? row : null;
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    boolean isSwipe(MotionEvent ev) {
        if (!swiping && row != null) {
            float dx = Math.abs(ev.getX() - downX);
            // A swipe needs sideways travel beyond both the touch slop and the vertical travel;
            // once true it stays true until the up or cancel, and the next down resets it.
            swiping = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            if (swiping) {
                // The list stops treating the gesture as a press or a scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // Keeps any enclosing scroller from taking over the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }
}
