package com.bravetec.camv.album.stickyheadergridview;

/**
 * One file of the local album: its path, the day it was taken (the date header it is grouped
 * under), whether it is a picture (0) or a video (1), the day and time that orders it, and the
 * file name. index numbers the date group.
 */
public class AlbumItem {
    public int type;
    private String path;
    private String dateKey;
    private String sortKey;
    private String fileName;
    private int index;

    public AlbumItem(String path, String dateKey, int type, String sortKey, String fileName) {
        this.path = path;
        this.dateKey = dateKey;
        this.type = type;
        this.sortKey = sortKey;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getDateKey() {
        return dateKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
