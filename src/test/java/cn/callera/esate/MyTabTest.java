/*
 * Exercises the my tab and the screens it opens (profile, password, settings, sign-out, history,
 * ownership), plus the team tab and opened push notifications, all inside a MainActivity signed in
 * through AppTest. Assertions read the views and also the server's state (`accounts`, `outbox`,
 * `smsLog`, `tokens`, `files`) and the TOKEN and PROFILE entries kept in CONFIG. `pick`, `picture`
 * and `shown` feed images into the avatar picker and read back what it shows. `signInFails` and
 * `openPush` make sign-in attempts and push broadcasts and wait for their outcome. Robolectric's
 * native graphics mode makes Bitmap and Canvas hold real pixels, so the colour checks on drawn
 * avatars mean something.
 */
package cn.callera.esate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callera.esate.phone.CaseHistoryActivity;
import cn.callera.esate.phone.CaseListActivity;
import cn.callera.esate.phone.GuestLoginActivity;
import cn.callera.esate.phone.MainActivity;
import cn.callera.esate.phone.MyAboutActivity;
import cn.callera.esate.phone.MyActivity;
import cn.callera.esate.phone.MyPasswordActivity;
import cn.callera.esate.phone.MyProfileActivity;
import cn.callera.esate.phone.MySettingActivity;
import cn.callera.esate.phone.OwnershipActivity;
import cn.callera.esate.phone.TeamActivity;
import cn.jpush.android.api.JPushInterface;
import cn.vipapps.CONFIG;
import cn.vipapps.MESSAGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.EstateServer;

