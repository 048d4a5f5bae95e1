/*
 * Draws a two-state switch whose state is one flag; the track colour and the side of the knob both
 * follow that flag on every draw. Without a listener, a click flips the flag itself; with one, the
 * click only reports which way the user asked to go, and the state stays as it is until setOpened
 * is called.
 */
package uc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.callera.esate.R;

/**
 * An on/off switch drawn as a rounded track with a knob. A tap toggles it; with a listener set,
 * the tap is passed to the listener instead, which decides by calling setOpened.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    boolean opened;
    OnStateChangedListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        // Redraws so that the track and knob match the new state, even when the value is
        // unchanged.
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Any OnClickListener runs first; its result is returned whatever the state handling below
        // does.
        boolean handled = super.performClick();
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 51 by 31 dp, adjusted by the parent's specs: at density 2 that is 102 by 62
        // pixels unless a spec is exact or smaller.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec), resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes the track ends semicircles into which the knob,
        // 2px smaller, fits: at h 62, r is 31 and the knob has radius 29, centred at x 31 or w -
        // 31.
        float r = h / 2;
        paint.setColor(getResources().getColor(opened ? R.color.V : R.color.LINE));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(opened ? w - r : r, r, r - 2, paint);
    }
}
