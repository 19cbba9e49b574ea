/*
 * Starts the push SDK and builds P2P connection info for a device. startPush first initializes
 * PushManager with PushService, then registers IntentService on the application context as the
 * service that receives messages.
 */
package com.bravetec.camv.ui.push.alarm;

import android.content.Context;

import com.Player.web.request.P2pConnectInfo;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.bravetec.camv.ui.push.IntentService;
import com.bravetec.camv.ui.push.PushService;

/**
 * 推送帮助类，用于开启推送
 */
public class PushHelper {
	public static final String SETTINGS_PATH = "/sdcard/UMEyeDome/setting.dat";
	public static boolean enabled = true;
	public static String lastValue = "";

	public static void startPush(Context context) {
		System.out.println("openPush amebaCam 11111");
		PushManager.getInstance().initialize(context, PushService.class);
		// 注册接收消息的服务
		PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), IntentService.class);
	}

	/**
	 * Copies the umid, credentials, nickname and channel into a new P2pConnectInfo; dev_id is the
	 * result of clientCore.encryptDevId called with an empty first argument, the umid and the
	 * channel.
	 */
	public static P2pConnectInfo buildConnectInfo(ClientCore clientCore, String nickname, String umid, String userName, String password, int channel) {
		P2pConnectInfo info = new P2pConnectInfo();
		info = new P2pConnectInfo();
		info.umid = umid;
		info.user = userName;
		info.passwd = password;
		info.dev_name = nickname;
		info.dev_id = clientCore.encryptDevId("", umid, channel);
		info.channel = channel;
		return info;
	}
}
