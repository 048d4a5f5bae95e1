/*
 * Builds a bordered row of text segments from an array of titles and colours them so that one
 * index shows as selected. Each tap recolours the row and then notifies the optional listener with
 * the tapped index. Segments exist only after setTitles has run, and select works on whatever
 * children are present.
 */
package uc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A row of segments, one per title, the first selected. Tapping a segment selects it and tells
 * the listener its index.
 */
public class SegmentView extends LinearLayout {

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int index);
    }

    onSegmentViewClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTitles(String[] titles) {
        // Clearing first lets setTitles be called again without stacking old segments on the new
        // ones; the frame and padding are rebuilt each time.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(4 * density);
        frame.setStroke((int) density, getResources().getColor(R.color.SG_S_B));
        setBackground(frame);
        // The inset equals the stroke width, one pixel per dp, so the segments sit inside the
        // border: at density 2 both are 2px.
        int p = (int) density;
        setPadding(p, p, p, p);
        for (int i = 0; i < titles.length; i++) {
            // A fresh final copy of i for each segment, so each click handler keeps its own index.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(titles[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is recoloured before the listener runs, so the listener sees the
                    // tapped segment already highlighted.
                    select(index);
                    if (listener != null) {
                        listener.onSegmentViewClick(v, index);
                    }
                }
            });
            addView(item);
        }
        // Every setTitles resets the selection to index 0; with an empty array there is no child
        // to highlight.
        select(0);
    }

    /**
     * Compares each child's position with index, so an index outside the row leaves every segment
     * unselected. Each child is cast to TextView.
     */
    void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setBackgroundColor(getResources().getColor(i == index ? R.color.SG_S_B : R.color.SG_U_B));
            item.setTextColor(getResources().getColor(i == index ? R.color.SG_S_F : R.color.SG_U_F));
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }
}
