package com.bravetec.camv.utils;

import android.net.wifi.WifiManager;

/**
 * Holds the system WifiManager for the screens that switch Wi-Fi on and join a camera's hotspot.
 * Only the members the login screen calls so far: getInstance and enableWifi.
 */
public class WifiAutoConnectManager {
    private static WifiAutoConnectManager instance;
    static WifiManager wifiManager;

    private WifiAutoConnectManager(WifiManager manager) {
        wifiManager = manager;
    }

    public static synchronized WifiAutoConnectManager getInstance(WifiManager manager) {
        if (instance == null || wifiManager != manager) {
            instance = new WifiAutoConnectManager(manager);
        }
        return instance;
    }

    /** Switches Wi-Fi on when it is off; true when it is on or being switched on. */
    public static boolean enableWifi() {
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        return wifiManager.setWifiEnabled(true);
    }
}
