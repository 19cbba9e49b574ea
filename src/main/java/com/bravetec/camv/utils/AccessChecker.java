package com.bravetec.camv.utils;

import android.os.SystemClock;

/**
 * Click throttle: a tap is allowed when at least INTERVAL ms have passed since the last allowed
 * one, so a quick double tap does not open a screen twice.
 */
public class AccessChecker {
    public static final long INTERVAL = 1000;
    private long lastAllowed = -INTERVAL;

    public boolean isAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAllowed < INTERVAL) {
            return false;
        }
        lastAllowed = now;
        return true;
    }
}
