package com.cq.dddh;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-wide checks: the installed version (compared with the version the server publishes) and
 * the form of a mainland mobile number.
 */
public class Appation {

    /** The manifest's versionName, "" if it can't be read. */
    public static String getVersion(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 11 digits starting 13, 14, 15, 17 or 18. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("1[34578]\\d{9}");
    }
}
