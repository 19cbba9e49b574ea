/*
 * Serializable aps part of an alarm message: the alert text, a badge count and a sound string.
 */
package com.bravetec.camv.ui.push.alarm;

import java.io.Serializable;

public class AlarmMessageBody implements Serializable {
    private static final long serialVersionUID = 7911065643097681072L;

	public AlarmMessageBodyAlert alert;
	public  int badge;
	public  String sound;
}
