package com.bravetec.camv.model;

import com.bravetec.camv.protocol.ProtocolConstants;

/**
 * One recording of the SD-card record search (or one clip cut from the timeline), as listed by the
 * live view's timeline and its download popups. Times are in milliseconds, duration in seconds.
 */
public class DownloadItem {
    public int status;
    public int channel;
    /** Start time as the device sent it; null for a cut clip. */
    public ProtocolConstants.DateTime time;
    public int type;
    public int duration;
    public int fileSize;
    public boolean downloaded;
    public boolean downloadEnabled;
    public int index;
    public long startTime;
    public long endTime;
    /** Address of a cloud recording. */
    public String videoUrl;

    public DownloadItem(int status, int channel, ProtocolConstants.DateTime time, int type, int duration,
                        int fileSize, boolean downloaded, boolean downloadEnabled, int index) {
        this.status = status;
        this.channel = channel;
        this.time = time;
        this.type = type;
        this.duration = duration;
        this.fileSize = fileSize;
        this.downloaded = downloaded;
        this.downloadEnabled = downloadEnabled;
        this.index = index;
        this.startTime = time.toMillis();
        this.endTime = startTime + duration * 1000L;
    }

    public DownloadItem(int status, long startTime, long endTime, int duration) {
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }
}
