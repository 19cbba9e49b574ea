package com.bravetec.camv.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.bravetec.camv.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner of ScanActivity. Stand-in for the live preview: this build has no phone camera driver,
 * so the preview never opens and onResume reports that (the failure text starts with "相机",
 * which makes ScanActivity hide the preview) and, when the scan mode allows pictures (512),
 * opens the gallery once. Reading a picture (scanImage) is real, with zxing.
 */
public class CaptureManager {
    private static final int MODE_PICTURE = 512;

    private final ScanActivity activity;
    private final int scanMode;
    private final ScanCallback callback;
    private boolean scanningFromFile;
    private boolean galleryOffered;

    public CaptureManager(ScanActivity activity, SurfaceView preview, View container, View cropView,
                          ImageView scanLine, int scanMode, ScanCallback callback) {
        this.activity = activity;
        this.scanMode = scanMode;
        this.callback = callback;
    }

    public boolean isScanningFromFile() {
        return scanningFromFile;
    }

    public void onResume() {
        callback.onScanFailure(new Exception(activity.getString(R.string.scan_no_camera)));
        if ((scanMode & MODE_PICTURE) != 0 && !galleryOffered) {
            galleryOffered = true;
            activity.pickImage(activity.REQUEST_CODE_PICK_IMAGE);
        }
    }

    public void onPause() {
    }

    public void restartScan() {
        scanningFromFile = false;
    }

    /** Decodes the code in the picture at path and reports it to the callback. */
    public void scanImage(String path) {
        scanningFromFile = true;
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.onScanFailure(new Exception(activity.getString(R.string.scan_no_code)));
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            callback.onScanSuccess(result, new Bundle());
        } catch (Exception e) {
            callback.onScanFailure(new Exception(activity.getString(R.string.scan_no_code)));
        }
    }
}
