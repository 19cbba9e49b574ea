package com.bravetec.camv.model;

/** A picture or video file of the local album. */
public class MediaItem {
    public String path;
    public String name;
    public long time;
    public int type;
    public long size;

    public MediaItem(String path, String name, long time, int type, long size) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.type = type;
        this.size = size;
    }
}
