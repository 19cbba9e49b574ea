/*
 * Runs the live view end to end under Robolectric against cameras registered through ClientCore.
 * All tests but the timeline one call liveView, which creates and signs in an account holding one
 * camera, walks from the launcher through login to the main screen and taps the device row. The
 * tests then poll with await, which advances the main looper alongside real time, until frames,
 * files, toasts or popups appear. setUp wipes the Sample folder and the preference store before
 * each test. tearDown closes the activities and clears the static camera list, the IpCamManager
 * state and the cloud session, because all of these outlive a test.
 */
package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.camera.CameraInfo;
import app.prefs.PreferenceStore;
import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.ScreenDump;
import com.bravetec.camv.Start_Activity;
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
import com.bravetec.camv.utils.AppConstants;
import org.robolectric.shadows.ShadowToast;
import java.util.Calendar;

/**
 * The live view jobs, opened by a tap on the main screen's device row, on fresh storage, on cameras of their
 * own of the stand-in of stubs/native/sniot (SNIOT_CAMERAS: the PtzCam PORCH, the BatteryCam SHED).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LiveViewActivityTest {
    /**
     * In each camera row, index 0 becomes the uid, index 1 the password the tests type, and index
     * 2 the ProductType written into the node's JSON.
     */
    private static final String[] PORCH = {"PICAM-703311-PORCH", "lantern8", "PtzCam"};
    private static final String[] SHED = {"PICAM-703312-SHED", "toolbox6", "BatteryCam"};
    private static final String USER = "ann@example.com";
    /**
     * Set by liveView so tests can build the per-camera folders and retype the right password into
     * the restore popup.
     */
    private String uid;
    private String password;
    /**
     * Kept so tearDown can close the main screen and the wrong-password test can restart it.
     */
    private ActivityController<NewMultiViewActivity> main;
    private ActivityController<LiveViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // a fresh install's storage: no album folders yet
        java.nio.file.Path sample = java.nio.file.Paths.get(AppConstants.DCIM_PATH, "Sample");
        // The walk is sorted in reverse so children come before their folder, because File.delete
        // does not remove a folder that still has entries.
        if (java.nio.file.Files.exists(sample)) {
            // try-with-resources closes the walk's stream, which holds open directory handles.
            try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(sample)) {
                all.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // fresh settings: the prefs store is a process-wide static
        PreferenceStore.getInstance().clearAll();
    }

    /**
     * The live view as the user reaches it: the camera is the one device of an account on the cloud stand-in,
     * listed there with the given password; the user starts the program, signs in to the account, and a tap
     * on the main screen's device row starts the live view.
     */
    private LiveViewActivity liveView(String[] camera, String listedPassword) throws Exception {
        uid = camera[0];
        password = camera[1];
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        // The code sent to the address is read back from the ClientCore log: the last entry's last
        // space-separated word is used as the registration code.
        core.sendEmailCode(USER, 1, 2, null);
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(USER, "secret1", USER, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        // The account is signed in only long enough to add the camera as node Door, with
        // listedPassword and the ProductType JSON. It is then signed out, so the login done
        // through the screens starts with no session.
        core.loginServerAtUserId("", USER, "secret1", null);
        core.addNodeInfo("Door", "0", 0, 0, 0, uid, "", 0, "admin", listedPassword, 1, 0, 0, 0, 0,
                "{\"ProductType\":\"" + camera[2] + "\"}", null);
        core.logoutServer(0, null);

        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from a MAIN/LAUNCHER intent limited to this package,
        // so the start follows the manifest instead of a hard-coded class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        android.app.Activity screen = Robolectric.buildActivity(Start_Activity.class, intent).setup().get();
        // Each screen is built from the intent the previous screen started: Start_Activity, then
        // LoginActivity, then AccountLoginActivity after the account button is pressed.
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.AccountloginBtn).performClick();
        screen = Robolectric.buildActivity(AccountLoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.userEditText)).setText(USER);
        ((EditText) screen.findViewById(R.id.pwdEditText)).setText("secret1");
        screen.findViewById(R.id.loginBtn).performClick();
        // Runs what the login click posted, so the main screen's intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        main = Robolectric.buildActivity(NewMultiViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        ListView list = main.get().findViewById(R.id.listview);
        // Waits until the device list has loaded, holding exactly the one camera added above.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing and stopping the main screen mirrors it being covered by the live view; the
        // controller is kept so a test can restart it later.
        main.pause().stop();
        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The camera link, the main screen's list, the settings and the cloud session are static: leave no camera
     * connected and no one signed in for the next test.
     */
    @After
    public void tearDown() {
        // Both controllers stay null in the timeline test, and also when a test fails before
        // liveView sets them.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (main != null) {
            main.destroy();
        }
        NewMultiViewActivity.cameraList.clear();
        // Drops the callback set on the static IpCamManager and releases its camera links, so no
        // camera stays connected into the next test.
        com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().setIpCamInterFace(null);
        com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().unInitAll();
        PreferenceStore.getInstance().clearAll();
        ClientCore.getInstance().logoutServer(0, null);
    }

    /** Frames arrive and are drawn: the picture has a frame time and the buffering overlay is gone. */
    public static void awaitLive(LiveViewActivity activity) throws Exception {
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        // m_iTimeClock is 0 until a frame is drawn; both conditions must hold, because frames can
        // be drawn while the buffering overlay is still shown.
        await(() -> view.m_iTimeClock != 0 && activity.findViewById(R.id.rlBufferLayout).getVisibility() == View.GONE);
        Thread.sleep(200);
        // the camera box is sized 200 ms after the layout is set
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /**
     * Polls the condition for up to 30 s. Each round advances the main looper by 20 ms and sleeps
     * 20 ms of real time, so posted work and background threads both make progress. When the
     * deadline passes, the test fails with the message "timed out"; an exception thrown by the
     * condition ends the test.
     */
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
        // SHED is opened with its correct password, so the link connects without the restore
        // popup.
        LiveViewActivity activity = liveView(SHED, SHED[1]);
        awaitLive(activity);
        android.widget.TextView signal = activity.findViewById(R.id.tv_WIFIStrength);
        // The signal text is polled because it can arrive after the first frames.
        await(() -> "80%".equals(signal.getText().toString()));
        // Snapshots and recordings are expected under Sample/Local, then the uid, then the run
        // date as eight digits in yyyyMMdd form.
        java.io.File day = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Local/" + uid + "/"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        activity.findViewById(R.id.llBtn1).performClick();                     // snapshot
        await(() -> day.list() != null && java.util.Arrays.stream(day.list()).anyMatch(n -> n.endsWith(".jpg")));
        activity.findViewById(R.id.llBtn3).performClick();                     // record on
        // About 1.5 s of recording, so the file checked below has a nonzero length.
        Thread.sleep(1500);
        activity.findViewById(R.id.llBtn3).performClick();                     // record off
        await(() -> java.util.Arrays.stream(day.listFiles()).anyMatch(f -> f.getName().endsWith(".mp4") && f.length() > 0));
        activity.findViewById(R.id.llBtn2).performClick();                     // talk
        // The talk state is read back from the IpCamManager singleton by the camera's uid.
        assertTrue(com.ixrelor.ipcam.lib.control.IpCamManager.getInstance().IsSpeak(uid));
        activity.findViewById(R.id.rlResolution).performClick();
        activity.findViewById(R.id.HDTV).performClick();
        // Choosing HDTV relabels tvQVGA with txt_hq; awaitLive then checks that frames resume
        // after the quality switch.
        assertEquals(activity.getString(R.string.txt_hq),
                ((android.widget.TextView) activity.findViewById(R.id.tvQVGA)).getText().toString());
        awaitLive(activity);
    }

    /**
     * On a 360x640dp phone the controls lie in the window or in its scrolling part, and each panel shows its
     * controls only in its own mode: the preset panel in preset mode (its delete button in edit mode), the
     * quality picker when opened, a battery camera's status on battery cameras; the playback buttons in playback.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneTheControlsAreInReachAndEachPanelShowsOnlyItsOwnControls() throws Exception {
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        awaitLive(activity);
        ScreenDump.assertReachable(activity);
        // Every panel control starts hidden; the resource entry name is the failure message, so a
        // failure names the control that was shown.
        for (int id : new int[] {R.id.presetEditTV, R.id.rlAllSelIconn, R.id.btnPresetDel, R.id.HDTV, R.id.tv_UsePercentage_s}) {
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
        activity.findViewById(R.id.llBtn4).performClick();                     // presets
        ScreenDump.assertReachable(activity);
        assertTrue(activity.findViewById(R.id.presetEditTV).isShown());
        assertFalse(activity.findViewById(R.id.btnPresetDel).isShown());
        // Entering edit mode swaps presetEditTV for the delete and select-all controls.
        activity.findViewById(R.id.presetEditTV).performClick();
        assertTrue(activity.findViewById(R.id.btnPresetDel).isShown() && activity.findViewById(R.id.rlAllSelIconn).isShown());
        assertFalse(activity.findViewById(R.id.presetEditTV).isShown());
        activity.findViewById(R.id.rlResolution).performClick();
        assertTrue(activity.findViewById(R.id.HDTV).isShown());
        activity.findViewById(R.id.plBtn).performClick();                      // playback
        ScreenDump.assertReachable(activity);
        assertTrue(activity.findViewById(R.id.llBtn2).isShown() && activity.findViewById(R.id.tunlview).isShown());
    }

    /** A camera opened with the phone held sideways gets the landscape layout, and its frames arrive. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void aCameraOpenedWithThePhoneHeldSidewaysShowsItsLiveVideo() throws Exception {
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        // Under the land qualifier, the landscape container ll_lvLand must be shown together with
        // the video view.
        assertTrue(view.isShown() && activity.findViewById(R.id.ll_lvLand).isShown());
        await(() -> view.m_iTimeClock != 0);
    }

    /** The live picture keeps the camera's shape: the view is fitted into the camera box, not stretched to it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLivePictureKeepsTheCamerasShape() throws Exception {
        LiveViewActivity activity = liveView(SHED, SHED[1]);
        awaitLive(activity);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        View box = activity.findViewById(R.id.relativeLayout_camera);
        int[] frame = view.getFrameSize();
        // the view is sized by the frames that follow the box's sizing
        await(() -> view.getLayoutParams().height > 0 && Math.abs((double) frame[0] / frame[1]
                - (double) view.getLayoutParams().width / view.getLayoutParams().height) < 0.01);
        // Fitted, not stretched: neither side of the view may exceed the box's layout size.
        assertTrue(view.getLayoutParams().width <= box.getLayoutParams().width
                && view.getLayoutParams().height <= box.getLayoutParams().height);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int pan(OpenGLCameraView view) {
        // Takes bits 4 through 12 of m_iTimeClock, a value from 0 to 511. For example, 0x1230
        // shifted right by 4 gives 0x123, and masking with 0x1FF leaves 0x123, which is 291.
        return (view.m_iTimeClock >> 4) & 0x1FF;
    }

    @Test
    public void aDragTurnsThePtzCameraAndAPresetIsSavedAndRecalled() throws Exception {
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        awaitLive(activity);
        int before = pan(view);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from x 100 to x 300 with only 5 px of vertical movement; the test then waits for
        // pan to rise above its value before the drag.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 250, 205, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 300, 205, 0));
        await(() -> pan(view) > before);

        activity.findViewById(R.id.rlPresetSnapshot).performClick();
        // Saved presets are expected under Sample/Preset, then the uid, then the signed-in
        // username.
        java.io.File presets = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Preset/" + uid + "/"
                + NewMultiViewActivity.currentUsername);
        await(() -> presets.list() != null && presets.list().length > 0);
        activity.findViewById(R.id.llBtn4).performClick();
        android.widget.GridView grid = activity.findViewById(R.id.presetGrid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Clicks a view the adapter builds for position 0, not a child the grid has laid out.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The file named by the SNIOT_LOG environment variable is re-read until it contains the
        // command text.
        java.io.File log = new java.io.File(System.getenv("SNIOT_LOG"));
        await(() -> new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("cmd 0xf00b"));
    }

    @Test
    public void sdPlaybackShowsTheRecordsOnTheTimelineAndSeeks() throws Exception {
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        awaitLive(activity);
        activity.findViewById(R.id.plBtn).performClick();
        TunlView timeline = activity.findViewById(R.id.tunlview);
        await(() -> timeline.records != null && timeline.records.size() > 0);
        // The timeline's record count must match the static playDataList.
        assertEquals(LiveViewActivity.playDataList.size(), timeline.records.size());
        // the playback clock reaches the timeline
        awaitLive(activity);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        Calendar first = timeline.records.get(0).getStart();
        // Waits until the shown clock is more than 10 minutes (600000 ms) from the first record's
        // start, so the seek below is a real move.
        await(() -> Math.abs(clock(view) - first.getTimeInMillis()) > 600000);
        // The seek target is the first record's start plus 5 s, passed as HH:mm:ss text; the
        // result must then land within one minute of that start.
        timeline.onTimeSelected(String.format("%02d:%02d:%02d", first.get(Calendar.HOUR_OF_DAY),
                first.get(Calendar.MINUTE), first.get(Calendar.SECOND) + 5));
        await(() -> Math.abs(clock(view) - first.getTimeInMillis()) < 60000);

        activity.findViewById(R.id.llBtn2).performClick();
        // In playback, llBtn2 opens a calendar; the latest popup is polled until it is a
        // CalendarPopup.
        await(() -> popup() instanceof CalendarPopup);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertTrue("today is marked", marked(popup().getContentView().findViewById(R.id.cal), today));
    }

    /** The playback clock sets the timeline's cursor to 01:30 in a recording; a tap on the timeline seeks to that time. */
    @Test
    public void aTapOnThePlaybackTimelineSeeksToTheTimeUnderItsCursor() throws Exception {
        // A bare Activity hosts the TunlView alone, so no camera or account is needed.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TunlView timeline = new TunlView(host);
        host.setContentView(timeline);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 1);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // The end clones the start and changes only the hour, so the segment runs from 01:00:00 to
        // 02:00:00 on the current day.
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 2);
        timeline.setSegments(java.util.Collections.singletonList(new com.bravetec.camv.view.RecordSegment(start, end)));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar at = (Calendar) start.clone();
        at.set(Calendar.MINUTE, 30);
        // Puts the cursor at 01:30:00, halfway through the segment.
        timeline.setCurrentTime(at.getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array is used because the lambda cannot assign a local variable.
        Calendar[] sought = new Calendar[1];
        timeline.setmListener(c -> sought[0] = c);
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point (100, 20) with no move make a plain tap.
        timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 20, 0));
        await(() -> sought[0] != null);
        // %tT prints the time as HH:MM:SS, so only the time of day is compared; both must print
        // 01:30:00.
        assertEquals(String.format("%tT", at), String.format("%tT", sought[0]));
    }

    /** The playback clock of the frames on the screen. */
    private static long clock(OpenGLCameraView view) {
        // Bytes at offsets 0, 4, 8, 12, 16 and 20 are read as years after 2000, month, day, hour,
        // minute and second. One is subtracted from the month because Calendar counts months from
        // 0, so b[4] = 3 gives Calendar.MARCH. The milliseconds are not cleared and keep the
        // current time's, which is below the tolerances used by the callers.
        byte[] b = view.GetPlayBackTimeClock();
        Calendar c = Calendar.getInstance();
        c.set(2000 + b[0], b[4] - 1, b[8], b[12], b[16], b[20]);
        return c.getTimeInMillis();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals day, and returns true
     * once such a view has a ColorDrawable background. A matching view without one yields false
     * for that branch, and the search goes on through its siblings.
     */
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
        // cloud playback belongs to the signed-in account the camera is listed on
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        // Clears the toast history after setup, so only toasts raised by the cloud button are
        // counted.
        ShadowToast.reset();
        awaitLive(activity);
        activity.findViewById(R.id.cloudBtn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.txtNoResultFound), ShadowToast.getTextOfLatestToast());
        // The buffering overlay must be gone, so an empty result does not leave the screen
        // waiting.
        assertEquals(View.GONE, activity.findViewById(R.id.rlBufferLayout).getVisibility());
    }

    @Test
    public void aWrongPasswordIsRestoredSavedAndReconnected() throws Exception {
        // The camera is added with the password "wrong", so the real one must be typed into the
        // restore popup.
        LiveViewActivity activity = liveView(PORCH, "wrong");
        await(() -> popup() != null && popup().isShowing());
        ((EditText) popup().getContentView().findViewById(R.id.etRestoreNewPwd)).setText(password);
        popup().getContentView().findViewById(R.id.rlOk).performClick();
        awaitLive(activity);
        assertTrue(!activity.isFinishing());
        // back on the main screen, the account's list, loaded again, holds the new password
        CameraInfo listed = NewMultiViewActivity.cameraList.get(0);
        controller.pause();
        // Restarting and resuming the main screen makes it load the account's list again.
        main.restart().resume();
        await(() -> NewMultiViewActivity.cameraList.get(0) != listed);
        assertEquals(password, NewMultiViewActivity.cameraList.get(0).password);
    }

    @Test
    public void aCutClipIsDownloadedToThePhoneAndPlayed() throws Exception {
        LiveViewActivity activity = liveView(PORCH, PORCH[1]);
        awaitLive(activity);
        activity.findViewById(R.id.plBtn).performClick();
        TunlView timeline = activity.findViewById(R.id.tunlview);
        OpenGLCameraView view = activity.findViewById(R.id.glCameraView);
        // Waits until records exist and the timeline cursor is within 2 s of the displayed frame
        // clock, so the cut starts at a real playback position.
        await(() -> timeline.records != null && timeline.records.size() > 0
                && Math.abs(timeline.getCurrentCalendar().getTimeInMillis() - clock(view)) < 2000);
        // In playback, llBtn3 starts and ends a cut; the timeline must advance at least 4 s
        // between the two presses.
        activity.findViewById(R.id.llBtn3).performClick();
        long start = timeline.getCurrentCalendar().getTimeInMillis();
        await(() -> timeline.getCurrentCalendar().getTimeInMillis() >= start + 4000);
        activity.findViewById(R.id.llBtn3).performClick();
        await(() -> popup() instanceof com.bravetec.camv.download.DownloadWindow && popup().isShowing());
        PopupWindow window = popup();
        android.widget.ListView list = window.getContentView().findViewById(R.id.downloadList);
        // Row 0 is built from the adapter, and its ivIcon starts the clip's download.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ivIcon).performClick();
        // The folder is dated by the cut's start time, not by the current time.
        java.io.File day = new java.io.File(AppConstants.DCIM_PATH + "/Sample/Local/" + uid + "/"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(start)));
        java.io.FileFilter record = f -> f.getName().startsWith("Record_");
        // The download counts as done once the window has closed and a file starting with Record_
        // exists.
        await(() -> !window.isShowing() && day.listFiles(record) != null && day.listFiles(record).length > 0);
        java.io.File clip = day.listFiles(record)[0];
        assertTrue(clip.getName(), clip.getName().endsWith(".mp4") && clip.length() > 0);
        // the row of a downloaded clip opens the player on it
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlClick).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The player is started with the downloaded clip's absolute path in VIDEO_PATH.
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("VIDEO_PATH"));
    }
}
