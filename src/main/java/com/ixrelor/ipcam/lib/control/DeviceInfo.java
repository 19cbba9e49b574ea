package com.ixrelor.ipcam.lib.control;

/**
 * Device information handed out by IpCamManager.getDevInfo for a known did.
 */
public class DeviceInfo {
}