/**
 * The my tab, profile, password, settings and sign-out, push, team tab and
 * ownership screen, each from MainActivity's tab 3 (or its tabs) against the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest extends AppTest {

    @Test
    public void myTabShowsProfileAndOpensItsRows() throws Exception {
        signIn();
        MyActivity my = (MyActivity) tab(3);
        // Name and company come from the signed-in account's profile.
        assertEquals("张伟", text(my, R.id.nameTextView));
        assertEquals("上海华城物业管理有限公司", text(my, R.id.companyTextView));
        ImageView avatar = my.findViewById(R.id.myheadshow_myadminis);
        // The avatar loads asynchronously, so the test waits for a drawable.
        idleUntil(() -> avatar.getDrawable() != null);

        my.findViewById(R.id.rl_myactivity_pohne).performClick();
        Intent dial = nextStarted();
        // The phone row opens the dialer with ACTION_DIAL, which needs no permission. The manifest
        // is also checked not to ask for CALL_PHONE.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertFalse(requests(android.Manifest.permission.CALL_PHONE));
        assertEquals("tel:400-000-0000", dial.getDataString());
        // Each entry pairs a row id with the activity class it must start. The loop clicks the
        // rows in order and consumes each started intent.
        Object[][] rows = {{R.id.rl_myactivity_nexttochange, MyProfileActivity.class},
                {R.id.rl_myactivity_serch, CaseHistoryActivity.class},
                {R.id.rl_myactivity_setting, MySettingActivity.class},
                {R.id.ownerships, OwnershipActivity.class}};
        for (Object[] row : rows) {
            my.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void profileWithoutCompanyShowsNone() {
        // Drops the company from account 1 before sign-in, so the profile arrives without one and
        // the label is empty.
        EstateServer.byId(server.accounts, 1).remove("company");
        signIn();
        MyActivity my = (MyActivity) tab(3);
        assertEquals("", text(my, R.id.companyTextView));
        my.findViewById(R.id.rl_myactivity_nexttochange).performClick();
        assertEquals("张伟", text(startNext(), R.id.nameEditText));
    }

    /** Whether the app's manifest asks for the permission. */
    static boolean requests(String permission) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the manifest's requested permissions through the PackageManager with
        // GET_PERMISSIONS.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        return Arrays.asList(asked).contains(permission);
    }

    @Test
    public void profileSavesNameAndPickedAvatar() throws Exception {
        signIn();
        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.rl_myactivity_nexttochange).performClick();
        MyProfileActivity profile = startNext();
        assertEquals("上海华城物业管理有限公司", text(profile, R.id.companyTextView));
        // PHONE is the signed-in account's phone from AppTest and is shown read-only on the
        // profile.
        assertEquals(PHONE, text(profile, R.id.phoneTextView));
        assertEquals("张伟", text(profile, R.id.nameEditText));
        assertEquals("招商经理", text(profile, R.id.titleEditText));
        assertEquals("zhangwei@example.com", text(profile, R.id.emailEditText));
        ImageView avatar = profile.findViewById(R.id.avatarImageView);
        idleUntil(() -> avatar.getDrawable() != null);

        // 现在拍照: the camera hands back its picture as the "data" extra.
        ShadowActivity.IntentForResult capture = pick(profile, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app takes the picture; a declared CAMERA that is not granted would refuse it.
        assertFalse(requests(android.Manifest.permission.CAMERA));
        // Hands back a 640x480 red bitmap in the "data" extra, as a camera does.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture(640, 480, Color.RED)));
        assertEquals(Color.RED, shown(avatar).getPixel(100, 100));
        // Drawn round: red in the middle, nothing in the corner.
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the ImageView into a bitmap of its own size. The centre pixel is red and the pixel
        // at (1, 1) is fully transparent, so the avatar is clipped round.
        avatar.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));

        // 打开相册: the gallery hands back a content uri of the picture.
        ShadowActivity.IntentForResult gallery = pick(profile, 0);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The uri is registered with the shadow ContentResolver, so when the activity opens it the
        // PNG bytes come back.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300x500 blue picture, encoded as PNG. The quality argument does not affect the
        // lossless PNG encoding.
        picture(300, 500, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = shown(avatar);
        // The 300x500 pick is shown as 200x200, so the activity resizes a gallery picture before
        // showing it.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(100, 100));

        ((TextView) profile.findViewById(R.id.nameEditText)).setText("张伟明");
        ((TextView) profile.findViewById(R.id.emailEditText)).setText("zwm@example.com");
        // Saving posts the edited fields and the picked avatar. The activity then closes and
        // toasts.
        profile.findViewById(R.id.rightButton).performClick();
        idleUntil(profile::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        JSONObject account = server.accountByPhone(PHONE);
        assertEquals("张伟明", account.getString("name"));
        assertEquals("zwm@example.com", account.getString("email"));
        // The account's avatar path no longer matches its seed value, and the server holds a file
        // under the new path.
        assertNotEquals("/files/avatars/1.png", account.getString("avatar"));
        assertNotNull(server.files.get(account.getString("avatar")));
        // The my tab shows the new name without another sign-in.
        assertEquals("张伟明", text(my, R.id.nameTextView));
    }

    @Test
    public void passwordChangesWithTheSentCodeOnly() throws Exception {
        signIn();
        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.rl_myactivity_nexttochange).performClick();
        MyProfileActivity profile = startNext();
        profile.findViewById(R.id.uctablerow_myprofile_changepassword).performClick();
        MyPasswordActivity password = startNext();
        assertEquals(PHONE, text(password, R.id.usernameTextView));

        // Asks for a code. The server stores the code in `outbox` under the phone and logs the
        // send with purpose `reset`.
        password.findViewById(R.id.btn_login_getcode).performClick();
        idleUntil(() -> server.outbox.containsKey(PHONE));
        assertEquals("reset", server.smsLog.get(server.smsLog.size() - 1).getString("purpose"));
        // A countdown text inside the get-code button becomes visible once a code is sent.
        View countdown = password.findViewById(R.id.btn_login_getcode).findViewById(R.id.textView);
        idleUntil(() -> countdown.getVisibility() == View.VISIBLE);

        // The wrong code is chosen so it never equals the sent one: 111111 if the server sent
        // 000000, otherwise 000000.
        String code = server.outbox.get(PHONE);
        ((TextView) password.findViewById(R.id.codeEditText)).setText("000000".equals(code) ? "111111" : "000000");
        ((TextView) password.findViewById(R.id.passwordEditText)).setText("abc123");
        password.findViewById(R.id.rightButton).performClick();
        // The server rejects the code and the screen shows an alert while staying open.
        assertEquals("验证码错误", awaitAlert());
        confirmAlert();
        assertFalse(password.isFinishing());

        ((TextView) password.findViewById(R.id.codeEditText)).setText(code);
        password.findViewById(R.id.rightButton).performClick();
        idleUntil(password::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // The token kept in CONFIG is still known to the server after the change.
        assertTrue(server.tokens.containsKey(CONFIG.get("TOKEN")));
        // The old password now fails and the new one signs in.
        assertTrue(signInFails(PASSWORD));
        assertFalse(signInFails("abc123"));
    }

    @Test
    public void emptyNameCodeOrPasswordAlertsAndSendsNothing() throws Exception {
        signIn();
        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.rl_myactivity_nexttochange).performClick();
        MyProfileActivity profile = startNext();
        ((TextView) profile.findViewById(R.id.nameEditText)).setText("");
        // An empty name is caught on the screen, before any request.
        profile.findViewById(R.id.rightButton).performClick();
        // An alert, not the loading dialog a request shows first.
        assertEquals("请输入姓名!", lastAlert());
        confirmAlert();

        profile.findViewById(R.id.uctablerow_myprofile_changepassword).performClick();
        MyPasswordActivity password = startNext();
        // With no code the screen asks for one first. With a code but no password it asks for the
        // password.
        password.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入验证码!", lastAlert());
        confirmAlert();
        ((TextView) password.findViewById(R.id.codeEditText)).setText("123456");
        password.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入新密码!", lastAlert());
        // Lets pending work run before showing that both screens stayed open and the server's name
        // and password are unchanged.
        idle();
        assertFalse(profile.isFinishing());
        assertFalse(password.isFinishing());
        assertEquals("张伟", server.accountByPhone(PHONE).getString("name"));
        assertEquals(PASSWORD, server.accountByPhone(PHONE).getString("password"));

        // The other way to ask for a reset code: to the signed-in account's phone.
        int sent = server.smsLog.size();
        // Starts as true so the wait below passes only once the callback reports success.
        boolean[] failed = {true};
        AccountBLL.password_reset((isError, result) -> failed[0] = isError);
        idleUntil(() -> server.smsLog.size() > sent);
        idleUntil(() -> !failed[0]);
        // The entry logged after the call is addressed to the signed-in account's phone.
        assertEquals(PHONE, server.smsLog.get(sent).getString("phone"));
    }

    @Test
    public void settingsClearCookiesAndShowAbout() {
        signIn();
        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.rl_myactivity_setting).performClick();
        MySettingActivity settings = startNext();
        CookieManager cookies = CookieManager.getInstance();
        // One cookie has no Expires and lives for the session; the other has an expiry. Clearing
        // leaves only the one with an expiry.
        cookies.setCookie("http://about.example", "session=1");
        cookies.setCookie("http://about.example", "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        settings.findViewById(R.id.set_clear_cache).performClick();
        assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("kept=1", cookies.getCookie("http://about.example"));

        settings.findViewById(R.id.set_about).performClick();
        MyAboutActivity about = startNext();
        // Opening about toasts the version and loads the aboutus path on the about host in its
        // WebView.
        assertEquals("版本号：1.0", ShadowToast.getTextOfLatestToast());
        WebView web = about.findViewById(R.id.webView);
        assertEquals("http://about.example/api/aboutus", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signOutAfterConfirmEndsTheToken() {
        signIn();
        String token = CONFIG.get("TOKEN");
        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.rl_myactivity_setting).performClick();
        MySettingActivity settings = startNext();

        settings.findViewById(R.id.set_Logout).performClick();
        assertEquals("确认退出?", lastAlert());
        (alert()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the prompt leaves the token and the settings screen as they were.
        idle();
        assertEquals(token, CONFIG.get("TOKEN"));
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.set_Logout).performClick();
        // Confirming signs out: the screen closes, TOKEN and PROFILE are removed from CONFIG, and
        // the guest sign-in screen starts.
        confirmAlert();
        idleUntil(settings::isFinishing);
        assertNull(CONFIG.get("TOKEN"));
        assertNull(CONFIG.get("PROFILE"));
        assertEquals(GuestLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The server refuses the old token from now on.
        CONFIG.set("TOKEN", token);
        // Starts as false so the wait passes only once the server refuses the restored old token.
        boolean[] failed = {false};
        AccountBLL.sign_out((isError, result) -> failed[0] = isError);
        idleUntil(() -> failed[0]);
        // On that refusal the app removes the token again and goes back to guest sign-in.
        assertNull(CONFIG.get("TOKEN"));
        assertEquals(GuestLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openedPushAlertsOrSwitchesToCases() {
        signIn();
        // A one-element array lets the lambda count CASE messages.
        int[] caseMessages = {0};
        MESSAGE.receive("CASE", (isError, result) -> caseMessages[0]++);
        clearDialogs();
        // With no running task on record, opening a push shows its text as an alert. The push also
        // clears EXTRA_ALERT from CONFIG and sends a CASE message.
        openPush("新单：陈先生想看 12 楼");
        assertEquals("新单：陈先生想看 12 楼", lastAlert());
        assertNull(CONFIG.get("EXTRA_ALERT"));
        assertTrue(caseMessages[0] > 0);
        confirmAlert();

        // With the app on top, the case tab shows instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is MainActivity makes the app count as in front.
        task.topActivity = new ComponentName(main, MainActivity.class);
        ActivityManager manager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        clearDialogs();
        openPush("交易：陈先生已签约");
        // With the app in front, the push switches to the cases tab instead of showing an alert.
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
        assertTrue(tab() instanceof CaseListActivity);
        assertNull(lastAlert());
    }

    @Test
    public void teamTabAndOwnershipScreenShowTheirLayouts() {
        signIn();
        Activity team = tab(2);
        assertTrue(team instanceof TeamActivity);
        // The team screen's title bar shows the activity's own title.
        assertEquals(team.getTitle().toString(), text(team, R.id.titleTextView));

        MyActivity my = (MyActivity) tab(3);
        my.findViewById(R.id.ownerships).performClick();
        OwnershipActivity ownership = startNext();
        assertEquals("产权", text(ownership, R.id.titleTextView));
    }

    /** Taps the avatar row and the action sheet's item; returns the pick started for a result. */
    ShadowActivity.IntentForResult pick(MyProfileActivity profile, int item) {
        profile.findViewById(R.id.avatarRow).performClick();
        AlertDialog sheet = alert();
        // The sheet lists gallery first (item 0) and camera second (item 1).
        assertArrayEquals(new CharSequence[]{"打开相册", "现在拍照"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(item);
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    static Bitmap picture(int width, int height, int color) {
        // Fills the whole bitmap with one colour, so any pixel can be checked.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the ImageView holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    boolean signInFails(String password) {
        // null means no answer yet. The callback fills in true or false, and the return unboxes
        // it.
        Boolean[] failed = {null};
        AccountBLL.sign_in(PHONE, password, main, (isError, result) -> failed[0] = isError);
        idleUntil(() -> failed[0] != null);
        return failed[0];
    }

    void openPush(String alert) {
        // Sends JPush's notification-opened broadcast with the alert text, the intent the push
        // library sends when a user opens a notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, alert));
        // Runs the main looper so the receiver handles the broadcast before the caller checks.
        idle();
    }
}
