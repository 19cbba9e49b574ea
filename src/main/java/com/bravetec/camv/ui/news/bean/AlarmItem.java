package com.bravetec.camv.ui.news.bean;

import com.bravetec.camv.protocol.ProtocolConstants.DateTime;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One alarm event of a day: its time, event type, clip length, and the picture fetched for it with
 * the played/deleted flags kept in the day's list file.
 */
public class AlarmItem {
	private String filePath;
	private byte eventType;
	/** "yyyy-MM-dd HH:mm:ss", the key of the event in the day's list file and the picture's name. */
	public String timeText;
	private int duration;
	private byte playStatus;
	private byte deleteFlag;
	private DateTime dateTime;

	/** An event as the camera's search answer gives it. */
	public AlarmItem(byte eventType, DateTime dateTime, int duration) {
		this(null, eventType, null, duration, (byte) 0, (byte) 0, dateTime);
		refresh();
	}

	public AlarmItem(String filePath, byte eventType, String timeText, int duration, byte playStatus,
			byte deleteFlag, DateTime dateTime) {
		this.filePath = filePath;
		this.eventType = eventType;
		this.timeText = timeText;
		this.duration = duration;
		this.playStatus = playStatus;
		this.deleteFlag = deleteFlag;
		this.dateTime = dateTime;
	}

	/** Takes the time text again from the event's DateTime. */
	public void refresh() {
		timeText = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", dateTime.year, dateTime.month,
				dateTime.day, dateTime.hour, dateTime.minute, dateTime.second);
	}

	public long getTimeMillis() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeText).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public byte getEventType() {
		return eventType;
	}

	public String getAlarmTime() {
		return timeText;
	}

	public int getDuration() {
		return duration;
	}

	public byte getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(byte playStatus) {
		this.playStatus = playStatus;
	}

	public byte getDeleteFlag() {
		return deleteFlag;
	}

	public DateTime getDateTime() {
		return dateTime;
	}
}
