package com.bravetec.camv.accountmnt;

public class HYConstants {
    /** Host of the cloud account service; this build points it at this machine. */
    public static String server = "127.0.0.1";

    /** Product types; their names are the "ProductType" strings the devices and the cloud use. */
    public enum ProductType {
        PtzCam, BatteryCam, MiniCam, DoorBell, Repeater, FloodlCam
    }
}
