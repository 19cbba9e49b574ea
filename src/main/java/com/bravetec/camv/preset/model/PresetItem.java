package com.bravetec.camv.preset.model;

/**
 * A saved PTZ preset: the snapshot taken when it was saved. The file name carries the position
 * (Preset_x_y_time.jpg); type 0 marks an entry that cannot be selected for deletion.
 */
public class PresetItem {
    public String filePath;
    public String path;
    public long time;
    public int mediaType;
    public long size;
    public int type;

    public PresetItem(String filePath, String path, long time, int mediaType, long size, int type) {
        this.filePath = filePath;
        this.path = path;
        this.time = time;
        this.mediaType = mediaType;
        this.size = size;
        this.type = type;
    }
}
