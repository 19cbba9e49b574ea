package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.camera.CameraInfo;
import app.data.DeviceConfig;
import com.bravetec.camv.R;
import com.bravetec.camv.calendar.CalendarPopup;
import com.bravetec.camv.tunlview.TunlView;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.utils.AppConstants;
import android.os.Handler;
import org.robolectric.shadows.ShadowToast;
import java.util.Calendar;

/**
 * The live view jobs, from a device row's intent, on fresh storage, on cameras of their own of the
 * stand-in of stubs/native/sniot (SNIOT_CAMERAS: the PtzCam PORCH, the BatteryCam SHED).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LiveViewActivityTest {
    private String uid;
    private String password;
    private String productType;
    private ActivityController<LiveViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // a fresh install's storage: no album folders yet
        java.nio.file.Path sample = java.nio.file.Paths.get(AppConstants.DCIM_PATH, "Sample");
        if (java.nio.file.Files.exists(sample)) {
            try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(sample)) {
                all.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        camera("PICAM-703311-PORCH", "lantern8", "PtzCam");
    }

    /** The camera of the device row the tests open. */
    private void camera(String id, String pw, String type) {
        uid = id;
        password = pw;
        productType = type;
        CameraInfo info = new CameraInfo();
        info.uid = uid;
        info.password = password;
        info.name = "Door";
        info.productType = type;
        info.config = new DeviceConfig(uid, password, "Door", type, 3);
        NewMultiViewActivity.cameraList.clear();
        NewMultiViewActivity.cameraList.add(info);
        // a link another test left open would answer for this one
        com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().unInit(uid);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LiveViewActivity open(String pw) {
        Intent intent = new Intent();
        intent.putExtra("dev_uid", uid);
        intent.putExtra("dev_pwd", pw);
        intent.putExtra("dev_nickname", "Door");
        intent.putExtra("openAlarmPlay", false);
        intent.putExtra("productType", productType);
        intent.putExtra("idType", 0);
        intent.putExtra("ch_id", 0);
        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        return controller.get();
    }

    /** Frames arrive and are drawn: the picture has a frame time and the buffering overlay is gone. */
    public static void awaitLive(LiveViewActivity activity) throws Exception {
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        await(() -> view.m_iTimeClock != 0 && activity.findViewById(R.id.rlBufferLayout).getVisibility() == View.GONE);
        Thread.sleep(200);
        // the camera box is sized 200 ms after the layout is set
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the main looper's clock follows the real one, so delayed posts run too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void aBatteryCamerasLiveVideoAndSignalShowAndItIsSnappedRecordedTalkedToAndSwitchedToHd() throws Exception {
        camera("PICAM-703312-SHED", "toolbox6", "BatteryCam");
        LiveViewActivity activity = open(password);
        awaitLive(activity);
        android.widget.TextView signal = activity.findViewById(R.id.tv_WIFIStrength);
        await(() -> "80%".equals(signal.getText().toString()));
        java.io.File day = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Local/" + uid + "/"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        activity.findViewById(R.id.llBtn1).performClick();                     // snapshot
        await(() -> day.list() != null && java.util.Arrays.stream(day.list()).anyMatch(n -> n.endsWith(".jpg")));
        activity.findViewById(R.id.llBtn3).performClick();                     // record on
        Thread.sleep(1500);
        activity.findViewById(R.id.llBtn3).performClick();                     // record off
        await(() -> java.util.Arrays.stream(day.listFiles()).anyMatch(f -> f.getName().endsWith(".mp4") && f.length() > 0));
        activity.findViewById(R.id.llBtn2).performClick();                     // talk
        assertTrue(com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().IsSpeak(uid));
        activity.findViewById(R.id.rlResolution).performClick();
        activity.findViewById(R.id.HDTV).performClick();
        assertEquals(activity.getString(R.string.txt_hq),
                ((android.widget.TextView) activity.findViewById(R.id.tvQVGA)).getText().toString());
        awaitLive(activity);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int pan(OpenGLCameraView view) {
        return (view.m_iTimeClock >> 4) & 0x1FF;
    }

    @Test
    public void aDragTurnsThePtzCameraAndAPresetIsSavedAndRecalled() throws Exception {
        LiveViewActivity activity = open(password);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        awaitLive(activity);
        int before = pan(view);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 250, 205, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 300, 205, 0));
        await(() -> pan(view) > before);

        activity.findViewById(R.id.rlPresetSnapshot).performClick();
        java.io.File presets = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Preset/" + uid + "/"
                + NewMultiViewActivity.currentUsername);
        await(() -> presets.list() != null && presets.list().length > 0);
        activity.findViewById(R.id.llBtn4).performClick();
        android.widget.GridView grid = activity.findViewById(R.id.presetGrid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        java.io.File log = new java.io.File(System.getenv("SNIOT_LOG"));
        await(() -> new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("cmd 0xf00b"));
    }

    @Test
    public void sdPlaybackShowsTheRecordsOnTheTimelineAndSeeks() throws Exception {
        LiveViewActivity activity = open(password);
        awaitLive(activity);
        activity.findViewById(R.id.plBtn).performClick();
        TunlView timeline = activity.findViewById(R.id.tunlview);
        await(() -> timeline.records != null && timeline.records.size() > 0);
        assertEquals(LiveViewActivity.playDataList.size(), timeline.records.size());
        // the playback clock reaches the timeline
        awaitLive(activity);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        Calendar first = timeline.records.get(0).getStart();
        await(() -> Math.abs(clock(view) - first.getTimeInMillis()) > 600000);
        timeline.onTimeSelected(String.format("%02d:%02d:%02d", first.get(Calendar.HOUR_OF_DAY),
                first.get(Calendar.MINUTE), first.get(Calendar.SECOND) + 5));
        await(() -> Math.abs(clock(view) - first.getTimeInMillis()) < 60000);

        activity.findViewById(R.id.llBtn2).performClick();
        await(() -> popup() instanceof CalendarPopup);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertTrue("today is marked", marked(popup().getContentView().findViewById(R.id.cal), today));
    }

    /** The playback clock of the frames on the screen. */
    private static long clock(OpenGLCameraView view) {
        byte[] b = view.GetPlayBackTimeClock();
        Calendar c = Calendar.getInstance();
        c.set(2000 + b[0], b[4] - 1, b[8], b[12], b[16], b[20]);
        return c.getTimeInMillis();
    }

    private static boolean marked(View v, String day) {
        if (v instanceof android.widget.TextView && day.equals(((android.widget.TextView) v).getText().toString())) {
            return v.getBackground() instanceof android.graphics.drawable.ColorDrawable;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (marked(((android.view.ViewGroup) v).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void cloudPlaybackEndsCleanlyWithoutRecordings() throws Exception {
        // cloud playback belongs to a signed-in account
        Handler handler = new Handler();
        AccountHelper.sendEmailCode(RuntimeEnvironment.getApplication(), "ann@example.com", 1, handler);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg.replaceAll(".* ", "");
        AccountHelper.registerByEmail(RuntimeEnvironment.getApplication(), "ann@example.com", "ann@example.com", "secret1", code, handler);
        AccountHelper.loginAccount(RuntimeEnvironment.getApplication(), "86", "ann@example.com", "secret1", handler);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        LiveViewActivity activity = open(password);
        awaitLive(activity);
        activity.findViewById(R.id.cloudBtn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.txtNoResultFound), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rlBufferLayout).getVisibility());
    }

    @Test
    public void aWrongPasswordIsRestoredSavedAndReconnected() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getRepository().saveCamera(uid, "wrong", "Door", 3, productType);
        NewMultiViewActivity.cameraList.get(0).password = "wrong";
        com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().unInit(uid);
        LiveViewActivity activity = open("wrong");
        await(() -> popup() != null && popup().isShowing());
        ((EditText) popup().getContentView().findViewById(R.id.etRestoreNewPwd)).setText(password);
        popup().getContentView().findViewById(R.id.rlOk).performClick();
        assertEquals(password, app.getRepository().getCamera(uid).password);
        awaitLive(activity);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aCutClipIsDownloadedToThePhoneAndPlayed() throws Exception {
        LiveViewActivity activity = open(password);
        awaitLive(activity);
        activity.findViewById(R.id.plBtn).performClick();
        TunlView timeline = activity.findViewById(R.id.tunlview);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        await(() -> timeline.records != null && timeline.records.size() > 0
                && Math.abs(timeline.getCurrentCalendar().getTimeInMillis() - clock(view)) < 2000);
        activity.findViewById(R.id.llBtn3).performClick();
        long start = timeline.getCurrentCalendar().getTimeInMillis();
        await(() -> timeline.getCurrentCalendar().getTimeInMillis() >= start + 4000);
        activity.findViewById(R.id.llBtn3).performClick();
        await(() -> popup() instanceof com.bravetec.camv.download.DownloadWindow && popup().isShowing());
        PopupWindow window = popup();
        android.widget.ListView list = window.getContentView().findViewById(R.id.downloadList);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ivIcon).performClick();
        java.io.File day = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Local/" + uid + "/"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(start)));
        java.io.FileFilter record = f -> f.getName().startsWith("Record_");
        await(() -> !window.isShowing() && day.listFiles(record) != null && day.listFiles(record).length > 0);
        java.io.File clip = day.listFiles(record)[0];
        assertTrue(clip.getName(), clip.getName().endsWith(".mp4") && clip.length() > 0);
        // the row of a downloaded clip opens the player on it
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlClick).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("VIDEO_PATH"));
    }
}
