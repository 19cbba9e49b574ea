package com.bravetec.camv.ui.activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.IsSnapshotInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OnOpenGLCameraViewClickListener;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.config.ConfigCallbacks;
import com.bravetec.camv.gifview.GifView;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import app.prefs.AppStorage;
import java.io.File;
import java.util.ArrayList;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener,
        ConfigCallbacks.ConfigCallback, View.OnTouchListener {
    private IpCamManager ipCamManager = null;
    private OpenGLCameraView cameraView = null;
    private int viewWidth = 0, viewHeight = 0;
    private OnOpenGLCameraViewClickListener cameraClickListener;
    private View.OnClickListener clickListener2;
    private RelativeLayout cameraContainer = null;
    private Button soundButton, speakerButton, recordButton, snapshotButton, infraredButton;
    private RelativeLayout infraredLayout;
    private LinearLayout controlBar, playbackControlBar, recordingLayout, recStateLayout, videoQualityLayout;
    private boolean isTalking = false, isRecording = false, isSoundOpen = false, isInfraredOn = false;
    private RelativeLayout toolbarLayout, bufferLayout;
    private TextView recordingTip;
    private Handler handler = new Handler();
    private int playMode = 0;
    private TextView dateLabel = null, recordingText, hdTextView = null, sdTextView = null, bufferProgressText, qualityText;
    private boolean isHighQuality = false, isPlaybackSoundOpen = false, secondaryFlag = false;
    private GifView bufferGif;
    private ImageView playStopIcon, fullscreenButton;
    private ArrayList<String> fileList = new ArrayList<>();
    private Button playbackSoundButton, playbackRecordButton, playbackSnapshotButton, calendarButton;
    private String productType, recordFolder;

    /**
     * Inflates the landscape layout and rebinds every view field, so references from any earlier
     * layout are dropped. The new views start with their default backgrounds, so the saved flags
     * are applied again below. productType must be non-null before this runs. cameraClickListener
     * and clickListener2 must already be assigned, or the views get null listeners.
     */
    private void setupLandscapeLayout() {
        System.out
                .println("tf 22 setupViewInLandscapeLayout");
        setContentView(R.layout.live_view_landscape_lpcam);
        cameraContainer = findViewById(R.id.relativeLayout_camera);
        cameraView = findViewById(R.id.glCameraView);
        cameraView.setOpenGLCameraViewClickListener(cameraClickListener);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        bufferGif = findViewById(R.id.ivBufferGif);
        bufferGif.setMovieResource(R.drawable.buffer_gif);
        bufferLayout = findViewById(R.id.rlBufferLayout);
        // The buffer overlay is shown again on every rebuild until other code hides it.
        bufferLayout.setVisibility(View.VISIBLE);
        bufferProgressText = findViewById(R.id.tvBufferPro);
        playbackControlBar = findViewById(R.id.ll_plLand);
        controlBar = findViewById(R.id.ll_lvLand);
        soundButton = findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(clickListener2);
        speakerButton = findViewById(R.id.btn_speaker);
        speakerButton.setOnClickListener(clickListener2);
        recordButton = findViewById(R.id.button_recording);
        recordButton.setOnClickListener(clickListener2);
        snapshotButton = findViewById(R.id.button_snapshot);
        snapshotButton.setOnClickListener(clickListener2);
        infraredButton = findViewById(R.id.button_infrared);
        infraredButton.setOnClickListener(clickListener2);
        infraredLayout = findViewById(R.id.rlbutton_infrared);
        qualityText = findViewById(R.id.tvQVGA);
        qualityText.setOnClickListener(clickListener2);
        playbackSoundButton = findViewById(R.id.btn_sound_pl);
        playbackSoundButton.setOnClickListener(clickListener2);
        playbackRecordButton = findViewById(R.id.button_recording_pl);
        playbackRecordButton.setOnClickListener(clickListener2);
        playbackSnapshotButton = findViewById(R.id.button_snapshot_pl);
        playbackSnapshotButton.setOnClickListener(clickListener2);
        calendarButton = findViewById(R.id.btn_calendar_pl);
        calendarButton.setOnClickListener(clickListener2);
        recStateLayout = findViewById(R.id.llRecState);
        recordingTip = findViewById(R.id.recording_tip);
        recordingLayout = findViewById(R.id.layoutRecording);
        videoQualityLayout = findViewById(R.id.video_quality_Layout);
        // The quality picker starts hidden on every rebuild, whatever was showing before.
        videoQualityLayout.setVisibility(View.INVISIBLE);
        hdTextView = findViewById(R.id.HDTV);
        sdTextView = findViewById(R.id.SDTV);
        hdTextView.setOnClickListener(clickListener2);
        sdTextView.setOnClickListener(clickListener2);
        playStopIcon = findViewById(R.id.ivPlayStop);
        playStopIcon.setOnClickListener(clickListener2);
        recordingText = findViewById(R.id.tvRecording);
        fullscreenButton = findViewById(R.id.ivLandBack);
        fullscreenButton.setOnClickListener(clickListener2);
        System.out
                .println("llvview mIsRecording："
                        + isRecording);
        // Only the talking state is shown here; the speaker button keeps its default look when
        // isTalking is false.
        if (isTalking) {
            speakerButton
                    .setBackgroundResource(R.drawable.land_talk_h);
        }
        // The sound highlight goes to the live button when playMode is 0 and to the playback
        // button otherwise.
        if (playMode == 0) {
            if (isSoundOpen) {
                soundButton
                        .setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        } else {
            System.out
                    .println("mPlaybackSoundOpen setupViewInLandscapeLayout:"
                            + isPlaybackSoundOpen);
            if (isPlaybackSoundOpen) {
                playbackSoundButton
                        .setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }
        // Only MiniCam shows the infrared button and its highlight. PtzCam and BatteryCam hide it,
        // and any other type keeps the layout's default visibility.
        if (productType.equals(TimeUtils
                .getProductTypeName(HYConstants.ProductType.MiniCam))) {
            infraredLayout.setVisibility(View.VISIBLE);
            if (isInfraredOn) {
                infraredButton
                        .setBackgroundResource(R.drawable.land_infrared_h);
            }
        } else if (productType.equals(TimeUtils
                .getProductTypeName(HYConstants.ProductType.PtzCam))) {
            infraredLayout.setVisibility(View.GONE);
        } else if (productType
                .equals(TimeUtils
                        .getProductTypeName(HYConstants.ProductType.BatteryCam))) {
            infraredLayout.setVisibility(View.GONE);
        }
        // The label reads txt_hq when isHighQuality is true and txt_hd otherwise.
        if (isHighQuality) {
            qualityText.setText(getText(R.string.txt_hq));
        } else {
            qualityText.setText(getText(R.string.txt_hd));
        }
        // Stretch the camera view to the full screen size once the layout is in place
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the screen size cannot be read, the earlier viewWidth and viewHeight are
                    // kept, and they start at 0.
                    viewWidth = AppStorage.getScreenWidth();
                    viewHeight = AppStorage.getScreenHeight();
                } catch (Exception e) {
                }
                ViewGroup.LayoutParams containerLayoutParams = cameraContainer
                        .getLayoutParams();
                containerLayoutParams.width = viewWidth;
                containerLayoutParams.height = viewHeight;
                cameraContainer.setLayoutParams(containerLayoutParams);
                cameraView.setAutoSize(viewWidth, viewHeight, true, 2);
            }
        }, 200);
        cameraView.setSnapshotListener(new IsSnapshotInterface() {
            @Override
            public void snapshotReady(Bitmap bmp) {
                try {
                    System.out
                            .println("tf LiveViewActivity snapshotReady");
                    // The photo path is DCIM_PATH + "/Sample/Local/" + recordFolder + "/" +
                    // timestamp + ".jpg". mkdir creates only one level, so the parent must be made
                    // before the recordFolder directory.
                    String folderPath = AppConstants.DCIM_PATH
                            + "/Sample/Local";
                    File dirFile = new File(folderPath);
                    File cameraFolder = new File(
                            dirFile.getAbsolutePath() + "/" + recordFolder);
                    // Failures from mkdir are ignored here; a folder that cannot be made surfaces
                    // later through the outer catch or the scan.
                    if (!dirFile.exists()) {
                        try {
                            dirFile.mkdir();
                        } catch (SecurityException e) {

                        }
                    }
                    if (!cameraFolder.exists()) {
                        try {
                            cameraFolder.mkdir();
                        } catch (SecurityException e) {

                        }
                    }
                    String temp = cameraFolder
                            .getAbsoluteFile()
                            + "/"
                            + getTimestampString();
                    String filePath = temp + ".jpg";
                    String[] filePaths = {filePath};
                    // The success toast is shown only once the media scanner reports the path.
                    MediaScannerConnection.scanFile(LiveViewActivity.this,
                            filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // The scan callback does not arrive on the main thread, and a
                                    // Toast must be shown from it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.toast_takepic_finish), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // The field handler was created on the main thread, so this toast runs there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getApplication() != null) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.toast_takepic_err),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            // Clear messages from the camera view are ignored.
            @Override
            public void Clear(Message msg) {
            }
        });
        // playMode 0 shows the live control bar and hides the playback bar; any other value does
        // the reverse. The recording highlight follows the same split.
        if (playMode == 0) {
            // While recording, both recording indicators and the matching record button are
            // restored on the fresh layout.
            if (isRecording) {
                recordingLayout.setVisibility(View.VISIBLE);
                recStateLayout.setVisibility(View.VISIBLE);
                recordButton
                        .setBackgroundResource(R.drawable.land_record_h);
            }
            controlBar.setVisibility(View.VISIBLE);
            playbackControlBar.setVisibility(View.GONE);
        } else {
            if (isRecording) {
                recordingLayout.setVisibility(View.VISIBLE);
                recStateLayout.setVisibility(View.VISIBLE);
                playbackRecordButton
                        .setBackgroundResource(R.drawable.land_record_h);
            }
            controlBar.setVisibility(View.GONE);
            playbackControlBar.setVisibility(View.VISIBLE);
        }
    }


}
