package com.bravetec.camv.model;

/**
 * One recording on a timeline: start in milliseconds, duration in seconds, type 0 for a normal
 * recording and any other value for an alarm recording.
 */
public class RecordFile {
    private long startTime;
    private int type;
    private int duration;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
