/*
 * Runs a camera client over a SkyNetAPI peer-to-peer session. A connect thread opens the session
 * by device id, logs in with a command, and then starts two threads: one sends the shared command
 * queue and one reads everything the device sends. The reader splits incoming data by stream IO
 * type. Control replies go to the Handler as messages, video frames go to pendingFrames for
 * PlaybackThread, and audio frames go to audioQueue for whichever audio thread is running.
 * Separate threads handle live audio, two-way talk, playback audio, video start and stop,
 * recording and sleep-state polling, and setter methods start and stop them; connectState, written
 * by the connect thread, decides whether sendCommand writes anything. Threads stop cooperatively:
 * requestStop clears a loop flag, and some also interrupt the thread to cut a sleep or blocking
 * take short.
 */
package com.ixrelor.ipcam.lib.control;

import android.os.Handler;
import android.os.Message;

import com.syrevio.util.AudioCodec;
import com.garlafen.util.AecDecoder;
import com.p2p.pppp_api.AVFrameHead;
import com.p2p.pppp_api.AVIOCtrlHead;
import com.p2p.pppp_api.AVStreamIOHead;
import com.selnovo.iot.SkyNetAPI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Fields used here but not declared here, such as handler, connectState, base_did, base_pw,
 * cmdQueue, pendingFrames, audioTrack and cacheMode, are inherited from Base_P2P_Api. This class
 * supplies the SkyNet transport and the worker threads that fill and drain them.
 */
public class SkyNetP2pClient extends Base_P2P_Api {

    private ConnectThread connectThread;
    private SleepConnectThread sleepConnectThread;
    private CmdSendThread cmdSendThread;
    private DataReadThread dataReadThread;
    private VideoDecodeThread videoDecodeThread;
    private AudioReadThread audioReadThread;
    /**
     * Filled by DataReadThread with each audio packet minus its 4-byte stream head, and drained by
     * AudioReadThread, SpeakThread or PlaybackAudioThread. Each of these clears it when
     * constructed, so stale audio is not played. offer drops packets once 100 are waiting.
     */
    private ArrayBlockingQueue<byte[]> audioQueue;
    /**
     * Holds AAC buffers from offerPlaybackBuffer until RecControlThread writes them. Its capacity
     * of 100 makes later offers return false and drop the buffer.
     */
    private ArrayBlockingQueue<ByteBuffer> playbackBufferQueue;
    private SpeakThread speakThread;
    private SpeakWriteThread speakWriteThread;
    /**
     * Finished talk packets from SpeakThread wait here for SpeakWriteThread. With only 10 slots,
     * packets are dropped rather than queued without limit if writes fall behind.
     */
    protected ArrayBlockingQueue<byte[]> speakDataQueue;
    private PlaybackThread playbackThread;
    private PlaybackAudioThread playbackAudioThread;
    private RecordThread recordThread;
    private RecControlThread recControlThread;
    /**
     * Stays -1 until ConnectThread stores a handle whose login did not return -4. sendCommand,
     * DataReadThread and the speak threads all write or read through this value.
     */
    private int sessionHandle;
    /**
     * Static, so it is shared by every client instance: the SDK is initialised once by the first
     * constructor and only again after deInitSdk clears it.
     */
    private static boolean sdkInitialized = false;
    /**
     * Static flag set when VideoDecodeThread sends its start command and cleared when the first
     * video frame arrives in DataReadThread.
     */
    private static boolean videoStarted = false;
    /**
     * One scratch buffer for building outgoing command frames. Both send methods are synchronized
     * on this object, so only one frame is assembled in it at a time, and 4096 bytes bounds header
     * plus payload.
     */
    private byte[] sendBuffer;
    /**
     * When true, DataReadThread skips its idle sleep and copies frames without queueing them for
     * display, and PlaybackAudioThread stops writing G.711 audio to the track.
     */
    private boolean playbackPaused;

    /**
     * Returns SkyNetAPI.init()'s result on the first call and 0 on any later call until deInitSdk
     * runs, so repeated client construction does not re-initialise the SDK.
     */
    public static int initSdk() {
        if (!sdkInitialized) {
            sdkInitialized = true;
            return SkyNetAPI.init();
        }
        return 0;
    }

    /**
     * Mirrors initSdk: only deinitialises when the flag is set, returning 0 otherwise, so calling
     * it twice is harmless.
     */
    public static int deInitSdk() {
        if (sdkInitialized) {
            sdkInitialized = false;
            return SkyNetAPI.deInit();
        }
        return 0;
    }

    /**
     * Sets every worker thread to null and creates the three queues, then makes sure the SDK is
     * initialised. Connecting does not start here; it waits for connect().
     */
    public SkyNetP2pClient(String did, String password, Handler handler) {
        super(did, password, handler);
        this.sessionHandle = -1;
        this.sendBuffer = new byte[4096];
        this.connectThread = null;
        this.sleepConnectThread = null;
        this.cmdSendThread = null;
        this.dataReadThread = null;
        this.videoDecodeThread = null;
        this.audioReadThread = null;
        this.audioQueue = new ArrayBlockingQueue<byte[]>(100);
        this.playbackBufferQueue = new ArrayBlockingQueue<ByteBuffer>(100);
        this.speakThread = null;
        this.speakWriteThread = null;
        this.speakDataQueue = new ArrayBlockingQueue<byte[]>(10);
        this.playbackThread = null;
        this.playbackAudioThread = null;
        this.recordThread = null;
        this.recControlThread = null;
        this.playbackPaused = false;
        // The SDK must be initialised before any SkyNetAPI call, including the version query just
        // below and the connect thread's later calls.
        initSdk();
        SkyNetAPI.getVer();
        LogManager.error("SKYNET_P2P_API1", "handle:" + this.sessionHandle + " did:" + did + "SkyNetAPI.getVer(): " + SkyNetAPI.getVer());
    }

    @Override
    public void connect() {
        LogManager.error("SKYNET_P2P_API2", "handle:" + this.sessionHandle + " ret:");
        // A new ConnectThread is started only when none is alive, so repeated connect() calls
        // never run two connect loops against the same device.
        if (this.connectThread == null || !this.connectThread.isAlive()) {
            (this.connectThread = new ConnectThread(this.handler)).start();
        } else if (this.connectState == IpCamManager.DEV_CONNECTED) {
            P2p_Action_Response resp = new P2p_Action_Response(1, this.base_did, this.connectState, 0, false, null, null);
            Message message = new Message();
            message.what = resp.action_Type;
            message.obj = resp;
            this.handler.sendMessage(message);
        } else if (this.connectState == IpCamManager.DEV_INVALID_PWD) {
            // refused for a wrong password: close that session, the thread logs in again with the password just set
            SkyNetAPI.disconnect(this.sessionHandle);
            this.connectState = IpCamManager.DEV_DISCONNECT;
        }
    }

    @Override
    public void disConnect() {
        // When the device is not connected the handler gets action 2 at once. When it is
        // connected, the ConnectThread's exit path sends the logout command, closes the session
        // and posts the final disconnected state.
        if (this.connectState != IpCamManager.DEV_CONNECTED) {
            P2p_Action_Response resp = new P2p_Action_Response(2, this.base_did, 0, 0, false, null, null);
            Message message = new Message();
            message.what = resp.action_Type;
            message.obj = resp;
            this.handler.sendMessage(message);
        }
        // requestStop only asks the threads to end; the references are dropped right away so that
        // a later connect() creates fresh threads.
        if (this.connectThread != null) {
            this.connectThread.requestStop();
            this.connectThread = null;
        }
        if (this.sleepConnectThread != null) {
            this.sleepConnectThread.requestStop();
            this.sleepConnectThread = null;
        }
    }

    /**
     * Reflects only whether a SpeakThread reference is held, not whether that thread is still
     * alive.
     */
    public boolean isSpeaking() {
        return this.speakThread != null;
    }

    /**
     * Tears down the AAC decoder, the audio track and the echo canceller in that order, then stops
     * the recording writer. Clearing the buffer queue last discards any AAC frames offered but not
     * yet written.
     */
    public void stopPlayback() {
        if (this.audioDecoder != null) {
            this.audioDecoder.stop();
            this.audioDecoder.release();
            this.audioDecoder = null;
        }
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
        if (this.acousticEchoCanceler != null) {
            this.acousticEchoCanceler.setEnabled(false);
            this.acousticEchoCanceler.release();
            this.acousticEchoCanceler = null;
        }
        // Stopping RecControlThread clears mp4Write and audioRunning, which also ends any loop
        // that reads those flags.
        if (this.recControlThread != null) {
            this.recControlThread.requestStop();
            this.recControlThread = null;
        }
        this.playbackBufferQueue.clear();
    }

    /**
     * Stops only the AAC writing thread and drops queued buffers; the audio decoder and track stay
     * in place for further playback.
     */
    public void stopRecControl() {
        if (this.recControlThread != null) {
            this.recControlThread.requestStop();
            this.recControlThread = null;
        }
        this.playbackBufferQueue.clear();
    }

    @Override
    public void uninit() {
        final String TAG = "thread";
        final String msg_1 = "+++ skynet uninit";
        LogManager.error(TAG, msg_1);

        // The base class is torn down before the threads are stopped, and each thread is then
        // stopped and its reference dropped.
        super.uninit();
        // stop the connect thread
        if (connectThread != null) {
            connectThread.requestStop();
            connectThread = null;
        }
        // stop the sleep connect thread
        if (sleepConnectThread != null) {
            sleepConnectThread.requestStop();
            sleepConnectThread = null;
        }
        // stop the cmd send thread
        if (cmdSendThread != null) {
            cmdSendThread.requestStop();
            cmdSendThread = null;
        }
        // stop the data read thread
        if (dataReadThread != null) {
            dataReadThread.requestStop();
            dataReadThread = null;
        }
        // stop the video decode thread
        if (videoDecodeThread != null) {
            videoDecodeThread.requestStop();
            videoDecodeThread = null;
        }
        // stop the audio read thread
        if (audioReadThread != null) {
            audioReadThread.requestStop();
            audioReadThread = null;
        }
        // stop the speak thread
        if (speakThread != null) {
            speakThread.requestStop();
            speakThread = null;
        }
        // stop the playback thread
        if (playbackThread != null) {
            playbackThread.requestStop();
            playbackThread = null;
        }
        // stop the play back audio thread
        if (playbackAudioThread != null) {
            playbackAudioThread.requestStop();
            playbackAudioThread = null;
        }
        // stop the record thread
        if (recordThread != null) {
            recordThread.requestStop();
            recordThread = null;
        }
        // stop the rec control thread
        if (recControlThread != null) {
            recControlThread.requestStop();
            recControlThread = null;
        }
        final String msg_2 = "--- skynet uninit";
        LogManager.error(TAG, msg_2);
    }

