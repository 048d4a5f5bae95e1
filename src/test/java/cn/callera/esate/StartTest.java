/*
 * Drives the app from launch through sign-in on a Robolectric host that renders with native
 * graphics. The tests cover four things: the four titled tabs with a modal sign-in screen over tab
 * 0; password sign-in saving a token and profile in CONFIG and sending the push registration id to
 * the server; the client-side checks for an empty phone or password; and code sign-in, which
 * rejects any code but the one the server sent. Each test builds on state inherited from AppTest
 * (main, server, PHONE) and uses idleUntil or awaitAlert where the result arrives after a server
 * round trip. screenshot renders an activity's window to a PNG file.
 */
package cn.callera.esate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.callera.esate.phone.BuildingUnitsActivity;
import cn.callera.esate.phone.GuestLogin2Activity;
import cn.callera.esate.phone.GuestLoginActivity;
import cn.callera.esate.phone.MainActivity;
import cn.jpush.android.api.JPushInterface;
import cn.vipapps.CONFIG;

import ios.ui.UITab;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, password sign-in, code sign-in, and the push registration after a sign-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsTabsAndSignInOverThem() throws Exception {
        startMain();
        TabWidget tabs = MainActivity.tabHost.getTabWidget();
        assertEquals(4, tabs.getChildCount());
        // The titles are listed in tab order, so index i must match the title view of widget child
        // i.
        String[] titles = {"房控", "查单", "市场信息", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        assertTrue(tab() instanceof BuildingUnitsActivity);

        // The sign-in screen is expected to be started with the "modal" extra set to true, on top
        // of the tabs.
        GuestLoginActivity login = startNext();
        assertTrue(login.getIntent().getBooleanExtra("modal", false));
        // Tab 0's call is refused for want of a token: the sign-in screen shows, with no alert over it.
        idleUntilLoaded();
        assertNull(lastAlert());
        // The path is relative to the working directory, so the image lands in the build's target
        // folder.
        screenshot(login, new File("target/start.png"));
        // Back on the modal sign-in screen must not finish it, so sign-in cannot be dismissed this
        // way.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(login.isFinishing());

        // Switching tabs while signed out still moves the selection, both on the UITab indicators
        // and in the TabHost.
        tab(2);
        assertTrue(((UITab) tabs.getChildAt(2)).isSelected());
        assertFalse(((UITab) tabs.getChildAt(0)).isSelected());
        assertEquals(2, MainActivity.tabHost.getCurrentTab());

        // The first Back only shows the "press again" toast and keeps the main screen open; the
        // second Back finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordSignInKeepsTokenAndProfileAndRegistersPush() throws Exception {
        Activity tab = signIn();
        assertNotNull(CONFIG.get("TOKEN"));
        // PROFILE is kept as JSON text, so it is parsed before its name is read.
        assertEquals("张伟", new JSONObject(CONFIG.get("PROFILE")).getString("name"));
        assertTrue(tab instanceof BuildingUnitsActivity);
        assertEquals(0, MainActivity.tabHost.getCurrentTab());
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // The registration is not awaited by signIn, so this polls until the server has recorded a
        // receiver; the first one must carry this install's id.
        idleUntil(() -> !server.receivers.isEmpty());
        assertEquals(id, server.receivers.get(0).getString("registration_id"));
    }

    @Test
    public void signInAlertsAndSendsNothingWithoutPhoneOrPassword() {
        startMain();
        GuestLoginActivity login = startNext();
        login.findViewById(R.id.btn_guestlogin_login).performClick();
        assertEquals("请输入手机号!", lastAlert());
        ((TextView) login.findViewById(R.id.usernameEditText)).setText(PHONE);
        login.findViewById(R.id.btn_guestlogin_login).performClick();
        assertEquals("请输入密码!", lastAlert());
        // Idling first lets any request that had been sent reach the server before the check that
        // no token was issued.
        idle();
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void wrongPasswordLeavesUserSignedOut() {
        startMain();
        GuestLoginActivity login = startNext();
        ((TextView) login.findViewById(R.id.usernameEditText)).setText(PHONE);
        ((TextView) login.findViewById(R.id.passwordEditText)).setText("wrong");
        login.findViewById(R.id.btn_guestlogin_login).performClick();
        // awaitAlert waits for the server's error to come back; the screen stays open and no token
        // is kept.
        assertEquals("手机号或密码错误", awaitAlert());
        assertNull(CONFIG.get("TOKEN"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeSignInWithTheSentCodeOnly() {
        startMain();
        GuestLoginActivity login = startNext();
        // Moving to tab 2 first lets the last check show that a finished sign-in switches back to
        // tab 0.
        tab(2);
        login.findViewById(R.id.txt_guestlogin_codelogin).performClick();
        GuestLogin2Activity codeLogin = startNext();
        ((TextView) codeLogin.findViewById(R.id.usernameEditText2)).setText(PHONE);
        codeLogin.findViewById(R.id.btn_login_getcode).performClick();
        // The code exists only once the server has handled the send request, so its outbox is
        // polled for PHONE.
        idleUntil(() -> server.outbox.containsKey(PHONE));
        // The countdown is the text view inside the get-code button; it must become visible and
        // start counting.
        View countdown = codeLogin.findViewById(R.id.btn_login_getcode).findViewById(R.id.textView);
        idleUntil(() -> countdown.getVisibility() == View.VISIBLE);
        idleUntil(() -> ((TextView) countdown).getText().toString().startsWith("重新发送("));

        ((TextView) codeLogin.findViewById(R.id.passwordEditText2)).setText("000000".equals(server.outbox.get(PHONE)) ? "111111" : "000000");
        codeLogin.findViewById(R.id.btn_login2activity_login).performClick();
        assertEquals("验证码错误", awaitAlert());
        assertNull(CONFIG.get("TOKEN"));

        ((TextView) codeLogin.findViewById(R.id.passwordEditText2)).setText(server.outbox.get(PHONE));
        codeLogin.findViewById(R.id.btn_login2activity_login).performClick();
        // Finishing the code screen is the sign of success; the token is checked only after it.
        idleUntil(codeLogin::isFinishing);
        assertNotNull(CONFIG.get("TOKEN"));
        // Back on the main screen that was there, on tab 0: no second one is started.
        assertTrue(login.isFinishing());
        assertNull(nextStarted());
        assertEquals(0, MainActivity.tabHost.getCurrentTab());
    }

    /**
     * Draws an activity's decor view into an ARGB_8888 bitmap and writes it as PNG; the quality
     * argument of 100 is ignored because PNG is lossless.
     */
    static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A window that has not been laid out yet has width 0, and a zero-sized bitmap cannot be
        // created, so it is measured and laid out at exactly 320×470 first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 320, 470);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the parent folders (target/ here) if they do not exist yet, so the stream can
        // open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
