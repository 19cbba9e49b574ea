/*
 * Tests DeviceApi's login and push binding against a local ApiServer that holds two email:password
 * accounts. Before each test an activity is built and the ApiHost setting is pointed at the
 * server's port, so every request stays on this machine. After each test the server is closed.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrelor.activity.main.Test_Activity;

import app.http.HttpResult;
import app.prefs.PreferenceStore;
import example.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {
    private ApiServer server;
    private Test_Activity activity;

    @Before
    public void pointTheApiAtThisMachine() throws Exception {
        server = new ApiServer("sample-realm", "ann@example.com:secret1", "bob@example.com:secret2");
        activity = Robolectric.buildActivity(Test_Activity.class).setup().get();
        PreferenceStore.getInstance().putString("ApiHost", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void loginGivesTheTokenAndUserIdAndAWrongPasswordGivesNone() throws Exception {
        LoginResult login = new LoginResult();
        // The email has spaces at both ends, and the login is still expected to succeed with a
        // 64-character loginId.
        login.onText(login(" bob@example.com ", "secret2").body);
        assertEquals("RET_OK", login.body);
        assertEquals("2", login.userId);
        assertEquals(64, login.loginId.length());
        assertEquals("1209600", login.ttl);

        LoginResult refused = new LoginResult();
        // This is bob's email with ann's password, so the login is refused and LoginResult leaves
        // loginId empty.
        refused.onText(login("bob@example.com", "secret1").body);
        assertEquals("FORMAT_ERROR", refused.body);
        assertEquals("", refused.loginId);
    }

    @Test
    public void bindAndUnbindPushReachTheServer() throws Exception {
        DeviceApi.bindDevice(activity, null, "PLAINCAM-000001-TESTA", "reg-1");
        // bindDevice gets no callback, so success shows only on the server: the registration set
        // it holds for the did must become exactly reg-1, and after unbind it must become empty.
        waitFor("PLAINCAM-000001-TESTA", Collections.singleton("reg-1"));
        DeviceApi.unbindDevice(activity, null, "PLAINCAM-000001-TESTA", "reg-1");
        waitFor("PLAINCAM-000001-TESTA", Collections.<String>emptySet());
    }

    private HttpResult login(String email, String password) throws InterruptedException {
        final HttpResult[] answer = new HttpResult[1];
        DeviceApi.loginUser(activity, new NetCallback() {
            @Override public void onResponse(int requestId, HttpResult result) {
                assertEquals(DeviceApi.LOGIN_CODE, requestId);
                answer[0] = result;
            }
            @Override public void onUpload(UploadRequest result) {}
            @Override public void onImageReady(String value) {}
            @Override public void onText(String value) {}
            @Override public void onFailure(String request) {}
        }, email, password);
        // Polls up to 200 times at 25 ms, about 5 seconds in all. Each round idles the main looper
        // so callbacks posted to it run; if no answer arrives, assertNotNull fails.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        return answer[0];
    }

    private void waitFor(String device, Object registrations) throws InterruptedException {
        // Polls only the server's state, for about 5 seconds. The final assert runs even after a
        // timeout, so a failure reports the last set seen.
        for (int i = 0; i < 200 && !server.getRegistrations(device).equals(registrations); i++) {
            Thread.sleep(25);
        }
        assertEquals(registrations, server.getRegistrations(device));
    }
}
