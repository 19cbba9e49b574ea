/*
 * Wraps one private SharedPreferences file, "MySports", behind a singleton whose typed get and put
 * methods go through the static prefs. init must run before getInstance, which returns null until
 * then. Each put commits synchronously. The speak and voice flags are stored per device under keys
 * built as ipapn + "_" + the base key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private static PreferenceStore instance;
	private static SharedPreferences prefs;
	
	//Preference key
	public final static String BASE_URL = "BaseUrl";
	public final static String JPUSH_REG_ID = "JpushRegID";
	public final static String GCM_REG_ID = "GcmRegID";
	public final static String FB_TOKEN = "Key_String_FB_TOKEN";
	public final static String FB_ID = "Key_String_FB_ID";
	
	public final static String INSTALL_REFERRER = "Key_String_InstallReferrer";
	
	public final static String ACCOUNT = "Key_String_Account";
	public final static String PASSWORD = "Key_String_PW";

	public final static String IS_12 = "Is12";
	public final static String IS_TEMPURE_C = "IsTempureC";
	public final static String IS_REMEMBER = "IsRemember";
	public final static String IS_VOICE = "IsVoice";	
	public final static String IS_SPEAK	= "IsSpeak";
	
	/**
	 * Safe to call more than once: the first context wins, and later calls change nothing.
	 */
	public static synchronized void init(Context context) {
		if(instance == null) {
			instance = new PreferenceStore();
		}
		if(prefs == null) {
			prefs = context.getSharedPreferences("MySports", 0);
		}
	}
	
	public static synchronized PreferenceStore getInstance() {
		return instance;
	}
	
	public synchronized boolean isTempureC() {
		return getBoolean(IS_TEMPURE_C, false);
	}
	public synchronized boolean is12Hour() {
		return getBoolean(IS_12, false);
	}
	public synchronized void set12Hour(boolean is12Hour) {
		putBoolean(IS_12, is12Hour);
	}
	/**
	 * For ipapn "cam1" the key is "cam1_IsSpeak".
	 */
	public synchronized void setSpeak(String ipapn, boolean speak) {
		putBoolean(ipapn + "_" + IS_SPEAK, speak);
	}
	
	public synchronized void setVoice(String ipapn, boolean voice) {
		putBoolean(ipapn + "_" + IS_VOICE, voice);
	}	
	/**
	 * Unlike isSpeak, an unset voice flag defaults to true.
	 */
	public synchronized boolean isVoice(String ipapn) {
		return getBoolean(ipapn + "_" + IS_VOICE, true);
	}
	
	public synchronized void putString(String key, String value) {
		if(prefs!=null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putString(key, value);
			prefEditor.commit();
		}
	}
	
	public synchronized void setTempureC(boolean isTempureC) {
		putBoolean(IS_TEMPURE_C, isTempureC);
	}	
	public synchronized boolean isSpeak(String ipapn) {
		return getBoolean(ipapn + "_" + IS_SPEAK, false);
	}
	/**
	 * A stored empty string counts as missing, so with defValue "x" a stored "" returns "x".
	 */
	public synchronized String getString(String key, String defValue) {
		String value = defValue;
		if(prefs!=null) {
			value = prefs.getString(key, defValue);
			if("".equals(value)) {
				value = defValue;
			}
		}
		return value;
	}
	
	public synchronized void putInt(String key, int value) {
		if(prefs!=null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putInt(key, value);
			prefEditor.commit();
		}
	}
	
	public synchronized int getInt(String key, int defValue) {
		int value = defValue;
		if(prefs!=null) {
			value = prefs.getInt(key, defValue);
		}
		return value;
	}
	
	public synchronized void putLong(String key, long value) {
		if(prefs!=null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putLong(key, value);
			prefEditor.commit();
		}
	}
	
	public synchronized long getLong(String key, long value) {
		long result = value;
		if(prefs!=null) {
			result = prefs.getLong(key, value);
		}
		return result;
	}
	
	public synchronized boolean getBoolean(String key, boolean defValue) {
		boolean value = defValue;
		if(prefs != null) {
			value = prefs.getBoolean(key, defValue);
		}
		return value;
	}
	
	public synchronized void putBoolean(String key, boolean value) {
		if(prefs!=null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putBoolean(key, value);
			prefEditor.commit();
		}
	}
	
	/**
	 * Needs init to have run first; unlike the other methods, it does not check prefs.
	 */
	public synchronized void clearAll() {
		prefs.edit().clear().commit();
	}
}
