/*
 * Subclasses inherit a static context that points at whichever activity was created or resumed
 * last; DIALOG, CONFIG, CAMERA and MESSAGE all act through it. Activity results are forwarded to
 * CAMERA. The navigation bar is built lazily: navigationBar() calls initNavigationBar with the
 * default view id and colour on first use. NavigationBar then inflates its layout into that view
 * and wires the back button, the title and the right button.
 */
package cn.vipapps.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callera.esate.R;
import cn.vipapps.CALLBACK;
import cn.vipapps.CAMERA;

/**
 * Base activity: keeps the current activity in the static context, and builds the navigation bar
 * (back button, title or title view, right button) in the view that initNavigationBar names.
 */
public class ACTIVITY extends Activity {
    /**
     * Set on every create and resume, so it holds whichever activity did so last.
     */
    public static Activity context;

    NavigationBar navigationBar;

    public static int dp2px(float dp) {
        // For example 16 dp at density 2.0 gives 32.5, which the cast rounds down to 32; uses
        // system metrics, not the activity's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on; CAMERA ignores codes that are not its own.
        CAMERA.result(this, requestCode, resultCode, data);
    }

    public void initNavigationBar(int id, int color) {
        ViewGroup view = (ViewGroup) findViewById(id);
        // When the layout lacks that view the bar stays null, and navigationBar() then returns
        // null.
        if (view == null) {
            return;
        }
        // A later call only recolours, so the layout is never inflated twice into the same
        // activity.
        if (navigationBar == null) {
            navigationBar = new NavigationBar(view);
        }
        view.setBackgroundColor(color);
    }

    public NavigationBar navigationBar() {
        if (navigationBar == null) {
            initNavigationBar(R.id.navigationBar, getResources().getColor(R.color.NAV_B));
        }
        return navigationBar;
    }

    public class NavigationBar {
        TextView titleTextView;
        ViewGroup titleViewPH;
        TextView rightButton;

        NavigationBar(ViewGroup view) {
            LayoutInflater.from(ACTIVITY.this).inflate(R.layout.ios_uinavigationbar, view, true);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            titleViewPH = (ViewGroup) view.findViewById(R.id.titleViewPH);
            rightButton = (TextView) view.findViewById(R.id.rightButton);
            View back = view.findViewById(R.id.backImageButton);
            // Tab screens and the first screen have nothing to go back to.
            back.setVisibility(getParent() == null && !isTaskRoot() ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Starts with the activity's own title.
            title(getTitle().toString());
        }

        public void title(String title) {
            titleTextView.setText(title);
        }

        /**
         * Shows the view in the title's place; null brings the title back.
         */
        public void titleView(View view) {
            titleViewPH.removeAllViews();
            if (view != null) {
                titleViewPH.addView(view);
            }
            // The text title hides while a custom view is shown.
            titleTextView.setVisibility(view == null ? View.VISIBLE : View.GONE);
        }

        public void rightNavButton(String title, final CALLBACK callback) {
            rightButton.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            // Each call replaces the previous listener; nothing here hides the button again.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.run(false, null);
                }
            });
        }
    }
}
