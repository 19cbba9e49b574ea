/*
 * Robolectric tests that drive the main screen's Devices and Mine tabs through real clicks,
 * touches and dialog buttons. Each test seeds state first, either an account with two devices
 * registered through ClientCore or a camera saved in the app's own camera table. It then opens
 * screens with open(), which keeps their controllers, and polls with await() while the main looper
 * drains. ClientCore, PreferenceStore, IpCamManager and NewMultiViewActivity.cameraList are
 * process-wide, so closeTheMainScreen destroys every opened screen and resets all four after each
 * test.
 */
package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.utils.AppConstants;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import app.prefs.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The main screen's jobs from the Devices and Mine tabs, against the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private static final String USER = "owner@example.com";
    private static final String PASSWORD = "secret1";
    private static final String ABSENT = "PLAINCAM-999999-ABSENT";
    /**
     * The first comma-separated entry of SNIOT_CAMERAS, split at the colon: element 0 serves as
     * the device UID and element 1 as its password. Each test instance reads it when constructed,
     * so the variable must be set.
     */
    private final String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before the clock, so a condition that turns true just at the 10 s
     * limit still passes. Between polls the main looper is drained so callbacks posted from camera
     * and network threads can change the views being watched.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so this also catches a view
        // left without a handler.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void mineTab(NewMultiViewActivity main) {
        main.findViewById(R.id.rb_mycenter).performClick();
        idle();
    }

    private static void clickDialogButton(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_button_first, R.id.dialog_button_second}) {
            TextView button = dialog.findViewById(id);
            // Buttons are matched by their label rather than their position, so the test finds OK
            // on whichever of the two sides it is placed.
            if (button.getText().toString().equals(dialog.getContext().getString(textId))) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no such button");
    }

    private static String prefs(String key) {
        // A missing key reads as "", never null, so assertEquals fails with a plain mismatch.
        return PreferenceStore.getInstance().getString(key, "");
    }

    /** An account on the cloud stand-in holding the stand-in camera and one that is not there. */
    private void accountWithTwoCameras() {
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.sendEmailCode(USER, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        // The verification code is the last space-separated word of ClientCore's newest log line;
        // a line ending "code 123456" yields "123456".
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(USER, PASSWORD, USER, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", USER, PASSWORD, null);
        // The reachable camera is added as user admin with the password from SNIOT_CAMERAS; the
        // second device, added next, gets a UID that no camera answers.
        core.addNodeInfo("Garden", "0", 0, 0, 0, camera[0], "", 0, "admin", camera[1], 1, 0, 0, 0, 0,
                "{\"ProductType\":\"PtzCam\"}", null);
        core.addNodeInfo("Garage", "0", 0, 0, 0, ABSENT, "", 0, "admin", "00000000", 1, 0, 0, 0, 0,
                "{\"ProductType\":\"MiniCam\"}", null);
        idle();
        // These three settings let the main screen start as if the account had already signed in;
        // the local-login tests put "1" here instead.
        PreferenceStore.getInstance().putString("LastLoginType", "0");
        PreferenceStore.getInstance().putString("CurrentUsername", USER);
        PreferenceStore.getInstance().putString("RememberEnable", "1");
    }

    /**
     * Newest screen first: open() inserts at index 0, so teardown destroys screens opened from the
     * main screen before the main screen itself.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, as a launch by the system
        // would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        idle();
        return controller.get();
    }

    private NewMultiViewActivity mainScreen() {
        return open(NewMultiViewActivity.class, null);
    }

    /**
     * The camera link, the settings and the cloud session are static, one for the whole test run: leave no
     * camera connected and no one signed in for the next test.
     */
    @After
    public void closeTheMainScreen() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The main screen's reconnect and sleep threads walk this static list 1 s after a load or a tab
        // change: let them end before the cameras are closed.
        NewMultiViewActivity.cameraList.clear();
        Thread.sleep(1500);
        IpCamManager.getInstance().setIpCamInterFace(null);
        IpCamManager.getInstance().unInitAll();
        // Clearing the settings and signing out make the next test's registration and login start
        // from nothing.
        PreferenceStore.getInstance().clearAll();
        ClientCore.getInstance().logoutServer(0, null);
        idle();
    }

    private static ListView deviceList(NewMultiViewActivity main) {
        return main.findViewById(R.id.listview);
    }

    private static View row(NewMultiViewActivity main, int position) {
        ListView list = deviceList(main);
        // The row is built afresh from the adapter with no recycled view, so it reflects the
        // current data even though the ListView is never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean online(View row) {
        // A mark that is GONE or INVISIBLE both count as online.
        return row.findViewById(R.id.tv_offline_mark).getVisibility() != View.VISIBLE;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_camName)).getText().toString();
    }

    private static int rows(NewMultiViewActivity main) {
        // Counts 0 while no adapter is set yet, so await can poll before the first load finishes.
        return deviceList(main).getAdapter() == null ? 0 : deviceList(main).getAdapter().getCount();
    }

    @Test
    public void job11_theAccountsDevicesShowWithTheirOnlineState() throws Exception {
        accountWithTwoCameras();
        NewMultiViewActivity main = mainScreen();
        await(() -> rows(main) == 2);
        // startsWith allows the row label to carry more than the bare device name.
        assertTrue(name(row(main, 0)).startsWith("Garden"));
        assertTrue(name(row(main, 1)).startsWith("Garage"));
        // The stand-in camera answers; the other one never does.
        await(() -> online(row(main, 0)) && !online(row(main, 1)));

        // A device added elsewhere shows after a pull on the list.
        ClientCore.getInstance().addNodeInfo("Gate", "0", 0, 0, 0, "PLAINCAM-777777-OTHER", "", 0, "admin",
                "00000000", 1, 0, 0, 0, 0, "{\"ProductType\":\"MiniCam\"}", null);
        View pull = main.findViewById(R.id.refreshableViewlistview);
        // A downward drag on the pull-to-refresh view at x=50, from y=10 through 300 to 600, then
        // released, 590 px in all.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
        // Advances the looper clock 2 s so the refresh work posted with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> rows(main) == 3);

        // Tapping the first row, Garden, starts the live view for that camera's UID.
        deviceList(main).performItemClick(null, 0, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(camera[0], live.getStringExtra("dev_uid"));
    }

    @Test
    public void job11_aLocalLoginListsTheCamerasKeptOnThePhone() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).getCameraTable()
                .saveCamera(camera[0], camera[1], "Porch", 0, "PtzCam");
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        NewMultiViewActivity main = mainScreen();
        await(() -> rows(main) == 1);
        assertTrue(name(row(main, 0)).startsWith("Porch"));
        await(() -> online(row(main, 0)));
    }

    /** On a 360x640dp phone the Devices tab offers its two add buttons, in reach, only while its list is empty. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneTheDevicesTabOffersItsAddButtonsOnlyWhileTheListIsEmpty() throws Exception {
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        // Nothing is saved yet, so the list starts empty and both empty-state buttons must be
        // showing.
        NewMultiViewActivity empty = mainScreen();
        await(() -> empty.findViewById(R.id.btnEmp).isShown() && empty.findViewById(R.id.btnEmp_n).isShown());
        com.bravetec.camv.ScreenDump.assertReachable(empty);

        ((MyApplication) RuntimeEnvironment.getApplication()).getCameraTable()
                .saveCamera(camera[0], camera[1], "Porch", 0, "PtzCam");
        // A second main screen is opened after the save. The first one remains in screens and is
        // torn down with it.
        NewMultiViewActivity listed = mainScreen();
        await(() -> rows(listed) == 1);
        com.bravetec.camv.ScreenDump.assertReachable(listed);
        assertFalse(listed.findViewById(R.id.btnEmp).isShown() || listed.findViewById(R.id.btnEmp_n).isShown());
    }

    @Test
    public void job12_removingADeviceDropsItFromTheAccount() throws Exception {
        accountWithTwoCameras();
        NewMultiViewActivity main = mainScreen();
        await(() -> rows(main) == 2);

        // item_right on the Garage row asks to delete it; the confirmation dialog must then be
        // accepted.
        row(main, 1).findViewById(R.id.item_right).performClick();
        clickDialogButton(R.string.dia_ok);
        await(() -> rows(main) == 1);
        assertTrue(name(row(main, 0)).startsWith("Garden"));
        // The static camera list shrinks too, not only the adapter.
        assertEquals(1, NewMultiViewActivity.cameraList.size());
    }

    @Test
    public void job9_myAccountAndANewPassword() throws Exception {
        accountWithTwoCameras();
        NewMultiViewActivity main = mainScreen();
        mineTab(main);
        assertEquals(USER, ((TextView) main.findViewById(R.id.curUsername)).getText().toString());

        click(main, R.id.llUserSet);
        Intent account = shadowOf(main).getNextStartedActivity();
        // The intent the click started is launched by hand, as the system would do.
        UserInfoActivity info = open(UserInfoActivity.class, account);
        assertEquals(USER, ((TextView) info.findViewById(R.id.nicknameTV)).getText().toString());

        click(info, R.id.rlModfiyPwd);
        UserPwdModifyActivity modify = open(UserPwdModifyActivity.class,
                shadowOf(info).getNextStartedActivity());
        ((EditText) modify.findViewById(R.id.edtOldPwd)).setText(PASSWORD);
        ((EditText) modify.findViewById(R.id.edtNewPwd)).setText("secret22");
        ((EditText) modify.findViewById(R.id.edtConfirmPwd)).setText("secret22");
        // Both assertions follow one drain of the looper, so the change must finish without a wait
        // on any other thread.
        click(modify, R.id.btn_ok);
        assertEquals("secret22", prefs("Password"));
        assertEquals(View.GONE, modify.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void job10_cancellingTheAccountReturnsToLogin() throws Exception {
        accountWithTwoCameras();
        NewMultiViewActivity main = mainScreen();
        mineTab(main);
        click(main, R.id.llUserSet);
        Intent account = shadowOf(main).getNextStartedActivity();
        UserInfoActivity info = open(UserInfoActivity.class, account);

        click(info, R.id.tvLoginOut);
        // Confirming logs the user out of ClientCore and finishes the account screen with result
        // 10.
        clickDialogButton(R.string.dia_ok);
        assertTrue(info.isFinishing());
        assertEquals(10, shadowOf(info).getResultCode());
        assertFalse(ClientCore.getInstance().IsLogin());

        // The Mine tab takes result 10 and goes back to login.
        shadowOf(main).receiveResult(account, 10, null);
        idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void job10_exitLogsOutAndReturnsToLogin() throws Exception {
        accountWithTwoCameras();
        NewMultiViewActivity main = mainScreen();
        mineTab(main);
        click(main, R.id.rlExitapp);
        clickDialogButton(R.string.dia_ok);

        assertTrue(main.isFinishing());
        // Exit records LoginStatus "1" and empties the static camera list before starting the
        // login screen.
        assertEquals("1", prefs("LoginStatus"));
        assertTrue(NewMultiViewActivity.cameraList.isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job39_clearingTheCacheEmptiesThumbnailsAlarmPicturesAndCloudFiles() throws Exception {
        String sample = AppConstants.DCIM_PATH + "/Sample";
        // The three places the clearing must reach: the thumbnail folder, the per-camera, per-day
        // alarm pictures and the per-camera cloud files.
        File[] cached = {new File(sample + "/Thumbnail/Thumbnail/1.jpg"),
                new File(sample + "/Alarm/" + camera[0] + "/20240101/2.jpg"),
                new File(sample + "/Cloud/" + camera[0] + "/3.mp4")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Three files of 512 KiB make 1,572,864 bytes, which is 1.5 × 1024 × 1024, so the
                // size shows as "1.50M" with two decimals.
                out.write(new byte[512 * 1024]);
            }
        }
        // A local login, so the Mine tab opens without any cloud account.
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        NewMultiViewActivity main = mainScreen();
        mineTab(main);
        TextView size = main.findViewById(R.id.iconCacheText);
        assertEquals("1.50M", size.getText().toString());

        click(main, R.id.rlClearCache);
        // Clearing asks in a popup window, not a dialog; rlOk inside it confirms.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.rlOk).performClick();
        idle();
        for (File f : cached) {
            assertFalse(f.getPath(), f.exists());
        }
        // All three files are gone, so the size is read again as zero.
        assertEquals("0.00M", size.getText().toString());
    }
}
