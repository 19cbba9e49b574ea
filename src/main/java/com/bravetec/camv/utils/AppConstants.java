/*
 * Holds fixed string keys, log tags, directory fragments and integer codes, plus one device path
 * that is worked out at run time. The fields have no behaviour of their own; each is public static
 * final, so every caller shares the same value.
 */
package com.bravetec.camv.utils;

import android.os.Environment;

/**
 * Every field except DCIM_PATH is a compile-time constant, and Java copies those into each class
 * that uses them. After changing one, recompile the classes that use it, or they keep the old
 * value.
 */
public class AppConstants {

    public static final String DATA_KEY = "data";

    public static final String GESTURE_PASSWORD_KEY = "GesturePassword";
    public static final String GESTURE_SWITCH_KEY = "GestureSwitch";

    public static final String USERNAME_KEY = "Username";
    public static final String PASSWORD_KEY = "Password";
    public static final String NICKNAME_KEY = "Nickname";

    /**
     * These Current* keys are different strings from the Username, Password and Nickname keys
     * above, so the two sets never collide.
     */
    public static final String CURRENT_USERNAME_KEY = "CurrentUsername";
    public static final String CURRENT_PASSWORD_KEY = "CurrentPassword";
    public static final String CURRENT_NICKNAME_KEY= "CurrentNickName";
    public static final String CURRENT_ICON_PATH_KEY = "CurrentIconPath";

    public static final String CURRENT_LOGIN_NAME_KEY = "CurrentLoginName";
    public static final String LAST_LOGIN_TYPE_KEY = "LastLoginType";



    public static final String COUNTRY_CODE_KEY = "CountryCode";

    public static final String LOGIN_STATUS_KEY = "LoginStatus";
    public static final String REMEMBER_ENABLE_KEY = "RememberEnable";

    public static final String THR_ENABLE_KEY = "thrEnable";
    public static final String THR_OPENUSER_KEY = "ThrOpenuser";
    public static final String CUR_THR_NICKNAME_KEY = "CurThrNickName";
    public static final String SHOW_PRIVACY_WINDOW_KEY = "showPrivacyWindow";

    public static final String APP_KEY_A="YOUR_APP_KEY_A";
    public static final String APP_KEY_B="YOUR_APP_KEY_B";
    public static final boolean FLAG_TRUE = true;
 public static final String THR_USERID_KEY = "thrUserid";
    public static final String KEY_INT_PRESS = "Key_Int_Press";
    public static final String KEY_INT_CLOUDSD = "Key_Int_Cloudsd";
    public static final String KEY_INT_MODE = "Key_Int_Mode";
    public static final String LP_CAM_TAG = "LPCam";

    public static final String GETUI_TAG = "getui";
    public static final String HC_TAG = "hc";
    public static final String PLAY_URL = "https://play.google.com";
    public static final String PGYER_URL ="https://www.pgyer.com";
    /**
     * VALUE_0..2, STATE_0..3 and MODE_0..3 share numeric values (VALUE_1, STATE_1 and MODE_1 are
     * all 1), so an int alone cannot tell which group it came from.
     */
    public static final int VALUE_0 = 0;

    public static final int VALUE_1 = 1;

    public static final int VALUE_2 = 2;

    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;

    /**
     * These codes are written in hex: 0x0101 is 257 and 0x0109 is 265.
     */
    public static final int CODE_0101 = 0x0101;
    public static final int CODE_0102 = 0x0102;
    public static final int CODE_0103 = 0x0103;
    public static final int CODE_0104 = 0x0104;
    /**
     * This is an alias of CODE_0104 with the same value 0x0104 (260). A switch that lists both
     * would have a duplicate case label and would not compile.
     */
    public static final int CODE_0104B = CODE_0104;


    public static final int CODE_0105 = 0x0105;
    public static final int CODE_0106 = 0x0106;
    public static final int CODE_0107 = 0x0107;
    public static final int CODE_0108 = 0x0108;
    public static final int CODE_0109= 0x0109;
    public static final int CODE_F001=0xF001;
    public static final int CODE_F002=0xF002;
    public static final int CODE_F003=0xF003;
    public static final int STATE_0 = 0 ;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_7 = 7;

    public static final int MODE_0 = 0x00;
    public static final int MODE_1 = 0x01;
    public static final int MODE_2 = 0x02;
    public static final int MODE_3 = 0x03;
    public static final String INCLOUD_TAG = "INCLOUD";
    public static final String INCLOUD_PNH_TAG = "INCLOUD_PNH";
    /**
     * Each path fragment starts with a slash and has no trailing slash, so it can be appended
     * straight onto a base directory string.
     */
    public static final String LOCAL_PATH = "/Sample/Local";
    public static final String ALARM_PATH = "/Sample/Alarm";
    public static final String THUMBNAIL_PATH = "/Sample/Thumbnail";
    public static final String PRESET_PATH = "/Sample/Preset";
    public static final String CLOUD_PATH = "/Sample/Cloud";

    /**
     * This is not a compile-time constant. It is evaluated once, when this class is first
     * initialized, from the external storage directory's File string plus the DCIM folder name, so
     * it never follows later storage changes.
     */
    public static final String DCIM_PATH =
            Environment.getExternalStorageDirectory() + "/" +
                    Environment.DIRECTORY_DCIM;
    public static final int CODE_0066 = 0x0066;
    public static final String SCAN_MODE_KEY = "ScanMode";
    public static final int CODE_0300 = 0x0300;
    public static final String VIDEO_PATH_KEY = "VIDEO_PATH";
    public static final String IMAGE_PATH_KEY = "IMAGE_PATH";
    public static final String PHOTOVIEW_POSITION_KEY = "photoview_current_position";
    public static final int CODE_0008 = 0x0008;
    public static final int CODE_0009 = 0x0009;
    /**
     * This value is written in decimal, so it equals 10, not 0x10 (16) as the hex naming of its
     * neighbours might suggest.
     */
    public static final int CODE_0010 = 10;
}
