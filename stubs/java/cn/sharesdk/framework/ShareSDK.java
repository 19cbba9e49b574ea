/*
 * Stand-in for ShareSDK (a sign-in service, not served and not rebuilt): every platform it hands
 * out has no client installed, and asking it for the user reports an error.
 */
package cn.sharesdk.framework;

import android.app.Activity;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void setActivity(Activity activity) {
    }
}