    /**
     * Posts action 1 carrying the current connectState together with the ProductType, Version and
     * Mask that checkAuth read from the login reply, the same message the connect loop sends each
     * pass.
     */
    public void incrementDecodedCount() {
        P2p_Action_Response resp = new P2p_Action_Response(1, this.base_did, this.connectState, 0, this.ProductType, false, null, null, this.Version, this.Mask);
        Message message = new Message();
        message.what = resp.action_Type;
        message.obj = resp;
        this.handler.sendMessage(message);
    }

    /**
     * Delegates directly to SkyNetAPI.clearquery(); nothing in this object changes.
     */
    public void buildRecordFileName() {
        SkyNetAPI.clearquery();
    }

    /**
     * Returns -1-handle results from the SDK as they are when sessionHandle is still -1.
     */
    public int getConnectMode() {
        return SkyNetAPI.getConnectMode(this.sessionHandle);
    }

    /**
     * -1 until a login has completed; see ConnectThread.
     */
    public int getHandle() {
        return this.sessionHandle;
    }

    /**
     * Start creates a thread only if none is alive. Its constructor sends IO type 3 immediately,
     * so calling this twice while the first thread runs sends nothing extra.
     */
    public void setAudioRead(boolean isStart) {
        if (isStart) {
            if (this.audioReadThread == null || !this.audioReadThread.isAlive()) {
                (this.audioReadThread = new AudioReadThread()).start();
            }
        } else if (this.audioReadThread != null) {
            this.audioReadThread.requestStop();
            this.audioReadThread = null;
        }
    }

    /**
     * Same start-once pattern; PlaybackAudioThread sends no device command, it only plays audio
     * already arriving in audioQueue.
     */
    public void setPlaybackAudio(boolean isStart) {
        if (isStart) {
            if (this.playbackAudioThread == null || !this.playbackAudioThread.isAlive()) {
                (this.playbackAudioThread = new PlaybackAudioThread()).start();
            }
        } else if (this.playbackAudioThread != null) {
            this.playbackAudioThread.requestStop();
            this.playbackAudioThread = null;
        }
    }

    /**
     * ConnectThread treats a return of exactly 1 as a live session and anything else as lost.
     */
    public int checkConnection() {
        return SkyNetAPI.check(this.sessionHandle);
    }

    /**
     * Starting builds SpeakThread, whose constructor opens the recorder, starts SpeakWriteThread
     * and sends IO types 3 and 5; stopping sends 4 and 6 and releases those resources.
     */
    public void setSpeaking(boolean isStart) {
        if (isStart) {
            if (this.speakThread == null || !this.speakThread.isAlive()) {
                (this.speakThread = new SpeakThread()).start();
            }
        } else if (this.speakThread != null) {
            this.speakThread.requestStop();
            this.speakThread = null;
        }
    }

    public void setSleepConnect(boolean isStart) {
        LogManager.error("SKYNET_P2P_API2 SleepConnect", "handle:" + this.sessionHandle + " isStart:" + isStart);
        // Any running poller is stopped first, so a start request always begins with a fresh
        // SleepConnectThread and a reset status history. The reference is null afterwards, so the
        // alive check below always passes.
        if (sleepConnectThread != null) {
            sleepConnectThread.requestStop();
            sleepConnectThread = null;
        }
        if (isStart) {
            if (sleepConnectThread == null || !sleepConnectThread.isAlive()) {
                (sleepConnectThread = new SleepConnectThread(handler)).start();
            }
        }
    }

    /**
     * Starts or stops PlaybackThread the same way as startReadPlayback. Only after that does it
     * store readType in cacheMode, which DataReadThread then uses to filter frames.
     */
    public void startReadPlaybackChannel(boolean isStart, Handler handler_, int readType) {
        LogManager.error("startReadPlayBack1", "--- m_iReadDateType: " + Base_P2P_Api.cacheMode + " channel:" + readType);
        if (isStart) {
            if (this.playbackThread == null || !this.playbackThread.isAlive()) {
                (this.playbackThread = new PlaybackThread()).start();
            }
        } else if (this.playbackThread != null) {
            this.playbackThread.requestStop();
            this.playbackThread = null;
        }
        // cacheMode is static on Base_P2P_Api, so this changes the read mode for every client
        // instance, not just this one.
        Base_P2P_Api.cacheMode = readType;
    }

    /**
     * Logs in on a freshly opened handle before that handle becomes sessionHandle. It returns -4
     * for a 4-byte reply, the signed login result byte for an IO-type-16 reply, and -1 for
     * anything else, including no reply.
     */
    private int checkAuth(final int loginHandle) {
        // Login payload is 76 bytes, little-endian: connect_mode as a 2-byte char at offset 1, the
        // password bytes from offset 4, and the int 255 at offset 68. Offsets 0 and 3 stay zero.
        final ByteBuffer buffer = ByteBuffer.allocate(76);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(1);
        buffer.putChar((char) this.connect_mode);
        buffer.position(4);
        buffer.put(this.base_pw.getBytes());
        buffer.position(68);
        buffer.putInt(255);
        // sendCommandToSession is used because connectState is not yet connected and sessionHandle
        // is not yet set, both of which sendCommand depends on.
        sendCommandToSession(loginHandle, new CMD_Head(this.base_did, new SkyNet_CMD(16, buffer)));
        final byte[] cmd = new byte[256];
        LogManager.error("checkAuth1.1", "chek ret: connect_mode: " + this.connect_mode);

        // One blocking read of at most 256 bytes on channel 0 is taken as the login reply; a read
        // of 0 or less falls through to -1.
        int nRet = SkyNetAPI.read(loginHandle, 0, cmd, 256);
        LogManager.error("checkAuth2", "chek ret: ");
        if (nRet > 0) {
            // A reply of exactly 4 bytes is reported as -4, which ConnectThread answers by closing
            // this handle and retrying later.
            if (nRet == 4) {
                return -4;
            }
            if (IpCamManager.m_showLog) {
                final StringBuilder sb = new StringBuilder(nRet);
                sb.append(String.format("skynet (%d) cmd recv row:[", loginHandle));
                int i = 0;
                while (i < nRet) {
                    sb.append(String.format("0x%s ", Integer.toHexString(cmd[i] & 0xFF)));
                    ++i;
                }
                sb.append(" ]");
                LogManager.log("SKYNET_P2P_Api", sb.toString());
            }
            final ByteBuffer cmdbuffer2 = ByteBuffer.wrap(cmd, 0, nRet);
            cmdbuffer2.order(ByteOrder.LITTLE_ENDIAN);
            final AVStreamIOHead streamIOHead = new AVStreamIOHead();
            streamIOHead.setData(cmdbuffer2);
            streamIOHead.getStreamIOType();
            final AVIOCtrlHead avIOCtrlHead = new AVIOCtrlHead();
            avIOCtrlHead.setData(cmdbuffer2);
            final int cmdStreamIOType = avIOCtrlHead.getStreamIOType();
            // Only an IO ctrl reply of type 16 is parsed; any other type falls through to -1,
            // which the caller treats as a wrong password.
            if (cmdStreamIOType == 16) {
                cmdbuffer2.position(8);
                // The result byte is at offset 8 and keeps its sign when widened: 0x00 gives 0
                // (connected), 0xFF gives -1 (invalid password), and 0x05 gives 5, which
                // ConnectThread still treats as connected.
                final byte loginRet = cmdbuffer2.get();
                cmdbuffer2.get();
                cmdbuffer2.get();
                cmdbuffer2.get();
                cmdbuffer2.getInt();
                cmdbuffer2.get();
                cmdbuffer2.get();
                cmdbuffer2.getShort();
                cmdbuffer2.getShort();
                cmdbuffer2.position(38);
                // Product type, version and mask are single bytes at fixed offsets 38, 39 and 45.
                // They are stored on the instance and sent along with every later action-1 state
                // message.
                this.ProductType = cmdbuffer2.get();
                cmdbuffer2.position(39);
                this.Version = cmdbuffer2.get();
                cmdbuffer2.position(45);
                this.Mask = cmdbuffer2.get();
                LogManager.error("checkAuth3", "chek loginRet: " + loginRet + ",nRet: " + nRet + ",ProductType: " + this.ProductType + ",Version: " + this.Version + "Mask: " + this.Mask);
                return loginRet;
            }
        }
        LogManager.error("checkAuth4", "chek ret: -1");
        // Reached for an empty or failed read and for any reply that is not type 16.
        return -1;
    }

    public void setIdRegion(final int idRegion) {
        SkyNetAPI.setIdRegion(this.base_did, idRegion);
    }

