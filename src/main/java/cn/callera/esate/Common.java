/*
 * Holds app-wide constants and helper lookups. These are CONFIG keys, message names and API path
 * lists, plus functions that turn unit, case and decoration statuses into labels or colors.
 * isGuest and hasProperties read the token and profile stored in CONFIG. The color helpers resolve
 * resources through ACTIVITY.context, which must be set before they are called.
 */
package cn.callera.esate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import cn.vipapps.CONFIG;
import cn.vipapps.JSON;
import cn.vipapps.android.ACTIVITY;

import org.json.JSONArray;

public class Common {
    /**
     * Keys into CONFIG: isGuest reads TOKEN and hasProperties reads PROFILE.
     */
    public static final String CONFIG_TOKEN = "TOKEN";
    public static final String CONFIG_PROFILE = "PROFILE";
    public static final String CONFIG_EXTRA_ALERT = "EXTRA_ALERT";
    public static final String URL_BASE = "http://api.example";
    public static final String MSG_GUEST = "GUEST";
    public static final String MSG_MEMBER = "MEMBER";
    public static final String MSG_SUCCESS = "SUCCESS";
    public static final String MSG_REFRESH = "REFRESH";
    public static final String MSG_SWITCH = "SWITCH";
    public static final String MSG_PUSH = "PUSH";
    public static final String MSG_LOGIN = "LOGIN";
    public static final String MSG_CASE = "CASE";
    public static final String APIS_GUEST[] = new String[]{
            "/api/estate/sign_in",
            "/verification/sign_in"
    };

    public static String APIS_TOKEN[] = new String[]{
            "/api/estate/sign_in",
            "/api/user/password"
    };

    /**
     * Any stored token that is not null counts as signed in; its content is not checked.
     */
    public static boolean isGuest() {
        return (CONFIG.get(CONFIG_TOKEN) == null);
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException, because the exception is
     * swallowed.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public enum UnitStatus {un_rent, in_rent, pending, undefine}

    /**
     * Enum.valueOf needs the exact, case-sensitive constant name. Any other string throws
     * IllegalArgumentException and null throws NullPointerException, so unitName and unitColor
     * throw the same way.
     */
    public static UnitStatus fixStatus(String status) {
        return UnitStatus.valueOf(status);
    }

    /**
     * The "" default is never returned, because the switch covers all four UnitStatus values.
     */
    public static String unitName(String status) {
        String name = "";
        switch (fixStatus(status)) {
            case un_rent:
                name = "可租";
                break;
            case in_rent:
                name = "已租";
                break;
            case pending:
                name = "锁定租";
                break;
            case undefine:
                name = "未处理";
                break;
        }
        return name;
    }

    /**
     * Maps each status to a color resource id and then resolves it to an ARGB int through the
     * shared context.
     */
    public static int unitColor(String status) {
        int colorID = 0;
        switch (fixStatus(status)) {
            case un_rent:
                colorID = R.color.UNIT_DZ;
                break;
            case in_rent:
                colorID = R.color.UNIT_ZZ;
                break;
            case pending:
                colorID = R.color.UNIT_WCL;
                break;
            case undefine:
                colorID = R.color.UNIT_SD;
                break;
        }
        return ACTIVITY.context.getResources().getColor(colorID);
    }

    /**
     * Compares against three fixed case stage labels and returns black for anything else. A null
     * status throws on equals.
     */
    public static int caseColor(String status) {
        int color;
        if (status.equals("新单")) {
            color = ACTIVITY.context.getResources().getColor(R.color.UNIT_SD);
        } else if (status.equals("跟进")) {
            color = ACTIVITY.context.getResources().getColor(R.color.V);
        } else if (status.equals("交易")) {
            color = ACTIVITY.context.getResources().getColor(R.color.UNIT_DZ);
        } else {
            color = Color.BLACK;
        }
        return color;
    }

    public enum Decoration {Unknown, Deluxe, Simple, Clear}

    /**
     * A null decoration_type throws NullPointerException at the switch; every non-null value gets
     * a label.
     */
    public static String decorationName(Decoration decoration_type) {
        String name = null;
        switch (decoration_type) {
            case Unknown:
                name = "不详";
                break;
            case Deluxe:
                name = "精装";
                break;
            case Simple:
                name = "简装";
                break;
            case Clear:
                name = "清水";
                break;
        }
        return name;
    }


    /**
     * Parses the stored profile and tests whether its "permissons" array (the key is spelled that
     * way) contains "properties". A profile must already be stored. The array is logged at error
     * level on each call.
     */
    public static boolean hasProperties() {
        JSONArray permisson = JSON.parse(CONFIG.get(CONFIG_PROFILE)).optJSONArray("permissons");

        boolean role = JSON.contains(permisson, "properties");
        Log.e("checkRole: ", "checkRole: " + permisson);
        return role;
    }
}
