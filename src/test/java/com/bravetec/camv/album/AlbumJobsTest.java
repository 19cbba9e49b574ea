/*
 * Drives the main screen's local album, device sharing, alarm push and cloud shop tabs against
 * ClientCore and test files on disk. Setup goes through ClientCore directly. owner() registers two
 * accounts, signs in as the owner, adds the owner's devices and writes the login preferences.
 * mainScreen() then waits until the static camera list reaches the expected size. Direct
 * ClientCore queries reply to a handler that keeps only the newest object, so every query is
 * followed by idle() before lastReply is read. The album tests write small JPEG files under a date
 * folder of the local album and empty that folder first.
 */
package com.bravetec.camv.album;

import static com.bravetec.camv.ui.activity.MainScreenJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.album.stickyheadergridview.AlbumItem;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.ui.activity.BindingCloudActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.ui.news.EventsJobsTest;
import com.bravetec.camv.ui.push.PushSetActivity;
import com.bravetec.camv.ui.repeater.push.RepeaterPushSetActivity;
import com.bravetec.camv.ui.share.SharedActivity;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.videoplayer.VidePlayActivity;
import com.ixrelor.activity.main.Web_Activity;

import app.prefs.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 34 (local album), 16 (sharing), 25 (alarm push) and 35 (cloud shop) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    private static final String OWNER = "owner@example.com";
    /**
     * The singleton is shared by every test in the class.
     */
    private final ClientCore core = ClientCore.getInstance();
    /**
     * Only the newest reply object is kept, so it is read right after the query that produced it
     * and a drained looper.
     */
    private Object lastReply;
    private final Handler replies = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores msg.obj as it is, with no copy.
            lastReply = msg.obj;
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void flip(Switch pushSwitch) {
        // Unlike click(), the return value of performClick is not asserted.
        pushSwitch.performClick();
        idle();
    }

    private static void tab(NewMultiViewActivity main, int id) {
        // A tab button is clicked without asserting that a listener took the click.
        main.findViewById(id).performClick();
        idle();
    }

    private void account(String user) {
        // The newest ClientCore log line ends in the code; the account gets the password
        // "secret1".
        core.sendEmailCode(user, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(user, "secret1", user, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        // Each account() call ends signed in as its user, so the last call decides whose session
        // is active.
        core.loginServerAtUserId("", user, "secret1", null);
        idle();
    }

    private void addNode(String name, String parent, String uid, String type) {
        // The product type goes into the node's JSON attributes; job25 uses "Repeater" for the
        // relay and "MiniCam" for everything else.
        core.addNodeInfo(name, parent, 0, 0, 0, uid, "", 0, "admin", "12345678", 1, 0, 0, 0, 0,
                "{\"ProductType\":\"" + type + "\"}", null);
        idle();
    }

    /** The owner's account holding the given devices, signed in. */
    private void owner(String... uids) {
        // The friend is registered before the owner, so the owner is the one left signed in when
        // the devices are added.
        core.init(RuntimeEnvironment.getApplication());
        account("friend@example.com");
        account(OWNER);
        for (String uid : uids) {
            addNode("Cam " + uid, "", uid, "MiniCam");
        }
        // LastLoginType "0" plus CurrentUsername makes the main screen load OWNER's account
        // devices.
        PreferenceStore.getInstance().putString("LastLoginType", "0");
        PreferenceStore.getInstance().putString("CurrentUsername", OWNER);
    }

    private static NewMultiViewActivity mainScreen(int devices) throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        // cameraList is static, so the wait is on its size rather than on the screen's views.
        await(() -> NewMultiViewActivity.cameraList.size() == devices);
        return main;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Throws if nothing was started, because intent is then null.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.dialog_button_second);
        // Checks that the second dialog button is the OK one before tapping it.
        assertEquals(dialog.getContext().getString(R.string.dia_ok), ok.getText().toString());
        click(ok);
    }

    private static File file(String dir, String name) throws Exception {
        // Every test file goes into a day folder under the device folder UID1 of the local album.
        File file = new File(AppConstants.DCIM_PATH + "/Sample/Local/UID1/" + dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes an 8x8 JPEG, so each file holds real image data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Deletes the local album's folder. */
    private static void emptyLocalAlbum() throws Exception {
        Path local = Paths.get(AppConstants.DCIM_PATH, "Sample", "Local");
        if (Files.exists(local)) {
            // Reverse path order deletes the files before their folders, since a folder that still
            // has entries cannot be deleted.
            Files.walk(local).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /** Opens the Local tab, storage granted: the album fragment's view. */
    private static View localAlbum(NewMultiViewActivity main) {
        // Storage permissions are granted before the Local tab opens.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        tab(main, R.id.rb_local);
        View album = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last LocalAlbumFragment found, or null when there is none.
            album = fragment instanceof LocalAlbumFragment ? fragment.getView() : album;
        }
        return album;
    }

    @Test
    public void job34_theLocalAlbumGroupsByDateOpensSharesAndDeletes() throws Exception {
        // DCIM_PATH is fixed by the first test that loads it: share files from the storage in use.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.DCIM_PATH).getParentFile().toPath());
        // Other tests may have left recordings in the same folder.
        emptyLocalAlbum();
        // Two pictures share one day and the recording lies on the day before, so the grid has two
        // day groups.
        File early = file("20261215", "Loacl_20261215_101010_000.jpg");
        File late = file("20261215", "Loacl_20261215_111111_000.jpg");
        File clip = file("20261214", "Record_20261214090909.mp4");
        owner();
        NewMultiViewActivity main = mainScreen(0);
        View album = localAlbum(main);
        GridView grid = album.findViewById(R.id.asset_grid);
        // Waits until all three files are listed, because the album fills its adapter
        // asynchronously.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View[] cells = new View[3];
        TextView[] days = new TextView[3];
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh cell for each position.
            cells[i] = grid.getAdapter().getView(i, null, grid);
            days[i] = cells[i].findViewById(R.id.tv_date);
        }
        // Newest day first, newest first within the day; the day shows above each group's first cell.
        assertEquals(late.getPath(), ((AlbumItem) grid.getAdapter().getItem(0)).getPath());
        assertEquals("2026-12-15", days[0].getText().toString());
        // The second cell is on the same day as the first, so its date label is hidden.
        assertEquals(View.INVISIBLE, days[1].getVisibility());
        assertEquals("2026-12-14", days[2].getText().toString());
        assertEquals(View.VISIBLE, days[2].getVisibility());

        // Open a picture, share it; open the recording in the player.
        click(cells[0]);
        ViewPagerActivity viewer = next(main, ViewPagerActivity.class);
        click(viewer.findViewById(R.id.btn_share));
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The viewer's share action wraps ACTION_SEND_MULTIPLE in a chooser.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Cell 2 is the recording, which goes to VidePlayActivity with its path in VIDEO_PATH.
        click(cells[2]);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VidePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("VIDEO_PATH"));

        // Delete two of them: edit mode, select, delete, OK.
        click(album.findViewById(R.id.btn_right));
        click(grid.getAdapter().getView(0, null, grid));
        click(grid.getAdapter().getView(2, null, grid));
        click(album.findViewById(R.id.btn_delete));
        clickDialogOk();
        assertFalse(late.exists());
        assertFalse(clip.exists());
        assertTrue(early.exists());
        // The grid is rebuilt after the delete and holds only the remaining picture.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void job34_aCutDownClipIsListedWithItsDay() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.DCIM_PATH).getParentFile().toPath());
        emptyLocalAlbum();
        file("20261215", "Loacl_20261215_101010_000.jpg");
        // A CutDown clip from an earlier day is listed after the newer picture, at position 1, and
        // shows its own day header.
        File clip = file("20261213", "CutDown_20261213_0130_080808.mp4");
        owner();
        NewMultiViewActivity main = mainScreen(0);
        View album = localAlbum(main);
        GridView grid = album.findViewById(R.id.asset_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(clip.getPath(), ((AlbumItem) grid.getAdapter().getItem(1)).getPath());
        TextView day = grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_date);
        assertEquals("2026-12-13", day.getText().toString());
    }

    @Test
    public void job16_shareADeviceListTheShareAndStopIt() throws Exception {
        // The friend shares a device with the owner first; the Share tab lists the owner's own.
        core.init(RuntimeEnvironment.getApplication());
        // OWNER is registered before the friend, so the friend is signed in when the friend's
        // camera is added.
        account(OWNER);
        account("friend@example.com");
        addNode("Friend's cam", "", "UID-FRIEND", "MiniCam");
        // Lists the friend's nodes so that the id of the camera just added can be shared.
        core.getNodeList("", 0, 10, replies);
        idle();
        // The friend shares that camera with OWNER; owner() then re-signs-in as OWNER with
        // UID-SHARE, so the main screen waits for two devices.
        core.addShareDevice(replies, 1, 1, Arrays.asList(((ResponseDevList) lastReply).b.nodes.get(0).node_id), OWNER,
                Arrays.asList(1));
        owner("UID-SHARE");
        NewMultiViewActivity main = mainScreen(2);
        tab(main, R.id.rb_share);
        ListView devices = main.findViewById(R.id.shareList);
        // The first row of the Share tab is the owner's own UID-SHARE, and it opens SharedActivity
        // with that dev_uid.
        click(devices.getAdapter().getView(0, null, devices));
        SharedActivity shared = next(main, SharedActivity.class);
        assertEquals("UID-SHARE", shared.getIntent().getStringExtra("dev_uid"));

        ((EditText) shared.findViewById(R.id.etShareAccount)).setText("friend@example.com");
        // Sharing with the friend adds one row that shows the friend's account.
        click(shared.findViewById(R.id.tvShareBtn));
        ListView users = shared.findViewById(R.id.sharedList);
        assertEquals(1, users.getAdapter().getCount());
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("friend@example.com", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // rlBtnRight enters delete mode; the row is selected, deleted and confirmed with OK.
        click(shared.findViewById(R.id.rlBtnRight));
        click(row);
        click(shared.findViewById(R.id.btn_delete));
        clickDialogOk();
        assertEquals(0, users.getAdapter().getCount());
        // Querying with an empty device id checks on the server side that no share remains.
        core.getDevShareInfo("", replies);
        idle();
        assertEquals(0, ((ResponseDevShareInfo) lastReply).b.share_list.size());
    }

    @Test
    public void job16_theDeleteButtonBeforeTheShareListArrivesKeepsTheScreen() throws Exception {
        owner("UID-SHARE");
        NewMultiViewActivity main = mainScreen(1);
        tab(main, R.id.rb_share);
        ListView devices = main.findViewById(R.id.shareList);
        click(devices.getAdapter().getView(0, null, devices));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only create() runs, so the button is tapped before the share list has been loaded.
        ActivityController<SharedActivity> controller = Robolectric.buildActivity(SharedActivity.class, intent).create();
        SharedActivity shared = controller.get();
        // No share list has come yet: the delete button is tapped at once, then the list arrives.
        shared.findViewById(R.id.rlBtnRight).performClick();
        controller.start().resume().visible();
        idle();
        // Once the list has arrived, a tap enters delete mode and shows the footer.
        click(shared.findViewById(R.id.rlBtnRight));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void job16_theShareListEmptiesWhenTheAccountsLastDeviceIsGone() throws Exception {
        owner("UID-SHARE");
        NewMultiViewActivity main = mainScreen(1);
        tab(main, R.id.rb_share);
        ListView devices = main.findViewById(R.id.shareList);
        // The Share tab lists the single device before it is removed.
        assertEquals(1, devices.getChildCount());
        // The device is deleted from the account elsewhere; the device list is pulled, then the Share tab opened.
        core.deleteNodeInfos(new String[]{NewMultiViewActivity.cameraList.get(0).nodeId}, 0, 0, null);
        tab(main, R.id.rb_devices);
        // EventsJobsTest.drag pulls the device list to refresh it; the 1.5 s idle lets the refresh
        // finish.
        EventsJobsTest.drag(main.findViewById(R.id.refreshableViewlistview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, NewMultiViewActivity.cameraList.size());
        tab(main, R.id.rb_share);
        // The Share tab must follow the emptied camera list rather than keep the stale row.
        assertEquals(0, devices.getChildCount());
    }

    @Test
    public void job16_closingTheMainScreenRightAfterPullingAListKeepsTheApp() throws Exception {
        owner("UID-SHARE");
        // Runs once for the share list and once for the device list; the test passes if no
        // exception escapes.
        closeRightAfterPulling(R.id.rb_share, R.id.refreshableViewShareList);
        closeRightAfterPulling(R.id.rb_devices, R.id.refreshableViewlistview);
    }

    /** Pulls the list of a main screen tab; the main screen closes before the list is rebuilt. */
    private static void closeRightAfterPulling(int tab, int list) throws Exception {
        // Each call builds a new main screen; the static cameraList is expected to hold one device
        // again.
        ActivityController<NewMultiViewActivity> controller = Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        NewMultiViewActivity main = controller.get();
        await(() -> NewMultiViewActivity.cameraList.size() == 1);
        tab(main, tab);
        EventsJobsTest.drag(main.findViewById(list));
        // The screen is destroyed right after the pull, and the 2.5 s idle then runs the pending
        // refresh against a destroyed screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private int alarmTokens(String devId) {
        core.queryAlarmSettings(devId, replies);
        idle();
        // Counts the notify entries of the first device in the reply; 1 means the device's alarm
        // push is on and 0 that it is off.
        return ((ResponseQueryAlarmSettings) lastReply).b.devs[0].notifies.length;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.pushlist_recycler);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and then
        // this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Switch pushSwitch(Activity screen, int position) {
        return row(screen, position).findViewById(R.id.pushSwitch);
    }

    @Test
    public void job25_alarmPushForAllDevicesOneDeviceAndARepeatersCameras() throws Exception {
        owner("UID-A", "UID-B");
        // The relay is added third, so it is node 2 in the list below, and the child camera is
        // added under it.
        addNode("Relay", "", "UID-R", "Repeater");
        core.getNodeList("", 0, 0, replies);
        idle();
        addNode("Child", ((ResponseDevList) lastReply).b.nodes.get(2).node_id, "UID-C", "MiniCam");
        // The child is not a top-level node, so the main screen lists three cameras from four
        // nodes.
        NewMultiViewActivity main = mainScreen(3);
        tab(main, R.id.rb_mycenter);
        click(main.findViewById(R.id.rlPush));
        PushSetActivity push = next(main, PushSetActivity.class);
        // Row 0 switches push on for every device, which gives both UID-A and UID-B one entry.
        flip(pushSwitch(push, 0));
        assertEquals(1, alarmTokens("UID-A"));
        assertEquals(1, alarmTokens("UID-B"));
        // Row 2 must already be checked after the switch-all, and flipping it turns off only
        // UID-B.
        Switch second = pushSwitch(push, 2);
        assertTrue(second.isChecked());
        flip(second);
        assertEquals(1, alarmTokens("UID-A"));
        assertEquals(0, alarmTokens("UID-B"));

        // The repeater's row opens its cameras' switches.
        click(row(push, 3).findViewById(R.id.rlRight));
        RepeaterPushSetActivity relay = next(push, RepeaterPushSetActivity.class);
        // In the relay screen, row 0 turns UID-C's push on and row 1 turns it off again.
        flip(pushSwitch(relay, 0));
        assertEquals(1, alarmTokens("UID-C"));
        flip(pushSwitch(relay, 1));
        assertEquals(0, alarmTokens("UID-C"));
    }

    @Test
    public void job35_theCloudServiceOpensTheShopOnThePayServer() throws Exception {
        owner();
        NewMultiViewActivity main = mainScreen(0);
        // The host is set after the main screen opens, with port 0; the shop address is then
        // expected on that host.
        core.setupHost(HYConstants.server, 0, "", 0, "", "1", "", "");
        tab(main, R.id.rb_mycenter);
        click(main.findViewById(R.id.rlClound));
        BindingCloudActivity binding = next(main, BindingCloudActivity.class);
        // BindingCloudActivity starts Web_Activity on its own, with no tap.
        Web_Activity shop = next(binding, Web_Activity.class);
        String url = shadowOf((WebView) shop.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:0/shopping/product.html?"));
        // The shop address carries the signed-in OWNER as its user parameter.
        assertTrue(url, url.contains("user=" + OWNER));
    }
}
