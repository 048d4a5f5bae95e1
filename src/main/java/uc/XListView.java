/*
 * Adds a collapsible header above the list rows and grows it with downward drags at the top of the
 * list, at a damped rate; a release past the header content's height starts a refresh that holds
 * the header open until stopRefresh. The header height lives in the container's layout params,
 * read by headerHeight and written only through setHeaderHeight, which clamps it at zero. A footer
 * row, present only while pull-load is enabled, calls onLoadMore when tapped.
 */
package uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.R;

/**
 * A ListView with a pull-to-refresh header as its first row (so its adapter comes back wrapped in
 * a HeaderViewListAdapter): pulling down at the top opens the header, releasing it past its full
 * height calls onRefresh until stopRefresh. With pull-load enabled a footer row calls onLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    IXListViewListener listener;
    LinearLayout header;
    View container;
    View headerContent;
    TextView headerHint;
    View headerArrow;
    View headerProgress;
    View footer;
    /**
     * While true, pulls are ignored and releases keep the header at full height; only stopRefresh
     * clears it.
     */
    boolean refreshing;
    /**
     * Raw Y of the previous event in the gesture, -1 between gestures.
     */
    float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list row wraps a container whose height (0 when closed) shows that much of the content.
        header = new LinearLayout(context);
        container = LayoutInflater.from(context).inflate(R.layout.xlistview_header, header, false);
        header.addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerContent = container.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
        headerArrow = container.findViewById(R.id.xlistview_header_arrow);
        headerProgress = container.findViewById(R.id.xlistview_header_progressbar);
        // Added as a non-selectable header with no data, so it sits at position 0 ahead of every
        // adapter row.
        addHeaderView(header, null, false);
        footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // Removing first keeps repeated calls from adding the footer twice.
        removeFooterView(footer);
        if (enable) addFooterView(footer, null, false);
    }

    public void stopRefresh() {
        refreshing = false;
        headerArrow.setVisibility(VISIBLE);
        headerProgress.setVisibility(GONE);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        // The header shuts at once, with no animation.
        setHeaderHeight(0);
    }

    int fullHeight() {
        // Read from the content view's layout params, so it is the height given in the header
        // layout, not a measured one.
        return headerContent.getLayoutParams().height;
    }

    int headerHeight() {
        return container.getLayoutParams().height;
    }

    void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The move is taken only at the top of the list, and only when the header is
                // already open (so it can be pushed back up) or the drag goes down.
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
                    // Dividing by 1.8 damps the pull: a 90px drag adds 50px. Upward drags shrink
                    // the header, which setHeaderHeight stops at 0.
                    setHeaderHeight(headerHeight() + (int) (deltaY / 1.8f));
                    headerHint.setText(headerHeight() > fullHeight()
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    return true;
                }
                break;
            default:
                // Every other action, including up and cancel, ends the pull.
                lastY = -1;
                if (!refreshing && headerHeight() > fullHeight()) {
                    refreshing = true;
                    headerArrow.setVisibility(GONE);
                    headerProgress.setVisibility(VISIBLE);
                    headerHint.setText(R.string.xlistview_header_hint_loading);
                    if (listener != null) listener.onRefresh();
                }
                if (headerHeight() > 0) {
                    // Snaps to full height while refreshing and shuts otherwise, so a release
                    // short of full height never refreshes.
                    setHeaderHeight(refreshing ? fullHeight() : 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
