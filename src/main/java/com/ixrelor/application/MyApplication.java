/*
 * Owns the app-wide services for the process. onCreate sets up storage and preferences, opens the
 * database helper and builds the calendar, camera and setting tables on it. It then prepares the
 * audio recorder, the IP camera P2P layer, the websocket client core and the sound player. The
 * getters hand out those same objects and create one lazily only when its field is null, and
 * releaseResources tears down the recorder and closes the tables before the helper they share.
 */
package com.ixrelor.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.database.CalendarTable;
import app.database.CameraTable;
import app.database.DatabaseHelper;
import app.database.SettingTable;
import app.prefs.AppStorage;
import app.prefs.PreferenceStore;
import app.sound.SoundPlayer;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.IoTTokenInvalidListener;
import com.ixrelor.ipcam.lib.control.AudioRecordManager;
import com.ixrelor.ipcam.lib.control.IpCamManager;

public class MyApplication extends Application
{
	private DatabaseHelper dbHelper = null;
	private CalendarTable calendarTable = null;
	private CameraTable cameraTable = null;
	private SettingTable settingTable = null;
	private AudioRecordManager audioRecordManager = null;
	private IpCamManager ipCamManager = null;
	private SoundPlayer soundPlayer = null;

	private ClientCore clientCore;

	public synchronized PreferenceStore getPreferenceStore() {
		PreferenceStore com = PreferenceStore.getInstance();
		if (com == null) {
			PreferenceStore.init(this);
		}
		return com;
	}

	/**
	 * Every table getter goes through this one, so all tables share a single DatabaseHelper.
	 */
	public DatabaseHelper getDbHelper()
	{
		if(dbHelper == null)
			dbHelper = new DatabaseHelper(this);
		return dbHelper;
	}

	public CalendarTable getCalendarTable()
	{
		if(calendarTable == null)
			calendarTable = new CalendarTable(getDbHelper());
		return calendarTable;
	}

	public CameraTable getCameraTable() {
		if(cameraTable == null)
			cameraTable = new CameraTable(getDbHelper());
		return cameraTable;
	}

	public SettingTable getSettingTable() {
		if(settingTable == null)
			settingTable = new SettingTable(getDbHelper());
		return settingTable;
	}

	public synchronized SoundPlayer getSoundPlayer() {
		if(soundPlayer == null)
		{
			soundPlayer = SoundPlayer.getInstance(this);
		}
		return soundPlayer;
	}

	/**
	 * Releases the audio recorder and closes the tables and the database helper.
	 */
	public void releaseResources() {
		try {
			// Any exception from the recorder, including a null manager, is swallowed so that the
			// database still gets closed.
			this.audioRecordManager.uninitAudioRecord();
		} catch (Exception e) {
		}

		// The tables close before dbHelper because each of them was built on it.
		if (cameraTable != null) {
			cameraTable.close();
		}
		if (settingTable != null) {
			settingTable.close();
		}
		if (calendarTable != null) {
			calendarTable.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Text size is pinned to fontScale 1: with a system font scale of 1.3 the configuration is
		// rewritten to 1.0, so layouts draw at their designed size whatever the user's font
		// setting is.
		if (res != null && res.getConfiguration().fontScale != 1) {
			Configuration c = res.getConfiguration();
			c.fontScale = 1;
			res.updateConfiguration(c, res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		System.out.println("tf lpc Myapplication");

		/** 先初始化全局AppStorage对象 */
		AppStorage.initialize(this);
		PreferenceStore.init(this);
		dbHelper = new DatabaseHelper(this);
		calendarTable = new CalendarTable(getDbHelper());
		cameraTable = new CameraTable(getDbHelper());
		settingTable = new SettingTable(getDbHelper());
		audioRecordManager = AudioRecordManager.getInstance();
		IpCamManager.initP2P();
		IpCamManager.setChinaMobile(true);
		ipCamManager = IpCamManager.getInstance();
		ipCamManager.setShowLog(false);
		ipCamManager.setDebug(false);

		clientCore = ClientCore.getInstance();
		clientCore.init(this);
		ClientCore.ver_api = "1.0.1";
		clientCore.setIotTokenInvalidListener(new IoTTokenInvalidListener() {
			@Override
			public void onIoTTokenInvalid(int errorCode) {
			}
		});

		soundPlayer = SoundPlayer.getInstance(this);
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, not on production
		// devices.
		releaseResources();
		super.onTerminate();
	}

}
