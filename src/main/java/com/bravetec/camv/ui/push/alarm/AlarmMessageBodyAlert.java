/*
 * Serializable title and body text of the alert carried by an alarm message.
 */
package com.bravetec.camv.ui.push.alarm;

import java.io.Serializable;

public class AlarmMessageBodyAlert implements Serializable {
    private static final long serialVersionUID = 338345599901643267L;

	public String title;
	public String body;
}
