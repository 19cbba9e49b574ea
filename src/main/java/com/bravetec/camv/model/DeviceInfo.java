/*
 * Plain holder of a searched device's uid, IP address, status and device type, all public and
 * mutable, filled by its one constructor.
 */
package com.bravetec.camv.model;

/** A camera found by the LAN search. */
public class DeviceInfo {
    public String uid;
    public String ip;
    public int status;
    public String deviceType;

    public DeviceInfo(String uid, String ip, int status, String deviceType) {
        this.uid = uid;
        this.ip = ip;
        this.status = status;
        this.deviceType = deviceType;
    }
}
