package com.ixrelor.ipcam.lib.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera jobs through IpCamManager and SkyNetP2pClient against the stand-in camera of
 * stubs/native/sniot (its id and password come from the SNIOT_CAMERAS setting).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private String uid;
    private String password;
    private IpCamManager manager;
    private final List<P2p_Action_Response> connects = new ArrayList<>();
    private final List<Ret_Cmd> answers = new ArrayList<>();

    @Before
    public void setUp() {
        String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");
        uid = camera[0];
        password = camera[1];
        // MyApplication's order: the library first, then the manager (its Handler is on this looper).
        IpCamManager.initP2P();
        manager = IpCamManager.getInstance();
        manager.setIpCamInterFace(new IpCamInterFace() {
            public void onActionFinish(String did, String action, Object obj) {}
            public void onCmdIn(P2p_Action_Response cmdIn) { answers.add(cmdIn.ret_CmdIn); }
            public void onCmdOut(P2p_Action_Response cmdOut) {}
            public void onLanSearch(ArrayList<LanSearchData> list) {}
            public void onConnect(P2p_Action_Response response) { connects.add(response); }
            public void onCheckOnLine(P2p_Action_Response checkRes) {}
            public void onVideo(P2p_Action_Response video) {}
        });
    }

    @After
    public void tearDown() {
        manager.unInit(uid);
        manager.setIpCamInterFace(null);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int connectState() {
        return connects.isEmpty() ? -1 : connects.get(connects.size() - 1).ret_Connect;
    }

    private void connect(String pw) throws Exception {
        manager.initP2PApi(uid, pw);
        manager.connect(uid, pw);
        await(() -> connectState() == IpCamManager.DEV_CONNECTED || connectState() == IpCamManager.DEV_INVALID_PWD);
    }

    private byte[] ask(int ioType, ByteBuffer request) throws Exception {
        answers.clear();
        request.position(0);
        assertTrue(manager.sendIOCmd(new CMD_Head(uid, new Normal_CMD(ioType, request))));
        await(() -> !answers.isEmpty() && answers.get(answers.size() - 1).ioCtrlType[0] == ioType + 1);
        return answers.get(answers.size() - 1).data;
    }

    private static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void connectsAndLogsInWithTheCamerasPassword() throws Exception {
        connect(password);
        P2p_Action_Response last = connects.get(connects.size() - 1);
        assertEquals(IpCamManager.DEV_CONNECTED, last.ret_Connect);
        assertEquals(3, last.product_type);
        assertEquals(IpCamManager.DEV_CONNECTED, manager.getConnectStatus(uid));
    }

    @Test
    public void aWrongPasswordIsReportedAsInvalid() throws Exception {
        connect(password + "x");
        assertEquals(IpCamManager.DEV_INVALID_PWD, connectState());
    }

    @Test
    public void aSettingReadsBackAsItWasSet() throws Exception {
        connect(password);
        for (int sensitivity : new int[] { 1, 3 }) {
            ByteBuffer set = payload(8);
            set.putInt(4, sensitivity);
            ask(0x1008, set);
            byte[] got = ask(0x100A, payload(4));
            assertEquals(sensitivity, ByteBuffer.wrap(got).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
        }
    }

    @Test
    public void liveFramesAreDecodedForTheViewAndTimed() throws Exception {
        connect(password);
        final List<Integer> seconds = new ArrayList<>();
        manager.setFrameTimerListener(uid, seconds::add);
        // LiveViewActivity's order: the reader in live mode first, then the stream.
        manager.readPlayBack(uid, true, 0);
        manager.readVideo(uid, true, 1);
        Base_P2P_Api api = manager.getP2pApi(uid);
        FrameBuffer[] frame = new FrameBuffer[1];
        await(() -> (frame[0] = api.getFrameDataDec()) != null);
        assertEquals(176, frame[0].yuvData.width);
        assertEquals(144, frame[0].yuvData.height);
        byte[] yuv = frame[0].yuvData.yuvbuffer.array();
        assertTrue((yuv[0] & 0xFF) >= 16 && (yuv[0] & 0xFF) != (yuv[100] & 0xFF));
        assertEquals(3, frame[0].frameInfo.timeClock & 0xF); // the live status word names a PTZ camera
        assertTrue(!seconds.isEmpty());
        api.unLockFrame(frame[0]);
    }
}