    /**
     * Frames the command into sendBuffer and writes it on channel 0 of sessionHandle. It does so
     * only when the state is connected or invalid-password, so commands sent while connecting are
     * quietly refused with false.
     */
    private synchronized boolean sendCommand(CMD_Head cmdHead) {
        int nRet = -1;
        // The invalid-password state is allowed so that a session that was refused can still
        // exchange commands.
        if (this.connectState == IpCamManager.DEV_CONNECTED || this.connectState == IpCamManager.DEV_INVALID_PWD) {
            final SkyNet_CMD skyNet_CMD = cmdHead.getSkyNet_CMD();
            skyNet_CMD.getIoCtrlBuf().order(ByteOrder.LITTLE_ENDIAN);
            skyNet_CMD.getIoCtrlBuf().position(0);
            // The whole capacity of the command's buffer is sent as payload, whatever its position
            // or limit, so callers must size the buffer exactly.
            final int CmdSize = skyNet_CMD.getIoCtrlBuf().capacity();
            final int IOType = skyNet_CMD.getIoType();
            if (IOType < 0) {
                return false;
            }
            int sendHead = CmdSize;
            sendHead += 8;
            // The frame is an 8-byte header plus payload, so a payload over 4088 bytes would not
            // fit sendBuffer and is refused.
            if (sendHead > 4096) {
                return false;
            }
            // Header layout: bytes 0–2 carry the length CmdSize+4 in little-endian order, and byte
            // 3 is then overwritten with 3. Bytes 4–5 hold the IO type and bytes 6–7 the payload
            // size. Example: IO type 1 with a 4-byte payload gives 08 00 00 03 01 00 04 00 and
            // then the payload, 12 bytes in all.
            System.arraycopy(this.intToBytes(CmdSize + 4), 0, this.sendBuffer, 0, 4);
            this.sendBuffer[3] = 3;
            this.sendBuffer[4] = (byte) IOType;
            this.sendBuffer[4 + 1] = (byte) (IOType >>> 8);
            if (CmdSize > 0) {
                this.sendBuffer[6] = (byte) CmdSize;
                this.sendBuffer[6 + 1] = (byte) (CmdSize >>> 8);
                skyNet_CMD.getIoCtrlBuf().get(this.sendBuffer, 8, CmdSize);
            }
            // Channel 0 carries commands; the talk path writes audio on channel 1 instead.
            nRet = SkyNetAPI.write(this.sessionHandle, 0, this.sendBuffer, sendHead);
            if (IpCamManager.m_showLog) {
                final StringBuilder sb = new StringBuilder(sendHead);
                sb.append(String.format("skynet (%d) cmd send:%d [0x%s, size:%d, ", this.sessionHandle, nRet, Integer.toHexString(IOType), sendHead));
                int i = 0;
                while (i < sendHead) {
                    sb.append(String.format("0x%s ", Integer.toHexString(this.sendBuffer[i] & 0xFF)));
                    ++i;
                }
                sb.append(" ]");
                LogManager.log("SKYNET_P2P_Api", sb.toString());
            }
        }
        // A non-negative write result counts as success. If the state check failed, nRet stays -1
        // and false is returned.
        if (nRet >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Like startReadPlaybackChannel but leaves cacheMode unchanged.
     */
    public void startReadPlayback(boolean isStart, Handler handler_) {
        LogManager.error("startReadPlayBack1", "--- m_iReadDateType: " + Base_P2P_Api.cacheMode);
        if (isStart) {
            if (this.playbackThread == null || !this.playbackThread.isAlive()) {
                (this.playbackThread = new PlaybackThread()).start();
            }
        } else if (this.playbackThread != null) {
            this.playbackThread.requestStop();
            this.playbackThread = null;
        }
    }

    /**
     * Same framing as sendCommand, but it skips the connectState check and writes to the handle it
     * is given. This lets it be used during login, before sessionHandle is set, and for the logout
     * on exit.
     */
    private synchronized boolean sendCommandToSession(int loginHandle, CMD_Head cmdHead) {
        int nRet;
        final SkyNet_CMD skyNet_CMD = cmdHead.getSkyNet_CMD();
        skyNet_CMD.getIoCtrlBuf().order(ByteOrder.LITTLE_ENDIAN);
        skyNet_CMD.getIoCtrlBuf().position(0);
        final int CmdSize = skyNet_CMD.getIoCtrlBuf().capacity();
        final int IOType = skyNet_CMD.getIoType();
        if (IOType < 0) {
            return false;
        }
        int sendHead = CmdSize;
        sendHead += 8;
        if (sendHead > 4096) {
            return false;
        }
        System.arraycopy(this.intToBytes(CmdSize + 4), 0, this.sendBuffer, 0, 4);
        this.sendBuffer[3] = 3;
        this.sendBuffer[4] = (byte) IOType;
        this.sendBuffer[4 + 1] = (byte) (IOType >>> 8);
        if (CmdSize > 0) {
            this.sendBuffer[6] = (byte) CmdSize;
            this.sendBuffer[6 + 1] = (byte) (CmdSize >>> 8);
            skyNet_CMD.getIoCtrlBuf().get(this.sendBuffer, 8, CmdSize);
        }
        nRet = SkyNetAPI.write(loginHandle, 0, this.sendBuffer, sendHead);
        if (IpCamManager.m_showLog) {
            final StringBuilder sb = new StringBuilder(sendHead);
            sb.append(String.format("skynet (%d) cmd send: %d [0x%s, size:%d, ", loginHandle, nRet, Integer.toHexString(IOType), sendHead));
            int i = 0;
            while (i < sendHead) {
                sb.append(String.format("0x%s ", Integer.toHexString(this.sendBuffer[i] & 0xFF)));
                ++i;
            }
            sb.append(" ]");
            LogManager.log("SKYNET_P2P_Api", sb.toString());
        }
        if (nRet >= 0) {
            return true;
        }
        return false;
    }

    /**
     * The first buffer with no decoder is written out with writeadts before the decoder is
     * created. Later buffers are queued for RecControlThread, which is started on demand.
     */
    public void offerPlaybackBuffer(ByteBuffer buffer) {
        if (this.audioDecoder == null) {
            writeadts(buffer);
            this.initAudioDecoder();
        }
        if (this.audioDecoder != null) {
            // Starting RecControlThread clears playbackBufferQueue, so buffers queued for an
            // earlier writer are discarded before this buffer is added.
            if (recControlThread == null || !recControlThread.isAlive()) {
                (recControlThread = new RecControlThread()).start();
            }
            playbackBufferQueue.offer(buffer);
        }
    }

    /**
     * The handler argument is not used. VideoDecodeThread sends the stream start command once and
     * then ends, and requestStop sends the matching stop command.
     */
    public void setVideoDecode(boolean isStart, Handler handler_) {
        if (isStart) {
            if (this.videoDecodeThread == null || !this.videoDecodeThread.isAlive()) {
                (this.videoDecodeThread = new VideoDecodeThread()).start();
            }
        } else if (this.videoDecodeThread != null) {
            this.videoDecodeThread.requestStop();
            this.videoDecodeThread = null;
        }
    }

    /**
     * Same as setVideoDecode but selects the stream type carried in the start and stop commands.
     */
    public void setVideoDecodeStream(boolean isStart, Handler handler_, int streamType) {
        if (isStart) {
            if (this.videoDecodeThread == null || !this.videoDecodeThread.isAlive()) {
                (this.videoDecodeThread = new VideoDecodeThread()).streamType = streamType;
                this.videoDecodeThread.start();
            }
        } else if (this.videoDecodeThread != null) {
            this.videoDecodeThread.requestStop();
            this.videoDecodeThread = null;
        }
        // Recorded in the static reserveFlag even when stopping, so the last stream type requested
        // stays visible to the base class.
        Base_P2P_Api.reserveFlag = streamType;
    }

    /**
     * The handler argument is not used. Leaving mode 1 clears audioQueue, and any frames held by
     * the frame pool are unlocked before the new mode takes effect.
     */
    public void setReadDataType(Handler handler_, int iReadType) {
        if (Base_P2P_Api.cacheMode == 1) {
            this.audioQueue.clear();
        }
        Base_P2P_Api.cacheMode = iReadType;
        this.unLockAllFrame();
        // Modes 0 and 3 set isCache true, which frees an AudioReadThread waiting in mode 1. Mode 3
        // also clears m_isIframeIn, so DataReadThread waits for a new key frame. Modes 1 and 2 set
        // isCache false.
        if (Base_P2P_Api.cacheMode == 0 || Base_P2P_Api.cacheMode == 3) {
            if (Base_P2P_Api.cacheMode == 3) {
                this.m_isIframeIn = false;
            }
            Base_P2P_Api.isCache = true;
        } else {
            Base_P2P_Api.isCache = false;
        }
    }

    public int getReadDataType(Handler handler_) {
        return Base_P2P_Api.cacheMode;
    }

    /**
     * Passes 2 as the fourth argument to the base initAudioTrack, then creates the audio decoder
     * only if none exists yet.
     */
    public void initAudioTrack(final int tracks, final int sampbit, final int sampRate) {
        this.initAudioTrack(tracks, sampbit, sampRate, 2);
        if (this.audioDecoder == null) {
            this.initAudioDecoder();
        }
    }

    /**
     * Little-endian encoding: 264 (0x108) becomes 08 01 00 00.
     */
    private final byte[] intToBytes(final int value) {
        return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
    }

    /**
     * Drains playbackBufferQueue into writeAacFrame, polling every 80 ms when it is empty, until
     * mp4Write is cleared.
     */
    class RecControlThread extends Thread{

        public RecControlThread(){
            // Construction clears the queue and sets mp4Write and audioRunning, so constructing
            // the thread already enables the writer flags even before start().
            playbackBufferQueue.clear();
            setPriority(5);
            mp4Write = true;
            audioRunning = true;
        }

        /**
         * Clears the shared base flags; the loop ends after at most one more 80 ms sleep or frame
         * write.
         */
        public void requestStop(){
            mp4Write = false;
            audioRunning = false;
        }

        @Override
        public void run(){
            LogManager.error("thread", "+++ Thread_RecControl: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            while(mp4Write){
                try{
                    ByteBuffer CopyBufferValue = playbackBufferQueue.poll();
                    if(CopyBufferValue != null){
                        writeAacFrame(CopyBufferValue);
                    } else{
                        Thread.sleep(80);
                    }
                } catch (Exception e){
                }
            }
            LogManager.error("thread", "--- Thread_ReadPlayBackAudio: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }

    /**
     * Calls RecordManager on mP2pClient every 100 ms while that client's mp4Write flag stays set.
     */
    class RecordThread extends Thread{
        SkyNetP2pClient mP2pClient;

        public void requestStop(){mP2pClient.mp4Write = false;}

        @Override
        public void run(){
            LogManager.error("thread", "+++ Thread_RecControl: " + mP2pClient.sessionHandle + " id:"+ Thread.currentThread().getId());
            while(mP2pClient.mp4Write){
                try{
                    mP2pClient.RecordManager();
                    Thread.sleep(100);
                } catch (Exception e){
                }
            }
            LogManager.error("thread", "--- Thread_ReadPlayBackAudio: " + mP2pClient.sessionHandle + " id:"+ Thread.currentThread().getId());
        }

    }

    /**
     * Plays playback audio from audioQueue, writing raw PCM straight to the track and decoding
     * G.711 μ-law or A-law to PCM first.
     */
    class PlaybackAudioThread extends Thread{
        private boolean threadLoop;
        AVFrameHead avFrameHead;

        public PlaybackAudioThread(){
            this.threadLoop = true;
            this.avFrameHead = null;
            this.setPriority(5);
            // Clearing the queue here means only audio that arrives after this thread is created
            // is played.
            audioQueue.clear();
            this.avFrameHead = new AVFrameHead();
        }

        public void requestStop(){
            this.threadLoop = false;
        }

        @Override
        public void run(){
            LogManager.error("thread", "+++ Thread_ReadPlayBackAudio: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            // initialize audio track
            initAudioTrack(8000, 0, 1, 2);
            // obtain audio frame data from audio queue
            while (this.threadLoop) {
                try {
                    // With no track or no data the loop sleeps 80 ms. Since audioQueue.poll never
                    // blocks, this keeps the idle loop from spinning.
                    final byte[] data = audioQueue.poll();
                    if (audioTrack == null || data == null) {
                        Thread.sleep(80L);
                    } else {
                        this.avFrameHead.setData(data);
                        final int dataSize = (int)this.avFrameHead.getDataSize();
                        // A frame must carry more than 16 bytes of audio, and the declared size
                        // must fit in what arrived after the 16-byte frame head. Other frames are
                        // skipped.
                        if (dataSize <= 16) {
                            continue;
                        }
                        if (dataSize > data.length - 16) {
                            continue;
                        }
                        // PCM frames are written using the received length minus the head, not the
                        // declared dataSize.
                        final int audioDataSize = data.length - 16;
                        final String getCodecId = "--- Thread_ReadPlayBackAudio: " + sessionHandle + " avFrameHead.getCodecID():" + this.avFrameHead.getCodecID();
                        LogManager.error("thread", getCodecId);
                        switch (this.avFrameHead.getCodecID()) {
                            case AudioCodec.PCM:
                                audioTrack.write(data, 16, audioDataSize);
                                break;
                            case AudioCodec.G711_ULAW:
                            case AudioCodec.G711_ALAW:
                                final ByteBuffer audioInBuf = ByteBuffer.allocateDirect(dataSize);
                                // G.711 gives one 16-bit PCM sample per 8-bit input byte, so the
                                // output buffer is twice the input: 160 encoded bytes decode into
                                // a 320-byte buffer.
                                final ByteBuffer audioOutBuf = ByteBuffer.allocateDirect(dataSize << 1);
                                audioInBuf.put(data, 16, dataSize);
                                audioInBuf.rewind();
                                final int audioPcmSize = AudioCodec.decode(this.avFrameHead.getCodecID(), audioInBuf, audioOutBuf);
                                audioOutBuf.rewind();
                                // While playback is paused, decoded audio is not written to the
                                // track.
                                if (!SkyNetP2pClient.this.playbackPaused) {
                                    final byte[] buffer = SkyNetP2pClient.this.copyBufferBytes(audioOutBuf);
                                    audioTrack.write(buffer, 0, audioPcmSize);
                                } else if (SkyNetP2pClient.this.mp4Open && SkyNetP2pClient.this.recording) {
                                    audioOutBuf.rewind();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {}
            }
            LogManager.error("thread", "--- Thread_ReadPlayBackAudio: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }
    // feeds queued video frames to the frame handler
    class PlaybackThread extends Thread {
        /**
         * Cleared by requestStop; the loop checks it once per frame or per 20 ms idle sleep.
         */
        private boolean threadLoop;

        /**
         * Clearing decodedFrames and pendingFrames and releasing the frame pool makes playback
         * begin from frames read after this point.
         */
        public PlaybackThread() {
            this.threadLoop = true;
            this.setPriority(5);
            decodedFrames.clear();
            pendingFrames.clear();
            frameQueue.releaseAll();
        }

        /**
         * Also sets isCache true, which releases an AudioReadThread waiting in mode 1, and stops
         * any recording in progress.
         */
        public void requestStop() {
            this.threadLoop = false;
            isCache = true;
            stopRec();
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_ReadPlayBack: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            // obtain each video frame and handle it
            while (this.threadLoop){
                FrameBuffer frameBuffer;
                try {
                    // Non-blocking poll: frames are passed to handleFrame in arrival order, and
                    // the thread sleeps 20 ms when none are waiting.
                    frameBuffer = pendingFrames.poll();
                    if (frameBuffer != null) {
                        handleFrame(frameBuffer);
                    } else {
                        final long curTime = 20;
                        Thread.sleep(curTime);
                    }
                } catch (Exception ex) {
                }
            }
            LogManager.error("thread", "--- Thread_ReadPlayBack: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }

    /**
     * Sends talk packets from speakDataQueue on channel 0 as they arrive, blocking while the queue
     * is empty.
     */
    class SpeakWriteThread extends Thread {
        private boolean threadLoop;

        public SpeakWriteThread() {
            this.threadLoop = true;
            this.setPriority(5);
        }

        /**
         * The interrupt breaks the blocking take; the resulting exception is caught and the loop
         * then sees threadLoop false.
         */
        public void requestStop() {
            this.threadLoop = false;
            this.interrupt();
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Write: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            while (this.threadLoop) {
                try {
                    // take blocks until SpeakThread offers a packet, so this thread uses no CPU
                    // while there is nothing to send.
                    final byte[] data = speakDataQueue.take();
                    if (data != null) {
                        final int ret = SkyNetAPI.write(sessionHandle, 0, data, data.length);
                        if (IpCamManager.m_showLog) {
                            final String getCodecId = "Write speak data:" + ret;
                            LogManager.log("SKYNET_P2P_Api", getCodecId);
                        }
                    } else {
                        Thread.sleep(20L);
                    }
                } catch (Exception ex) {}
            }
            LogManager.error("thread", "--- Thread_SendCmd: " + sessionHandle);
        }
    }

    /**
     * Runs two-way audio. In non-G.711 mode it plays incoming μ-law audio, uses it as the echo
     * reference, and sends echo-cancelled microphone PCM through speakDataQueue. In G.711 mode it
     * reads the microphone in 320-byte blocks and writes them in pairs directly on channel 1.
     */
    class SpeakThread extends Thread {
        private boolean threadLoop;
        final int sampleRateInHz = 8000;
        final int minBufferSize;
        final int bufferSize;
        byte[] audioRecBuf;
        byte[] aecRecBuf;
        byte[] audioG711Buf;
        byte[] audioG711RecBuf1;
        byte[] audioG711RecBuf2;
        byte[] audioSmallG711RecBuf1;
        byte[] audioSmallG711RecBuf2;
        int remainG711AudioLen;
        byte[] sendBuffer;
        AVFrameHead avFrameHead;

        /**
         * The constructor does the setup: it opens the recorder and echo canceller if needed,
         * opens the track, starts the writer thread and sends IO types 3 then 5 before run()
         * begins.
         */
        public SpeakThread() {
            this.minBufferSize = 320;
            this.bufferSize = 320;
            this.threadLoop = true;
            this.remainG711AudioLen = 320;
            this.sendBuffer = new byte[2048];
            this.avFrameHead = null;
            this.setPriority(10);
            audioQueue.clear();
            this.avFrameHead = new AVFrameHead();
            // The recorder and echo canceller are created together and only when no recorder
            // exists, so an existing recorder is reused without re-initialising the canceller.
            if (m_AudioRecord == null) {
                m_AudioRecord = AudioRecordManager.getInstance().getAudioRecord(8000, this.minBufferSize);
                AecDecoder.JniAecInit(160, 8000, 2, 1600, 1, 18, 0, 0, 1.0f, 0, 0);
            }
            initAudioTrack(8000, 0, 1, 2);
            final String TAG = "thread";
            final String msg_1 = "+++ Thread_Speak 1 start: ";
            LogManager.error(TAG, msg_1);
            // The writer thread must exist before run() starts offering packets, or speakDataQueue
            // would fill and drop them.
            if (speakWriteThread == null || !speakWriteThread.isAlive()) {
                speakWriteThread = new SpeakWriteThread();
                speakWriteThread.start();
            }
            LogManager.error(TAG, "+++ Thread_Speak 2 start: ");
            // Both start commands carry an empty payload and go out through sendCommand, so they
            // are sent at once rather than queued, and only while connected.
            ByteBuffer cmdbuffer = ByteBuffer.allocate(0);
            sendCommand(new CMD_Head(base_did, new SkyNet_CMD(3, cmdbuffer)));
            sendCommand(new CMD_Head(base_did, new SkyNet_CMD(5, cmdbuffer)));
            LogManager.error(TAG, "+++ Thread_Speak 3 start: ");
        }

        /**
         * Stop commands 4 and 6 mirror start commands 3 and 5 and go through the base sendCmd
         * rather than sendCommand.
         */
        public void requestStop() {
            this.threadLoop = false;
            ByteBuffer cmdbuffer = ByteBuffer.allocate(0);
            CMD_Head stopcmdhead = new CMD_Head(base_did, new SkyNet_CMD(4, cmdbuffer));
            sendCmd(stopcmdhead);
            stopcmdhead = new CMD_Head(base_did, new SkyNet_CMD(6, cmdbuffer));
            sendCmd(stopcmdhead);
            // The recorder reference is cleared so the next SpeakThread opens and configures a
            // fresh one, echo canceller included.
            AudioRecordManager.getInstance().uninitAudioRecord();
            m_AudioRecord = null;
            if (speakWriteThread != null) {
                speakWriteThread.requestStop();
                speakWriteThread = null;
            }
            // The echo canceller is freed after the writer is stopped and before the audio track
            // is released. base_InitAudio is cleared so the track is rebuilt next time.
            AecDecoder.JniAecFree(0);
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
                base_InitAudio = false;
            }
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_Speak: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            // The buffer layout is picked once per run from base_isG711. Changing that flag while
            // talking does not resize the buffers.
            if (!Base_P2P_Api.base_isG711) {
                this.audioRecBuf = new byte[320];
                this.aecRecBuf = new byte[320];
            } else if (Base_P2P_Api.base_isG711) {
                this.audioRecBuf = new byte[320];
                this.aecRecBuf = new byte[640];
                this.audioG711Buf = new byte[640];
                this.audioG711RecBuf1 = new byte[320];
                this.audioG711RecBuf2 = new byte[320];
                this.audioSmallG711RecBuf1 = new byte[160];
                this.audioSmallG711RecBuf2 = new byte[160];
            }
            while (this.threadLoop) {
                try {
                    // No recorder means nothing to send; the loop waits 50 ms at a time.
                    if (m_AudioRecord != null) {
                        if (!Base_P2P_Api.base_isG711) {
                            // In this mode each received audio frame drives one microphone read,
                            // so outgoing packets are paced by incoming ones.
                            final byte[] data = audioQueue.poll();
                            if (data == null) {
                                continue;
                            }
                            this.avFrameHead.setData(data);
                            final int dataSize = (int) avFrameHead.getDataSize();
                            if (dataSize <= 16) {
                                continue;
                            }
                            if (audioTrack == null) {
                                continue;
                            }
                            // Incoming talk audio is always decoded as μ-law, whatever codec the
                            // frame head states.
                            final int audioDataSize =  data.length - 16;
                            final ByteBuffer audioInBuf = ByteBuffer.allocateDirect(audioDataSize);
                            final ByteBuffer audioOutBuf = ByteBuffer.allocateDirect(audioDataSize << 1);
                            audioInBuf.put(data, 16, audioDataSize);
                            audioInBuf.rewind();
                            final int pcmSize = AudioCodec.decode(AudioCodec.G711_ULAW, audioInBuf, audioOutBuf);
                            audioOutBuf.rewind();
                            // While a recording download is running, incoming audio is neither
                            // played nor used to send a microphone packet.
                            if (!SkyNetP2pClient.this.isDownloadRec) {
                                final byte[] audioOutBytes = SkyNetP2pClient.this.copyBufferBytes(audioOutBuf);
                                audioTrack.write(audioOutBytes, 0, pcmSize);
                                if (m_AudioRecord == null) {
                                    continue;
                                }
                                // Only a full 320-byte microphone read is used; a short read skips
                                // sending for this frame.
                                if (m_AudioRecord.read(this.aecRecBuf, 0, 320) != 320) {
                                    continue;
                                }
                                final int nRecdataSize = this.audioRecBuf.length;
                                // The packet is a stream IO head for 16 + 320 bytes, a 16-byte
                                // frame head marked PCM with the current millisecond clock cut to
                                // an int, then 320 echo-cancelled bytes.
                                final int totalsize = nRecdataSize + 16;
                                final int audiobufPos = 0;
                                final byte[] audioHead = AVStreamIOHead.newHead(totalsize, 2);
                                final byte[] audioFrameHead = AVFrameHead.newHead(AudioCodec.PCM, nRecdataSize, 2, (int) System.currentTimeMillis());
                                System.arraycopy(audioHead, 0, this.sendBuffer, audiobufPos, audioHead.length);
                                int audiobufPosnew = audiobufPos + audioHead.length;
                                System.arraycopy(audioFrameHead, 0, this.sendBuffer, audiobufPosnew, audioFrameHead.length);
                                audiobufPosnew += audioFrameHead.length;
                                // The just-played PCM is given to the canceller as the far-end
                                // reference before the microphone block is processed, so echo of
                                // that audio can be removed.
                                AecDecoder.Jnispeex_aec_playback_for_async(SkyNetP2pClient.this.copyBufferBytes(audioOutBuf), pcmSize, 1.0f);
                                final byte[] returnAudioArray = AecDecoder.JniKotiAEC_process(this.aecRecBuf, 320);
                                System.arraycopy(returnAudioArray, 0, this.sendBuffer, audiobufPosnew, this.audioRecBuf.length);
                                audiobufPosnew += this.audioRecBuf.length;
                                final byte[] audioCmdFrames = new byte[audiobufPosnew];
                                System.arraycopy(this.sendBuffer, 0, audioCmdFrames, 0, audioCmdFrames.length);
                                // The packet is copied to an exact-length array because sendBuffer
                                // is reused for the next frame. offer drops it if 10 packets are
                                // already waiting.
                                speakDataQueue.offer(audioCmdFrames);
                                Thread.sleep(20L);
                            }
                        } else if (Base_P2P_Api.base_isG711) {
                            // A short read means the recorder is not ready, so it backs off 50 ms
                            // instead of using partial data.
                            final int recDataSize = m_AudioRecord.read(this.audioRecBuf, 0, 320);
                            if (recDataSize != 320) {
                                Thread.sleep(50L);
                            } else {
                                // Pairs two 320-byte reads. Starting at 320, the first read takes
                                // the counter to 0 and sends at once. After that the counter
                                // alternates: a read leaving 320 fills the first half of
                                // audioG711Buf, and a read reaching 0 fills the second half, sends
                                // both halves and resets to 640.
                                this.remainG711AudioLen -= recDataSize;
                                if (this.remainG711AudioLen > 0) {
                                    System.arraycopy(this.audioRecBuf, 0, this.audioG711Buf, 0, this.audioRecBuf.length);
                                } else if (this.remainG711AudioLen == 0) {
                                    this.remainG711AudioLen = 640;
                                    System.arraycopy(this.audioRecBuf, 0, this.audioG711Buf, 320, this.audioRecBuf.length);
                                    System.arraycopy(this.audioG711Buf, 0, this.audioG711RecBuf1, 0, 320);
                                    System.arraycopy(this.audioG711Buf, 320, this.audioG711RecBuf2, 0, 320);
                                    // Each half goes out as its own packet: a stream head for 336
                                    // bytes, a 16-byte μ-law frame head, then 320 bytes.
                                    final int totalsize = this.audioG711RecBuf1.length + 16;
                                    final int audioHead2 = 0;
                                    final byte[] audioHead3 = AVStreamIOHead.newHead(totalsize, 2);
                                    final byte[] audioFrameHead2 = AVFrameHead.newHead(AudioCodec.G711_ULAW, this.audioG711RecBuf1.length, 2, (int)System.currentTimeMillis());
                                    System.arraycopy(audioHead3, 0, this.sendBuffer, audioHead2, audioHead3.length);
                                    int audiobufPos2 = audioHead2 + audioHead3.length;
                                    System.arraycopy(audioFrameHead2, 0, this.sendBuffer, audiobufPos2, audioFrameHead2.length);
                                    audiobufPos2 += audioFrameHead2.length;
                                    System.arraycopy(this.audioG711RecBuf1, 0, this.sendBuffer, audiobufPos2, this.audioG711RecBuf1.length);
                                    audiobufPos2 += this.audioG711RecBuf1.length;
                                    // Written straight to channel 1 on the calling thread,
                                    // bypassing speakDataQueue and SpeakWriteThread.
                                    SkyNetAPI.write(sessionHandle, 1, this.sendBuffer, audiobufPos2);
                                    final int totalsize2 = this.audioG711RecBuf2.length + 16;
                                    final int audioHead4 = 0;
                                    final byte[] audioHead5 = AVStreamIOHead.newHead(totalsize2, 2);
                                    final byte[] audioFrameHead3 = AVFrameHead.newHead(AudioCodec.G711_ULAW, this.audioG711RecBuf2.length, 2, (int)System.currentTimeMillis());
                                    System.arraycopy(audioHead5, 0, this.sendBuffer, audioHead4, audioHead5.length);
                                    int audiobufPos3 = audioHead4 + audioHead5.length;
                                    System.arraycopy(audioFrameHead3, 0, this.sendBuffer, audiobufPos3, audioFrameHead3.length);
                                    audiobufPos3 += audioFrameHead3.length;
                                    System.arraycopy(this.audioG711RecBuf2, 0, this.sendBuffer, audiobufPos3, this.audioG711RecBuf2.length);
                                    audiobufPos3 += this.audioG711RecBuf2.length;
                                    SkyNetAPI.write(sessionHandle, 1, this.sendBuffer, audiobufPos3);
                                }
                            }
                        }
                    } else {
                        Thread.sleep(50L);
                    }
                } catch (Exception ex) {}
            }
            LogManager.error("thread", "--- Thread_Speak: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }

    /**
     * Plays live audio from audioQueue as decoded μ-law and, while an MP4 is open, feeds the same
     * PCM to the audio encoder with the frame's timestamp.
     */
    class AudioReadThread extends Thread {
        private boolean threadLoop;
        private AVFrameHead avFrameHead;
        final int sampleRate = 8000;

        public AudioReadThread() {
            this.threadLoop = true;
            this.avFrameHead = null;
            this.setPriority(5);
            // The constructor clears queued audio and sends IO type 3 right away through
            // sendCommand, so live audio is requested as soon as the thread is created.
            audioQueue.clear();
            this.avFrameHead = new AVFrameHead();
            final ByteBuffer cmdBuf = ByteBuffer.allocate(0);
            final CMD_Head cmdhead = new CMD_Head(base_did, new SkyNet_CMD(3, cmdBuf));
            sendCommand(cmdhead);
        }

        /**
         * Releases the track and clears base_InitAudio before sending stop command 4, so no
         * further audio is played after the request.
         */
        public void requestStop() {
            this.threadLoop = false;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
                base_InitAudio = false;
            }
            final ByteBuffer cmdBuf = ByteBuffer.allocate(0);
            final CMD_Head stopcmdhead = new CMD_Head(base_did, new SkyNet_CMD(4, cmdBuf));
            sendCmd(stopcmdhead);
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_ReadAudio: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            while (this.threadLoop) {
                try {
                    final byte[] data = audioQueue.poll();
                    if (data == null) {
                        Thread.sleep(50L);
                    } else {
                        this.avFrameHead.setData(data);
                        // In cache mode 1 each frame is held until isCache turns true, for example
                        // via setReadDataType to mode 0 or 3 or PlaybackThread.requestStop. The
                        // hold also ends if this thread is stopped.
                        if (cacheMode == 1) {
                            while (!isCache && this.threadLoop) {
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The sample-rate index is taken from bits 2 and up of the frame flag; see
                        // sampleRateFromIndex.
                        this.sampleRateFromIndex(this.avFrameHead.getFlag() >> 2);
                        // Called for every frame, with the same fixed arguments as the other audio
                        // threads.
                        initAudioTrack(8000, 0, 1, 2);
                        if (audioEncoder == null) {
                            initAudioEncoder();
                        }
                        // Frames of 16 bytes or fewer and frames arriving before a track exists
                        // are skipped.
                        final int dataSize = (int) this.avFrameHead.getDataSize();
                        if (dataSize <= 16) {
                            continue;
                        }
                        if (audioTrack == null) {
                            continue;
                        }
                        final int audioDataSize = data.length - 16;
                        final ByteBuffer audioInBuf = ByteBuffer.allocateDirect(audioDataSize);
                        // μ-law expands each byte to a 16-bit sample, so 160 received bytes decode
                        // into up to 320 bytes of PCM.
                        final ByteBuffer audioOutBuf = ByteBuffer.allocateDirect(audioDataSize << 1);
                        audioInBuf.put(data, 16, audioDataSize);
                        audioInBuf.rewind();
                        final int pcmSize = AudioCodec.decode(AudioCodec.G711_ULAW, audioInBuf, audioOutBuf);
                        audioOutBuf.rewind();
                        // During a recording download live audio is not played, but it is still
                        // encoded below if an MP4 is open.
                        if (!SkyNetP2pClient.this.isDownloadRec) {
                            final byte[] bytes = SkyNetP2pClient.this.copyBufferBytes(audioOutBuf);
                            audioTrack.write(bytes, 0, pcmSize);
                        }
                        // Without an open MP4 there is nothing to encode, so the frame is done.
                        if (!SkyNetP2pClient.this.mp4Open) {
                            continue;
                        }
                        final byte[] pcmBuffer = new byte[pcmSize];
                        final byte[] tempBuf = SkyNetP2pClient.this.copyBufferBytes(audioOutBuf);
                        // The whole decoded buffer is encoded together with the frame head's
                        // timestamp.
                        SkyNetP2pClient.this.encodeAudio(tempBuf, this.avFrameHead.getTimeStamp());
                    }
                } catch (Exception ex) {}
            }
            LogManager.error("thread", "--- Thread_ReadAudio: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }

        /**
         * Maps an index to a sample rate from the table, for example 3 gives 16000 and 7 gives
         * 44100. Indices outside 0–8 fall back to 8000.
         */
        private int sampleRateFromIndex(final int sampleRateIndex) {
            final int[] sampleRates = { 8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000 };
            if (sampleRateIndex >= 9 || sampleRateIndex < 0) {
                return 8000;
            }
            return sampleRates[sampleRateIndex];
        }
    }

    /**
     * Resets decode state and counters on creation, then sends the video start command once in
     * run(). The thread ends right after sending; stopping sends the matching stop command.
     */
    class VideoDecodeThread extends Thread {
        private boolean threadLoop;
        /**
         * Defaults to 1 and goes into the first byte of both the start and stop payloads.
         */
        private int streamType;

        /**
         * Clearing both frame queues, the frame pool and the decode and video counters makes a new
         * stream start from empty statistics.
         */
        public VideoDecodeThread() {
            this.threadLoop = true;
            this.streamType = 1;
            this.setPriority(5);
            decodedFrames.clear();
            pendingFrames.clear();
            frameQueue.releaseAll();
            clearnDecCount();
            cleanVideoCount();
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_DecVideo: " + sessionHandle + "m_StreamType" + this.streamType + " id:"+ Thread.currentThread().getId());
            // 4-byte payload: stream type in byte 0 and zeros after it, for example 01 00 00 00
            // for the default stream.
            final ByteBuffer param = ByteBuffer.allocate(4);
            param.order(ByteOrder.LITTLE_ENDIAN);
            param.put((byte) this.streamType);
            param.put((byte) 0);
            param.put((byte) 0);
            param.put((byte) 0);
            param.position(0);
            // The start command (IO type 1) is sent only in cache mode 0. In other modes run()
            // sends nothing and returns.
            if (Base_P2P_Api.cacheMode == 0) {
                final CMD_Head cmdhead = new CMD_Head(base_did, new SkyNet_CMD(1, param));
                sendCommand(cmdhead);
                videoStarted = true;
                final String getCodecId = "--- Thread_DecVideo: " + sessionHandle + " id:"+ Thread.currentThread().getId() + "m_iReadDateType" + cacheMode;
                LogManager.error("thread", getCodecId);
            }
        }

        /**
         * Sends IO type 2 with the same 4-byte stream payload as the start command, then stops any
         * recording in progress.
         */
        public void requestStop() {
            this.threadLoop = false;
            final ByteBuffer param = ByteBuffer.allocate(4);
            param.order(ByteOrder.LITTLE_ENDIAN);
            param.put((byte) this.streamType);
            param.put((byte) 0);
            param.put((byte) 0);
            param.put((byte) 0);
            param.position(0);
            final CMD_Head stopcmdhead = new CMD_Head(base_did, new SkyNet_CMD(2, param));
            sendCmd(stopcmdhead);
            LogManager.error("thread", "stop" + sessionHandle + "m_StreamType" + this.streamType + " id:"+ Thread.currentThread().getId());
            stopRec();
        }
    }

    /**
     * Reads whole messages from channel 0 of sessionHandle into one 384 KiB buffer. Each message
     * starts with a 4-byte stream IO head; video and audio messages follow it with a 16-byte frame
     * head, while control messages carry their payload from offset 8.
     */
    class DataReadThread extends Thread {
        private boolean threadLoop;
        int headPos;
        final int headLen;
        int ioType;
        int nRet;
        byte[] buffer;
        byte[] AvHead;
        AVStreamIOHead avStreamIOHead;
        FrameBuffer RetBuffer;
        AVFrameHead avFrameHead;
        FrameInfo mFrameInfo;

        public DataReadThread() {
            this.threadLoop = true;
            // headPos skips the 4-byte stream IO head, and headLen is the 16-byte frame head that
            // follows, so payload starts at offset 20.
            this.headPos = 4;
            this.headLen = 16;
            this.ioType = 0;
            this.nRet = 0;
            // A single read must fit in 393216 bytes; frames are parsed straight from this buffer
            // and copied out before the next read.
            this.buffer = new byte[393216];
            this.AvHead = new byte[16];
            this.avStreamIOHead = new AVStreamIOHead();
            this.RetBuffer = null;
            this.avFrameHead = new AVFrameHead();
            this.mFrameInfo = new FrameInfo();
            this.setPriority(10);
            pendingFrames.clear();
            frameQueue.releaseAll();
        }

        public void requestStop() {
            this.threadLoop = false;
            pendingFrames.clear();
        }

        /**
         * A frame's declared size fits only if it is non-negative and not larger than the bytes
         * read after both heads. Example: nRet = 1020 allows sizes 0 to 1000.
         */
        private boolean frameFits(final long size) {
            return size >= 0 && size <= (long) this.nRet - this.headPos - this.headLen;
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_ReadData: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            int m_TimeSecond = -1;
            while (this.threadLoop) {
                try {
                    // Nothing is read until the connection is up; state is checked every 100 ms.
                    if (connectState != IpCamManager.DEV_CONNECTED) {
                        Thread.sleep(100L);
                    } else {
                        this.nRet = SkyNetAPI.read(sessionHandle, 0, this.buffer, 393216);
                        // An empty or failed read backs off 15 ms, except while playback is
                        // paused, when the thread reads again at once.
                        if (this.nRet <= 0) {
                            if (!SkyNetP2pClient.this.playbackPaused) {
                                Thread.sleep(15L);
                                continue;
                            }
                            continue;
                        } else {
                            // parse the data frame from buffer
                            final ByteBuffer cmdbuffer = ByteBuffer.wrap(this.buffer, 0, this.nRet);
                            cmdbuffer.order(ByteOrder.LITTLE_ENDIAN);
                            this.avStreamIOHead.setData(cmdbuffer);
                            this.ioType = this.avStreamIOHead.getStreamIOType();
                            // Stream IO type 0 is ignored. Type 3 is a control reply, type 1 video
                            // and type 2 audio, and any other type is dropped by the switch.
                            if (this.ioType == 0) {
                                continue;
                            }
                            if (this.ioType == 3) {
                                final AVIOCtrlHead avIOCtrlHead = new AVIOCtrlHead();
                                avIOCtrlHead.setData(cmdbuffer);
                                final int getStreamIOType = avIOCtrlHead.getStreamIOType();
                                final int dataSize = avIOCtrlHead.getDataSize();
                                // The control payload starts at offset 8 and its declared size
                                // must fit in what was read; larger claims are skipped instead of
                                // copied.
                                if (dataSize < 0 || dataSize > this.nRet - 8) {
                                    continue;
                                }
                                final int[] msgBuf = { getStreamIOType };
                                final byte[] dataBuffer = new byte[dataSize];
                                System.arraycopy(this.buffer, 8, dataBuffer, 0, dataSize);
                                if (IpCamManager.m_showLog) {
                                    final StringBuilder sb = new StringBuilder(dataSize);
                                    sb.append(String.format("skynet cmd recv(1):[0x%s, size:%d, ", Integer.toHexString(getStreamIOType), dataSize));
                                    int i = 0;
                                    while (i < dataSize) {
                                        sb.append(String.format("0x%s ", Integer.toHexString(dataBuffer[i] & 0xFF)));
                                        ++i;
                                    }
                                    sb.append(" ]");
                                    LogManager.log("SKYNET_P2P_Api", sb.toString());
                                }
                                if (SkyNetP2pClient.this.handler != null) {
                                    // Control type 1536 goes to the handler as message 10 wrapped
                                    // in a P2p_Action_ETC. Every other control type goes as action
                                    // 4 with a Ret_Cmd holding the type and payload.
                                    if (msgBuf[0] == 1536) {
                                        final String msg_data = "sendHTTPCmd";
                                        final P2p_Action_ETC devresp = new P2p_Action_ETC(base_did, msg_data, ByteBuffer.wrap(dataBuffer));
                                        final Message msg = new Message();
                                        msg.what = 10;
                                        msg.obj = devresp;
                                        SkyNetP2pClient.this.handler.sendMessage(msg);
                                        continue;
                                    }
                                    final Ret_Cmd RetCmd = new Ret_Cmd(msgBuf, dataBuffer);
                                    final P2p_Action_Response resp = new P2p_Action_Response(4, base_did, 0, 0, false, RetCmd, null);
                                    final Message message = new Message();
                                    message.what = resp.action_Type;
                                    message.obj = resp;
                                    SkyNetP2pClient.this.handler.sendMessage(message);
                                    continue;
                                }
                            } else {
                                switch (this.ioType) {
                                    case 1: {
                                        this.avFrameHead.setData(cmdbuffer);
                                        // The first video frame after a start command clears the
                                        // flag.
                                        if (videoStarted) {
                                            videoStarted = false;
                                        }
                                        // The timestamp is divided by one million, and the
                                        // listener is told only when the whole number changes. For
                                        // example, 3,500,000 and 3,999,999 both give 3, so only
                                        // the first of them notifies.
                                        final int TimeSecond = (int) (this.avFrameHead.getTimeStamp() / 1000000L);
                                        final int second = TimeSecond;
                                        if (second != m_TimeSecond) {
                                            m_TimeSecond = TimeSecond;
                                            if (SkyNetP2pClient.this.frameTimerListener != null) {
                                                SkyNetP2pClient.this.frameTimerListener.onFrameTime(second);
                                            }
                                        }
                                        try {
                                            // The 16-byte frame head is re-read from offset 4 on
                                            // its own, because the header object was last filled
                                            // from the buffer that starts with the stream head.
                                            System.arraycopy(this.buffer, this.headPos, this.AvHead, 0, this.headLen);
                                            this.avFrameHead.setData(this.AvHead);
                                            // Frames whose declared size exceeds the bytes
                                            // received are dropped before any copy.
                                            if (!frameFits(this.avFrameHead.getDataSize())) {
                                                continue;
                                            }
                                            // While paused, the frame is copied out but never
                                            // queued for display. For H.264 or codec id 3 frames,
                                            // recording is set false, which in turn clears mp4Open
                                            // and recStartTime just below.
                                            if (playbackPaused) {
                                                RetBuffer = new FrameBuffer(0);
                                                System.arraycopy(buffer, headPos, AvHead, 0, headLen);
                                                avFrameHead.setData(AvHead);
                                                RetBuffer.frameInfo.update(avFrameHead);
                                                RetBuffer.state = 2;
                                                RetBuffer.length = (int) avFrameHead.getDataSize();
                                                System.arraycopy(buffer, headPos + headLen, RetBuffer.data, 0, RetBuffer.length);
                                                final int getCodecID = RetBuffer.frameInfo.codecId;
                                                if (getCodecID != CODEC_H264 && getCodecID != 3) {

                                                } else {
                                                    ByteBuffer inBuffer = ByteBuffer.allocateDirect(RetBuffer.length);
                                                    inBuffer.put(RetBuffer.data, 0, RetBuffer.length);
                                                    recording = false;
                                                    String msg_data = String.format("mp4WriteData frame type:%d, Start:%d", RetBuffer.isKeyFrame(), recording);
                                                    if (!recFilePath.isEmpty()) {
                                                        if (recording) {
                                                            if (!mp4Open) {

                                                                if (RetBuffer.isKeyFrame()) {

                                                                }
                                                            }
                                                            if (mp4Open) {

                                                            }
                                                        }
                                                    }
                                                    if (mp4Open && !recording) {
                                                        mp4Open = false;
                                                        recStartTime = null;
                                                    }
                                                }
                                                continue;
                                            }
                                            // While a key frame is in place (m_isIframeIn),
                                            // following frames reuse buffers from the frame pool.
                                            // If the pool has none, all frames are unlocked and
                                            // this frame falls through to the branch below, which
                                            // clears m_isIframeIn and waits for a new key frame.
                                            RetBuffer = null;
                                            if (m_isIframeIn) {
                                                RetBuffer = SkyNetP2pClient.this.getlockFrame();
                                                if (RetBuffer == null) {
                                                    SkyNetP2pClient.this.unLockAllFrame();
                                                    final String isHeaderIn = "!!! unLockAllFrame !!!";
                                                    LogManager.error("Skynet_P2P_API", isHeaderIn);
                                                }
                                            }
                                            if (RetBuffer != null) {
                                                System.arraycopy(this.buffer, this.headPos, this.AvHead, 0, 16);
                                                this.avFrameHead.setData(this.AvHead);
                                                // Bits 4–7 of the flag carry a tag; 0 matches every
                                                // mode. Otherwise mode 0 needs 1, mode 1 needs 2,
                                                // mode 2 needs 3 and mode 3 needs 4. Example: flag
                                                // 0x25 gives tag 2, so it is kept only in mode 1.
                                                if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0) {
                                                    if (Base_P2P_Api.cacheMode == 0) {
                                                        if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0x1) {
                                                            continue;
                                                        }
                                                    }
                                                    else if (Base_P2P_Api.cacheMode == 1) {
                                                        if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0x2) {
                                                            continue;
                                                        }
                                                    }
                                                    else if (Base_P2P_Api.cacheMode == 2) {
                                                        if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0x3) {
                                                            continue;
                                                        }
                                                    }
                                                    else if (Base_P2P_Api.cacheMode == 3 && (this.avFrameHead.getFlag() >> 4 & 0xF) != 0x4) {
                                                        continue;
                                                    }
                                                }
                                                RetBuffer.frameInfo.update(this.avFrameHead);
                                                // In mode 2 each key frame is delayed 30 ms before
                                                // it is queued.
                                                if (RetBuffer.frameInfo.keyFrame) {
                                                    if (Base_P2P_Api.cacheMode == 2) {
                                                        Thread.sleep(30L);
                                                    }
                                                }
                                                RetBuffer.state = 2;
                                                RetBuffer.length = (int)this.avFrameHead.getDataSize();
                                                System.arraycopy(this.buffer, this.headPos + this.headLen, RetBuffer.data, 0, RetBuffer.length);
                                                // offer without a timeout: if pendingFrames is full
                                                // the frame is dropped, but the stats and cut
                                                // timestamp below are still updated.
                                                pendingFrames.offer(RetBuffer);
                                                // Records the last queued frame's timestamp for the
                                                // base class.
                                                lastCutTimestamp = RetBuffer.frameInfo.timeStamp;
                                                SkyNetP2pClient.this.updateFrameStats(this.avFrameHead.getDataSize(), this.ioType);
                                            } else {
                                                System.arraycopy(this.buffer, this.headPos, this.AvHead, 0, 16);
                                                this.avFrameHead.setData(this.AvHead);
                                                this.mFrameInfo.update(this.avFrameHead);
                                                // Same tag filter as above except that mode 3 is not
                                                // checked here, so in mode 3 every tag passes this
                                                // branch.
                                                if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0) {
                                                    if (Base_P2P_Api.cacheMode == 1) {
                                                        if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0x2) {
                                                            continue;
                                                        }
                                                    }
                                                    else if (Base_P2P_Api.cacheMode == 0) {
                                                        if ((this.avFrameHead.getFlag() >> 4 & 0xF) != 0x1) {
                                                            continue;
                                                        }
                                                    }
                                                    else if (Base_P2P_Api.cacheMode == 2 && (this.avFrameHead.getFlag() >> 4 & 0xF) != 0x3) {
                                                        continue;
                                                    }
                                                }
                                                // Only a key frame can restart the stream. Non-key
                                                // frames reaching this branch are counted in the
                                                // stats but not queued, until a key frame is
                                                // accepted.
                                                m_isIframeIn = false;
                                                if (this.mFrameInfo.keyFrame) {
                                                    RetBuffer = new FrameBuffer(Calendar.getInstance().getTimeInMillis());
                                                    RetBuffer.frameInfo.update(this.avFrameHead);
                                                    RetBuffer.state = 2;
                                                    RetBuffer.length = (int)this.avFrameHead.getDataSize();
                                                    System.arraycopy(this.buffer, this.headPos + this.headLen, RetBuffer.data, 0, RetBuffer.length);
                                                    // m_isIframeIn becomes true only if the key frame
                                                    // enters pendingFrames within 30 ms; if the queue
                                                    // stays full, the next key frame is tried instead.
                                                    m_isIframeIn = pendingFrames.offer(RetBuffer, 30L, TimeUnit.MILLISECONDS);
                                                }
                                                SkyNetP2pClient.this.updateFrameStats(this.avFrameHead.getDataSize(), this.ioType);
                                            }
                                            continue;
                                        } catch (Exception ex) {

                                        }
                                        break;
                                    }
                                    // Audio messages are queued as-is after the 4-byte stream
                                    // head, frame head included, which is why the audio threads
                                    // parse a 16-byte head from each entry.
                                    case 2: {
                                        this.avFrameHead.setData(cmdbuffer);
                                        final byte[] rbuffer = new byte[this.nRet - this.headPos];
                                        System.arraycopy(this.buffer, this.headPos, rbuffer, 0, this.nRet - this.headPos);
                                        // In cache mode 3 audio is counted but never queued.
                                        if (cacheMode != 3) {
                                            audioQueue.offer(rbuffer);
                                        }
                                        SkyNetP2pClient.this.updateFrameStats(this.nRet - this.headPos, this.ioType);
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex2) {}

            }
            LogManager.error("thread", "--- Thread_ReadData: " + sessionHandle);
        }
    }

    /**
     * Drains the inherited cmdQueue into sendCommand in order, checking every 100 ms when the
     * queue is empty. Commands queued while not connected are taken off and refused by
     * sendCommand.
     */
    class CmdSendThread extends Thread {
        private boolean threadLoop;

        public CmdSendThread() {
            this.threadLoop = true;
            this.setPriority(5);
        }

        /**
         * The interrupt cuts the 100 ms sleep short so the thread exits promptly.
         */
        public void requestStop() {
            this.threadLoop = false;
            this.interrupt();
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_SendCmd: " + sessionHandle + " id:"+ Thread.currentThread().getId());
            while (this.threadLoop) {
                try {
                    // Commands are sent one at a time on this thread, so a slow write delays the
                    // rest of the queue.
                    final CMD_Head cmdHead = cmdQueue.poll();
                    if (cmdHead != null) {
                        cmdHead.getSkyNet_CMD().getIoType();
                        sendCommand(cmdHead);
                    } else {
                        Thread.sleep(100L);
                    }
                } catch (Exception ex) {}
            }
            LogManager.error("thread", "--- Thread_SendCmd: " + sessionHandle);
        }
    }

    /**
     * Polls the device's sleep/online status by device id, without a session, and posts action 100
     * to the handler whenever the reduced status changes.
     */
    class SleepConnectThread extends Thread {
        private boolean threadLoop;
        private int check_connect;
        private Handler handler;
        private int ConnectStatus;

        public SleepConnectThread(Handler handler_) {
            // check_connect starts at -1, which no status can equal, so the first result is always
            // reported.
            this.check_connect = -1;
            this.ConnectStatus = 0;
            this.handler = null;
            this.handler = handler_;
            this.threadLoop = true;
        }

        public void requestStop() {
            // Resets the inherited query interval to 1000 ms as well as stopping, so later pollers
            // start from one-second cycles unless it is changed again.
            queryStatusTime = 1000L;
            this.threadLoop = false;
            this.interrupt();
        }

        @Override
        public void run() {
            LogManager.error("thread", "+++ Thread_SleepConnect: " + sessionHandle + " id:"+ Thread.currentThread().getId() + ",QueryStatusTime: " + queryStatusTime);
            while (this.threadLoop) {
                // Each outer pass opens one status query and the finally block always closes it,
                // even when the inner loop ends early or throws.
                final int head = SkyNetAPI.querystatus(base_did);
                try {
                    // The interval in milliseconds becomes a count of one-second checks per query.
                    // For example, 5000 gives up to five checks before the query is reopened.
                    final int length = (int) queryStatusTime / 1000;
                    this.ConnectStatus = 0;
                    while (this.ConnectStatus < length) {
                        Thread.sleep(1000L);
                        final int queryStatus = SkyNetAPI.checkquerystatus(head);
                        // Status 1 or 2 is reduced to queryConnectState 2, and every other status
                        // to 0, so only a change between these two values is reported.
                        if (queryStatus != 1 && queryStatus != 2) {
                            queryConnectState = 0;
                        } else {
                            queryConnectState = 2;
                        }
                        final String getCodecId = "--- Thread_SleepConnect check_connect: " + queryConnectState + " id:" + Thread.currentThread().getId() + ",base_did: " + base_did;
                        LogManager.error("thread", getCodecId);
                        // An unchanged status only counts toward the check limit; no message is
                        // sent.
                        if (queryConnectState == this.check_connect) {
                            this.check_connect = queryConnectState;
                            ++this.ConnectStatus;
                            continue;
                        }
                        // On a change, action 100 carries the new state and the query is closed
                        // and reopened straight away by breaking out of the inner loop.
                        final P2p_Action_Response resp = new P2p_Action_Response(100, base_did, queryConnectState, 0, false, null, null);
                        if (this.handler != null) {
                            final Message message = new Message();
                            message.what = resp.action_Type;
                            message.obj = resp;
                            this.handler.sendMessage(message);
                        }
                        this.check_connect = queryConnectState;
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    SkyNetAPI.disquerystatus(head);
                }
            }
            this.handler = null;
            LogManager.error("thread", "--- Thread_SleepConnect: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }

    /**
     * Keeps the session alive. Each pass, every getCheckConnectTime milliseconds, it checks a
     * connected session, reconnects and logs in when disconnected, and posts the current state. On
     * exit it logs out and closes the session.
     */
    class ConnectThread extends Thread {
        private boolean threadLoop;
        private Handler handler;
        /**
         * Counts consecutive failed connect attempts; a successful connect resets it, and it is
         * reported in the final message when the thread exits.
         */
        private int m_ConnectCn;

        public ConnectThread(Handler handler_) {
            this.handler = null;
            this.m_ConnectCn = 0;
            this.handler = handler_;
            this.threadLoop = true;
        }

        public void requestStop() {
            this.threadLoop = false;
            // Only a pending, unconnected attempt is signalled to abort by device id. A connected
            // session is logged out and closed by run() after the loop ends; the interrupt cuts
            // the pass sleep short.
            if (connectState != IpCamManager.DEV_CONNECTED) {
                SkyNetAPI.disconnectsignal(base_did);
            }
            this.interrupt();
        }

        @Override
        public void run() {
            final String TAG = "thread";
            final String msg_1 = "+++ Thread_Connect: " + sessionHandle + " id:" + Thread.currentThread().getId();
            LogManager.error(TAG, msg_1);
            while (this.threadLoop) {
                try {
                    String CheckRet;
                    // In the connected state a failed check tears everything down. It then falls
                    // into the disconnected branch below in the same pass, so reconnection starts
                    // without waiting for the next sleep.
                    if (connectState == IpCamManager.DEV_CONNECTED) {
                        final int check_connect = checkConnection();
                        CheckRet = "***************: " + check_connect;
                        if (check_connect == 1) {
                            connectState = IpCamManager.DEV_CONNECTED;
                        }
                        else {
                            connectState = IpCamManager.DEV_DISCONNECT;
                            // The command and reader threads are stopped before the SDK session is
                            // closed, so neither keeps using a closed handle.
                            if (cmdSendThread != null) {
                                cmdSendThread.requestStop();
                                cmdSendThread = null;
                            }
                            if (dataReadThread != null) {
                                dataReadThread.requestStop();
                                dataReadThread = null;
                            }
                            LogManager.error(TAG, "+++ disconnect K");
                            SkyNetAPI.disconnect(sessionHandle);
                            LogManager.error(TAG, "--- disconnect K");
                            if (handler != null) {
                                final P2p_Action_Response resp = new P2p_Action_Response(1, base_did, connectState, 0, false, null, null);
                                final Message message = new Message();
                                message.what = resp.action_Type;
                                message.obj = resp;
                                handler.sendMessage(message);
                            }
                        }
                        CheckRet = "session check did:" + base_did + " state is " + connectState;
                        LogManager.debug("SKYNET_P2P_Api", CheckRet);
                    }
                    // DEV_INVALID_PWD matches neither branch, so a refused login is not retried
                    // here until connect() moves the state back to disconnected.
                    if (connectState == IpCamManager.DEV_DISCONNECT) {
                        connectState = IpCamManager.DEV_CONNECTING;
                        if (handler != null) {
                            final P2p_Action_Response resp = new P2p_Action_Response(1, base_did, connectState, 0, false, null, null);
                            final Message message2 = new Message();
                            message2.what = resp.action_Type;
                            message2.obj = resp;
                            handler.sendMessage(message2);
                            CheckRet = "****** did:" + base_did + " IpCamManager.DEV_CONNECTING  *********";
                        }
                        // SkyNetAPI.connect returns a session handle on success and a negative
                        // value on failure.
                        final int ConnectRet = SkyNetAPI.connect(base_did);
                        CheckRet = "*************** state: " + ConnectRet;
                        String connectLog;
                        // A failed connect leaves the state disconnected, so the next pass
                        // retries, and the reader is stopped in case it was left from before.
                        if (ConnectRet < 0) {
                            connectLog = "****** did:" + base_did + "connect:" + ConnectRet;
                            connectState = IpCamManager.DEV_DISCONNECT;
                            ++this.m_ConnectCn;
                            final String m_ConnectCnLog = "***************: m_ConnectCn: " + this.m_ConnectCn;
                            if (dataReadThread != null) {
                                dataReadThread.requestStop();
                                dataReadThread = null;
                            }
                        } else {
                            connectLog = "****** did:" + base_did + "connect:" + ConnectRet;
                            LogManager.debug("SKYNET_P2P_Api", "checkAuth...");
                            this.m_ConnectCn = 0;
                            // Login runs on the new handle before it is stored, so other threads
                            // never use a session that has not passed login.
                            final int checkAuthRet = checkAuth(ConnectRet);
                            final String errorCheckAuth = "***************checkAuthRet: " + checkAuthRet + "m_ConnectCn: " + this.m_ConnectCn;
                            // A -4 login result closes that handle and leaves the state
                            // disconnected, so the next pass connects again from the start.
                            if (checkAuthRet == -4) {
                                SkyNetAPI.disconnect(ConnectRet);
                                connectState = IpCamManager.DEV_DISCONNECT;
                                LogManager.debug("SKYNET_P2P_Api", "**** -4 look as DEV_DISCONNECT ****");
                            } else {
                                // Any other result keeps the handle. 0 means connected and -1
                                // means invalid password; any other value, for example 3, is also
                                // treated as connected.
                                sessionHandle = ConnectRet;
                                if (checkAuthRet == 0) {
                                    connectState = IpCamManager.DEV_CONNECTED;
                                    LogManager.debug("SKYNET_P2P_Api", "pass");
                                } else {
                                    if (checkAuthRet == -1) {
                                        connectState = IpCamManager.DEV_INVALID_PWD;
                                    } else {
                                        connectState = IpCamManager.DEV_CONNECTED;
                                    }
                                    LogManager.debug("SKYNET_P2P_Api", "invalid pwd checkAuthRet: " + checkAuthRet);
                                }
                                // The command and reader threads start even after a refused
                                // password, because sendCommand still allows the invalid-password
                                // state.
                                if (cmdSendThread == null || !cmdSendThread.isAlive()) {
                                    cmdSendThread = new CmdSendThread();
                                    cmdSendThread.start();
                                }
                                if (dataReadThread == null || !dataReadThread.isAlive()) {
                                    dataReadThread = new DataReadThread();
                                    dataReadThread.start();
                                }
                            }
                        }
                        LogManager.debug("SKYNET_P2P_Api", "do connect did:" + base_did + " state is " + connectState);
                    }
                    // Every pass posts the state along with ProductType, Version and Mask, whether
                    // or not it changed, so the handler gets a status each cycle.
                    if (handler != null) {
                        final P2p_Action_Response resp2 = new P2p_Action_Response(1, base_did, connectState, 0, ProductType, false, null, null, Version, Mask);
                        CheckRet = "***************base_connect" + connectState;
                        final Message message2 = new Message();
                        message2.what = resp2.action_Type;
                        message2.obj = resp2;
                        handler.sendMessage(message2);
                    }
                    CheckRet = "***************getCheckConnectTime" + ipCamManager.getCheckConnectTime();
                    // The pass interval comes from ipCamManager each time, so a changed check time
                    // applies from the next pass.
                    Thread.sleep(ipCamManager.getCheckConnectTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (connectState == IpCamManager.DEV_CONNECTED || connectState == IpCamManager.DEV_INVALID_PWD) {
                // Logout payload of 76 bytes: a zero int at offset 0, the password bytes from
                // offset 4 and zeros after them.
                final ByteBuffer cmdBuf = ByteBuffer.allocate(76);
                cmdBuf.order(ByteOrder.LITTLE_ENDIAN);
                cmdBuf.putInt(0);
                cmdBuf.put(base_pw.getBytes());
                final CMD_Head cmdhead = new CMD_Head(base_did, new SkyNet_CMD(17, cmdBuf));
                // The logout uses the stored handle directly and is sent before the session is
                // closed. The worker threads are stopped after the close.
                sendCommandToSession(sessionHandle, cmdhead);
                LogManager.error(TAG, "+++ disconnect L");
                SkyNetAPI.disconnect(sessionHandle);
                LogManager.error(TAG, "--- disconnect L");
                if (cmdSendThread != null) {
                    cmdSendThread.requestStop();
                    cmdSendThread = null;
                }
                if (dataReadThread != null) {
                    dataReadThread.requestStop();
                    dataReadThread = null;
                }
            }
            // The state is set to disconnected whether or not a session was open, and the final
            // message carries the count of failed connect attempts.
            connectState = IpCamManager.DEV_DISCONNECT;
            final String m_ExitRet = "***************m_IsStrat: " + this.threadLoop + ",base_did: " + base_did;
            if (handler != null) {
                final P2p_Action_Response resp2 = new P2p_Action_Response(1, base_did, connectState, this.m_ConnectCn, false, null, null);
                final String m_ConnectCnLog = "***************m_ConnectCn: " + this.m_ConnectCn;
                final Message message2 = new Message();
                message2.what = resp2.action_Type;
                message2.obj = resp2;
                handler.sendMessage(message2);
            }
            this.handler = null;
            LogManager.error(TAG, "--- Thread_Connect: " + sessionHandle + " id:"+ Thread.currentThread().getId());
        }
    }
}
