package cn.callera.esate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.phone.BuildingSwitchActivity;
import cn.callera.esate.phone.MainActivity;
import cn.callera.esate.phone.uc.UnitGridView;
import cn.vipapps.MESSAGE;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.EstateServer;

/**
 * Base of the app's tests: a fresh estate server stand-in on a loopback port for each test, the
 * app pointed at it by the "estate.url" setting, and the steps a user takes: start the app from
 * its launcher, sign in, tap, wait for the server's answers, read alerts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected EstateServer server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = EstateServer.start(0);
        System.setProperty("estate.url", server.baseUrl());
        // The message bus is app-wide: receivers of an earlier test's screens must not hear this one.
        Field receivers = MESSAGE.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((Map<?, ?>) receivers.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity as the launcher does. */
    protected MainActivity startMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Starts the app and signs in through its sign-in screen; returns the tab screen shown then. */
    protected Activity signIn(String phone, String password) {
        startMain();
        Activity login = start(nextStarted());
        ((TextView) login.findViewById(R.id.usernameEditText)).setText(phone);
        ((TextView) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.btn_guestlogin_login).performClick();
        idleUntil(login::isFinishing);
        idle();
        return tab();
    }

    protected Activity signIn() {
        return signIn(PHONE, PASSWORD);
    }

    /** The activity of the tab shown now. */
    protected Activity tab() {
        ViewGroup content = MainActivity.tabHost.getCurrentView().findViewById(android.R.id.content);
        Activity activity = (Activity) content.getChildAt(0).getContext();
        // Robolectric keeps its own parent field, which the tab host never sets.
        shadowOf(activity).setParent(main);
        return activity;
    }

    /** Selects a tab as a tap on it does, and returns its activity. */
    protected Activity tab(int index) {
        MainActivity.tabHost.getTabWidget().getChildAt(index).performClick();
        idle();
        return tab();
    }

    /** The next activity that the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity that the app started; fails when it started none. */
    protected <T extends Activity> T startNext() {
        Intent intent = nextStarted();
        if (intent == null) {
            fail("no activity was started");
        }
        return start(intent);
    }

    /** Runs what is due on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as the server's answers come back. */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread until no loading dialog shows: the calls that show it have answered. */
    protected void idleUntilLoaded() {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The message of the alert shown last, or null when none shows. */
    protected String lastAlert() {
        AlertDialog dialog = alert();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** The alert shown last, passing over loading dialogs, while it shows. */
    protected static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return dialog.isShowing() ? (AlertDialog) dialog : null;
            }
        }
        return null;
    }

    /** Waits for an alert and returns its message. */
    protected String awaitAlert() {
        idleUntil(() -> lastAlert() != null);
        return lastAlert();
    }

    /** Presses the alert's OK button. */
    protected void confirmAlert() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Forgets the dialogs shown so far. */
    protected void clearDialogs() {
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    /** The text of the TextView with that id in the screen, a View or an Activity. */
    protected static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The cell of the unit with that house number in the screen's unit grid, once laid out, or null. */
    protected static View cell(Activity screen, String houseNumber) {
        GridView grid = screen.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof UnitGridView.CellPH && ((UnitGridView.CellPH) tag).unit != null
                    && ((UnitGridView.CellPH) tag).unit.optString("house_number").equals(houseNumber)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the cell of the unit with that house number in the screen's unit grid. */
    protected static void tap(Activity screen, String houseNumber) {
        GridView grid = screen.findViewById(R.id.gridView);
        View cell = cell(screen, houseNumber);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    /** Picks the building at index with the screen's 切换 and waits for its grid to show the unit. */
    protected void switchTo(Activity screen, int index, String houseNumber) {
        screen.findViewById(R.id.btn_switch).performClick();
        ((ListView) ((BuildingSwitchActivity) startNext()).findViewById(R.id.switch_listview)).performItemClick(null, index, 0);
        idleUntil(() -> cell(screen, houseNumber) != null);
    }

    /** Position (in the list's wrapped adapter) of the case whose customer is named so, or -1. */
    protected static int position(ListView list, String customer) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof JSONObject && ((JSONObject) item).optJSONObject("customer") != null
                    && ((JSONObject) item).optJSONObject("customer").optString("name").equals(customer)) {
                return i;
            }
        }
        return -1;
    }
}
