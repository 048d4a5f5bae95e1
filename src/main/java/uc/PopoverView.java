package uc;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A popover that covers a view group and shows a titled box with the given content layout next
 * to a rect. A touch outside the box dismisses it.
 */
public class PopoverView extends FrameLayout {

    public interface PopoverViewDelegate {
        void popoverViewWillShow(PopoverView view);

        void popoverViewDidShow(PopoverView view);

        void popoverViewWillDismiss(PopoverView view);

        void popoverViewDidDismiss(PopoverView view);
    }

    View popView;
    TextView titleTextView;

    public PopoverView(Context context, int layoutId) {
        super(context);
        popView = inflate(context, R.layout.popover_showed_view, null);
        titleTextView = (TextView) popView.findViewById(R.id.titleTextView);
        inflate(context, layoutId, (ViewGroup) popView.findViewById(R.id.popLayoutId));
        addView(popView);
    }

    /**
     * Title shown at the top of the box opened from view.
     */
    public void setTitle(View view, String title) {
        titleTextView.setText(title);
    }

    /**
     * Size of the content (below the title) in pixels.
     */
    public void setContentSizeForViewInPopover(Point size) {
        popView.findViewById(R.id.popLayoutId).setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
    }

    /**
     * The view's frame in screen coordinates.
     */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Covers group and places the box below rect (screen coordinates), or above it when there is
     * no room below, kept inside group. arrowDirections is accepted for callers' sake; 15 allows
     * every side.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
        int[] origin = new int[2];
        group.getLocationOnScreen(origin);
        popView.measure(MeasureSpec.makeMeasureSpec(group.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(group.getHeight(), MeasureSpec.AT_MOST));
        int w = popView.getMeasuredWidth();
        int h = popView.getMeasuredHeight();
        int x = rect.centerX() - origin[0] - w / 2;
        int y = rect.bottom - origin[1];
        if (y + h > group.getHeight()) {
            y = rect.top - origin[1] - h;
        }
        LayoutParams params = new LayoutParams(w, h);
        params.leftMargin = Math.max(0, Math.min(x, group.getWidth() - w));
        params.topMargin = Math.max(0, y);
        popView.setLayoutParams(params);
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(200);
            popView.startAnimation(fade);
        }
    }

    void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect box = new Rect();
            popView.getHitRect(box);
            if (!box.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }
}
