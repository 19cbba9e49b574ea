/*
 * Synchronized logging hooks; debug and log check IpCamManager's m_showDebug and m_showLog, and no
 * method body writes any output.
 */
package com.ixrelor.ipcam.lib.control;

public class LogManager {
	public static synchronized void debug(String Msg, String str) {
		if (IpCamManager.m_showDebug)
		{
		}
	}

	public static synchronized void error(String Msg, String str) {
	}

	public static synchronized void log(String Msg, String str) {
		if (IpCamManager.m_showLog)
		{
		}
	}
	
}
