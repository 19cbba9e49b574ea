/*
 * Runs the app's UDP listener and broadcaster against a LanResponder on loopback and sends probes
 * until the handler has seen a reply from every camera id listed in SNIOT_CAMERAS. Replies reach
 * the main-looper handler as byte arrays in Message.obj. Each reply is kept, and uidOf pulls its
 * id out so the loop knows when to stop. The probe target comes from the "LanSearchTarget"
 * preference, which is written before the threads start. Finally, the reply of the first listed
 * camera is read at fixed little-endian offsets.
 */
package com.bravetec.camv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.prefs.PreferenceStore;
import example.camera.LanResponder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

    @Test
    public void theProbeFindsEveryCameraOnThisMachineAndHandsEachOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore.init(app);
        // Port 0 lets the system choose a free port, which getPort reads back for the target
        // preference.
        LanResponder camera = new LanResponder(0);
        camera.start();
        PreferenceStore.getInstance().putString("LanSearchTarget", "127.0.0.1:" + camera.getPort());
        final List<byte[]> replies = new ArrayList<>();
        final List<String> found = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        // Only the part before the first colon is kept, so an entry "A:pw" adds "A".
        for (String entry : System.getenv("SNIOT_CAMERAS").split(",")) {
            uids.add(entry.split(":")[0]);
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add((byte[]) msg.obj);
                found.add(uidOf((byte[]) msg.obj));
            }
        };
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        UdpListenThread listener = new UdpListenThread(handler, wifi.createMulticastLock("search"));
        listener.start();
        try {
            // Fifteen seconds in all; each pass sends a fresh 32-byte probe, so a lost datagram is
            // simply retried on the next pass.
            long end = System.currentTimeMillis() + 15000;
            while (!found.containsAll(uids)) {
                assertTrue("not every camera handed on", System.currentTimeMillis() < end);
                new UdpBroadcastThread(new byte[32]).start();
                // all replies are read (one each 100 ms) before the screen's thread takes them
                Thread.sleep(100L * uids.size() + 500);
                // The handler only runs when the paused main looper is idled, so found and replies
                // are filled here, on the test thread, which keeps both lists single-threaded.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            listener.join();
            listener.stopListening();
            camera.close();
        }
        // The first camera of SNIOT_CAMERAS (product 3) answers from this machine.
        ByteBuffer reply = ByteBuffer.wrap(replies.get(found.indexOf(uids.get(0)))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(127, reply.get(32));
        assertEquals(3, reply.getInt(96));
    }

    /**
     * Reads the NUL-terminated ASCII id that starts at byte 60, stopping at the first zero byte or
     * at byte 92, so the id is at most 32 characters; the reply must be long enough to cover the
     * scanned span.
     */
    private static String uidOf(byte[] reply) {
        int end = 60;
        while (end < 92 && reply[end] != 0) {
            end++;
        }
        return new String(reply, 60, end - 60, StandardCharsets.US_ASCII);
    }
}
