/*
 * Builds a per-install device id and shows alarm push notifications. getDeviceId derives an id
 * once and keeps it in a static field and in shared preferences. The three show methods share one
 * list of recent push times to drop repeats, post a notification that opens NewMultiViewActivity
 * with the device uid and event type, and read NewMultiViewActivity.cameraList to decide how the
 * alert sounds. showPushBroadcast also uses isAppForeground to choose between a notification and
 * an in-app pushReceiver broadcast. hasDevice and getDeviceType read the camera table through
 * DatabaseHelper.
 */
package com.bravetec.camv.ui.push.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.camera.CameraInfo;

import com.bravetec.camv.R;
import app.database.DatabaseHelper;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationHelper {
	private static final String TAG = "b";
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_DONE = 3;
	public static final String PUSH_URL_CN = "https://pushcn.iotcplatform.com:7380/apns/apns.php?";
	public static final String PUSH_URL_ALT = "http://push.alarm-gateway.example/apns/apns.php?";
	public static final String TPNS_URL_CN = "https://push.iotcplatform.com:7380/tpns?";
	public static final String PUSH_URL_RELAY ="http://www.push-relay.example:80/apns/apns.php?";
	public static final String PREF_NAME = "push_setting";
	/**
	 * Cached result of getDeviceId; null until the first call reads or builds it.
	 */
	public static String deviceId = null;

	/**
	 * Each URL ends in '?', ready for a query string; pushServerUrl below starts as the first
	 * entry of this array.
	 */
	public static String[] PUSH_SERVER_URLS = new String[] {TPNS_URL_CN,PUSH_URL_RELAY};

	public static String pushServerUrl = TPNS_URL_CN;
	// 最近一段时间的通知
	private static final ArrayList<Double> recentNotifyKeys = new ArrayList<Double>(5);
	/**
	 * Returns the id from memory, else from the device_imei preference, else builds one and saves
	 * it there, so later calls and later runs of the app get the same string.
	 */
	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			SharedPreferences preferences = context.getSharedPreferences(
					NotificationHelper.PREF_NAME, Context.MODE_PRIVATE);
			deviceId = preferences.getString("device_imei", null);
			if (deviceId == null) {
				String serialID = null;
				String ssid = null;
				if (Build.VERSION.SDK_INT >= 9) {
					serialID = Build.SERIAL;
				}

				// Fallback: eight random terms, the k-th in 1..10^k for k from 0 to 7, sum to
				// 8..11111111; a sum below 10000000 gets 10000000 added, so the result always has
				// eight digits, enough for the split at 4 below.
				if (serialID == null || serialID.equals("") || Build.UNKNOWN.equals(serialID)) {
					int s = (int) (Math.random() * 1 + 1)
							+ (int) (Math.random() * 10 + 1)
							+ (int) (Math.random() * 100 + 1)
							+ (int) (Math.random() * 1000 + 1)
							+ (int) (Math.random() * 10000 + 1)
							+ (int) (Math.random() * 100000 + 1)
							+ (int) (Math.random() * 1000000 + 1)
							+ (int) (Math.random() * 10000000 + 1);
					if(s < 10000000){
						s = s + 10000000;
					}
					serialID = String.valueOf(s);
				}
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(wifi != null){
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						ssid = info.getMacAddress();
					}
				}

				// With no usable MAC, including the placeholder 02:00:00:00:00:00, the current
				// time stands in; with its colons stripped it gives 14 digits, and a MAC gives 12,
				// enough for the split at 6 below.
				if (ssid == null || ssid.equals("") || ssid.equals("02:00:00:00:00:00")) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String str = formatter.format(curDate);
					ssid = str;
				}

				String[] idsHead = {serialID.substring(0, 4), serialID.substring(4)};
				String[] idsBottom = {ssid.replace(":", "").substring(0, 6),
						ssid.replace(":", "").substring(6)};
				// Example: serial 12345678 and MAC aa:bb:cc:dd:ee:ff give halves 1234/5678 and
				// aabbcc/ddeeff, so the id is ANaabbcc5678ddeeff1234.
				deviceId = "AN" + idsBottom[0] + idsHead[1] + idsBottom[1] + idsHead[0];


				// apply() writes in the background; the static field already holds the value for
				// this process.
				preferences.edit().putString("device_imei", deviceId).apply();
			}
		}
		return deviceId;
	}



	/**
	 * Replaces each space in Build.MODEL with %20, its URL-encoded form; other characters are left
	 * as they are.
	 */
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL; // 获取型号
		model = model.replace(" ", "%20");
		return model;
	}



	/**
	 * A push whose time was seen among the last five is a repeat: its key is dropped and true
	 * returned. Otherwise the time is kept, the oldest key going once there are more than five.
	 */
	private static boolean isRepeat(double time) {
		// Keys are boxed Doubles compared with equals, so only an exact time matches; because a
		// match is removed, a third arrival of the same time counts as new and is shown.
		if(recentNotifyKeys.contains(time)){
			recentNotifyKeys.remove(time);
			return true;
		}
		recentNotifyKeys.add(time);
		if (recentNotifyKeys.size() > 5) recentNotifyKeys.remove(0);
		return false;
	}

	/**
	 * Skips repeats, then posts under id 1, so each new alarm replaces the one on screen. An
	 * exception anywhere in the try block is printed and no notification is posted, though the
	 * time is already recorded by isRepeat.
	 */
	public static void showNotification(Context context, String uid, String alert,
										String event_type,double time) {
		if (isRepeat(time)) {
			return;
		}
		try {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", event_type);
			bundle.putBoolean("alarmBar", false);
			Intent launchIntent = new Intent(context, NewMultiViewActivity.class);
			launchIntent.putExtras(bundle);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across these calls
			// and overwrites its extras with the newest alarm's.
			PendingIntent intent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);



			Notification.Builder builder = new Notification.Builder(context);
			System.out.println("tf tf Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT+"  ,Build.VERSION_CODES.LOLLIPOP:"+Build.VERSION_CODES.LOLLIPOP);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Android 5.0 (API 21) and later
				builder.setColor(0xFF2A3548)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

			} else {
				//  Below 5.0
				builder.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

			}



			builder.setContentIntent(intent)
					.setTicker(alert)
					.setAutoCancel(true)
					.setContentTitle(context.getText(R.string.app_name))
					.setContentText(alert)
					.setFullScreenIntent(null, true);
			Notification notification = builder.build();
			// -1 sets every default bit (sound, vibration, lights); the loop narrows it to lights
			// only when the first camera whose uid matches, ignoring case, has soundOn set.
			notification.defaults = -1;
			CameraInfo tmp;
			for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
				tmp = NewMultiViewActivity.cameraList.get(i);
				if (!tmp.uid.equalsIgnoreCase(uid))
					continue;

				if (tmp.soundOn)
					notification.defaults = Notification.DEFAULT_LIGHTS;

				// Stops at the first uid match, so a later entry with the same uid is not
				// consulted.
				break;
			}//end for

			notificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLanguage2() {
		String language = Locale.getDefault().getLanguage();
		return language;
	}

	/**
	 * Same flow as showNotification, plus an event extra; the launch intent uses
	 * FLAG_ACTIVITY_CLEAR_TOP where showNotification uses SINGLE_TOP.
	 */
	public static void showAlarmNotification(Context context, String uid, String alert,
											  String event_type,String event,double time) {
		if (isRepeat(time)) {
			return;
		}
		try {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", event_type);
			bundle.putString("event", event);
			bundle.putBoolean("alarmBar", false);
			Intent launchIntent = new Intent(context, NewMultiViewActivity.class);
			launchIntent.putExtras(bundle);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);



			Notification.Builder builder = new Notification.Builder(context);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Android 5.0 (API 21) and later

				builder.setColor(0xFF2A3548)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			} else {
				//  Below 5.0
				builder.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

			}



			builder.setContentIntent(intent)
					.setTicker(alert)
					.setAutoCancel(true)
					.setContentTitle(context.getText(R.string.app_name))
					.setContentText(alert)
					.setFullScreenIntent(null, true);
			Notification notification = builder.build();

			notification.defaults = -1;
			int channel = 0;
			// 前两位为通道号
			if(event.length() > 2) {
				String str = event.substring(0, 2);
				channel = Integer.valueOf(str);
			}
			CameraInfo tmp;
			for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
				tmp = NewMultiViewActivity.cameraList.get(i);
				if (!tmp.uid.equalsIgnoreCase(uid))
					continue;

				// Lights-only needs the matched camera's channel to equal the parsed one; the loop
				// still ends at the first uid match even when the channel differs.
				if (tmp.soundOn && tmp.channel == channel)
					notification.defaults = Notification.DEFAULT_LIGHTS;

				break;
			}//end for
			isAppForeground(context);
			notificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Compares the package of the top activity in the most recent running task with this app's
	 * package; a null context, no task or another package gives false.
	 */
	public static boolean isAppForeground(Context context) {
		if(context==null){
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		String currentPakName = tasks.get(0).topActivity.getPackageName();
		if (!TextUtils.isEmpty(currentPakName) && currentPakName.equals(context.getPackageName()))
		{
			return true;
		}
		return false;
	}
	/**
	 * Scans at most 16 camera rows, ordered by _id through the orderBy string that carries LIMIT
	 * 16, for a dev_uid (column 2) equal ignoring case; rows past the sixteenth are not seen.
	 * Cursor and database are closed on both return paths.
	 */
	public static boolean hasDevice(Context context, String dev_uid) {
		DatabaseHelper helper=new DatabaseHelper(context);
		SQLiteDatabase db=helper.getDatabase();
		Cursor cursor=null;
		cursor=db.query(DatabaseHelper.TABLE_NAME, new String[] {"_id","dev_nickname","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","event_notification","camera_channel","snapshot","ask_format_sdcard"}, null, null, null, null, "_id LIMIT 16");
		while(cursor.moveToNext())
		{
			if(cursor.getString(2).equalsIgnoreCase(dev_uid)){
				cursor.close();
				db.close();
				return true;
			}
		}
		cursor.close();
		db.close();
		return false;
	}

	/**
	 * Like showNotification, but whether to post and whether to broadcast depend on the device's
	 * sound flag and on whether the app is in the foreground.
	 */
	public static void showPushBroadcast(Context context, String uid, String alert,
										 String event_type,double time) {


		if (isRepeat(time)) {
			return;
		}
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", event_type);
			bundle.putBoolean("alarmBar", false);
			Intent launchIntent = new Intent(context, NewMultiViewActivity.class);
			launchIntent.putExtras(bundle);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Android 5.0 (API 21) and later
				builder.setColor(0xFF2A3548)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			} else {
				//  Below 5.0
				builder.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

			}

			builder.setContentIntent(intent).setTicker(alert).setAutoCancel(true).setContentTitle(context.getText(R.string.app_name)).setContentText(alert).setFullScreenIntent(null, true);
			Notification notification = builder.build();
			// Mirrors soundOn of the first camera whose uid matches; with no match it stays false.
			Boolean sound=false;
			CameraInfo tmp;
			for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
				tmp = NewMultiViewActivity.cameraList.get(i);
				if (!tmp.uid.equalsIgnoreCase(uid))
					continue;

				if (tmp.soundOn)
					sound = true;

				break;
			}//end for
			Boolean isForeground=isAppForeground(context);
			// Cases: sound on posts and sends nothing; background with sound off posts the
			// notification only; foreground with sound off sends the broadcast and also posts
			// unless event_type is "2000".
			if(!(isForeground&&event_type.equals("2000"))&&!sound){
				notificationManager.notify(1, notification);
			}
			if(isForeground&&!sound){//应用在前台

				Intent broadcastIntent = new Intent("pushReceiver");
				// The push_ keys go into the same bundle, so the broadcast also carries dev_uid,
				// event_type and alarmBar.
				bundle.putString("push_dev_uid", uid);
				bundle.putString("push_dev_alert", alert);
				bundle.putString("push_event_type", event_type);
				broadcastIntent.putExtras(bundle);
				context.sendBroadcast(broadcastIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns dev_type (column 12) of the first of up to 16 rows whose dev_uid matches ignoring
	 * case, or 0 when none does; cursor and database are closed before returning.
	 */
	public static int getDeviceType(Context context, String uid) {
		DatabaseHelper helper=new DatabaseHelper(context);
		SQLiteDatabase db=helper.getDatabase();
		Cursor cursor=null;
		cursor = db.query(DatabaseHelper.TABLE_NAME, new String[] { "_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard","audioformat","dev_type","debug_mode", "notification_mode"}, null, null, null, null,
				"_id LIMIT 16");
		int type=0;
		while (cursor.moveToNext()) {
			if (uid.equalsIgnoreCase(cursor.getString(2))) {
				type=cursor.getInt(12);
				break;
			}
		}
		cursor.close();
		db.close();
		return type;
	}
}
