package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.prefs.PreferenceStore;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.Start_Activity;
import com.bravetec.camv.pickerview.LoopView;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import example.firmware.FirmwareServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera-settings jobs (26-33), each from DevSetActivity's row on the stand-in camera of
 * stubs/native/sniot (the second of SNIOT_CAMERAS, a PtzCam), reached from the launcher through the
 * account login and the main screen's device row; each value set is read back by opening the
 * screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String USER = "porch.owner@example.com";
    private static final String PASSWORD = "secret1";
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DevSetActivity devSet;
    private ActivityController<? extends Activity> screen;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        PreferenceStore.getInstance().clearAll();
        // A camera of its own: formatting its card and rebooting it leave the other tests' camera alone.
        String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[1].split(":");
        // The server's side: an account on the cloud stand-in whose device list holds the camera.
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.sendEmailCode(USER, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(USER, PASSWORD, USER, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", USER, PASSWORD, null);
        core.addNodeInfo("porch", "0", 0, 0, 0, camera[0], "", 0, "admin", camera[1], 1, 0, 0, 0, 0,
                "{\"ProductType\":\"PtzCam\"}", null);
        core.logoutServer(0, null);
        // The user: from the launcher signs in to the account; the main screen lists and connects the
        // camera, and its row's settings entry opens the settings once the camera is connected.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Start_Activity.class);
        Activity chooser = next(start(Start_Activity.class, launch), LoginActivity.class);
        chooser.findViewById(R.id.AccountloginBtn).performClick();
        Activity login = next(chooser, AccountLoginActivity.class);
        ((EditText) login.findViewById(R.id.userEditText)).setText(USER);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        NewMultiViewActivity main = next(login, NewMultiViewActivity.class);
        ListView list = main.findViewById(R.id.listview);
        await(() -> {
            if (list.getAdapter() == null || list.getAdapter().getCount() == 0) return false;
            list.getAdapter().getView(0, null, list).findViewById(R.id.rlSetting).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        opened.get(0).pause();
        devSet = next(main, DevSetActivity.class);
    }

    /** Starts a screen as the system would and keeps it to be closed after the test. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The screen `from` sent, which must be of class type. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * The camera link, the settings and the cloud session are static, one for the whole test run: leave no
     * screen open, no camera connected and no one signed in for the next test.
     */
    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The main screen's reconnect thread walks this static list 1 s after a pause: let it end first.
        NewMultiViewActivity.cameraList.clear();
        Thread.sleep(1500);
        IpCamManager.getInstance().setIpCamInterFace(null);
        IpCamManager.getInstance().unInitAll();
        PreferenceStore.getInstance().clearAll();
        ClientCore.getInstance().logoutServer(0, null);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Clicks the menu row and starts the screen it opens, as the system would; waits for its first answer. */
    private Activity open(int row) throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        devSet.findViewById(row).performClick();
        started = shadowOf(devSet).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(cls, started).setup();
        Activity a = screen.get();
        View loading = a.findViewById(R.id.layout_loading);
        if (loading != null) await(() -> loading.getVisibility() == View.GONE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitToast(int res) throws Exception {
        String expected = RuntimeEnvironment.getApplication().getString(res);
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(expected));
    }

    /** Clicks a button whose answer is awaited with awaitToast. */
    private static void press(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    private static void confirmDialog() {
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_second).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void motionSensitivityIsSetAndReadBack() throws Exception {
        for (int[] level : new int[][] { { R.id.rlSenSorHigh, R.id.ivSenSorHigh }, { R.id.rlSenSorLow, R.id.ivSenSorLow } }) {
            Activity a = open(R.id.rlAlarmSetting);
            a.findViewById(level[0]).performClick();
            press(a, R.id.btn_ok);
            awaitToast(R.string.Set_successfully);
            Activity again = open(R.id.rlAlarmSetting);
            assertTrue(shown(again, level[1]));
        }
    }

    @Test
    public void nightVisionScheduleIsSetWithThePickerAndReadBack() throws Exception {
        Activity a = open(R.id.rlInfrared);
        a.findViewById(R.id.rlTimeon).performClick();
        a.findViewById(R.id.rlStartTime).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LoopView hours = popup.findViewById(R.id.picker_hour);
        long t = SystemClock.uptimeMillis();
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 50, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 50, 0));
        assertTrue(hours.draggedRows > 0);
        popup.findViewById(R.id.btn_confirm).performClick();
        // The picker opens at 11:02; dragging up moves the hour on.
        String start = String.format("%02d:02", (11 + hours.draggedRows) % 24);
        assertEquals(start, text(a, R.id.tvStartTime));
        press(a, R.id.btn_ok);
        awaitToast(R.string.Set_successfully);
        Activity again = open(R.id.rlInfrared);
        assertTrue(shown(again, R.id.ivIcon2));
        assertEquals(start, text(again, R.id.tvStartTime));
    }

    @Test
    public void flipAndMirrorAreSetAndReadBack() throws Exception {
        Activity a = open(R.id.rlImageSetting);
        CompoundButton flip = a.findViewById(R.id.sw_Flip);
        CompoundButton mirror = a.findViewById(R.id.sw_Mirror);
        boolean flipped = !flip.isChecked();
        flip.performClick();
        if (!mirror.isChecked()) mirror.performClick();
        press(a, R.id.rl_save);
        awaitToast(R.string.Set_successfully);
        Activity again = open(R.id.rlImageSetting);
        assertEquals(flipped, ((CompoundButton) again.findViewById(R.id.sw_Flip)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_Mirror)).isChecked());
    }

    @Test
    public void sleepModeIsSetAndReadBack() throws Exception {
        Activity a = open(R.id.rlSleepSetting);
        a.findViewById(R.id.rlSleepMode).performClick();
        press(a, R.id.btn_ok);
        awaitToast(R.string.Set_successfully);
        Activity again = open(R.id.rlSleepSetting);
        assertTrue(shown(again, R.id.ivSleepMode));
        assertTrue(!shown(again, R.id.ivNoSleepMode));
    }

    @Test
    public void sdCardShowsItsSpaceAndFormatFreesIt() throws Exception {
        Activity a = open(R.id.rlStorageMnt);
        await(() -> text(a, R.id.tv_sdCapacity).endsWith("GB"));
        assertEquals("32.0GB", text(a, R.id.tv_sdCapacity));
        a.findViewById(R.id.rl_format).performClick();
        confirmDialog();
        awaitToast(R.string.txtFormat_ok);
        // After the format the card is read again: all of it is free.
        await(() -> text(a, R.id.tv_sdCapacityremaining).equals("32.0GB"));
    }

    @Test
    public void timeZoneIsSetAndReadBackAndTheClockSyncs() throws Exception {
        Activity a = open(R.id.rlTimeSetting);
        String before = text(a, R.id.tvZone);
        a.findViewById(R.id.rlNetWorkSettings).performClick();
        ListView zones = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvTimeZone);
        String[] names = a.getResources().getStringArray(R.array.time_zone);
        String[] abbrs = a.getResources().getStringArray(R.array.time_zone_n);
        int pick = before.equals(names[5] + " " + abbrs[5]) ? 6 : 5;
        zones.performItemClick(null, pick, pick);
        String chosen = text(a, R.id.tvZone);
        assertEquals(names[pick] + " " + abbrs[pick], chosen);
        press(a, R.id.btn_ok);
        awaitToast(R.string.Set_successfully);
        Activity again = open(R.id.rlTimeSetting);
        assertEquals(chosen, text(again, R.id.tvZone));
        press(again, R.id.btn_synchronised);
        awaitToast(R.string.txt_sync_succ);
    }

    @Test
    public void firmwareCheckUpgradeAndReboot() throws Exception {
        FirmwareServer server = new FirmwareServer(0, "2000.01.01.00");
        try {
            PreferenceStore.getInstance().putString("FirmwareServer", "http://127.0.0.1:" + server.getPort());
            String released = text(open(R.id.rlVersionInfo), R.id.txtReleaseDate);
            assertTrue(released.matches("\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d"));

            // The same version: nothing to upgrade.
            server.setVersion(released);
            Activity a = open(R.id.rlVersionInfo);
            // The check is asked once the camera has named its model; give it time to answer.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            press(a, R.id.btnDeviceUpgrade);
            assertEquals(a.getString(R.string.no_newversion), ShadowToast.getTextOfLatestToast());

            // A newer version: the upgrade runs on the camera until it reports 100 %.
            server.setVersion("2099.01.01.00");
            Activity b = open(R.id.rlVersionInfo);
            await(() -> {
                press(b, R.id.btnDeviceUpgrade);
                return ShadowToast.getTextOfLatestToast() == null;
            });
            confirmDialog();
            await(() -> text(b, R.id.tv_processing).equals(b.getString(R.string.txtUpgrade_completed)));
            b.findViewById(R.id.rlBtnLeft).performClick();
            assertEquals(10, shadowOf(b).getResultCode());
            shadowOf(devSet).receiveResult(started, 10, shadowOf(b).getResultIntent());
            assertTrue(shadowOf(devSet).getResultIntent().getBooleanExtra("modified", false));
            Activity c = open(R.id.rlVersionInfo);
            assertNotEquals(released, text(c, R.id.txtReleaseDate));

            c.findViewById(R.id.btnDeviceReboot).performClick();
            confirmDialog();
            awaitToast(R.string.txtReboot_successful);
        } finally {
            server.stop();
        }
    }

    @Test
    public void videoSharpnessChoiceIsShown() throws Exception {
        Activity a = open(R.id.rlSharpness);
        assertTrue(shown(a, R.id.imgCbHD));
        a.findViewById(R.id.rlCbHQ).performClick();
        assertTrue(shown(a, R.id.imgCbHQ));
        assertTrue(!shown(a, R.id.imgCbHD));
    }

    @Test
    public void theSettingsStayOpenWhenThePowerMenuClosesTheSystemDialogs() throws Exception {
        // The power menu closes the system dialogs with a reason of its own; only the home key's leaves the screen.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!devSet.isFinishing());
    }
}
