/*
 * Holds one row's data for a device list. Only status and thumbnail have setters, so the other
 * fields keep their constructor values. The thumbnail starts null and is attached later, so
 * readers must handle a missing picture.
 */
package com.bravetec.camv.model;

import android.graphics.Bitmap;

/** A row of the device lists: name, connect status, uid, online flag, id type, sharer and type. */
public class DeviceItem {
    private String name;
    private int status;
    private String uid;
    private boolean online;
    private int idType;
    private String sharerName;
    private String productType;
    /**
     * Not a constructor argument; it stays null until setThumbnail.
     */
    private Bitmap thumbnail;

    public DeviceItem(String name, int status, String uid, boolean online, int idType, String sharerName,
                      String productType) {
        this.name = name;
        this.status = status;
        this.uid = uid;
        this.online = online;
        this.idType = idType;
        this.sharerName = sharerName;
        this.productType = productType;
    }

    public String getName() { return name; }

    public int getStatus() { return status; }

    /**
     * Lets the status change after creation without rebuilding the item.
     */
    public void setStatus(int status) { this.status = status; }

    public String getUid() { return uid; }

    public boolean isOnline() { return online; }

    public int getIdType() { return idType; }

    public String getSharerName() { return sharerName; }

    public String getProductType() { return productType; }

    public Bitmap getThumbnail() { return thumbnail; }

    /**
     * Replaces any earlier bitmap; passing null clears it.
     */
    public void setThumbnail(Bitmap thumbnail) { this.thumbnail = thumbnail; }
}
