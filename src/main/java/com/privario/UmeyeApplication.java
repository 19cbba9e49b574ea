/*
 * Application subclass that initializes ClientCore on startup and owns two optional background log
 * threads. Each thread is started and stopped through its own pair of methods.
 */
package com.privario;

import android.app.Application;
import android.content.Context;

import com.Player.Core.Utils.SystemUtil;
import com.Player.Core.Utils.WriteAllLogThread;
import com.Player.Core.Utils.WriteDeepLogThread;
import com.Player.web.websocket.ClientCore;

public class UmeyeApplication extends Application {

	private WriteDeepLogThread deepLogThread;
	private WriteAllLogThread allLogThread;
	
    public void logDeviceInfo(Context context) {
    	String userInfo = "厂商：" + SystemUtil.getDeviceBrand();
    	userInfo += "\n型号：" + SystemUtil.getSystemModel();
    	userInfo += "\n系统语言：" + SystemUtil.getSystemLanguage();
    	userInfo += "\nAndroid系统版本号：" + SystemUtil.getSystemVersion();
    	userInfo += "\nIMEI：" + SystemUtil.getIMEI(context);
    	userInfo += "\nAPI版本号：" + SystemUtil.getSdkAPILevel();
    }
    
    public void stopDeepLog(){
		if (deepLogThread != null) {
			// The thread is told to stop and the reference is dropped at once, so a later
			// startDeepLog creates a fresh thread without waiting for this one to end.
			deepLogThread.setRun(false);
			deepLogThread = null;
		}
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before startDeepLog or startAllLog, because both build their threads with the
		// context taken from ClientCore.
		ClientCore.getInstance().init(this);
	}
	
	public void startDeepLog(String username, String passwd, int prodId) {
		// A new thread is created only when none is held or the held one has terminated, so
		// repeated calls while one is running do nothing.
		if (deepLogThread == null || deepLogThread.getState() == Thread.State.TERMINATED) {
			deepLogThread = new WriteDeepLogThread(ClientCore.getInstance().getContext(), username, passwd, prodId);
			deepLogThread.start();
		}
	}
	
	public void startAllLog(boolean debug, String startDate) {
		if (allLogThread == null || allLogThread.getState() == Thread.State.TERMINATED) {
			allLogThread = new WriteAllLogThread(ClientCore.getInstance().getContext(), startDate, debug);
			allLogThread.start();
		}
	}
	
	public void stopAllLog() {
		if (allLogThread != null) {
			allLogThread.setRun(false);
			allLogThread = null;
		}
	}

}
