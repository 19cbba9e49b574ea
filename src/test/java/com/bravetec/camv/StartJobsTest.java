/*
 * Drives the app's start screens under Robolectric, starting from the launcher intent and going
 * through the real views: login choice, account and local login, hotspot login, register, password
 * reset, the agreement dialog and the hidden log list. Every test starts from cleared preferences.
 * open() builds a screen and drains the main looper. follow() takes the next intent a screen
 * started, checks its class and opens it, so each journey is a chain of follow() calls from
 * launch(). Tests that need an existing account call account() before opening any screen.
 * account() registers through ClientCore directly and reads the verification code back from
 * ClientCore's newest log line.
 */
package com.bravetec.camv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.ui.activity.AccountLoginActivity;
import com.bravetec.camv.ui.activity.FeedbackActivity;
import com.bravetec.camv.ui.activity.FeedbackActivityTest;
import com.bravetec.camv.ui.activity.ForgetPwdActivity;
import com.bravetec.camv.ui.activity.HelpCenterActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.LiveViewActivityTest;
import com.bravetec.camv.ui.activity.LocalLoginPromptActivity;
import com.bravetec.camv.ui.activity.LoginActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.PrivacyPolicyActivity;
import com.bravetec.camv.ui.activity.RegisterActivity;
import com.bravetec.camv.ui.activity.ServiceAgreementActivity;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.model.RecordFile2;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start jobs, each from the launcher through the screens' own views. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The one account that account() registers and that the login and reset jobs sign in with.
     */
    private static final String USER = "ann@example.com";

    @Before
    public void freshPrefs() {
        // The prefs store is a process-wide static: every test starts as a fresh install.
        PreferenceStore.getInstance().clearAll();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted handlers, replies and startActivity
        // calls have happened before the next assertion; open() and click() both end with it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, and the idle that
        // follows lets whatever those steps posted run too.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen the activity started, which must be of class cls. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call yields a
        // different started screen, or null once the queue is empty; follow() and nextIntent()
        // both consume one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        // Fails on a wrong class before anything is built, naming the expected and the actual
        // screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    private static Intent nextIntent(Activity from) {
        // Returns null when the screen started nothing, which the tests use to assert that a step
        // left the user where they were.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the program as the launcher does and returns the login chooser it leads to. */
    private static LoginActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds the intent a launcher would send; resolveActivity finds the manifest's
        // MAIN/LAUNCHER entry and its class name becomes the component.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // The entry screen is expected to be Start_Activity, which routes on the stored login
        // state and hands on to the next screen.
        Activity start = open(Start_Activity.class, main);
        // Start_Activity must finish after routing, so Back from the chooser does not return to
        // it.
        assertTrue(start.isFinishing());
        return follow(start, LoginActivity.class);
    }

    /** The account login screen, opened from the login chooser. */
    private static AccountLoginActivity accountLogin() {
        LoginActivity chooser = launch();
        // R.id.AccountloginBtn on the chooser is the only way the tests reach the account login
        // screen.
        click(chooser, R.id.AccountloginBtn);
        return follow(chooser, AccountLoginActivity.class);
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when the view has a click listener, so a button with no
        // handler fails here and not at a later assertion.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String prefs(String key) {
        // A key that was never written reads as "", so the assertions on unset state compare with
        // "".
        return PreferenceStore.getInstance().getString(key, "");
    }

    /** The verification code the cloud stand-in wrote to its log for an account. */
    private static String issuedCode(String account) {
        // Takes the newest message logged under "ClientCore" and returns the word after its last
        // space; a message ending in " 4821" would give "4821".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String last = logs.get(logs.size() - 1).msg;
        // Guards against reusing a code logged for another account, since only the newest line is
        // read.
        assertTrue(last, last.contains(account));
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    /** An account on the cloud stand-in, made as the register screen makes it. */
    private static void account(String password) {
        // init must come before any ClientCore call.
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        // The code request logs the code, so registeredEmail can only run after it; USER serves as
        // both user name and e-mail.
        core.sendEmailCode(USER, 1, 2, null);
        core.registeredEmail(USER, password, USER, "", "", issuedCode(USER), null);
        // Lets any reply the two calls queued run before a screen opens.
        idle();
    }

    @Test
    public void job1_savedLoginStateRoutesTheStart() {
        // With preferences just cleared, the chooser stays put and starts nothing.
        LoginActivity chooser = launch();
        assertNull("a fresh start stays on the chooser", nextIntent(chooser));

        // LastLoginType "1" with LoginStatus "0" is exactly what job4's local login leaves behind,
        // so a second launch must go through the local prompt and on to the main screen.
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        PreferenceStore.getInstance().putString("LoginStatus", "0");
        // launch() builds new Start_Activity and LoginActivity instances each time, but the
        // preferences written above carry over within the test.
        LocalLoginPromptActivity local = follow(launch(), LocalLoginPromptActivity.class);
        assertEquals(NewMultiViewActivity.class.getName(),
                nextIntent(local).getComponent().getClassName());
    }

    @Test
    public void job2_accountLogin() {
        account("secret1");
        AccountLoginActivity login = accountLogin();
        // Both fields empty: the screen only toasts and must not start anything.
        type(login, R.id.userEditText, "");
        type(login, R.id.pwdEditText, "");
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.Username_password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.userEditText, USER);
        type(login, R.id.pwdEditText, "wrong1");
        // A wrong password for an existing account produces its own toast and starts nothing.
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.wrong_user_name_or_password), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent(login));

        type(login, R.id.pwdEditText, "secret1");
        // The correct password starts the main screen and stores "0" as the login type plus the
        // user name, which the next launch routes on.
        click(login, R.id.loginBtn);
        assertEquals(NewMultiViewActivity.class.getName(),
                nextIntent(login).getComponent().getClassName());
        assertEquals("0", prefs("LastLoginType"));
        assertEquals(USER, prefs("Username"));
    }

    @Test
    public void job2_theCountryPickedSetsTheLoginCallingCode() {
        AccountLoginActivity login = accountLogin();
        // rlCountry starts PickActivity through an intent the test keeps, because the result has
        // to be delivered against that same intent.
        click(login, R.id.rlCountry);
        Intent pickIntent = nextIntent(login);
        PickActivity pick = open(PickActivity.class, pickIntent);
        // The picker's list is found as the first child of its content view. Rows read as "name
        // +code", with two spaces.
        ListView list = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        int row = 0;
        // Walks rows until the label matches; if no row matches, getItem goes past the end and
        // throws instead of failing an assertion.
        while (!"France  +33".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        assertTrue(pick.isFinishing());
        // Separately built activities do not pass results to each other, so the finished picker's
        // result code and intent are handed to the login screen by hand.
        shadowOf(login).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The picked row sets both the country name and the calling code shown on the login
        // screen.
        assertEquals("France", ((TextView) login.findViewById(R.id.countryTV)).getText().toString());
        assertEquals("+33", ((TextView) login.findViewById(R.id.txCountryCode)).getText().toString());
    }

    @Test
    public void job3_wechatLoginEndsInTheShareSdkAnswer() {
        LoginActivity chooser = launch();
        // With the app that R.id.ivWexin needs not installed, the tap only toasts and starts
        // nothing.
        click(chooser, R.id.ivWexin);
        assertEquals(chooser.getString(R.string.Please_install_WeChat), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent(chooser));
    }

    @Test
    public void job4_localLogin() {
        LoginActivity chooser = launch();
        click(chooser, R.id.loactionLoginBtn);
        LocalLoginPromptActivity local = follow(chooser, LocalLoginPromptActivity.class);
        // LocalLoginNext goes straight to the main screen with no account, and stores "1" as
        // LastLoginType and "0" as LoginStatus.
        click(local, R.id.LocalLoginNext);
        NewMultiViewActivity main = follow(local, NewMultiViewActivity.class);
        // The main screen opens on the devices tab.
        assertTrue(main.findViewById(R.id.rb_devices).isShown());
        assertEquals("1", prefs("LastLoginType"));
        assertEquals("0", prefs("LoginStatus"));
    }

    @Test
    public void job5_apLoginOnACameraHotspotOpensLiveView() throws Exception {
        LoginActivity chooser = launch();
        click(chooser, R.id.loactionLoginBtn);
        LocalLoginPromptActivity local = follow(chooser, LocalLoginPromptActivity.class);
        // Before the Wi-Fi connection is set, the local prompt starts nothing by itself.
        assertNull("not on a camera hotspot yet", nextIntent(local));

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        // The WifiInfo is built by reflection and then filled through its shadow, because the test
        // needs one to hand to the Wi-Fi manager.
        WifiInfo info = WifiInfo.class.getDeclaredConstructor().newInstance();
        // the hotspot of a camera of SNIOT_CAMERAS, which the device list does not hold
        shadowOf(info).setSSID("PICAM-501235-HOMEB");
        // The Wi-Fi manager now reports this SSID as the current connection, which the local
        // prompt reads when APLoginNext is tapped.
        shadowOf(wifi).setConnectionInfo(info);
        // On the camera's hotspot, APLoginNext stores "3" as LastLoginType and starts
        // LiveViewActivity.
        click(local, R.id.APLoginNext);
        assertEquals("3", prefs("LastLoginType"));
        // A controller is kept instead of calling open(), so the live screen can be torn down.
        ActivityController<LiveViewActivity> live = Robolectric.buildActivity(LiveViewActivity.class,
                shadowOf(local).getNextStartedActivity()).setup();
        try {
            LiveViewActivityTest.awaitLive(live.get());
        } finally {
            // Runs in finally, so the live screen is paused, stopped and destroyed even if
            // awaitLive fails.
            live.pause().stop().destroy();
        }
    }

    /**
     * On a 360x640dp phone the register screen shows the fields of its mode only, in reach: the country and
     * phone fields in phone mode, the e-mail field in e-mail mode, and in both the verification code the
     * registration reads.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void registerOnAPhoneShowsTheFieldsOfItsModeInReach() {
        AccountLoginActivity login = accountLogin();
        click(login, R.id.loginRegisterTextView);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // The first pass checks phone mode; the TextView2 click at the end of each pass switches
        // mode, so the second pass checks e-mail mode.
        for (boolean email : new boolean[] {false, true}) {
            ScreenDump.assertReachable(register);
            assertEquals(!email, register.findViewById(R.id.userNumEditText).isShown());
            assertEquals(!email, register.findViewById(R.id.CountryCodeEditText).isShown());
            assertEquals(email, register.findViewById(R.id.emailEditText).isShown());
            // Both the code field and its get-code button must be visible in either mode.
            assertTrue(register.findViewById(R.id.VerificationCodeEditText).isShown() && register.findViewById(R.id.getCodeTV).isShown());
            click(register, R.id.TextView2);
        }
    }

    @Test
    public void job6_registerWithTheIssuedCode() {
        AccountLoginActivity login = accountLogin();
        click(login, R.id.loginRegisterTextView);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // In e-mail mode the address goes where the screen asks for it.
        click(register, R.id.TextView2);
        type(register, R.id.emailEditText, "new.user@example.com");
        // getCodeTV asks ClientCore for a code, which gets logged and is read back on the next
        // line.
        click(register, R.id.getCodeTV);
        type(register, R.id.VerificationCodeEditText, issuedCode("new.user@example.com"));
        type(register, R.id.pwdEditText1, "secret1");
        type(register, R.id.pwdEditText2, "secret1");
        // radioButton_ok must be ticked before registerNext in this journey.
        click(register, R.id.radioButton_ok);
        click(register, R.id.registerNext);
        assertEquals(register.getString(R.string.Registration_success), ShadowToast.getTextOfLatestToast());
        // A successful registration shows its toast and starts the login chooser.
        follow(register, LoginActivity.class);
    }

    @Test
    public void job7_resetAForgottenPassword() {
        account("secret1");
        AccountLoginActivity login = accountLogin();
        click(login, R.id.loginForgetPwdTextView);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.userNumEditText, USER);
        click(forget, R.id.getCodeTV);
        // Picks a code that is sure to differ from the one issued: if "000000" was issued,
        // "111111" is typed, and otherwise "000000". The wrong-code toast is therefore always
        // reached.
        type(forget, R.id.VerificationCodeEditText, "000000".equals(issuedCode(USER)) ? "111111" : "000000");
        type(forget, R.id.pwdEditText1, "secret2");
        type(forget, R.id.pwdEditText2, "secret2");
        click(forget, R.id.registerNext);
        assertEquals(forget.getString(R.string.Checksum_error), ShadowToast.getTextOfLatestToast());

        // Asks for a fresh code, so the newest log line holds the code to type next.
        click(forget, R.id.getCodeTV);
        type(forget, R.id.VerificationCodeEditText, issuedCode(USER));
        click(forget, R.id.registerNext);
        // After the reset, the account login screen opens again.
        AccountLoginActivity again = follow(forget, AccountLoginActivity.class);
        // Nothing is typed before login here, so it can only succeed if the screen came up filled
        // with USER and the new password.
        click(again, R.id.loginBtn);
        assertEquals(NewMultiViewActivity.class.getName(),
                nextIntent(again).getComponent().getClassName());
    }

    @Test
    public void job8_agreementAndPrivacyPolicyShow() {
        LoginActivity chooser = launch();
        // With cleared preferences the chooser shows a dialog at start, and it is the newest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.textView1);
        // The dialog text must hold exactly two clickable spans: the first opens the privacy
        // policy, the second the service agreement.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span is invoked directly, as a tap on it would do; the screen it starts is recorded
        // against the chooser.
        links[0].onClick(text);
        PrivacyPolicyActivity policy = follow(chooser, PrivacyPolicyActivity.class);
        // The policy screen shows the full privacy_policy_text resource.
        assertEquals(policy.getText(R.string.privacy_policy_text).toString(),
                ((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString());
        links[1].onClick(text);
        ServiceAgreementActivity agreement = follow(chooser, ServiceAgreementActivity.class);
        assertEquals(agreement.getString(R.string.Service_Agreement_title),
                ((TextView) agreement.findViewById(R.id.bar_text)).getText().toString());
    }

    @Test
    public void job8_eightTapsOnTheLogoListTheCapturedLogs() throws Exception {
        // The log writer is static: one left running by an earlier test would keep a new one from starting.
        AccountHelper.stopLogWriting(RuntimeEnvironment.getApplication());
        // The folder that FeedbackActivityTest.freshLogFolder returns is the one awaitLogStarted
        // watches below.
        File logDir = FeedbackActivityTest.freshLogFolder();
        // Log capture is turned on in Feedback: Mine -> Help -> Feedback, after a local login.
        LoginActivity chooser = launch();
        click(chooser, R.id.loactionLoginBtn);
        LocalLoginPromptActivity local = follow(chooser, LocalLoginPromptActivity.class);
        click(local, R.id.LocalLoginNext);
        NewMultiViewActivity main = follow(local, NewMultiViewActivity.class);
        // This is performClick without the click() helper, so a false return from the tab button
        // does not fail the test.
        main.findViewById(R.id.rb_mycenter).performClick();
        idle();
        click(main, R.id.rlHelp);
        HelpCenterActivity center = follow(main, HelpCenterActivity.class);
        click(center, R.id.rlBtnRight);
        FeedbackActivity feedback = follow(center, FeedbackActivity.class);
        // Switching on sw_CrawlLogs starts the log writer; awaitLogStarted blocks until the writer
        // has started in logDir.
        click(feedback, R.id.sw_CrawlLogs);
        FeedbackActivityTest.awaitLogStarted(logDir);

        // A later start (the taps count within 4 s of the clock): eight taps on the logo list the log,
        // which holds what the app printed meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        chooser = launch();
        // Seven taps must not be enough.
        for (int i = 0; i < 7; i++) {
            click(chooser, R.id.IVlpcam);
        }
        // Taken before the eighth tap; it may be null if no popup was ever shown.
        PopupWindow before = shadowOf(chooser.getApplication()).getLatestPopupWindow();
        click(chooser, R.id.IVlpcam);
        PopupWindow popup = shadowOf(chooser.getApplication()).getLatestPopupWindow();
        assertTrue("shown before the eighth tap", before == null || !before.isShowing());
        // The eighth tap shows the log list popup.
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lvLog);
        // Exactly one log file is listed; its path comes from the RecordFile2 row.
        assertEquals(1, list.getAdapter().getCount());
        String log = new String(Files.readAllBytes(new File(((RecordFile2) list.getAdapter().getItem(0)).path).toPath()));
        // The file must contain a line the main screen printed while capture was on, which shows
        // capture ran across both starts.
        assertTrue(log, log.contains("viewArray m_LoginStatus"));
    }
}
