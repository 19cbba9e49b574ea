package com.bravetec.camv.tunlview;

import java.util.Calendar;

/**
 * Told the time the user picked on the playback timeline (TunlView).
 */
public interface TunlViewListener {
    void onTimeChanged(Calendar c);
}
