/*
 * Tests job 24 by delivering one alarm through each push entry point in the app: the Getui
 * IntentService, the FCM MyFcmPushService, and the JPush registration and notification-opened
 * broadcasts. Before each test, an account holding the camera from SNIOT_CAMERAS is registered,
 * logged in and stored as a remembered login. appInFront sets the process list that
 * ActivityManager reports; with the app in the background, the single posted notification's tap
 * intent is followed to the main screen, directly or through the launcher and login screens, until
 * the camera's live view starts. With the app in front, the alarm is instead checked as the latest
 * toast's text.
 */
package com.bravetec.camv.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetec.camv.R;
import com.bravetec.camv.Start_Activity;
import com.bravetec.camv.ui.activity.AccountLoginActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.LoginActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import app.prefs.PreferenceStore;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 24: an alarm through each push SDK's entry point ends in a notification that opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private static final String USER = "owner@example.com";
    private static final String PASSWORD = "secret1";
    /**
     * The first comma-separated entry split on ':' gives [uid, password], as in the other job
     * tests.
     */
    private final String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account on the cloud stand-in holding the stand-in camera, signed in and remembered. */
    @Before
    public void signedInAccount() {
        // Clearing every preference first keeps values from earlier tests out of the login path.
        PreferenceStore.getInstance().clearAll();
        ClientCore core = ClientCore.getInstance();
        core.init(app);
        core.sendEmailCode(USER, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(USER, PASSWORD, USER, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", USER, PASSWORD, null);
        core.addNodeInfo("Garden", "0", 0, 0, 0, camera[0], "", 0, "admin", camera[1], 1, 0, 0, 0, 0,
                "{\"ProductType\":\"PtzCam\"}", null);
        idle();
        // Together with LastLoginType and CurrentUsername, these keys make up the remembered login
        // that the launcher path can use.
        for (String[] kv : new String[][]{{"LastLoginType", "0"}, {"LoginStatus", "0"}, {"RememberEnable", "1"},
                {"Username", USER}, {"Password", PASSWORD}, {"CurrentUsername", USER}}) {
            PreferenceStore.getInstance().putString(kv[0], kv[1]);
        }
    }

    /** The app's process as the system reports it: in front, or only running the push service. */
    private void appInFront(boolean front) {
        // A single process entry with the app's package name, reported as foreground or as running
        // only a service.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /**
     * The body text is what the notification and the toast are both checked against.
     */
    private static final String ALERT = "{\"title\":\"Garden\",\"body\":\"Motion at the gate\"}";

    private String alarmJson() {
        // Here the alert sits under "aps" as a JSON object, and DevUmid names the camera the tap
        // must open.
        return "{\"aps\":{\"alert\":" + ALERT + "},"
                + "\"DevUmid\":\"" + camera[0] + "\",\"AlarmTime\":\"2026-12-16 01:00:00\"}";
    }

    /** The one notification posted, and the screen its tap starts. */
    private Intent tapOnlyNotification() {
        // Exactly one notification must be posted and its text must be the alert's body; the
        // intent saved in its PendingIntent is the tap's target.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Motion at the gate", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Each screen is set up completely and the looper idled, so whatever it starts in onCreate
        // or onResume is already recorded.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** From the main screen, waits for the live view of the alarm's camera. */
    private void opensTheCamerasLiveView(NewMultiViewActivity main) throws Exception {
        // Polls for 10 s, discarding any started screen that is not LiveViewActivity and idling
        // the looper on each round, then checks that the live view is for the alarm's camera.
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) == null
                || !LiveViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            assertTrue("no live view", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        assertEquals(camera[0], next.getStringExtra("dev_uid"));
    }

    /** A tap that starts the launcher: through the login screens to the main screen and the camera. */
    private void launcherOpensTheCamera(Intent tap) throws Exception {
        // Each screen is built from the intent the previous one started: launcher, then login
        // chooser, then account login.
        Activity start = open(Start_Activity.class, tap);
        LoginActivity chooser = open(LoginActivity.class, shadowOf(start).getNextStartedActivity());
        AccountLoginActivity login = open(AccountLoginActivity.class, shadowOf(chooser).getNextStartedActivity());
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) { // the remembered login runs only on the first screen of the process
            ((EditText) login.findViewById(R.id.userEditText)).setText(USER);
            ((EditText) login.findViewById(R.id.pwdEditText)).setText(PASSWORD);
            login.findViewById(R.id.loginBtn).performClick();
            idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        opensTheCamerasLiveView(open(NewMultiViewActivity.class, next));
    }

    @Test
    public void getui_clientIdRegisteredAndAlarmOpensTheCamera() throws Exception {
        IntentService service = Robolectric.buildService(IntentService.class).create().get();
        // The client id must end up as the account's push token in the cloud.json store, whose
        // users are keyed by email.
        service.onReceiveClientId(app, "getui-cid-1");
        idle();
        File cloud = new File(app.getFilesDir(), "cloud.json");
        ClientCore.Store store = JSON.parseObject(new String(Files.readAllBytes(cloud.toPath())), ClientCore.Store.class);
        assertEquals("getui-cid-1", store.users.get(USER).pushToken);

        // In the background, the Getui notification's tap opens the main screen directly rather
        // than going through the launcher.
        appInFront(false);
        GTTransmitMessage msg = new GTTransmitMessage("app", "task", "msg", app.getPackageName(), "getui-cid-1",
                alarmJson().getBytes());
        service.onReceiveMessageData(app, msg);
        NewMultiViewActivity main = open(NewMultiViewActivity.class, tapOnlyNotification());
        opensTheCamerasLiveView(main);

        // In front, the alarm shows as the main screen's in-app message instead.
        appInFront(true);
        // The same message is delivered again, now with the app in front.
        service.onReceiveMessageData(app, msg);
        idle();
        assertEquals("Motion at the gate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fcm_alarmOpensTheCameraThroughTheLauncher() throws Exception {
        MyFcmPushService service = Robolectric.buildService(MyFcmPushService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                // "aps" is JSON text whose "alert" is JSON text again.
                .addData("aps", new JSONObject().fluentPut("alert", ALERT).toJSONString())
                .addData("DevUmid", camera[0]).addData("AlarmTime", "2026-12-16 01:00:00");
        appInFront(false);
        // In the background, the FCM notification's tap goes through the launcher and both login
        // screens.
        service.onMessageReceived(message.build());
        launcherOpensTheCamera(tapOnlyNotification());

        // In front, the main screen shows the in-app message (the 2 s repeat window taken as passed).
        MyFcmPushService.lastMessageTime = 0;
        appInFront(true);
        service.onMessageReceived(message.build());
        idle();
        assertEquals("Motion at the gate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jpush_registrationKeptAndOpenedAlarmOpensTheCamera() throws Exception {
        // The registration broadcast's id must be kept under the JpushRegID preference.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "jpush-reg-1"));
        idle();
        assertEquals("jpush-reg-1", PreferenceStore.getInstance().getString("JpushRegID", ""));

        // The main screen is reported as the top of a running task; the opened notification must
        // still lead through the launcher, which launcherOpensTheCamera checks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NewMultiViewActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, camera[0] + " Motion at the gate"));
        idle();
        launcherOpensTheCamera(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jpush_openedAlarmWithNoTaskRunningStartsTheLauncher() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, camera[0] + " Motion at the gate"));
        idle();
        // With no task reported, the launcher itself is started and carries the camera's UID as
        // device_data.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(Start_Activity.class.getName(), start.getComponent().getClassName());
        assertEquals(camera[0], start.getStringExtra("device_data"));
    }
}
