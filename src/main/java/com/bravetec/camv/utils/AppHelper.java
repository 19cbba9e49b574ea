package com.bravetec.camv.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * App-wide helper, one per process. Holds the bitmap cache of the album thumbnails: an entry
 * put with a lifetime in seconds is dropped once that time has passed.
 */
public class AppHelper {
    private static AppHelper instance;
    private final Context context;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private final HashMap<String, Long> expiries = new HashMap<>();

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    public synchronized void put(String key, Bitmap bitmap, int saveSeconds) {
        bitmaps.put(key, bitmap);
        expiries.put(key, System.currentTimeMillis() + saveSeconds * 1000L);
    }

    public synchronized Bitmap getBitmap(String key) {
        Long expiry = expiries.get(key);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            bitmaps.remove(key);
            expiries.remove(key);
            return null;
        }
        return bitmaps.get(key);
    }
}
