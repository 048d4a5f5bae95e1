/*
 * Sends the account-related server requests: sign-in by password or by verification code,
 * requesting codes, updating the profile with an optional avatar, changing the password, signing
 * out and checking for a newer build. Methods with required fields check them first; on an empty
 * one they show an alert and return without running the callback. Each method then sends one
 * request through B8AJAX and tells the caller's CALLBACK whether it failed. Successful sign-in and
 * profile updates store the returned JSON under PROFILE and then broadcast MEMBER. Sign-out clears
 * TOKEN and PROFILE and broadcasts LOGIN.
 */
package cn.callera.esate;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.vipapps.AJAX;
import cn.vipapps.CALLBACK;
import cn.vipapps.CONFIG;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;
import cn.vipapps.STRING;
import cn.vipapps.android.ACTIVITY;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountBLL {

    /**
     * Password sign-in. An empty phone or password only shows an alert and the callback never
     * runs, so callers cannot rely on it to end a waiting state. On success the response becomes
     * the stored profile, MEMBER is broadcast and the caller is told of success. Only then is this
     * device's push registration ID sent with platform android. That push call's result is
     * ignored, so a failure there does not undo the sign-in.
     */
    public static void sign_in(String phone, String password, final Context context, final CALLBACK callback) {
        if (STRING.empty(phone)) {
            DIALOG.alert("请输入手机号!");
        } else if (STRING.empty(password)) {
            DIALOG.alert("请输入密码!");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phone);
            params.put("password", password);
            B8AJAX.getJSON("/api/estate/sign_in", params, false, AJAX.Mode.POST, new CALLBACK<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject json) {
                    if (isError) {
                        callback.run(true, null);
                    } else {
                        // Stored before MEMBER is sent, so anything reacting to the message can
                        // already read the new profile from CONFIG.
                        CONFIG.set("PROFILE", json);
                        MESSAGE.send("MEMBER", null);
                        callback.run(false, null);
                        String registrationID = JPushInterface.getRegistrationID(context);
                        String platform = "android";
                        PushBLL.receivers(registrationID, platform, new CALLBACK<JSONObject>() {
                            @Override
                            public void run(boolean isError, JSONObject result) {

                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Same flow as sign_in, but it sends a verification code as token in place of password, to the
     * same sign-in endpoint.
     */
    public static void sign_in2(String phone, String token, final Context context, final CALLBACK callback) {
        if (STRING.empty(phone)) {
            DIALOG.alert("请输入手机号!");
        } else if (STRING.empty(token)) {
            DIALOG.alert("请输入验证码!");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("token", token);
            B8AJAX.getJSON("/api/estate/sign_in", params, false, AJAX.Mode.POST, new CALLBACK<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject json) {
                    if (isError) {
                        callback.run(true, null);
                    } else {
                        CONFIG.set("PROFILE", json);
                        MESSAGE.send("MEMBER", null);
                        callback.run(false, null);
                        String registrationID = JPushInterface.getRegistrationID(context);
                        String platform = "android";
                        PushBLL.receivers(registrationID, platform, new CALLBACK<JSONObject>() {
                            @Override
                            public void run(boolean isError, JSONObject result) {

                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Requests a verification code: type login selects the sign-in path and reset selects the
     * password-reset path. Any other type reports an error through the callback at once, without a
     * request. An empty phone only shows an alert. type must be non-null, since equals is called
     * on it.
     */
    public static void verification(String phone, String type, final CALLBACK callback) {
        if (STRING.empty(phone)) {
            DIALOG.alert("请输入手机号!");
        } else {
            String url = null;
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            if (type.equals("login")) {
                url = "/verification/sign_in";
            } else if (type.equals("reset")) {
                url = "/verification/password_reset";
            } else {
                callback.run(true, null);
                return;
            }
            B8AJAX.getVoid(url, params, false, AJAX.Mode.POST, new CALLBACK<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject json) {
                    if (isError) {
                        callback.run(true, null);
                    } else {
                        callback.run(false, null);
                    }
                }
            });
        }
    }

    /**
     * Updates the profile with a PUT upload. Only name is required; position and email are sent as
     * given, even when empty or null. The returned JSON replaces the stored profile and MEMBER is
     * broadcast, as after sign-in.
     */
    public static void user(String name, String position, String email, Bitmap avatar, final CALLBACK callback) {
        if (STRING.empty(name)) {
            DIALOG.alert("请输入姓名!");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", name);
            params.put("position", position);
            params.put("email", email);

            final Map<String, InputStream> files;
            // With an avatar, the bitmap is encoded as PNG in memory and attached as the avatar
            // file part. Without one, files is null and only the text fields are sent.
            if (avatar != null) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 does not change the output.
                avatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
                final InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                // isBm is final so the double-brace HashMap subclass can capture it.
                files = new HashMap<String, InputStream>() {{
                    put("avatar", isBm);
                }};
            } else {
                files = null;
            }
            B8AJAX.upload("/api/user", params, files, false, AJAX.Mode.PUT, new CALLBACK<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject json) {
                    if (isError) {
                        callback.run(true, null);
                    } else {
                        CONFIG.set("PROFILE", json);
                        MESSAGE.send("MEMBER", null);
                        callback.run(false, null);
                    }
                }
            });
        }
    }

    /**
     * PUTs an empty body to the password-reset verification path. verification with type reset
     * POSTs the phone to that same path instead.
     */
    public static void password_reset(final CALLBACK callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        B8AJAX.getVoid("/verification/password_reset", params, false, AJAX.Mode.PUT, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject json) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, null);
                }
            }
        });
    }

    /**
     * Sets a new password from a verification code. An empty code or password shows an alert and
     * skips both the request and the callback.
     */
    public static void password(String token, String password, final CALLBACK callback) {
        if (STRING.empty(token)) {
            DIALOG.alert("请输入验证码!");
        } else if (STRING.empty(password)) {
            DIALOG.alert("请输入新密码!");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            params.put("password", password);
            B8AJAX.getVoid("/api/user/password", params, false, AJAX.Mode.PUT, new CALLBACK<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject json) {
                    if (isError) {
                        callback.run(true, null);
                    } else {
                        callback.run(false, null);
                    }
                }
            });
        }
    }

    /**
     * Local sign-out happens only after the server accepts the DELETE. On error TOKEN and PROFILE
     * stay set and the caller just gets the error. On success both keys are cleared before LOGIN
     * is broadcast and before the callback runs.
     */
    public static void sign_out(final CALLBACK callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        B8AJAX.getVoid("/api/estate/sign_out", params, false, AJAX.Mode.DELETE, new CALLBACK() {
            @Override
            public void run(boolean isError, Object result) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    CONFIG.set("TOKEN", null);
                    CONFIG.set("PROFILE", null);
                    MESSAGE.send("LOGIN", null);
                    callback.run(false, null);
                }
            }
        });
    }

    /**
     * Fetches the latest build info and compares its version_code with the installed one from
     * Common.getVersionCode. The callback runs only when the server build is newer. For example,
     * server 12 and installed 11 shows the alert and passes the JSON on. Equal or older builds and
     * request errors never call back, and a missing version_code is read by optInt as 0.
     */
    public static void apkUpdate(final CALLBACK<JSONObject> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        B8AJAX.getJSON("/api/app_info/estate", params, false, AJAX.Mode.GET, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject json) {
                if(!isError){
                    int version_code = json.optInt("version_code");
                    int current_version_code = Common.getVersionCode(ACTIVITY.context);
                    // Only report back when the server has a newer build
                    if(current_version_code < version_code){
                        DIALOG.alert("有新版本了，请前往示例官网下载");
                        callback.run(false,json);
                    }
                }
            }
        });
    }
}
