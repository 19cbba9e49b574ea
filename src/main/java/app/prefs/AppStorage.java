/*
 * Gathers device, app and storage facts once, in initialize, and caches them in static fields that
 * the getters read back. initialize reads the display metrics and creates the gallery, image, log
 * and file folders. It then loads string resources and version info, finds this app's launcher
 * activity and derives a device id and a model name. Before initialize runs, the getters return
 * the field defaults: empty strings, zero and a density of 1.0. The class also holds the source
 * strings from which getAesKey and getAesIv build their key and IV strings.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bravetec.camv.R;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AppStorage {
	public static boolean enabled = true;
	
	/**
	 * Set only as the last step of initialize, so an exception partway through leaves it false.
	 */
	private static boolean initialized = false;
	private static int screenWidth, screenHeight, densityDpi;
	private static float density = 1.0f;
	private static String launcherActivity = "";
	private static String deviceId = "";
	private static String deviceModel = "";
	private static String galleryDir = "";
	private static String imageDir = "";
	private static String logDir = "";
	private static String fileDir = "";
	private static String facebookId = "";
	private static String gcmSenderId = "";
	private static String packageName = "";
	private static String appName = "";
	private static String versionName = "";
	private static int versionCode= 0;
	private static String aesKeySource = "1234567890abcdef1234567890abcdef";
	private static String aesIvSourceA = "12345678901234567890123456789012";
	private static String aesIvSourceB = "12345678901234567890123456789012";
	private static String encodedValue = "63704c4e6c526c416f35495a434a54366c7a7675587245484338697954656f677332786836485736474c493d0a";
	
	/**
	 * Calling this again overwrites every field, and it draws a new random deviceId whenever the
	 * earlier id sources fail.
	 */
	public static void initialize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		
		// Each folder path ends in a slash, so a file name can be appended directly; mkdir runs
		// only when the folder is missing.
		galleryDir = Environment.getExternalStorageDirectory() + "/DCIM/FreeMan/";
		File dir = new File(galleryDir);
		if (! dir.exists()) 
			dir.mkdir();
		
		// Unlike galleryDir, the other three folders sit under the app-specific external files
		// directory.
		imageDir = context.getExternalFilesDir(null) + "/Image/";
		dir = new File(imageDir);
		if (! dir.exists()) 
			dir.mkdir();
		
		logDir = context.getExternalFilesDir(null) + "/Log/";
		dir = new File(logDir);
		if (! dir.exists()) 
			dir.mkdir();
		
		fileDir = context.getExternalFilesDir(null) + "/File/";
		dir = new File(fileDir);
		if (! dir.exists()) 
			dir.mkdir();

		facebookId = context.getString(R.string.facebook_id);
		gcmSenderId = context.getString(R.string.gcm_senderid);
		packageName = context.getPackageName();
		appName = context.getString(R.string.app_name);

		// On NameNotFoundException the version falls back to "0" and 0, so getUserAgentSuffix then
		// ends in "/0".
		try {
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			versionName = "0";
			versionCode = 0;
		}
		
		// Lists every launcher activity on the device and keeps the first whose package matches
		// this app, ignoring case; launcherActivity stays empty when none matches.
		PackageManager pm = context.getPackageManager();
        Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );
        List<ResolveInfo> launchers = pm.queryIntentActivities( intent, 0 );
        for ( ResolveInfo resolveInfo : launchers ) {
            if ( resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()) ) {
            	launcherActivity = resolveInfo.activityInfo.name;
            	break;
            }
        }  
        
		// The id comes from the first source that gives a non-empty value: Build.SERIAL, then the
		// telephony device id, then ANDROID_ID. Exceptions from each lookup are swallowed, so a
		// refused permission or a missing service just moves on to the next source.
		try {
			deviceId = android.os.Build.SERIAL;
		} catch (Exception ignored) {}
		
		if (deviceId == null || deviceId.equals("")) {
	    	try {
	    		deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	        } catch (Exception ignored) {}
	    }
	    if (deviceId == null || deviceId.equals("")) {
	    	try {
	    		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        } catch (Exception ignored) {}
	    }
		// The ANDROID_ID value listed here is treated like an empty one. The random UUID lives
		// only in this static field, so each initialize that reaches this step produces a
		// different id.
		if (deviceId == null || deviceId.equals("") || deviceId.equals("9774d56d682e549c")) {
	    	try {
	    		deviceId = UUID.randomUUID().toString();
	        } catch (Exception ignored) {}
	    }
		
		// The manufacturer is prefixed only when the model does not already start with it, and the
		// check is case-sensitive. With manufacturer "Maker", a model of "Maker 5" stays "Maker
		// 5", while a model of "5" becomes "Maker 5".
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (manufacturer == null) {
			deviceModel = model;			
		}
		else if (model != null && model.startsWith(manufacturer)) {
			deviceModel = model;
		}
		else {
			deviceModel = manufacturer + " " + model;
		}
		
		initialized = true;
	}
	
	// Takes the characters at even positions of both sources combined.
	public static String getAesIv() {
		// Two 32-character sources give 64 characters, and indexes 0, 2, …, 62 yield 32 of them,
		// which substring(0, 32) keeps whole. A combined length under 63 makes substring throw.
		StringBuilder s = new StringBuilder(aesIvSourceA);
		s.append(aesIvSourceB);
		
		StringBuilder a = new StringBuilder("");
		
		for (int i=0; i<s.length(); i++) {
			if ((i % 2) == 0)
				a.append(s.charAt(i));
		}
		
		return a.toString().substring(0, 32);
	}
	
	// Takes the characters at odd positions of the source.
	public static String getAesKey() {
		// The 32-character source yields indexes 1, 3, …, 31, which is 16 characters, and
		// substring(0, 16) keeps them all. A source shorter than 32 characters makes substring
		// throw.
		StringBuilder s = new StringBuilder(aesKeySource);
		StringBuilder a = new StringBuilder("");
		
		for (int i=0; i<s.length(); i++) {
			if ((i % 2) != 0)
				a.append(s.charAt(i));
		}
		
		return a.toString().substring(0, 16);
	}
	
	public static String getAppName() {
		return appName;
	}
	
	public static String getVersionName() {
		return versionName;
	}
	
	public static int getVersionCode() {
		return versionCode;
	}
	
	public static String getGalleryDir() {
		return galleryDir;
	}
	
	/**
	 * Returns the id chosen by the fallback chain in initialize; it is empty before that runs.
	 */
	public static String getDeviceId2() {
		return deviceId;
	}
	
	public static String getDeviceModel() {
		return deviceModel;
	}
	
	public static String getFacebookId() {
		return facebookId;
	}
	
	public static String getFileDir() {
		return fileDir;
	}
	
	public static String getGcmSenderId() {
		return gcmSenderId;
	}
	
	public static String getEncodedValue() {
		return encodedValue;
	}
	
	public static String getImageDir() {
		return imageDir;
	}
	
	public static String getLauncherActivity() {
		return launcherActivity;
	}
	
	public static String getLogDir() {
		return logDir;
	}
	
	public static String getPackageName() {
		return packageName;
	}
	
	public static int getDensityDpi() {
		return densityDpi;
	}
	
	public static float getDensity() {
		return density;
	}
	
	public static int getScreenHeight() {
		return screenHeight;
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	// Pictures wider than the screen are scaled down to it before upload.
	public static int getMaxImageWidth() {
		// Returns the same pixel width as getScreenWidth, read once in initialize.
		return screenWidth;
	}

	// Appended to the web views' user agent, so the app's pages know the app and its version.
	public static String getUserAgentSuffix() {
		// Before initialize both parts are empty, and the result is just "/".
		return packageName + "/" + versionName;
	}

	// Where NetRequest.loadImage keeps the pictures it fetched: the names it hands back are relative to it.
	public static String baseUrl() {
		// Returns the same path as getImageDir.
		return imageDir;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
}
