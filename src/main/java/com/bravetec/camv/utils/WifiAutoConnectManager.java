package com.bravetec.camv.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Holds the system WifiManager for the screens that switch Wi-Fi on and join a camera's hotspot.
 */
public class WifiAutoConnectManager {
    private static WifiAutoConnectManager instance;
    public static WifiManager wifiManager;

    /** Security of a network to join. */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
    }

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

    /** Switches Wi-Fi on (ShareConfigActivity before joining a camera hotspot). */
    public static boolean openWifi() {
        return enableWifi();
    }

    /**
     * Joins the network ssid: open when noPassword, else WPA with password. True when the system
     * took the network and switched to it.
     */
    public boolean connect(String ssid, String password, boolean noPassword) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (noPassword) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
