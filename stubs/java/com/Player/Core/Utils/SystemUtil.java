/* Stand-in for the vendor SDK's phone-info helper, read from Build and Locale. */
package com.Player.Core.Utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class SystemUtil {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Apps may not read the IMEI since API 29: none is given. */
    public static String getIMEI(Context context) {
        return "";
    }

    public static int getSdkAPILevel() {
        return Build.VERSION.SDK_INT;
    }
}
