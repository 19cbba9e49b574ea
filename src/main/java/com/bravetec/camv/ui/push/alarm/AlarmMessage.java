/*
 * Serializable alarm push payload: the aps part with alert, badge and sound, plus the alarm's
 * event code, ids, image references, device umid, camera name, time and channel.
 */
package com.bravetec.camv.ui.push.alarm;

import java.io.Serializable;

public class AlarmMessage implements Serializable {
    private static final long serialVersionUID = 7911065643097681072L;

    public AlarmMessageBody aps;
	public int AlarmEvent;
	public String AlarmId;
	public String AlarmBigImg;
	public String AlarmSmallImg;
	public String DevUmid;
	public String CameraName;
	public String AlarmTime;
	public int DevChNo;
	public String CameraId;
}
