/*
 * Drives IpCamManager and its per-camera Base_P2P_Api end to end against a camera reached through
 * the P2P library. It covers login, wrong passwords, a setting, live frames, PTZ, record search
 * and playback, audio both ways, a snapshot, the GL view, recording and reconnecting after a
 * dropped session. setUp reads the first uid:password pair, initialises the library before taking
 * the manager singleton, and installs a listener that gathers connect states and command answers
 * into two lists. Every wait goes through await, which drains the main looper where the manager's
 * Handler delivers those callbacks. tearDown releases the camera and removes the listener.
 */
package com.ixrelor.ipcam.lib.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Looper;

import com.bravetec.camv.protocol.ProtocolConstants;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The camera jobs through IpCamManager and SkyNetP2pClient against the stand-in camera of
 * stubs/native/sniot (its id and password come from the SNIOT_CAMERAS setting).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private String uid;
    private String password;
    private IpCamManager manager;
    /**
     * Every connect state reported to onConnect, in arrival order; connectState reads the last
     * one.
     */
    private final List<P2p_Action_Response> connects = new ArrayList<>();
    /**
     * Answers to the commands the tests send; ask clears the list before each request.
     */
    private final List<Ret_Cmd> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Takes only the first comma-separated entry and splits it as uid:password. If the
        // variable is not set, getenv returns null and this line throws.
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
        // Releases this camera's session, so the next test connects afresh instead of finding it
        // already open.
        manager.unInit(uid);
        manager.setIpCamInterFace(null);
    }

    /**
     * Polls for up to 10 s of wall time. Each round idles the main looper so posted callbacks run
     * and fill the lists, then sleeps 20 ms while the library's threads work. A condition that
     * already holds returns at once; an exception thrown by the condition fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int connectState() {
        // -1 means nothing has been reported yet.
        return connects.isEmpty() ? -1 : connects.get(connects.size() - 1).ret_Connect;
    }

    /**
     * Sets up the camera's API object with the password, then connects. It waits until the last
     * reported state is either connected or invalid password; any other final state lets await
     * time out.
     */
    private void connect(String pw) throws Exception {
        manager.initP2PApi(uid, pw);
        manager.connect(uid, pw);
        await(() -> connectState() == IpCamManager.DEV_CONNECTED || connectState() == IpCamManager.DEV_INVALID_PWD);
    }

    /**
     * Sends one command and returns the payload of the answer whose first type is ioType + 1; for
     * 0x1008 the wait is for 0x1009. Clearing the list first stops an earlier answer from
     * satisfying the wait. The buffer goes back to position 0 because callers such as the playback
     * check leave it moved after relative puts.
     */
    private byte[] ask(int ioType, ByteBuffer request) throws Exception {
        answers.clear();
        request.position(0);
        assertTrue(manager.sendIOCmd(new CMD_Head(uid, new Normal_CMD(ioType, request))));
        await(() -> !answers.isEmpty() && answers.get(answers.size() - 1).ioCtrlType[0] == ioType + 1);
        return answers.get(answers.size() - 1).data;
    }

    private static ByteBuffer payload(int size) {
        // Zero-filled and little-endian, the byte order the tests also read the answers with.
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
    public void afterWrongPasswordsTheRightOneStillConnects() throws Exception {
        // A 300 ms check interval lets each re-login happen well inside await's 10 s; finally
        // restores 5000.
        manager.setCheckConnectTime(300);
        try {
            connect(password + "x");
            // Each try logs in again: connecting, then refused.
            for (int i = 0; i < 7; i++) {
                // Only reports after this attempt count, so the CONNECTING of an earlier attempt
                // cannot satisfy the wait; the last state must then be INVALID_PWD again.
                int from = connects.size();
                manager.connect(uid, password + "y" + i);
                await(() -> connects.subList(from, connects.size()).stream().anyMatch(r -> r.ret_Connect == IpCamManager.DEV_CONNECTING)
                        && connectState() == IpCamManager.DEV_INVALID_PWD);
            }
            // After eight refused passwords, one before the loop and seven in it, the right one
            // must still reach CONNECTED.
            manager.connect(uid, password);
            await(() -> connectState() == IpCamManager.DEV_CONNECTED);
        } finally {
            manager.setCheckConnectTime(5000);
        }
    }

    @Test
    public void aSettingReadsBackAsItWasSet() throws Exception {
        connect(password);
        // Two different values, so a setting left over from before cannot pass both rounds. The
        // value is written at offset 4 of an 8-byte payload and read back at offset 4 of the
        // answer.
        for (int sensitivity : new int[] { 1, 3 }) {
            ByteBuffer set = payload(8);
            set.putInt(4, sensitivity);
            // ask waits for this write's answer before the read below is sent, so the read follows
            // the write.
            ask(0x1008, set);
            byte[] got = ask(0x100A, payload(4));
            assertEquals(sensitivity, ByteBuffer.wrap(got).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
        }
    }

    /** The next decoded picture, handed back to the pool (it stays readable until reused). */
    private static FrameBuffer nextFrame(Base_P2P_Api api) throws Exception {
        // A one-element array lets the lambda keep the frame it polled.
        FrameBuffer[] frame = new FrameBuffer[1];
        await(() -> (frame[0] = api.getFrameDataDec()) != null);
        api.unLockFrame(frame[0]);
        return frame[0];
    }

    /** Connects and starts the live stream in LiveViewActivity's order: live reader, then stream. */
    private Base_P2P_Api startLive() throws Exception {
        connect(password);
        manager.readPlayBack(uid, true, 0);
        manager.readVideo(uid, true, 1);
        return manager.getP2pApi(uid);
    }

    @Test
    public void liveFramesAreDecodedForTheViewAndTimed() throws Exception {
        final List<Integer> seconds = new ArrayList<>();
        Base_P2P_Api api = startLive();
        // Collects each value the frame timer reports; the final await needs at least one.
        manager.setFrameTimerListener(uid, seconds::add);
        FrameBuffer frame = nextFrame(api);
        assertEquals(176, frame.yuvData.width);
        assertEquals(144, frame.yuvData.height);
        byte[] yuv = frame.yuvData.yuvbuffer.array();
        // Luma of at least 16, and two samples that differ, show a real picture rather than a
        // blank or uniform buffer.
        assertTrue((yuv[0] & 0xFF) >= 16 && (yuv[0] & 0xFF) != (yuv[100] & 0xFF));
        assertEquals(3, frame.frameInfo.timeClock & 0xF); // the live status word names a PTZ camera
        await(() -> !seconds.isEmpty());
    }


    @Test
    public void ptzTurnsTheCameraAsTheLiveStatusShows() throws Exception {
        Base_P2P_Api api = startLive();
        // Bits 4 to 12 of the status word hold the pan position, 0 to 511.
        int pan = (nextFrame(api).frameInfo.timeClock >> 4) & 0x1FF;
        ByteBuffer right = payload(4);
        right.put(0, (byte) 6).put(1, (byte) 20);
        manager.sendIOCmd(new CMD_Head(uid, new Normal_CMD(61449, right)));
        // Each poll decodes a fresh frame. Byte 1 of the command carries the step of 20 that the
        // expected pan adds, capped at 511; a pan of 500 is expected to end at 511.
        await(() -> ((nextFrame(api).frameInfo.timeClock >> 4) & 0x1FF) == Math.min(pan + 20, 511));
    }

    private static byte[] dateTime(LocalDateTime t) {
        // Packs the time into the 8-byte DateTime, with 0 in the field between day and hour.
        return ProtocolConstants.DateTime.build(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), 0, t.getHour(), t.getMinute(), t.getSecond());
    }

    @Test
    public void recordSearchListsTheWindowsClipsAndOnePlaysBackWithItsDate() throws Exception {
        connect(password);
        // The camera's SD card holds a 30 s clip every 10 minutes; its clock is this machine's.
        LocalDateTime end = LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(5);
        // A 60-minute window that ends on a whole minute, 5 minutes ago.
        LocalDateTime start = end.minusMinutes(60);
        ByteBuffer search = payload(24);
        // Both times go from offset 4, 8 bytes each, and the short 6 follows at offset 20, filling
        // the 24 bytes.
        search.position(4);
        search.put(dateTime(start));
        search.put(dateTime(end));
        search.putShort((short) 6);
        answers.clear();
        search.position(0);
        // Sent directly rather than through ask: the wait is for an answer whose byte 9 is 1, and
        // the counts are then read from the first answer gathered.
        manager.sendIOCmd(new CMD_Head(uid, new Normal_CMD(0xE013, search)));
        await(() -> !answers.isEmpty() && answers.get(answers.size() - 1).data[9] == 1);
        // Rounds the start up to the next multiple of 600 s. With a start of 10:07 and an end of
        // 11:07, the first clip is at 10:10 and (57 min / 10 min) + 1 = 6 clips are expected.
        long first = (start.toEpochSecond(ZoneOffset.UTC) + 599) / 600 * 600;
        int expected = (int) ((end.toEpochSecond(ZoneOffset.UTC) - first) / 600 + 1);
        // In the first answer, byte 10 holds the clip count, bytes 12 to 19 the first clip's
        // DateTime, and offset 24 its length of 30 seconds.
        byte[] page = answers.get(0).data;
        assertEquals(expected, page[10]);
        ProtocolConstants.DateTime clip = new ProtocolConstants.DateTime(java.util.Arrays.copyOfRange(page, 12, 20));
        LocalDateTime clipStart = LocalDateTime.ofEpochSecond(first, 0, ZoneOffset.UTC);
        assertEquals(clipStart.getMinute(), clip.minute);
        assertEquals(30, ByteBuffer.wrap(page, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());

        // LiveViewActivity's playback start: [4] 7 and the clip's time at [8]; answer 4115 {7}.
        ByteBuffer play = payload(16);
        play.put(4, (byte) 7);
        play.position(8);
        play.put(clip.getRaw());
        byte[] started = ask(0x1012, play);
        assertEquals(7, started[0]);
        // Switches the reader to playback, so the next decoded frame's timeClock carries the
        // clip's date.
        manager.readPlayBack(uid, true, 1);
        int date = nextFrame(manager.getP2pApi(uid)).frameInfo.timeClock;
        // The packed word holds the year minus 2000 in its top 6 bits, the day in bits 17 to 21
        // and the minute in bits 6 to 11.
        assertEquals(clipStart.getYear() - 2000, date >>> 26);
        assertEquals(clipStart.getDayOfMonth(), (date >> 17) & 0x1F);
        assertEquals(clipStart.getMinute(), (date >> 6) & 0x3F);
    }

    @Test
    public void listeningPlaysTheCamerasToneAsPcm() throws Exception {
        connect(password);
        final List<byte[]> played = new ArrayList<>();
        // Cloned so the stored samples do not depend on whether the writer reuses its array.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, android.media.AudioFormat format) -> played.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            manager.listen(uid, true);
            await(() -> !played.isEmpty());
        } finally {
            // In finally, so a timeout neither leaves listening on nor leaves the static listener
            // registered for later tests.
            manager.listen(uid, false);
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // 400 Hz at 8 kHz: sample 5 is a quarter period in, at the tone's peak of about 8000.
        ByteBuffer pcm = ByteBuffer.wrap(played.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // 640 bytes is 320 16-bit samples, which is 40 ms at 8 kHz.
        assertEquals(640, played.get(0).length);
        assertEquals(8000, pcm.getShort(10), 300);
        assertEquals(0, pcm.getShort(0), 300);
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        connect(password);
        // The source reports every read as full without writing any bytes; only the amount sent
        // matters.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return size;
            }
        });
        // The stand-in camera logs what it receives (SNIOT_LOG); only this test's lines count.
        java.nio.file.Path log = Paths.get(System.getenv("SNIOT_LOG"));
        // A log that does not exist yet counts as size 0.
        int from = Files.exists(log) ? (int) Files.size(log) : 0;
        try {
            manager.speak(uid, true);
            await(() -> new String(Files.readAllBytes(log), StandardCharsets.UTF_8).indexOf("talk on channel 0: 640 bytes", from) >= 0);
        } finally {
            manager.speak(uid, false);
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void aSnapshotOfALiveFrameIsAPictureFile() throws Exception {
        Base_P2P_Api api = startLive();
        FrameBuffer frame = nextFrame(api);
        String path = Files.createTempFile("snap", ".jpg").toString();
        // 0 is the result the test treats as success; the frame is the decoded 176x144 YUV
        // picture.
        assertEquals(0, api.SnapJpegPic(frame.yuvData.yuvbuffer, frame.length, 176, 144, path));
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(176, picture.getWidth());
        assertEquals(144, picture.getHeight());
    }

    @Test
    public void aLiveViewWithoutASnapshotListenerShowsTheStream() throws Exception {
        Base_P2P_Api api = startLive();
        OpenGLCameraView view = new OpenGLCameraView(RuntimeEnvironment.getApplication());
        // Attaches the view to the live stream. Reaching width 176 shows that frames arrived; the
        // 200 ms pause and the looper drain let posted UI work run before finally detaches the
        // view.
        view.startVideo(api, true);
        try {
            await(() -> view.getFrameSize()[0] == 176);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            view.startVideo(api, false);
        }
    }

    @Test
    public void recordingWritesTheLiveStreamToAFile() throws Exception {
        startLive();
        java.nio.file.Path file = Files.createTempFile("rec", ".mp4");
        assertTrue(manager.startRec(uid, file.toString()));
        assertTrue(manager.isStartRec(uid));
        await(() -> Files.size(file) > 40000);   // more than one frame
        assertTrue(manager.stopRec(uid));
        assertTrue(manager.isStopRec(uid));
    }

    @Test
    public void afterARebootTheCameraIsReachedAgain() throws Exception {
        manager.setCheckConnectTime(300);
        try {
            connect(password);
            int from = connects.size();
            // from is taken before this request, so only states reported after it can count as the
            // drop.
            ask(0xF005, payload(4));
            // The session drops (DEV_DISCONNECT); the connect thread retries until the camera is back.
            await(() -> connects.subList(from, connects.size()).stream().anyMatch(r -> r.ret_Connect == IpCamManager.DEV_DISCONNECT));
            // The last state must become CONNECTED again without the test calling connect.
            await(() -> connectState() == IpCamManager.DEV_CONNECTED);
        } finally {
            manager.setCheckConnectTime(5000);
        }
    }
}
