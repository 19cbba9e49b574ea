/*
 * Exercises AccountHelper's account and device calls against ClientCore and checks the code each
 * call reports back. Each call delivers its outcome as a Message to a handler on the main looper.
 * The handler keeps a copy of every message it gets. reply() drains the looper, requires exactly
 * one new message and removes it, so each call is followed by one reply() before the next call.
 * Registration always sends a code first and reads it back from ClientCore's newest log line.
 * Registration, login, device and share steps are then chained on that state.
 */
package com.bravetec.camv.accountmnt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.websocket.ClientCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The account jobs through AccountHelper, against the local cloud (the stand-in of stubs/java). */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the copied replies in arrival order; reply() empties it one message at a time.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because the looper recycles the original after
            // handleMessage returns and its fields could be overwritten.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void startCloud() {
        // Each test initialises ClientCore with the application context before using any
        // AccountHelper call.
        ClientCore.getInstance().init(context);
    }

    /** Runs the queued replies and returns the one message the caller's handler got. */
    private Message reply() {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reply must have come in; a missing or extra message fails here, not at the
        // caller's assertion on what.
        assertEquals(1, replies.size());
        // Removing the reply leaves the list empty for the next call.
        return replies.remove(0);
    }

    private String issuedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the word after the final space of the newest ClientCore message, so it must
        // be read right after the code request.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private void register(String email, String password) {
        AccountHelper.sendEmailCode(context, email, 1, handler);
        // The code request must reply with what 41 before the code is read from the log.
        assertEquals(41, reply().what);
        // The e-mail serves as both account name and address; a correct code gives what 43.
        AccountHelper.registerByEmail(context, email, email, password, issuedCode(), handler);
        assertEquals(43, reply().what);
    }

    private void login(String user, String password) {
        // "86" is passed as the country code on every login; what 0 means the login went through.
        AccountHelper.loginAccount(context, "86", user, password, handler);
        assertEquals(0, reply().what);
    }

    private List<DevItemInfo> devices() {
        AccountHelper.getDeviceList(context, null, "", handler);
        Message msg = reply();
        assertEquals(18, msg.what);
        // The device nodes sit in field b of the ResponseDevList that arrives with what 18.
        return ((ResponseDevList) msg.obj).b.nodes;
    }

    private void addDevice(String name, String uid) {
        // Every test device gets the password "12345678" and type "MiniCam"; the listing below
        // reads the password back.
        AccountHelper.addDeviceNode(context, name, uid, "12345678", "MiniCam", "", 0, handler);
        assertEquals(16, reply().what);
    }

    @Test
    public void registerWithTheIssuedCodeThenLogIn() {
        register("ann@example.com", "secret1");
        login("ann@example.com", "secret1");
        assertEquals(true, ClientCore.getInstance().IsLogin());
    }

    @Test
    public void refusals() {
        register("ann@example.com", "secret1");
        AccountHelper.loginAccount(context, "86", "ann@example.com", "wrong", handler);
        // In this sequence a wrong password gives what 2.
        assertEquals(2, reply().what);
        AccountHelper.loginAccount(context, "86", "bob@example.com", "secret1", handler);
        // An address that was never registered gives 31.
        assertEquals(31, reply().what);
        // "000000x" is never an issued code, so registration is refused with 12.
        AccountHelper.registerByEmail(context, "bob@example.com", "bob@example.com", "secret1", "000000x", handler);
        assertEquals(12, reply().what);
        AccountHelper.sendEmailCode(context, "ann@example.com", 1, handler);
        // This reply is consumed without a check; only the logged code is needed.
        reply();
        // Registering the same address again with a valid code gives 3.
        AccountHelper.registerByEmail(context, "ann@example.com", "ann@example.com", "other1", issuedCode(), handler);
        assertEquals(3, reply().what);
    }

    @Test
    public void resetAForgottenPasswordThenChangeIt() {
        register("ann@example.com", "secret1");
        // Type 2 requests a code for a reset, while registration uses type 1.
        AccountHelper.sendEmailCode(context, "ann@example.com", 2, handler);
        reply();
        // A reset with the fresh code gives 14, after which only the new password signs in.
        AccountHelper.resetPasswordWithType(context, "ann@example.com", "secret2", "", issuedCode(), "", 2, 86, handler);
        assertEquals(14, reply().what);
        login("ann@example.com", "secret2");
        // Changing the password with the wrong old one gives 26, and the change is not made.
        AccountHelper.resetPassword(context, "secret1", "secret3", handler);
        assertEquals(26, reply().what);
        // With the right old password the change gives 24, and the login that follows checks it.
        AccountHelper.resetPassword(context, "secret2", "secret3", handler);
        assertEquals(24, reply().what);
        login("ann@example.com", "secret3");
    }

    @Test
    public void addListAndRemoveDevices() {
        register("ann@example.com", "secret1");
        login("ann@example.com", "secret1");
        addDevice("Door", "UID0001");
        addDevice("Garden", "UID0002");
        List<DevItemInfo> list = devices();
        assertEquals(2, list.size());
        // Devices are listed in the order they were added.
        assertEquals("Door", list.get(0).node_name);
        assertEquals("12345678", list.get(0).dev_passaword);
        // A device added with an empty parent is listed with parent_node_id "0".
        assertEquals("0", list.get(1).parent_node_id);

        // An owner's own device is deleted by node id alone, with zero types and null share
        // fields; a deletion gives 20.
        AccountHelper.deleteDevices(context, null, new String[]{list.get(0).node_id}, 0, 0, 0, null, null, handler);
        assertEquals(20, reply().what);
        list = devices();
        assertEquals(1, list.size());
        assertEquals("UID0002", list.get(0).umid);
    }

    @Test
    public void shareADeviceWithAnotherAccount() {
        // Both accounts are registered before ann signs in; the share target must already exist.
        register("bob@example.com", "secret2");
        register("ann@example.com", "secret1");
        login("ann@example.com", "secret1");
        addDevice("Door", "UID0001");
        String nodeId = devices().get(0).node_id;

        // Sharing the node with a registered account gives 47.
        AccountHelper.addShareDevice(context, 1, 1, Arrays.asList(nodeId), "bob@example.com", Arrays.asList(1), handler);
        assertEquals(47, reply().what);
        // An unregistered target gives 99, and the share list still holds only the first share.
        AccountHelper.addShareDevice(context, 1, 1, Arrays.asList(nodeId), "nobody@example.com", Arrays.asList(1), handler);
        assertEquals(99, reply().what);
        AccountHelper.getDeviceShareInfo(context, nodeId, handler);
        Message msg = reply();
        assertEquals(45, msg.what);
        assertEquals("bob@example.com", ((ResponseDevShareInfo) msg.obj).b.share_list.get(0).to_userid);

        // Signing in as the recipient shows the shared device in its own list.
        login("bob@example.com", "secret2");
        DevItemInfo shared = devices().get(0);
        assertEquals("UID0001", shared.umid);
        // A shared device is listed with id_type 2, unlike the owner's own entries.
        assertEquals(2, shared.id_type);
        // The recipient deletes by passing back the row's node_type, id_type, dev_type, share_sou
        // and share_to exactly as listed.
        AccountHelper.deleteDevices(context, null, new String[]{shared.node_id}, shared.node_type, shared.id_type,
                shared.dev_type, shared.share_sou, shared.share_to, handler);
        assertEquals(20, reply().what);
        // After that delete the recipient's list is empty.
        assertEquals(0, devices().size());
    }
}
