package com.bravetec.camv.album.stickyheadergridview;

import java.util.Comparator;

/** Orders album items by day, newest day first, so each day's items stand together. */
public class GridItemComparator implements Comparator<AlbumItem> {
    @Override
    public int compare(AlbumItem o1, AlbumItem o2) {
        return o2.getDateKey().compareTo(o1.getDateKey());
    }
}
