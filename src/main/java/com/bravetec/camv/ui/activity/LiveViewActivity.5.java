package com.bravetec.camv.ui.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppStorage;
import app.prefs.DisplayUtils;
import app.common.sdk.camera.model.CameraInfo;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.IsSnapshotInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OnOpenGLCameraViewClickListener;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.callback.ConfigCallbacks;
import com.bravetec.camv.gifview.GifView;
import com.bravetec.camv.preset.PresetAdapter;
import com.bravetec.camv.preset.bean.PresetItem;
import com.bravetec.camv.tunlview.MySeekBar;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.tunlview.TunlViewListener;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Live, playback and cloud viewing screen for one camera. It listens for timeline changes, config
 * callbacks and touches on the camera view.
 */
public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener, ConfigCallbacks.ConfigCallback, View.OnTouchListener {

    // 0 = live view, 1 = playback, 2 = cloud
    private int playMode = 0;
    private boolean isTalking = false;
    private boolean isLiveSoundOn = false;
    private boolean isInfraredOn = false;
    private boolean hasExited = false;

    private CameraInfo deviceInfo;
    private OpenGLCameraView cameraView = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private RelativeLayout cameraContainer = null;

    private RelativeLayout  focusLayout;     //焦点按钮布局

    private int cameraIdType;


	private boolean isRecording = false;


    private Handler handler = new Handler();

    private String snapshotFileName = null;
    private android.widget.TextView dateLabel = null;
    /**
     * true: high quality, false: standard quality
     */
    private  boolean isHighQuality = false;
    private RelativeLayout   leftBtnLayout;      //向左按钮布局
    private RelativeLayout   rightBtnLayout;      //向右按钮布局
    private RelativeLayout   presetRL;       //预置点按钮组合布局
    private RelativeLayout   buttonLayout;
    private RelativeLayout   timelineLayout;
    private RelativeLayout   rlPresetCancle; //预置点取消actionbar
    private RelativeLayout rlPresetClose;      //预置点删除actionbar
    private RelativeLayout   rlAllSelIconn;    //全选actionbar

    private RelativeLayout layout_loading ;
    private    LinearLayout recordingLayout;
    private ProgressBar loadingBar;
    private String productType;
    private String devAddress = "";
    private String deviceId;
    private GifView bufferGif;
    private RelativeLayout bufferLayout;
    private TextView bufferProgressText;

    private boolean alarmPlay = false;
    private String deviceModel;

    private android.widget.LinearLayout presetLayout1;
    private android.widget.LinearLayout presetLayout2;
    private android.widget.RelativeLayout presetSnapshotLayout;      //预置点拍照按钮布局
    private android.widget.RelativeLayout rlresolution;    //右上角视频清晰度切换按钮布局
    private Button button0;
    private TunlView timelineView;

    private ImageButton leftImageButton; /*actionbar左按钮*/
    private TextView  deviceNameText;        /*摄像机名称*/
    private ImageButton rightImageButton;

    private ImageView playStopIcon;  /*播放暂停标记*/
    private TextView recordingTip;   /*录像标记*/

    private android.widget.TextView recordingText ;
    private TextView  qualityText;            /*分辨率*/
    protected boolean timelineLocked = false;
    private android.widget.RelativeLayout toolbarLayout;
    private  android.widget.TextView hdTextView;
    private android.widget.TextView sdTextView;
    private  android.widget.LinearLayout videoQualityLayout;
    private  LinearLayout recStateLayout;
    private  android.widget.Button button1;
    private  android.widget.Button button2;
    private TextView statusText;
    private ImageView powerImage;     //电池图标
    private ImageView chargingImage;      //充电图标
    private  android.widget.TextView infoText;
    private android.widget.RelativeLayout bottomLayout;

    private Button soundButton;
    private ImageButton fullScreenButton;
    private int currentIndex ;
    private int currentCount ;
    private Button infraredButton;
    private android.widget.LinearLayout controlBar;
    private android.widget.Button talkButton;

    private android.widget.RelativeLayout  bottomRL_s;
    private android.widget.ImageView ivPower_s; //电池图标
    private android.widget.ImageView ivPower_in_s;
    private android.widget.TextView tv_WIFIStrength_s;
    private android.widget.TextView tvKB_s;
    private android.widget.TextView tv_UsePercentage_s;
    private android.widget.TextView   tv_BatteryRemaining_s;
    private  TextView presetCancelText;
    private ImageView presetCloseIV;
    private ImageView allSelIcon;
    private Button recordButton;
    private Button presetDelButton;
    private ImageView eventImage1;   //事件btnImageView1
    private ImageView eventImage2;   //事件btnImageView2
    private ImageView eventImage3;   //事件btnImageView3
    private ImageView eventImage4;   //事件btnImageView4
    private ImageView eventImage5;   //事件btnImageView5
    private ImageView eventImage6;   //事件btnImageView6
    private TextView eventTimeText1;   //事件时间btnImageView1
    private TextView eventTimeText2;   //事件时间btnImageView2
    private TextView eventTimeText3;   //事件时间btnImageView3
    private TextView eventTimeText4;   //事件时间btnImageView4
    private TextView eventTimeText5;   //事件时间btnImageView5
    private TextView eventTimeText6;   //事件时间btnImageView6

    private TextView presetEditText;
    private   android.widget.LinearLayout btnLayout1;        //btn1里面的事件截图布局
    private   android.widget.LinearLayout btnLayout2;        //btn2里面的事件截图布局
    private    android.widget.LinearLayout btnLayout3;         //btn3里面的事件截图布局
    private   android.widget.LinearLayout btnLayout4;       //btn4里面的事件截图布局
    private     android.widget.LinearLayout btnLayout5;     //btn5里面的事件截图布局
    private   android.widget.LinearLayout btnLayout6;      //btn6里面的事件截图布局

    private   android.widget.RelativeLayout presetDelLayout;
    private boolean videoDataState = false;
    private boolean playbackSoundOpen = false;
    private  boolean isThumbnailPending;
    private MySeekBar mSeekBar = null;
    List<PresetItem> presetItems = new ArrayList<PresetItem>();
    private  android.widget.GridView presetGrid = null;
    private boolean isPresetSnapshot = false;
    private PresetAdapter fileListView;
    private  boolean startDelayTask = true;
    private String scannedPath;

    private OnOpenGLCameraViewClickListener cameraClickListener;
    private View.OnClickListener clickListener;
    Handler delayHandler;
    Runnable delayRunnable;

    /**
     * Builds the portrait layout, rebinds all view fields, wires listeners, and reapplies the
     * current mode and toggle state to the new views.
     */
    private void setupViewInPortraitLayout() {
        System.out.println("tf 22 setupViewInPortraitLayout");
        // setContentView replaces the whole view tree, so every view field below is rebound to the
        // new layout. The toggle flags keep their values across the rebuild and are applied to the
        // new views further down.
        this.setContentView(R.layout.live_view_portrait_lpcam);
        this.deviceNameText = (TextView) findViewById(R.id.bar_text);
        // deviceInfo must be non-null before the portrait layout is built.
        this.deviceNameText.setText(this.deviceInfo.name);
        this.leftImageButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
        this.rightImageButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        // clickListener is read at this point. It must be assigned before this method runs,
        // because assigning it later does not reach these views.
        leftImageButton.setOnClickListener(clickListener);
        rightImageButton.setOnClickListener(clickListener);
        leftBtnLayout = (RelativeLayout) findViewById(R.id.rlBtnLeft); //左按钮布局
        rightBtnLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
        leftBtnLayout.setOnClickListener(clickListener);
        rightBtnLayout.setOnClickListener(clickListener);

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);//加载视频

        cameraContainer = (RelativeLayout) findViewById(R.id.relativeLayout_camera);

        bufferGif = (GifView) this.findViewById(R.id.ivBufferGif);
        bufferGif.setMovieResource(R.drawable.buffer_gif);
        bufferLayout = (RelativeLayout) this.findViewById(R.id.rlBufferLayout);
        // The buffering overlay starts visible on every portrait rebuild. It is hidden only when
        // the view reports video data through message 4096.
        bufferLayout.setVisibility(View.VISIBLE);
        bufferProgressText = (TextView) this.findViewById(R.id.tvBufferPro);

        cameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);

        // cameraClickListener is also read here and must already be set. Touches on the camera
        // view go to this activity's onTouch.
        cameraView.setOpenGLCameraViewClickListener(cameraClickListener);
        cameraView.setOnTouchListener(this);

        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        // The toolbar starts invisible on each rebuild and is shown elsewhere.
        toolbarLayout.setVisibility(View.INVISIBLE);

        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        loadingBar = (ProgressBar) this.findViewById(R.id.recodingprogressBar);
        recStateLayout = (LinearLayout) findViewById(R.id.llRecState);

        videoQualityLayout = (LinearLayout) findViewById(R.id.video_quality_Layout);
        // The quality picker starts invisible and is opened from the resolution button.
        videoQualityLayout.setVisibility(View.INVISIBLE);
        hdTextView = ((TextView) this.findViewById(R.id.HDTV));
        sdTextView = ((TextView) this.findViewById(R.id.SDTV));
        hdTextView.setOnClickListener(clickListener);
        sdTextView.setOnClickListener(clickListener);

        playStopIcon = (ImageView) this.findViewById(R.id.ivPlayStop);
        playStopIcon.setOnClickListener(clickListener);
        recordingTip = (TextView) findViewById(R.id.recording_tip);
        recordingText = (TextView) findViewById(R.id.tvRecording);

        //actionbar右上角实景录像分辨率切换
        rlresolution = (RelativeLayout) findViewById(R.id.rlResolution);
        rlresolution.setOnClickListener(clickListener);
        qualityText = (TextView) findViewById(R.id.tvQVGA);

        soundButton = (Button) findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(clickListener);

        fullScreenButton = (ImageButton)findViewById(R.id.btn_FullScreen_Hard);
        fullScreenButton.setOnClickListener(clickListener);

        //工具条左右三个按钮
        button0 = (Button) this.findViewById(R.id.lvBtn);
        button0.setOnClickListener(clickListener);
        button1 = (Button) this.findViewById(R.id.plBtn);
        button1.setOnClickListener(clickListener);
        button2 = (Button) this.findViewById(R.id.cloudBtn);
        button2.setOnClickListener(clickListener);

        infoText = (TextView) findViewById(R.id.tvKB);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomRL);
        timelineLayout = (RelativeLayout) findViewById(R.id.timelineRL);
        //actionbar右侧wifi,电量
        statusText = (TextView) findViewById(R.id.tv_WIFIStrength);
        powerImage=(ImageView)this.findViewById(R.id.ivPower);
        chargingImage = (ImageView) findViewById(R.id.ivPower_in);
        // The charging icon starts hidden until battery state is reported.
        chargingImage.setVisibility(View.GONE);
        timelineView = (TunlView) findViewById(R.id.tunlview);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonRL);
        presetRL = (RelativeLayout) findViewById(R.id.presetRL);

        //操作栏下面编辑 取消
        presetEditText = (TextView) findViewById(R.id.presetEditTV);
        presetEditText.setOnClickListener(clickListener);
        rlPresetCancle = (RelativeLayout) findViewById(R.id.rlPresetCancle);
        rlPresetCancle.setOnClickListener(clickListener);
        presetCancelText = (TextView) this.findViewById(R.id.presetCancelTV);
        presetCancelText.setOnClickListener(clickListener);
        rlPresetClose = (RelativeLayout) findViewById(R.id.rlPresetClose);
        rlPresetClose.setOnClickListener(clickListener);
        presetCloseIV = (ImageView) findViewById(R.id.presetCloseIV);
        presetCloseIV.setOnClickListener(clickListener);

        rlAllSelIconn = (RelativeLayout) findViewById(R.id.rlAllSelIconn);
        rlAllSelIconn.setOnClickListener(clickListener);
        allSelIcon = (ImageView) findViewById(R.id.iv_allSelIconn);
        allSelIcon.setOnClickListener(clickListener);
        presetLayout1 = (LinearLayout) findViewById(R.id.PLayoutLL1);
        presetLayout2 = (LinearLayout) findViewById(R.id.PLayoutLL2);

        presetDelLayout = (RelativeLayout) findViewById(R.id.rlPresetDel);
        presetDelButton = (Button) this.findViewById(R.id.btnPresetDel);
        presetDelButton.setOnClickListener(clickListener);
        focusLayout = (RelativeLayout) findViewById(R.id.rlFocus); //焦点按钮
        focusLayout.setOnClickListener(clickListener);

        //操作栏编辑下面 拍照
        presetSnapshotLayout = (RelativeLayout) findViewById(R.id.rlPresetSnapshot);
        presetSnapshotLayout.setOnClickListener(clickListener);

        presetGrid = (GridView) findViewById(R.id.presetGrid);
        fileListView = new PresetAdapter(this, isPlaybackActive(), 3);

        btnLayout1 = (LinearLayout) findViewById(R.id.llBtn1);
        btnLayout2 = (LinearLayout) findViewById(R.id.llBtn2);
        btnLayout3 = (LinearLayout) findViewById(R.id.llBtn3);
        btnLayout4 = (LinearLayout) findViewById(R.id.llBtn4);
        btnLayout5 = (LinearLayout) findViewById(R.id.llBtn5);
        btnLayout6 = (LinearLayout) findViewById(R.id.llBtn6);
        btnLayout1.setOnClickListener(clickListener);
        btnLayout2.setOnClickListener(clickListener);
        btnLayout3.setOnClickListener(clickListener);
        btnLayout4.setOnClickListener(clickListener);
        btnLayout5.setOnClickListener(clickListener);
        btnLayout6.setOnClickListener(clickListener);

        eventImage1 = (ImageView) findViewById(R.id.btnImageView1);
        eventImage2 = (ImageView) findViewById(R.id.btnImageView2);
        eventImage3 = (ImageView) findViewById(R.id.btnImageView3);
        eventImage4 = (ImageView) findViewById(R.id.btnImageView4);
        eventImage5 = (ImageView) findViewById(R.id.btnImageView5);
        eventImage6 = (ImageView) findViewById(R.id.btnImageView6);
        eventImage1.setOnClickListener(clickListener);
        eventImage2.setOnClickListener(clickListener);
        eventImage3.setOnClickListener(clickListener);
        eventImage4.setOnClickListener(clickListener);
        eventImage5.setOnClickListener(clickListener);
        eventImage6.setOnClickListener(clickListener);

        eventTimeText1 = (TextView) findViewById(R.id.tv_btnImageView1);
        eventTimeText2 = (TextView) findViewById(R.id.tv_btnImageView2);
        eventTimeText3 = (TextView) findViewById(R.id.tv_btnImageView3);
        eventTimeText4 = (TextView) findViewById(R.id.tv_btnImageView4);
        eventTimeText5 = (TextView) findViewById(R.id.tv_btnImageView5);
        eventTimeText6 = (TextView) findViewById(R.id.tv_btnImageView6);


        //预置点cameraView位置下面页面（WiFi、电池）
        bottomRL_s = (RelativeLayout) findViewById(R.id.bottomRL_s);
        tv_WIFIStrength_s = (TextView) findViewById(R.id.tv_WIFIStrength_s);
        ivPower_s = (ImageView) findViewById(R.id.ivPower_s);
        ivPower_in_s = (ImageView) findViewById(R.id.ivPower_in_s);
        tvKB_s = (TextView) findViewById(R.id.tvKB_s);
        tv_UsePercentage_s = (TextView) findViewById(R.id.tv_UsePercentage_s);
        tv_BatteryRemaining_s = (TextView) findViewById(R.id.tv_BatteryRemaining_s);

        System.out.println("myCamera.id_type: " + cameraIdType);
        // The right button is hidden during alarm playback or when cameraIdType is 2. It is shown
        // in every other case.
        if (alarmPlay || cameraIdType == 2)
        {
            rightBtnLayout.setVisibility(View.GONE);
        }
        else
        {
            rightBtnLayout.setVisibility(View.VISIBLE);
        }



        System.out.println("haaaaamProductType:" + productType);

        // productType must be non-null here. Product types other than these three keep the
        // visibility set in the layout file.
        if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.MiniCam)))) {
            focusLayout.setVisibility(View.GONE);
            presetSnapshotLayout.setVisibility(View.GONE);
        } else if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.PtzCam)))) {
            presetSnapshotLayout.setVisibility(View.VISIBLE);
        } else if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.BatteryCam)))) {
            presetSnapshotLayout.setVisibility(View.GONE);
        }

        // The button for the current mode is disabled and the other two are enabled. Playback and
        // cloud modes also refresh the time table without a forced reload. A playMode outside 0 to
        // 2 leaves all three buttons as the layout defines them.
        if (this.playMode == 0) {
            this.button0.setEnabled(false);
            this.button1.setEnabled(true);
            this.button2.setEnabled(true);
        } else if (this.playMode == 1) {
            this.button0.setEnabled(true);
            this.button1.setEnabled(false);
            this.button2.setEnabled(true);
            refreshTimeTable(false);
        } else if (this.playMode == 2) {
            this.button0.setEnabled(true);
            this.button1.setEnabled(true);
            this.button2.setEnabled(false);
            refreshTimeTable(false);
        }

        //底部时间轴点击返回点击的时间
        timelineView.setmListener(new TunlViewListener() {

            @Override
            public void onTimeChanged(Calendar c) {
                // While timelineLocked is set, timeline changes move the ruler without seeking
                // playback.
                if (!timelineLocked) {
                    seekPlayback(c);
                }
            }
        });

        // These restore blocks only switch icons to their active state. The inactive look comes
        // from the freshly inflated layout.
        if (isRecording) {
            recordingLayout.setVisibility(View.VISIBLE);
            recStateLayout.setVisibility(View.VISIBLE);
            recordButton.setBackgroundResource(R.drawable.video_h);
        }

        if (isTalking) {
            talkButton.setBackgroundResource(R.drawable.land_talk_h);
        }

        // In live view the sound icon follows the live sound flag; in playback and cloud it
        // follows the playback sound flag.
        if(playMode == 0){
            if (isLiveSoundOn) {
                soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }else{
            System.out.println("mPlaybackSoundOpen setupViewInPortraitLayout:" + playbackSoundOpen);
            if(playbackSoundOpen){
                soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }
        if (isInfraredOn) {
            infraredButton.setBackgroundResource(R.drawable.land_infrared_h);
        }

        if (this.isHighQuality) {
            //高清
            this.qualityText.setText(getText(R.string.txt_hq));
        } else {
            //标清
            this.qualityText.setText(getText(R.string.txt_hd));
        }

        mSeekBar = (MySeekBar) findViewById(R.id.seekBarPL);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every progress change is forwarded to the timeline, including changes made in
                // code rather than by the user.
                timelineView.setRecordList(progress);
            }
        });

        // size the camera view to the space left above the bottom panel
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 200 ms after being posted rather than inline, and it overwrites
                // viewWidth and viewHeight each time the portrait layout is built.
                try {
                    viewWidth = AppStorage.getScreenWidth();
                    int statusBarHeight = DisplayUtils.getStatusBarHeight(LiveViewActivity.this);
                    int navigationBarHeight = DisplayUtils.getNavigationBarHeight(LiveViewActivity.this);
                    // 340 dp is kept for the bottom panel, and the camera area gets the rest of
                    // the screen height. For example, at density 3.0 that is 1020 px; on a 2400 px
                    // screen with an 80 px status bar and a 130 px navigation bar, the view height
                    // is 2400 - 80 - 130 - 1020 = 1170 px.
                    int height = (int) (AppStorage.getDensity() * 340.0F);
                    viewHeight = AppStorage.getScreenHeight() - statusBarHeight - navigationBarHeight - height;
                } catch (Exception e) {
                    viewWidth = AppStorage.getScreenWidth();
                    viewHeight = viewWidth;
                }
                ViewGroup.LayoutParams layoutParams = cameraContainer.getLayoutParams();
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;
                cameraContainer.setLayoutParams(layoutParams);
                cameraView.setAutoSize(viewWidth, viewHeight, true, 2);
            }
        }, 200L);


        cameraView.setSnapshotListener(new IsSnapshotInterface() {
            @Override
            public void snapshotReady(Bitmap bitmap) {

                try {
                    System.out.println("预置点 ：抓图11111: "+hasExited);
                    // The completion callback may arrive off the UI thread. That is why the path
                    // is stored in a field and the view and toast work is posted back with
                    // runOnUiThread.
                    MediaScannerConnection.scanFile(LiveViewActivity.this,
                            new String[]{snapshotFileName}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                /**
                                 * path 是图片路径，uri 是图片在媒体库中的 uri
                                 */
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    scannedPath = path;
                                     runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("预置点 ：抓图22222:"+hasExited+",mIsPrestSnapshot:" + isPresetSnapshot +",mPath:"+ scannedPath+",snapFileName:"+snapshotFileName);
                                            // The scan finishes asynchronously, so the activity
                                            // may already have exited. A thumbnail snapshot skips
                                            // both the preset entry and the toast.
                                            if (!hasExited) {
                                                if(!isThumbnailPending){
                                                    // Only a preset snapshot adds an item to presetItems
                                                    // and refreshes the grid. Other snapshots only show
                                                    // the "picture taken" toast.
                                                    if (isPresetSnapshot) {//预置点拍照
                                                        PresetItem presetItem = new PresetItem(scannedPath, snapshotFileName, 0L, 0, 0L, 1);
                                                        presetItems.add(presetItem);
                                                        setPresetData();
                                                        Toast
                                                                .makeText(getApplicationContext(), getString(R.string.set_preset_succ_str), Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Toast
                                                                .makeText(getApplicationContext(), getString(R.string.toast_takepic_finish), Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }

                                            }

                                        }
                                    });
                                }
                            });

                } catch (Exception e) {
                    // A failed scan request is reported through handler, which was created when
                    // the activity was constructed. The toast is skipped once the activity has
                    // exited.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((getApplication() != null) && !hasExited) {
                                Toast
                                        .makeText(getApplicationContext(), getString(R.string.toast_takepic_err), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });

                }

                // This runs right after the scan is requested, without waiting for it to finish.
                // The flag is reset here, so the watermark is added once per thumbnail snapshot.
                if(isThumbnailPending){
                    isThumbnailPending = false;
                    addWatermark();
                }
            }

            @Override
            public void Clear(Message msg) {

                // Message 4096 carries the video-data state as a Boolean in msg.obj, and a null
                // obj fails on unboxing. The first true state hides the buffering overlay that was
                // made visible above.
                if (msg.what == 4096) {
                    boolean videoStats = (Boolean) msg.obj;
                    videoDataState = videoStats;
                    System.out.println("竖屏 frameData mVideoDataState: " + videoDataState);
                    if (videoDataState) {
                        setBufferLoading(false);
                    }
                }
            }
        });
        // This runs after the snapshot listener is installed, so the mode buttons reflect playMode
        // once the layout is complete.
        updateModeButtons(this.playMode);

        // When startDelayTask is set, delayHandler and delayRunnable must already exist. The
        // runnable is posted 1 s after each portrait rebuild.
        if (startDelayTask) {
            delayHandler.postDelayed(delayRunnable, 1000L);

        }
    }


}
