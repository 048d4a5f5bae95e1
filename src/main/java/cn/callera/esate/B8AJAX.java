/*
 * Every estate call except images goes through request. It builds the url and token header, hands
 * the call to AJAX, then sorts the main-thread answer into one of four cases: a network failure, a
 * refused token, a server error, or a body of the wrong kind. Only a call that passes all four
 * checks stores a fresh token and gets its value. getJSON, getJSONs, getVoid and upload differ
 * only in the kind they expect and the cast they apply. getImage skips request and decodes the
 * bytes itself. The stored CONFIG token is the shared state: headers reads it and request writes
 * or clears it.
 */
package cn.callera.esate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.vipapps.AJAX;
import cn.vipapps.CALLBACK;
import cn.vipapps.CONFIG;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The estate API on AJAX: the path goes after the base url (the system property "estate.url", else
 * Common.URL_BASE), the TOKEN rides on every call but the guest ones, and the answers of the
 * APIS_TOKEN calls hand a new TOKEN. A refused token is cleared and LOGIN is sent; a refused call
 * alerts nothing. Unless silent, a call shows the loading dialog and alerts the server's other error
 * texts, and "数据错误" for an answer of another kind than the call hands on.
 */
public class B8AJAX {

    /**
     * Expects a JSONObject; any other parsed kind is turned into "数据错误" inside request, so the
     * cast only ever sees an object or null.
     */
    public static void getJSON(String path, Map<String, Object> params, boolean silent, AJAX.Mode mode, final CALLBACK<JSONObject> callback) {
        request(path, params, null, silent, mode, JSONObject.class, new CALLBACK<Object>() {
            @Override
            public void run(boolean isError, Object json) {
                callback.run(isError, (JSONObject) json);
            }
        });
    }

    /**
     * An empty body parses as an empty JSONObject, which fails the JSONArray check, so an empty
     * reply to this call is an error.
     */
    public static void getJSONs(String path, Map<String, Object> params, boolean silent, AJAX.Mode mode, final CALLBACK<JSONArray> callback) {
        request(path, params, null, silent, mode, JSONArray.class, new CALLBACK<Object>() {
            @Override
            public void run(boolean isError, Object json) {
                callback.run(isError, (JSONArray) json);
            }
        });
    }

    /**
     * Object.class accepts any parsed value, so only network failures, server errors and
     * unparsable JSON fail here; the value itself is dropped.
     */
    public static void getVoid(String path, Map<String, Object> params, boolean silent, AJAX.Mode mode, final CALLBACK callback) {
        request(path, params, null, silent, mode, Object.class, new CALLBACK<Object>() {
            @Override
            public void run(boolean isError, Object json) {
                callback.run(isError, null);
            }
        });
    }

    public static void upload(String path, Map<String, Object> params, Map<String, InputStream> files, boolean silent, AJAX.Mode mode, final CALLBACK<JSONObject> callback) {
        // A null files map becomes an empty one so AJAX still sends a multipart body rather than a
        // form-encoded one.
        request(path, params, files == null ? new HashMap<String, InputStream>() : files, silent, mode, Object.class, new CALLBACK<Object>() {
            @Override
            public void run(boolean isError, Object json) {
                callback.run(isError, (JSONObject) json);
            }
        });
    }

    public static void getImage(String path, boolean silent, final CALLBACK<Bitmap> callback) {
        // Calls AJAX directly, so no loading dialog or alert is shown and a 401 here does not
        // clear the token.
        AJAX.request(url(path), null, null, AJAX.Mode.GET, headers(path), new CALLBACK<AJAX.Response>() {
            @Override
            public void run(boolean isError, AJAX.Response response) {
                // A network failure or a status of 400 or more yields null, and so do bytes that
                // BitmapFactory cannot decode; the next line turns every null into isError true.
                Bitmap bitmap = isError || response.status >= 400 ? null
                        : BitmapFactory.decodeByteArray(response.body, 0, response.body.length);
                callback.run(bitmap == null, bitmap);
            }
        });
    }

    static String url(String path) {
        // The path is appended as it stands, with no separator added between base and path.
        return System.getProperty("estate.url", Common.URL_BASE) + path;
    }

    static Map<String, String> headers(String path) {
        Map<String, String> headers = new HashMap<>();
        Object token = CONFIG.get(Common.CONFIG_TOKEN);
        // The guest list is matched against the exact path string, so only identical paths go
        // without the token.
        if (token != null && !Arrays.asList(Common.APIS_GUEST).contains(path)) {
            headers.put("X-Token", token.toString());
        }
        return headers;
    }

    static void request(final String path, Map<String, Object> params, Map<String, InputStream> files, final boolean silent,
                        AJAX.Mode mode, final Class<?> type, final CALLBACK<Object> callback) {
        if (!silent) {
            DIALOG.loading();
        }
        final Map<String, String> headers = headers(path);
        // Captured at send time so that a 401 clears the login only when this very call carried a
        // token.
        final String sentToken = headers.get("X-Token");
        AJAX.request(url(path), params, files, mode, headers, new CALLBACK<AJAX.Response>() {
            @Override
            public void run(boolean isError, AJAX.Response response) {
                if (!silent) {
                    // Closed before any alert below so the progress dialog is gone when the error
                    // shows.
                    DIALOG.done();
                }
                String error = isError ? "网络连接失败" : null;
                Object json = null;
                try {
                    // nextValue reads the first JSON value of whatever kind (object, array,
                    // string, number, boolean); a failed call or an empty body both become an
                    // empty JSONObject.
                    json = isError || response.body.length == 0 ? new JSONObject() : new JSONTokener(response.text()).nextValue();
                } catch (JSONException e) {
                    error = "数据错误";
                }
                boolean refused = !isError && response.status == 401;
                // Checked first, so a refused call that sent a token skips the server error text
                // and the kind check; a 401 without a sent token falls to the next branch, gets
                // its error text, but still alerts nothing below.
                if (refused && sentToken != null) {
                    CONFIG.set(Common.CONFIG_TOKEN, null);
                    MESSAGE.send(Common.MSG_LOGIN, null);
                } else if (!isError && response.status >= 400) {
                    // A 4xx or 5xx body such as {"error":"..."} shows the server's text; a body
                    // that is not an object, or lacks "error", shows "请求失败".
                    error = json instanceof JSONObject ? ((JSONObject) json).optString("error", "请求失败") : "请求失败";
                } else if (error == null && !type.isInstance(json)) {
                    error = "数据错误";
                }
                if (error != null || refused) {
                    // A refused call brings the sign-in screen instead of an alert.
                    if (!silent && !refused) {
                        DIALOG.alert(error);
                    }
                    // Every failure passes null, so callers never receive a partial value.
                    callback.run(true, null);
                    return;
                }
                // The token is stored only after all checks pass; an absent or empty "token" keeps
                // the old one.
                if (Arrays.asList(Common.APIS_TOKEN).contains(path) && json instanceof JSONObject) {
                    String token = ((JSONObject) json).optString("token");
                    if (!token.isEmpty()) {
                        CONFIG.set(Common.CONFIG_TOKEN, token);
                    }
                }
                callback.run(false, json);
            }
        });
    }
}
