/*
 * Two helpers that act through ACTIVITY.context. callPhone opens the dialer with the number filled
 * in but does not place the call. getVersion returns versionName, or "" when the package lookup
 * fails.
 */
package cn.vipapps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.vipapps.android.ACTIVITY;

public class APP {
    public static void callPhone(String phone) {
        ACTIVITY.context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static String getVersion() {
        try {
            return ACTIVITY.context.getPackageManager().getPackageInfo(ACTIVITY.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
