/*
 * Holds one recorded time span as start and end Calendar references plus a type that TimerShaft
 * uses to pick the normal or alarm bar color.
 */
package com.bravetec.camv.view;

import java.util.Calendar;

public class RecordSegment {
	private Calendar start;
	private Calendar end;
	private int type = 0; // 类型:0的表示正常录像 非0的表示所有报警录像

	/**
	 * Leaves type at 0, so the segment draws as a normal recording.
	 */
	public RecordSegment(Calendar s, Calendar e) {
		start = s;
		end = e;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	public int getType() {
		return type;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public void setEnd(Calendar end) {
		this.end = end;
	}

	public void setType(int type) {
		this.type = type;
	}

	public RecordSegment(Calendar s, Calendar e, int type) {
		start = s;
		end = e;
		this.type = type;
	}

}
