package com.ixrelor.IPCamPush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.log.Logger;
import app.prefs.PreferenceStore;

import cn.jpush.android.api.JPushInterface;

import com.ixrelor.activity.main.Notify_Activity;
import com.bravetec.camv.R;
import com.bravetec.camv.Start_Activity;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The action is compared with each JPush constant in turn. Actions not listed reach the
		// final branch and are only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 接收注册ID登記通知广播，打印注册的ID并存儲
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The registration ID is stored under "JpushRegID", replacing any earlier value.
			PreferenceStore.getInstance().putString("JpushRegID", regId);
			Logger.log(TAG, "Registration Id=>" + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 收到用戶自定義消息廣播，打印消息内容
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Logger.log(TAG, "define message=>" + message);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 收到通知时不做处理
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 收到推送打開推送通知廣播，简单路由到所需的Activity
			Logger.log(TAG, "user click notify");
			routeNotification(context, bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 打印附加消息内容
			Logger.log(TAG, "用戶收到RICH PUSH CALLBACK=>" + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// 网络连接状态变化
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Logger.log(TAG, intent.getAction() + " connected state change to " + connected);
		} else {
			Logger.log(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void routeNotification(Context context, Bundle bundle) {
		// If PixCam is not on top, Start_Activity is launched. Otherwise the same device_data is
		// broadcast with action "com.selnovo.PixCam" to the running app.
		if (!isPixCamForeground(context)) {
			Intent intent = new Intent(context, Start_Activity.class);
			Bundle extras = new Bundle();
			extras.putString("device_data", firstToken(bundle.getString(JPushInterface.EXTRA_ALERT)));
			intent.putExtras(extras);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
			// CLEAR_TOP removes activities stacked above an existing Start_Activity.
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP |
					intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent("com.selnovo.PixCam");
			Bundle extras = new Bundle();
			extras.putString("device_data", firstToken(bundle.getString(JPushInterface.EXTRA_ALERT)));
			intent.putExtras(extras);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns the text before the first space, so "cam01 motion detected" gives "cam01". Text
	 * without a space is returned whole, and input must be non-null.
	 */
	private String firstToken(String input){
		return input.split(" ")[0];
	}

	/**
	 * Only the topmost task is requested. The result is true only when its top activity's package
	 * is exactly "com.selnovo.PixCam".
	 */
	private boolean isPixCamForeground(Context context){
		// Get the Activity Manager
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Get a list of running tasks, we are only interested in the last one,
		// the top most so we give a 1 as parameter so we only get the topmost.
		List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
		if (task.isEmpty())
			return false;

		// Get the info we need for comparison.
		ComponentName componentInfo = task.get(0).topActivity;

		// Check if it matches the PixCam package name.
		if(componentInfo.getPackageName().equals("com.selnovo.PixCam"))
			return true;
		// If not then PixCam is not in the foreground.
		return false;
	}

	private void showNotification(Context context, String title, String msg, Bundle bundle){
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, Notify_Activity.class), 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setAutoCancel(true);
		builder.setContentIntent(pIntent);

		// notification id derived from the current time
		int mId = (int) (Calendar.getInstance().getTimeInMillis() - 1370331206036L);

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mId, builder.build());
	}

	// 打印所有的 intent extra 数据
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID and the connection flag are read with their typed getters. Every
			// other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra string is skipped so no JSON parse is attempted. Otherwise each
				// JSON key is appended as its own line.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (Exception e) {
					// malformed extra JSON is skipped
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
