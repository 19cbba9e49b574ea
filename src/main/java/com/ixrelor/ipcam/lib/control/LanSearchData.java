package com.ixrelor.ipcam.lib.control;

/**
 * One device found by the library's LAN discovery.
 */
public class LanSearchData {
	public String uuid = "";
	public String ip = "";
	public String type = "";
}
