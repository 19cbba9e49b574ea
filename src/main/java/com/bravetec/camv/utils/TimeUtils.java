package com.bravetec.camv.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: product type names, dates in the "yyyy-MM-dd HH:mm:ss" form the
 * record and alarm searches use, input checks, files, bitmaps and the auto-time check.
 */
public class TimeUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    private final Context context;

    public interface ResultCallback {
        void onResult(boolean result);
    }

    public TimeUtils(Context context) {
        this.context = context;
    }

    /** Tells the callback whether the phone takes its time from the network. */
    public void checkAutoTime(ResultCallback callback) {
        callback.onResult(isAutoTime(context));
    }

    private static boolean isAutoTime(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /** Alarm push times follow the phone clock: asks the user to switch on automatic time if it is off. */
    public static void showAutoTimeTip(Context context) {
        if (!isAutoTime(context)) {
            Toast.makeText(context, R.string.auto_time_tip, Toast.LENGTH_LONG).show();
        }
    }

    /** The "ProductType" string of a product type. */
    public static String getProductTypeName(HYConstants.ProductType type) {
        return type.name();
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" local time, or 0 when the text is not one. */
    public static long parseDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A mainland China mobile number: 11 digits starting 13 to 19. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** The code of a repeater's camera as it goes into the Wi-Fi QR text. */
    public static String formatCodeId(int codeId) {
        return String.valueOf(codeId);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Hides the soft keyboard of an input field. */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Adds the files under rootPath (and its folders) whose names end with suffix to fileList and
     * returns it; null when rootPath does not exist.
     */
    public static List<File> listFiles(List<File> fileList, String rootPath, String suffix) {
        File root = new File(rootPath);
        if (!root.exists()) {
            return null;
        }
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    fileList.add(f);
                } else if (f.isDirectory()) {
                    listFiles(fileList, f.getAbsolutePath(), suffix);
                }
            }
        }
        return fileList;
    }

    /** Scales to width x height whatever the aspect ratio; null stays null. */
    public static Bitmap scaleBitmap(Bitmap origin, int width, int height) {
        if (origin == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / origin.getWidth(), (float) height / origin.getHeight());
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    /** A width x height frame of a video file; kind is a MediaStore thumbnail kind. Null if none. */
    public static Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
