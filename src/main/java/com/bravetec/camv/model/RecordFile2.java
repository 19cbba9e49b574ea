package com.bravetec.camv.model;

/** A log file that can be exported: its path, its time and the name shown. */
public class RecordFile2 {
    public String path;
    public long time;
    public String fileName;

    public RecordFile2(String path, long time, String fileName) {
        this.path = path;
        this.time = time;
        this.fileName = fileName;
    }
}
