package com.bravetec.camv.tunlview;

import android.content.Context;
import android.util.AttributeSet;

import com.bravetec.camv.view.RecordSegment;
import com.bravetec.camv.view.TimerShaft;

import java.util.Calendar;
import java.util.List;

/**
 * The playback timeline of the live view screen: a TimerShaft that keeps the shown day, draws the
 * record segments and tells its TunlViewListener the time the user scrolled to.
 */
public class TunlView extends TimerShaft implements TimerShaft.OnTimeChangeListener {
    private TunlViewListener mListener;
    private Calendar current = Calendar.getInstance();
    private List<RecordSegment> segments;
    private int level = 1;

    public TunlView(Context context) {
        super(context);
        setOnTimeChange(this);
    }

    public TunlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTimeChange(this);
    }

    public void setmListener(TunlViewListener listener) {
        mListener = listener;
    }

    /** Moves the cursor to the playback clock. */
    public void setCurrentTime(long millis) {
        current.setTimeInMillis(millis);
        scrollToTime(current);
    }

    public Calendar getCurrentCalendar() {
        return (Calendar) current.clone();
    }

    public void setSegments(List<RecordSegment> list) {
        segments = list;
        if (list != null && list.size() > 0) {
            current = (Calendar) list.get(0).getStart().clone();
        }
        setRecordList(segments, level);
    }

    /** Zoom level of the ruler, from the seek bar under the timeline. */
    public void setRecordList(float zoom) {
        level = Math.max(1, (int) zoom);
        setRecordList(segments, level);
    }

    public void clear() {
        segments = null;
        setRecordList(null, level);
    }

    public void clearRecords() {
        clear();
    }

    public void resetRecords() {
        clear();
    }

    /** A seek was sent: the cursor stays where the user left it until the clock reports. */
    public void onSeek() {
        postInvalidate();
    }

    @Override
    public void onScrolled() {
    }

    @Override
    public void onTimeChanging(String timeString) {
    }

    @Override
    public void onTimeSelected(String timeString) {
        String[] hms = timeString.split(":");
        current.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
        current.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        current.set(Calendar.SECOND, Integer.parseInt(hms[2]));
        if (mListener != null) {
            mListener.onTimeChanged(getCurrentCalendar());
        }
    }
}
