/*
 * Robolectric tests that sign an account up and in through ClientCore, add a camera or hub node to
 * it, open the main screen, and then drive the events screen and the hub's camera list by clicks,
 * pull gestures and dialog buttons. The camera's UID and password come from the first entry of the
 * SNIOT_CAMERAS environment variable. Work on other threads is waited out by await, which
 * alternately advances the paused main looper and sleeps until a condition holds. The hub tests
 * share the IpCamManager and ClientCore singletons and the static NewMultiViewActivity fields, so
 * several of them take the yard camera out of the hub again before they end.
 */
package com.bravetec.camv.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.AddDeviceJobsTest;
import com.bravetec.camv.ui.activity.ConfigurationActivity;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.QRcodeConfigActivity;
import com.bravetec.camv.ui.activity.ResetOperationGuideActivity;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.ui.news.bean.AlarmItem;
import com.bravetec.camv.ui.news.popwin.CustomCalendar;
import com.bravetec.camv.ui.repeater.RepeaterDevListFragment;
import com.bravetec.camv.ui.repeater.RepeaterNewsSetActivity;
import com.bravetec.camv.utils.TimeUtils;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import androidx.fragment.app.Fragment;

import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 23 (a camera's alarm events of a day) and 15 (a repeater's cameras), on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    private static final String USER = "owner@example.com";
    private static final String HUB_OWNER = "hub.owner@example.com";
    /**
     * HUB is added to the account with product type "Repeater"; CHILD is the camera that the tests
     * join to it and take out of it.
     */
    private static final String HUB = "PICAM-602003-HUB";
    private static final String CHILD = "PICAM-602001-YARD";
    /**
     * Set by mainScreenWith so tests and openOverMain can pause, resume or destroy the same main
     * screen.
     */
    private ActivityController<NewMultiViewActivity> mainController;
    /**
     * The first comma-separated entry split on ':' gives [uid, password]; if the variable is
     * unset, split is called on null and every test fails while the class is constructed.
     */
    private final String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");

    /**
     * Runs only the tasks already due on the paused main looper; it neither advances the clock
     * past delayed tasks nor waits for other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before any wait, so one that is already true returns at once; each
     * later round adds 20 ms of looper time and 20 ms of real time, and the test fails with "timed
     * out" after 20 s of wall-clock time. Exceptions thrown by the condition end the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A stand-in camera on the cloud stand-in's account, under the given product type. */
    private NewMultiViewActivity mainScreenWith(String user, String uid, String password, String productType)
            throws Exception {
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.sendEmailCode(user, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        // The email code is taken as the text after the last space of the newest "ClientCore" log
        // entry, so nothing else may log under that tag between sendEmailCode and this line.
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(user, "secret1", user, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", user, "secret1", null);
        // The node's product type travels as a JSON extra; these tests pass "PtzCam" for a camera
        // and "Repeater" for the hub.
        core.addNodeInfo("Garden", "0", 0, 0, 0, uid, "", 0, "admin", password, 1, 0, 0, 0, 0,
                "{\"ProductType\":\"" + productType + "\"}", null);
        idle();
        // Both keys are written before buildActivity so that the main screen created next reads
        // them.
        PreferenceStore.getInstance().putString("LastLoginType", "0");
        PreferenceStore.getInstance().putString("CurrentUsername", user);
        mainController = Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        NewMultiViewActivity main = mainController.get();
        // Waits for exactly one listed device; if the account held a second node, this would time
        // out.
        await(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 1);
        return main;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so clicks run the adapter's
     * listeners on a view that is not the one shown on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the next screen started; if
     * nothing was started, the intent is null and getComponent throws.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Like open, but returns the checked intent without building the screen.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void job23_theAlarmEventsOfADayFromTheCamera() throws Exception {
        NewMultiViewActivity main = mainScreenWith(USER, camera[0], camera[1], "PtzCam");
        row(list(main), 0).findViewById(R.id.rlNews).performClick();
        NewsActivity news = open(main, NewsActivity.class);
        ListView events = news.findViewById(R.id.AlarmInfoList);
        // The day's events come from the camera's search, and their pictures from the camera.
        String day = String.format("%1$tY%1$tm%1$td", Calendar.getInstance());
        File pictures = new File(com.bravetec.camv.utils.AppConstants.DCIM_PATH + "/Sample/Alarm/" + camera[0] + "/" + day);
        // The test continues only when both the event list and the day's folder have content, so
        // the row clicks below find a picture to open.
        await(() -> events.getAdapter().getCount() > 0 && pictures.list((d, n) -> n.endsWith(".jpg")).length > 0);
        // Kept so the delete at the end can be checked as removing exactly one event.
        int count = events.getAdapter().getCount();

        // The calendar marks today, a day with events.
        news.findViewById(R.id.rlDate).performClick();
        // Lets the date click show its popup before the latest popup window is read.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CustomCalendar calendar = popup.getContentView().findViewById(R.id.cal);
        // The calendar is filled asynchronously, so the mark on today's day number is polled
        // rather than read once.
        await(() -> marked(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        popup.dismiss();

        // A picture opens full screen; an event clip opens live view in alarm playback.
        View first = row(events, 0);
        first.findViewById(R.id.rlImageHead).performClick();
        Intent picture = started(news, ViewPagerActivity.class);
        assertTrue(new File(picture.getStringExtra("IMAGE_PATH")).getName().endsWith(".jpg"));
        first.findViewById(R.id.rlPlayIconHead).performClick();
        Intent clip = started(news, LiveViewActivity.class);
        assertTrue(clip.getBooleanExtra("openAlarmPlay", false));
        assertEquals(camera[0], clip.getStringExtra("dev_uid"));

        // The selected event is deleted.
        news.findViewById(R.id.rlBtnRight).performClick();
        row(events, 0).findViewById(R.id.rlRadioHead).performClick();
        news.findViewById(R.id.rlDel).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        clickButton(dialog, news.getString(R.string.btnYes));
        // Checked without await: the delete and the adapter update must be finished once the click
        // and clickButton's idle return.
        assertEquals(count - 1, events.getAdapter().getCount());
    }

    @Test
    public void job23_theDaysListKeepsEachPictureAndTheDeleteOfTheSecondEvent() throws Exception {
        String day = String.format("%1$tY%1$tm%1$td", Calendar.getInstance());
        Path dayList = Paths.get(com.bravetec.camv.utils.AppConstants.DCIM_PATH, "Sample/Alarm", camera[0], day, "list");
        // Clears the day's folder first so that its list file is written fresh by this run;
        // listFiles gives null when the folder does not exist yet, hence the null check.
        File[] earlier = dayList.getParent().toFile().listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        NewMultiViewActivity main = mainScreenWith(USER, camera[0], camera[1], "PtzCam");
        row(list(main), 0).findViewById(R.id.rlNews).performClick();
        NewsActivity news = open(main, NewsActivity.class);
        ListView events = news.findViewById(R.id.AlarmInfoList);
        await(() -> events.getAdapter().getCount() > 1);
        // The second event's alarm time is the prefix by which its line in the list file is
        // recognized.
        String second = ((AlarmItem) events.getAdapter().getItem(1)).getAlarmTime();
        // The second event's picture gets its line in the day's list once downloaded.
        await(() -> Files.readAllLines(dayList).stream().anyMatch(line -> line.startsWith(second)));

        news.findViewById(R.id.rlBtnRight).performClick();
        // On the second row the radio's id is rlRadio, not rlRadioHead as on the first row.
        row(events, 1).findViewById(R.id.rlRadio).performClick();
        news.findViewById(R.id.rlDel).performClick();
        idle();
        clickButton(ShadowDialog.getLatestDialog(), news.getString(R.string.btnYes));
        // Only the second event's line is flagged deleted.
        for (String line : Files.readAllLines(dayList)) {
            // In each line, the character at index 28 must be '1' for the deleted event and '0'
            // for every other event; the failing line is given as the message.
            assertEquals(line, line.startsWith(second) ? '1' : '0', line.charAt(28));
        }
    }

    @Test
    public void job15_aHubsCamerasListedOpenedAddedAndRemoved() throws Exception {
        // Location and Wi-Fi permissions and a Wi-Fi network named "Home" are set up front for the
        // add-camera path later in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        AddDeviceJobsTest.phoneOnWifi("Home");
        // Gives every media source a 1000 ms duration and no preparation delay, so that any player
        // the app prepares does not fail for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        NewMultiViewActivity main = mainScreenWith(HUB_OWNER, HUB, "hub55555", "Repeater");
        // The yard camera has a node under the hub on the account; the list is pulled.
        ClientCore.getInstance().addNodeInfo("Yard", NewMultiViewActivity.cameraList.get(0).nodeId, 0, 0, 0, CHILD,
                "", 0, "admin", "sunset42", 1, 0, 0, 0, 0, "{\"ProductType\":\"PtzCam\"}", null);
        pull(main.findViewById(R.id.refreshableViewlistview));
        // Clicking the hub's row shows the hub's own camera list in a RepeaterDevListFragment.
        list(main).performItemClick(null, 0, 0);
        idle();
        View repeater = repeaterList(main);
        ListView cameras = repeater.findViewById(R.id.listview);

        // A camera that joined the hub is listed from the hub's answer when the list is pulled.
        await(() -> {
            // CHILD's bytes go at the start of a zeroed 28-byte buffer; the command and the pull
            // are resent on every poll round, because await only checks the condition again.
            ByteBuffer join = ByteBuffer.allocate(28);
            join.put(CHILD.getBytes()).position(0);
            IpCamManager.getInstance().sendIOCmd(new CMD_Head(HUB, new Normal_CMD(0xd001, join)));
            pull(repeater.findViewById(R.id.refreshableViewlistview));
            return cameras.getAdapter() != null && cameras.getAdapter().getCount() == 1;
        });
        View child = row(cameras, 0);
        assertTrue(((TextView) child.findViewById(R.id.tv_camName)).getText().toString().startsWith("camera 1"));

        // Once the list has settled (the main screen reconnects its cameras 1 s after a load), "+"
        // opens the type screen over the paused list; it asks the hub for a free channel, a
        // pairing code and its Wi-Fi, and the QR code set-up shows that code.
        Thread.sleep(2000);
        repeater.findViewById(R.id.btn_right).performClick();
        // openOverMain pauses the main screen before the type screen is set up.
        DevTypeActivity type = openOverMain(DevTypeActivity.class).get();
        Intent[] next = new Intent[1];
        // The tile is clicked again on every round until the screen starts its next activity,
        // which it does only after the hub has answered.
        await(() -> {
            type.findViewById(R.id.rlMovingCamera).performClick();
            next[0] = shadowOf(type).getNextStartedActivity();
            return next[0] != null;
        });
        // Channel 1 is the free channel the hub offers, because the yard camera holds channel 0
        // (checked for its live view below).
        assertEquals(1, next[0].getIntExtra("ch_id", -1));
        Activity method = Robolectric.buildActivity(ConfigurationActivity.class, next[0]).setup().get();
        method.findViewById(R.id.QRcodeConfigurationRL).performClick();
        Activity guide = open(method, ResetOperationGuideActivity.class);
        guide.findViewById(R.id.btn_ok).performClick();
        ImageView code = open(guide, QRcodeConfigActivity.class).findViewById(R.id.ivShowWifiQr);
        await(() -> code.getDrawable() != null);
        String content = AddDeviceJobsTest.shownCode(code);
        // The QR content must contain the code id for 101, enclosed as ";C:...;".
        assertTrue(content, content.contains(";C:" + TimeUtils.formatCodeId(101) + ";"));
        // Finishing the type screen and resuming the main screen undo openOverMain's pause before
        // the next screen is opened over it.
        type.finish();
        mainController.resume();
        // Back on the list, the camera's live view (its channel on the hub) shows frames; its events
        // and settings.
        cameras.performItemClick(null, 0, 0);
        ActivityController<LiveViewActivity> live = openOverMain(LiveViewActivity.class);
        assertEquals(0, live.getIntent().getIntExtra("ch_id", -1));
        OpenGLCameraView video = live.get().findViewById(R.id.glCameraView);
        // Polls the GL view until its m_iTimeClock leaves 0.
        await(() -> video.m_iTimeClock != 0);
        // The live view is torn down and the main screen resumed, so the row clicks below start
        // activities from a resumed screen.
        live.pause().stop().destroy();
        mainController.resume();
        child.findViewById(R.id.rlNews).performClick();
        assertEquals(CHILD, started(main, NewsActivity.class).getStringExtra("dev_uid"));
        child.findViewById(R.id.rlSetting).performClick();
        assertEquals(CHILD, started(main, DevSetActivity.class).getStringExtra("dev_uid"));

        // The hub is connected again.
        await(() -> IpCamManager.getInstance().getConnectStatus(HUB) == 2);

        // Removing it takes it off the list and out of the hub.
        Path log = Paths.get(System.getenv("SNIOT_LOG"));
        // The log's size before the removal marks where to start searching, so only lines written
        // after the click can match "cmd 0xd003".
        long logged = Files.size(log);
        child.findViewById(R.id.item_right).performClick();
        clickButton(ShadowDialog.getLatestDialog(), main.getString(R.string.dia_ok));
        // An adapter that was dropped counts as an empty list.
        assertEquals(0, cameras.getAdapter() == null ? 0 : cameras.getAdapter().getCount());
        await(() -> new String(Files.readAllBytes(log)).substring((int) logged).contains("cmd 0xd003"));

        // Back on the hub list returns to the device list.
        repeater.findViewById(R.id.rl_bar_left_imgBtn).performClick();
        idle();
        // Both the static repeater flag and the hub list's visibility must be off.
        assertTrue(!NewMultiViewActivity.isRepeaterEnabled && !repeater.isShown());
    }

    /** The hub's list on the main screen, the yard camera joined to the hub and listed (no snapshot of it kept). */
    private View hubListWithItsCamera() throws Exception {
        // The yard camera's saved thumbnails are deleted so that the list starts with no snapshot
        // of it.
        File[] snapshots = new File(com.bravetec.camv.utils.AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + CHILD).listFiles();
        for (int i = 0; snapshots != null && i < snapshots.length; i++) {
            snapshots[i].delete();
        }
        NewMultiViewActivity main = mainScreenWith(HUB_OWNER, HUB, "hub55555", "Repeater");
        list(main).performItemClick(null, 0, 0);
        idle();
        View repeater = repeaterList(main);
        ListView cameras = repeater.findViewById(R.id.listview);
        await(() -> {
            // Resends the command and pulls the list until the hub's answer lists exactly one
            // camera.
            hubCommand(0xd001, CHILD.getBytes());
            pull(repeater.findViewById(R.id.refreshableViewlistview));
            return cameras.getAdapter() != null && cameras.getAdapter().getCount() == 1;
        });
        return repeater;
    }

    /** A command to the hub, as another phone on it would send. */
    private static void hubCommand(int type, byte[] payload) {
        // The payload is copied to the start of a zeroed 28-byte buffer, whose position is reset
        // to 0 for sending; a payload longer than 28 bytes throws BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(28);
        buffer.put(payload).position(0);
        IpCamManager.getInstance().sendIOCmd(new CMD_Head(HUB, new Normal_CMD(type, buffer)));
    }

    @Test
    public void job15_closingTheMainScreenRightAfterPullingTheHubListKeepsTheApp() throws Exception {
        View repeater = hubListWithItsCamera();
        // Only the gesture is sent, and no looper time passes, so the refresh's delayed steps are
        // still pending when the main screen is destroyed.
        drag(repeater.findViewById(R.id.refreshableViewlistview));
        // The main screen closes before the list's second is up.
        mainController.pause().stop().destroy();
        // The pending steps then run against the destroyed screen; the test passes if none of them
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        emptyHub();
    }

    @Test
    public void job15_closingTheMainScreenRightAfterComingBackToTheHubListKeepsTheApp() throws Exception {
        hubListWithItsCamera();
        // Back on the hub list from another screen, the main screen closes before its two seconds are up.
        mainController.pause();
        mainController.resume();
        mainController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        emptyHub();
    }

    /** Connected to the hub, the yard camera taken out of it again. */
    private static void emptyHub() throws Exception {
        IpCamManager cams = IpCamManager.getInstance();
        // P2P is set up and the hub connected with its password, and status 2 is awaited, before
        // the 0xd003 command with a single zero byte is sent.
        cams.initP2PApi(HUB, "hub55555");
        cams.connect(HUB, "hub55555");
        await(() -> cams.getConnectStatus(HUB) == 2);
        hubCommand(0xd003, new byte[]{0});
    }

    @Test
    public void job15_onALocalLoginTheHubsAlarmScreenListsItsCameras() throws Exception {
        // LastLoginType "1" is the local login; emptyHub runs first so that the join below leaves
        // exactly one camera on the hub.
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        emptyHub();
        hubCommand(0xd001, CHILD.getBytes());
        // Opened over the hub's list, which keeps repeater mode on.
        NewMultiViewActivity.isRepeaterEnabled = true;
        Intent intent = new Intent().putExtra("repeater_uid", HUB).putExtra("repeater_pwd", "hub55555")
                .putExtra("repeater_name", "Garden").putExtra("productType", "Repeater").putExtra("repeater_node_id", "");
        ListView cameras = Robolectric.buildActivity(RepeaterNewsSetActivity.class, intent).setup().get()
                .findViewById(R.id.AlarmDevList);
        await(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 1);
        // On this screen the row's name must be exactly "camera 1".
        assertEquals("camera 1", ((TextView) row(cameras, 0).findViewById(R.id.DevName)).getText().toString());
        emptyHub();
    }

    /** The screen the main screen started, opened as the system does: the main screen pauses first. */
    private <T extends Activity> ActivityController<T> openOverMain(Class<T> type) {
        // Consumes the main screen's next started intent; the caller must resume mainController
        // itself once it is done with the new screen.
        Intent intent = started(mainController.get(), type);
        mainController.pause();
        idle();
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View repeaterList(NewMultiViewActivity main) {
        // Returns the view of the first RepeaterDevListFragment found among the main screen's
        // fragments, or fails with an AssertionError if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RepeaterDevListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no repeater list");
    }

    private static void pull(View refresh) {
        drag(refresh);
        // After the gesture, 1.5 s of looper time lets the refresh run its delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The pull's gesture alone. */
    public static void drag(View refresh) {
        long t = SystemClock.uptimeMillis();
        // Down at (0,0), then move and up 2000 px lower, all stamped with the same time and handed
        // straight to onTouchEvent, so no parent can intercept them.
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    /**
     * The search is depth-first; a TextView showing the day's number with a plain ColorDrawable
     * background is taken as marked.
     */
    private static boolean marked(ViewGroup calendar, int day) {
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof ViewGroup && marked((ViewGroup) child, day)) {
                return true;
            }
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(String.valueOf(day))
                    && child.getBackground() instanceof ColorDrawable) {
                return true;
            }
        }
        return false;
    }

    private static void clickButton(Dialog dialog, String text) {
        // Only the dialog's two button ids are checked; the matching one is clicked and the looper
        // idled, and an AssertionError is thrown if neither shows the text.
        for (int id : new int[]{R.id.dialog_button_first, R.id.dialog_button_second}) {
            TextView button = dialog.findViewById(id);
            if (button != null && button.getText().toString().equals(text)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
