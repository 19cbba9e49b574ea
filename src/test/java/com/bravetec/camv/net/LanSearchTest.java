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
    public void theProbeFindsTheCameraOnThisMachine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore.init(app);
        LanResponder camera = new LanResponder(0);
        camera.start();
        PreferenceStore.getInstance().putString("LanSearchTarget", "127.0.0.1:" + camera.getPort());
        final List<byte[]> replies = new ArrayList<>();
        String uid = System.getenv("SNIOT_CAMERAS").split(":")[0];
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(((byte[]) msg.obj).clone());
            }
        };
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        UdpListenThread listener = new UdpListenThread(handler, wifi.createMulticastLock("search"));
        listener.start();
        try {
            long end = System.currentTimeMillis() + 10000;
            // One reply per camera of SNIOT_CAMERAS; the first camera's is awaited.
            while (replies.stream().noneMatch(r -> new String(r, 60, uid.length(), StandardCharsets.US_ASCII).equals(uid))) {
                assertTrue("no reply", System.currentTimeMillis() < end);
                new UdpBroadcastThread(new byte[32]).start();
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            listener.join();
            listener.stopListening();
            camera.close();
        }
        byte[] mine = replies.stream().filter(r -> new String(r, 60, uid.length(), StandardCharsets.US_ASCII).equals(uid)).findFirst().get();
        ByteBuffer reply = ByteBuffer.wrap(mine).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(127, reply.get(32));
        assertEquals(3, reply.getInt(96));
    }
}
