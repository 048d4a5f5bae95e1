/*
 * Every call opens the one private preferences file named "CONFIG" through the current activity's
 * application context, so ACTIVITY.context must be set first.
 */
package cn.vipapps;

import android.content.Context;
import android.content.SharedPreferences;

import cn.vipapps.android.ACTIVITY;

/**
 * Persistent key/value settings: values are kept as text and survive a restart; null removes.
 */
public class CONFIG {
    static SharedPreferences preferences() {
        return ACTIVITY.context.getApplicationContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return preferences().getString(key, null);
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes to storage before returning, so a get right after sees the new value.
        editor.commit();
    }
}
