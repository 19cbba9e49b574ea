/*
 * Walks the add-device screens from the Devices tab as a user would. Each next screen is built
 * from the intent the previous one started and recorded in chain, so finished screens can hand
 * their results back up in order. Set-up puts the phone on Wi-Fi, grants permissions, chooses a
 * local login and points the LAN probe at a LanResponder on loopback. Tear-down pauses the screens
 * built through build and frees the reply port before closing the responder. Asynchronous answers
 * are polled with await, which advances the main looper between checks.
 */
package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.zxing.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import app.camera.CameraInfo;
import app.prefs.PreferenceStore;
import example.camera.LanResponder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Jobs 13 and 14 from the Devices tab, through the add-device screens, against the stand-in
 * camera (P2P, and LanResponder for the LAN probe on loopback). Local login: the device is saved
 * in the phone's table.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * The first comma-separated entry, split at ':', gives the camera id at index 0 and its
     * password at index 1; the typed-id tests use both.
     */
    private final String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");
    private LanResponder lan;

    /**
     * Runs everything queued on the paused main looper, so work posted by a click is done before
     * the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 15 seconds. Between tries it advances the main looper's clock by 50 ms,
     * which runs delayed posts, and sleeps 20 ms of real time so background threads can progress.
     * The test fails when time runs out.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * performClick returns false when the view has no click listener, so a view that lost its
     * handler fails here.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** The screens opened so far, the Devices tab first. */
    private final List<Activity> chain = new ArrayList<>();
    /**
     * Only screens built through build are added, so tear-down pauses these and not the main
     * screen or the add screens that tests build themselves.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private NewMultiViewActivity devicesTab() {
        // The main screen becomes the root of chain; returnResults never asks it to be finishing.
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        idle();
        chain.add(main);
        return main;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the from screen started most recently; if it started none, build throws
        // on the null intent.
        return build(shadowOf(from).getNextStartedActivity(), type).get();
    }

    private <T extends Activity> ActivityController<T> build(Intent intent, Class<T> type) {
        // Checks that the started screen is the one this step expects, so a changed flow fails
        // here rather than at a later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        chain.add(controller.get());
        opened.add(controller);
        return controller;
    }

    /** Hands each finished screen's result to the one that started it, last first. */
    private void returnResults() {
        // With chain [main, type, method], method's result reaches type first, then type's result
        // reaches main; every child must be finishing, and the looper is drained after each
        // hand-over.
        for (int i = chain.size() - 1; i > 0; i--) {
            Activity child = chain.get(i);
            assertTrue(child.getClass().getSimpleName(), child.isFinishing());
            shadowOf(chain.get(i - 1)).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
            idle();
        }
    }

    /**
     * Enables Wi-Fi and reports a connection to the given SSID; the QR test reads "Home" back from
     * the SSID field, and the hotspot test calls this again with the camera id.
     */
    public static void phoneOnWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the QR code an image view shows. */
    public static String shownCode(ImageView code) throws Exception {
        // Copies the drawable's bitmap into ARGB pixels and decodes them with ZXing; a drawable
        // that is not a BitmapDrawable, or a picture with no readable code, throws.
        Bitmap shown = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
    }

    /**
     * True only when the id is in the main screen's static list and is also saved in the app's
     * camera table, so a camera that is listed but not stored counts as absent.
     */
    private boolean listed(String uid) {
        boolean inList = false;
        for (CameraInfo cam : NewMultiViewActivity.cameraList) {
            inList |= cam.uid.equals(uid);
        }
        return inList && ((MyApplication) RuntimeEnvironment.getApplication()).getCameraTable().getCamera(uid) != null;
    }

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives each test, so it is emptied before anything is built.
        NewMultiViewActivity.cameraList.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
        // The store is set up before any key is written.
        PreferenceStore.init(RuntimeEnvironment.getApplication());
        // "1" selects the local login used by most tests; the account test switches to "0".
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        phoneOnWifi("Home");
        // Port 0 lets the system choose; getPort gives the port for the probe target.
        lan = new LanResponder(0);
        lan.start();
        PreferenceStore.getInstance().putString("LanSearchTarget", "127.0.0.1:" + lan.getPort());
        // The set-up screens' voice prompts: any sound plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Ends the screens' one-shot listeners still waiting on the reply port, then the responder. */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : opened) {
            screen.pause();
        }
        // Up to 50 tries. If APP_PORT can be bound it is free and the loop stops. While it is
        // busy, one one-byte datagram is sent to it on loopback, so a listener waiting for a
        // single packet returns, and 50 ms pass before the next try.
        for (int i = 0; i < 50; i++) {
            try (DatagramSocket free = new DatagramSocket(LanResponder.APP_PORT)) {
                break;
            } catch (BindException busy) {
                try (DatagramSocket s = new DatagramSocket()) {
                    s.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), LanResponder.APP_PORT));
                }
                Thread.sleep(50);
            }
        }
        lan.close();
        // Drops any connection to the camera a test left open, so the next test starts without
        // one.
        IpCamManager.getInstance().disConnect(camera[0]);
    }

    /** Devices tab "+" → type → method; returns the method screen. */
    private ConfigurationActivity newCamera(NewMultiViewActivity main) {
        click(main, R.id.btn_right);
        DevTypeActivity type = open(main, DevTypeActivity.class);
        click(type, R.id.rlMovingCamera);
        return open(type, ConfigurationActivity.class);
    }

    @Test
    public void job13_aNewCameraByQrCodeIsAddedAndListed() throws Exception {
        NewMultiViewActivity main = devicesTab();
        ConfigurationActivity method = newCamera(main);
        click(method, R.id.QRcodeConfigurationRL);
        ResetOperationGuideActivity guide = open(method, ResetOperationGuideActivity.class);
        click(guide, R.id.btn_ok);
        ShareConfigActivity wifi = open(guide, ShareConfigActivity.class);
        // The SSID comes from phoneOnWifi("Home") in set-up.
        assertEquals("Home", text(wifi, R.id.configuareSsid));
        ((EditText) wifi.findViewById(R.id.configuarePwd)).setText("home-pass");
        click(wifi, R.id.btn_ok);
        QRcodeConfigActivity qr = open(wifi, QRcodeConfigActivity.class);

        // The code on screen holds the Wi-Fi and this set-up's code.
        ImageView code = qr.findViewById(R.id.ivShowWifiQr);
        // The code is drawn asynchronously, so the test waits until the image view has a drawable.
        await(() -> code.getDrawable() != null);
        String content = shownCode(code);
        // The C field may be any run of digits; the network name, WPA type and password must match
        // exactly.
        assertTrue(content, content.matches("WIFI:S:Home;C:\\d+;T:WPA;P:home-pass;;"));

        // The camera answers the LAN probe; "I heard the tone" goes on with its id.
        final Intent[] next = new Intent[1];
        // Each try clicks the tone button and reads the intent it started. An empty "devssid"
        // means no camera has answered the LAN probe yet, so the click is repeated.
        await(() -> {
            click(qr, R.id.tv_HearTone);
            next[0] = shadowOf(qr).getNextStartedActivity();
            return !next[0].getStringExtra("devssid").isEmpty();
        });
        assertEquals(camera[0], next[0].getStringExtra("devssid"));
        // Built straight from the intent caught inside the wait, since that intent has already
        // been taken.
        ManualConfiguareWifiActivity last = build(next[0], ManualConfiguareWifiActivity.class).get();
        AddDeviceActivity add = open(last, AddDeviceActivity.class);
        assertEquals(camera[0], text(add, R.id.edtUID));
        ((TextView) add.findViewById(R.id.edtNickName)).setText("Porch");
        click(add, R.id.btn_ok);
        // Saving happens after the click returns, so the test waits for the add screen to finish
        // before handing results back.
        await(add::isFinishing);

        returnResults();
        assertTrue(listed(camera[0]));
    }

    @Test
    public void job13_bySoundWaveTheCameraThatAnswersIsOfferedForAdding() throws Exception {
        NewMultiViewActivity main = devicesTab();
        ConfigurationActivity method = newCamera(main);
        click(method, R.id.SoundConfigurationRL);
        ShareConfigActivity wifi = open(method, ShareConfigActivity.class);
        ((EditText) wifi.findViewById(R.id.configuarePwd)).setText("home-pass");
        click(wifi, R.id.btn_ok);
        SoundConfigActivity sound = open(wifi, SoundConfigActivity.class);

        // uid is set once a camera answers, and by then the screen is expected to have started the
        // add screen.
        await(() -> sound.uid != null);
        Intent add = shadowOf(sound).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(camera[0], add.getStringExtra("uid"));
    }

    @Test
    public void job13_manuallyThroughTheCameraHotspotTheWifiIsHandedToTheCamera() throws Exception {
        NewMultiViewActivity main = devicesTab();
        ConfigurationActivity method = newCamera(main);
        click(method, R.id.manualConfiguareTVRL);
        ResetOperationGuideActivity guide = open(method, ResetOperationGuideActivity.class);
        click(guide, R.id.btn_ok);
        ShareConfigActivity wifi = open(guide, ShareConfigActivity.class);
        ((EditText) wifi.findViewById(R.id.configuarePwd)).setText("home-pass");
        ((TextView) wifi.findViewById(R.id.CountryCodeEditText)).setText("France");
        click(wifi, R.id.btnScanCode);
        ManualConfigActivity manual = open(wifi, ManualConfigActivity.class);

        // Not on the camera hotspot yet: OK opens the phone's Wi-Fi picker.
        click(manual, R.id.btn_ok);
        // The camera's hotspot is known by its SSID: only after the phone reports the camera id as
        // its network does OK open the sending screen.
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(manual).getNextStartedActivity().getAction());
        phoneOnWifi(camera[0]);
        click(manual, R.id.btn_ok);
        ManualConfiguareWifiActivity send = open(manual, ManualConfiguareWifiActivity.class);

        // Logged in with the default password, the Wi-Fi sent (834) and answered (835).
        final Intent[] add = new Intent[1];
        // The assignment inside the condition keeps the intent that ends the wait.
        await(() -> (add[0] = shadowOf(send).getNextStartedActivity()) != null);
        assertEquals(AddDeviceActivity.class.getName(), add[0].getComponent().getClassName());
        assertEquals(camera[0], add[0].getStringExtra("uid"));
    }

    @Test
    public void job13_withWifiOnButNoNetworkJoinedTheSetUpDoesNotGoOn() throws Exception {
        NewMultiViewActivity main = devicesTab();
        ConfigurationActivity method = newCamera(main);
        // Wi-Fi switched on, joined to no network: the phone reports the unknown SSID.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A fresh WifiInfo carries no SSID, so the phone reports the unknown one while Wi-Fi stays
        // enabled from set-up.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        click(method, R.id.SoundConfigurationRL);
        // No screen may start: the sound method refuses to go on without a joined network.
        assertEquals(null, shadowOf(method).getNextStartedActivity());
    }

    /** Devices tab (second empty-list button) → type → the add screen of a camera already set up. */
    private AddAlreadyDeviceActivity cameraInUse(NewMultiViewActivity main) {
        click(main, R.id.btnEmp_n);
        DevTypeActivity type = open(main, DevTypeActivity.class);
        click(type, R.id.rlMovingCamera);
        return open(type, AddAlreadyDeviceActivity.class);
    }

    @Test
    public void job14_aTypedIdIsCheckedWithTheCameraThenAddedAndListed() throws Exception {
        AddAlreadyDeviceActivity add = cameraInUse(devicesTab());
        ((EditText) add.findViewById(R.id.edtUID)).setText(camera[0]);
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText(camera[1]);
        ((TextView) add.findViewById(R.id.edtNickName)).setText("Gate");
        click(add, R.id.btn_ok);
        // The camera check runs asynchronously; the screen finishes only after it passes.
        await(add::isFinishing);
        returnResults();
        assertTrue(listed(camera[0]));
    }

    /** The gate camera typed into the add screen of a camera in use, and OK. */
    private AddAlreadyDeviceActivity addGate(NewMultiViewActivity main) {
        AddAlreadyDeviceActivity add = cameraInUse(main);
        ((EditText) add.findViewById(R.id.edtUID)).setText("PICAM-602002-GATE");
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText("moon9876");
        ((TextView) add.findViewById(R.id.edtNickName)).setText("Gate");
        click(add, R.id.btn_ok);
        return add;
    }

    @Test
    public void job14_onAnAccountACameraAddedAfterAHubIsListedAtTheTopAndOnlyOnce() throws Exception {
        // Registers and logs in an account through ClientCore, then adds a hub node whose
        // ProductType is Repeater, so the main screen loads exactly one device from the account.
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.sendEmailCode("gate.owner@example.com", 1, 2, null);
        // The code sent for registration is read from the last ClientCore log line; the text after
        // its last space is taken as the code.
        String code = ShadowLog.getLogsForTag("ClientCore").get(ShadowLog.getLogsForTag("ClientCore").size() - 1).msg;
        core.registeredEmail("gate.owner@example.com", "secret1", "gate.owner@example.com", "", "",
                code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", "gate.owner@example.com", "secret1", null);
        core.addNodeInfo("Hub", "0", 0, 0, 0, "PICAM-602003-HUB", "", 0, "admin", "hub55555", 1, 0, 0, 0, 0,
                "{\"ProductType\":\"Repeater\"}", null);
        // "0" together with the current username makes the main screen load the account's devices
        // instead of the phone's table.
        PreferenceStore.getInstance().putString("LastLoginType", "0");
        PreferenceStore.getInstance().putString("CurrentUsername", "gate.owner@example.com");
        ActivityController<NewMultiViewActivity> screen = Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        NewMultiViewActivity main = screen.get();
        chain.add(main);
        // The list is static; the hub alone must be loaded before anything is added.
        await(() -> NewMultiViewActivity.cameraList.size() == 1);

        // The hub is opened and left; then a camera in use is added from the devices.
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        idle();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Paused as it would be behind the add screens; resume below triggers the list reload.
        screen.pause();
        AddAlreadyDeviceActivity add = addGate(main);
        await(add::isFinishing);
        returnResults();
        // Back on the devices, the account's list is loaded again and holds it.
        screen.resume();
        // Both static lists must reach two entries, and the gate is expected at index 1 of
        // cameraList.
        await(() -> NewMultiViewActivity.devItemList.size() == 2);
        assertTrue(NewMultiViewActivity.cameraList.size() == 2
                && NewMultiViewActivity.cameraList.get(1).uid.equals("PICAM-602002-GATE"));

        // Added once more, it is found in the list.
        screen.pause();
        AddAlreadyDeviceActivity again = addGate(main);
        // The second try of the same id answers with the in-list message in an alert.
        assertEquals(again.getString(R.string.dia_addc_devinlist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void job14_aWrongPasswordIsRefused() throws Exception {
        AddAlreadyDeviceActivity add = cameraInUse(devicesTab());
        ((EditText) add.findViewById(R.id.edtUID)).setText(camera[0]);
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText("wrong-pass");
        ((TextView) add.findViewById(R.id.edtNickName)).setText("Gate");
        click(add, R.id.btn_ok);
        // The refusal shows a dialog; the screen must stay open and the camera must not be listed
        // or stored.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!add.isFinishing() && !listed(camera[0]));
    }

    @Test
    public void job14_anIdFoundByLanSearchFillsTheAddScreen() throws Exception {
        ActivityController<AddAlreadyDeviceActivity> addScreen = Robolectric.buildActivity(
                AddAlreadyDeviceActivity.class, new Intent().putExtra("productType", "PtzCam")).setup();
        AddAlreadyDeviceActivity add = addScreen.get();
        chain.add(add);
        click(add, R.id.rlSearchLAN);
        // Paused as it would be behind the search screen, then resumed once the search result is
        // back.
        addScreen.pause();
        LanSerchActivity search = open(add, LanSerchActivity.class);
        ListView found = search.findViewById(R.id.lvLan);
        // The first pass starts by itself; it lists what answered within it. The user searches
        // once more if the camera is not listed yet.
        View searching = search.findViewById(R.id.layout_loading);
        // Waiting for the loading view to appear and then go proves the first pass is over, not
        // merely not yet begun.
        await(() -> searching.getVisibility() == View.VISIBLE);
        await(() -> searching.getVisibility() != View.VISIBLE);
        if (row(found, camera[0]) < 0) {
            click(search, R.id.rlBtnRight);
            await(() -> searching.getVisibility() != View.VISIBLE);
        }
        // Clicking the row must end the search screen, since returnResults asserts it is finishing
        // and hands its result to the add screen.
        found.performItemClick(null, row(found, camera[0]), 0);
        returnResults();
        addScreen.resume();
        assertEquals(camera[0], text(add, R.id.edtUID));
    }

    @Test
    public void job14_aTypedIdAndPasswordStayWhenTheAddScreenComesBack() throws Exception {
        ActivityController<AddAlreadyDeviceActivity> addScreen = Robolectric.buildActivity(
                AddAlreadyDeviceActivity.class, new Intent().putExtra("productType", "PtzCam")).setup();
        AddAlreadyDeviceActivity add = addScreen.get();
        ((EditText) add.findViewById(R.id.edtUID)).setText(camera[0]);
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText(camera[1]);
        // Off to the LAN search and back without picking a camera.
        click(add, R.id.rlSearchLAN);
        // The pause and resume the LAN search would cause; the typed id and password must survive
        // them.
        addScreen.pause();
        addScreen.resume();
        assertEquals(camera[0], text(add, R.id.edtUID));
        assertEquals(camera[1], text(add, R.id.edtSecurityCode));
    }

    private static int row(ListView list, String uid) {
        // Builds each row from the adapter and compares its textView1 with the id; returns -1 when
        // no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textView1)).getText().toString().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /** Answers a gallery pick with one picture file (MediaStore's DATA column). */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the QR picture test before the provider is registered; a query before that fails
         * on the null file.
         */
        static File picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order: every query returns one row whose single value
            // is the file path, in the first projected column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void job14_anIdReadFromAQrPictureFillsTheAddScreen() throws Exception {
        // Encodes the camera id as a 200 by 200 QR matrix and paints it black on white, pixel by
        // pixel, into an ARGB bitmap saved as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(camera[0], BarcodeFormat.QR_CODE, 200, 200);
        Bitmap sticker = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                sticker.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");

        ActivityController<AddAlreadyDeviceActivity> addScreen = Robolectric.buildActivity(
                AddAlreadyDeviceActivity.class, new Intent().putExtra("productType", "PtzCam")).setup();
        AddAlreadyDeviceActivity add = addScreen.get();
        chain.add(add);
        click(add, R.id.rlScanQRcode);
        addScreen.pause();
        ScanActivity scan = open(add, ScanActivity.class);
        // No phone camera here: the scanner offers the gallery.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with a content uri that Gallery serves with the sticker's path.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        // The scanner finishes with its own intent holding the text (ScanMode); on a device that
        // first finish() is the result the add screen gets.
        assertTrue(scan.isFinishing());
        // The scanner's own intent is passed as both the request and the result data.
        shadowOf(add).receiveResult(scan.getIntent(), Activity.RESULT_OK, scan.getIntent());
        addScreen.resume();
        // The id decoded from the picture must land in the id field once the screen resumes.
        assertEquals(camera[0], text(add, R.id.edtUID));
    }
}
