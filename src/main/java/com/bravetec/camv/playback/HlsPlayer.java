/*
 * Plays an HLS recording by reading it with the native HlsDecode parser on a background thread and
 * feeding each audio and video frame to IpCamManager for one device. startParse stores the URL,
 * pending seek and play state, then starts a HlsReadThread if none is alive. The thread creates
 * the parse handle, sets up audio decoding from the stream info and loops over frames. pausePlay,
 * resumePlay, stopParse and seekTo change fields that the loop polls, so these fields are shared
 * between the caller's thread and the reader thread. At end of stream the loop resends the last
 * video frame, asks stopHandler to call stopParse and posts message 241 to callbackHandler.
 */
package com.bravetec.camv.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerCore;
import com.Player.Source.HlsMediaInfo;
import com.Player.Source.TSourceFrame;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.video.hls.HlsDecode;

import java.nio.ByteBuffer;

public class HlsPlayer {
    private String url = null;
    private int audioDecoderHandle = -1;
    /**
     * Holds -1 until the reader thread assigns the result of HlsParseCreate; pausePlay, resumePlay
     * and seekTo act only while it is nonzero.
     */
    private long parseHandle = -1;

    private HlsReadThread readThread = null;
    /**
     * Stays -1 until a nonzero parse handle reports its frame rate; while it is 0 or less the loop
     * skips every non-empty frame.
     */
    private int videoFrameRate = -1;
    private IpCamManager camManager = null;
    private String deviceId = null;

    private int statePaused = 1;

    /**
     * Compared with the device read mode saved from camManager, not with playState.
     */
    private int modeFast = 2;
    private int statePlaying = 3;
    private int stateStopped = 4;
    /**
     * startParse overwrites this with its playMode argument, so callers pass one of the state
     * values above.
     */
    private int playState = statePlaying;
    private boolean audioEnabled = true;

    private Handler callbackHandler = null;

    /**
     * A pending seek taken once by the reader loop before its next read, then reset to 0; a value
     * of 0 means no seek.
     */
    private int seekTime = 0;

    private boolean sourceMode = false;

    private Context context = null;
    private PlayerCore playerCore = null;

    private final int stopMessageWhat = 1000;

    public HlsPlayer(Context context, String deviceId, boolean sourceMode, Handler callbackHandler) {
        this.context = context;
        this.deviceId = deviceId;
        this.sourceMode = sourceMode;
        this.callbackHandler = callbackHandler;
        this.playerCore = new PlayerCore(this.context);
        if (this.playerCore != null) {
            String str_f = PlayerCore.nativeLibraryDir + "/libffmpeg.so";
            // The ffmpeg library is loaded from PlayerCore's native library directory before any
            // parsing can start.
            HlsDecode.load_ffmpeg(str_f);
        } else {
            System.out.println("thread+++ Thread_HlsParseRead playerCore is null");
        }

        System.out.println("thread+++ Thread_HlsParseRead id 00 m_iAudioDecode:" + audioDecoderHandle + ",m_iHlsParse: " + parseHandle + ",m_surl: " + url);
        this.camManager = IpCamManager.getInstance();
    }

    /**
     * The reader loop leaves its 300 ms pause wait on its next check of playState.
     */
    public void resumePlay() {
        if (parseHandle != 0) {
            playState = statePlaying;
        }
        System.out.println("HlsParsePlayCut HlsParsePlayStart m_iPlaySta: " + playState);
    }

    /**
     * The loop tests for the stopped state only after HlsParseRead returns, and the paused branch
     * continues before that test, so a stop is seen only while playing.
     */
    public void stopParse() {
        playState = stateStopped;
        System.out.println("StartHlsParseRead StopHlsParseRead mode : " + playState);
    }

    public void logPlayState() {
        System.out.println("HlsParsePlayCut m_iPlaySta: " + playState);
    }

    public void pausePlay() {
        if (parseHandle != 0) {
            playState = statePaused;
        }
    }

    /**
     * The seconds value is cast to int. If a reader thread is still alive, the new URL is stored
     * but that thread keeps its existing parse handle; it still applies the new seekTime.
     */
    public void startParse(String url, long seekSecond, int playMode) {
        this.url = url;
        this.seekTime = (int) seekSecond;
        this.playState = playMode;
        System.out.println("StartHlsParseRead mode : " + playState);
        if ((readThread == null || !readThread.isAlive()) && this.playerCore != null) {
            readThread = new HlsReadThread();
            readThread.start();
        }
    }

    public void seekTo(int seekTime) {
        if (parseHandle != 0) {
            // Seeks at once on the caller's thread. Resetting lastPts makes the next video frame
            // start pacing again instead of sleeping for the whole jump in PTS.
            HlsDecode.HlsParseSeek(parseHandle, seekTime);
            if (readThread != null) {
                readThread.lastPts = 0;
            }
        }
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    class HlsReadThread extends Thread {
        private boolean running = true;
        /**
         * Volatile because both seekTo and the reader thread write it; 0 means there is no
         * reference PTS yet.
         */
        private volatile int lastPts = 0;

        public HlsReadThread() {

        }

        public void stopThread() {
            running = false;
            // The interrupt wakes any sleep in the loop; the resulting exception is caught, and
            // the loop ends because running is now false.
            this.interrupt();
        }

        @Override
        public void run() {
            System.out.println("thread+++ Thread_HlsParseRead id 11 m_iAudioDecode:" + audioDecoderHandle + ",m_iHlsParse: " + parseHandle + ",m_surl: " + url + ",patch: " + PlayerCore.nativeLibraryDir);
            // The audio decoder handle is a player field, so it is created only once even when the
            // reader thread is started again.
            if (audioDecoderHandle == -1) {
                audioDecoderHandle = HlsDecode.MediaAudioDecode_Init(1);
            }
            System.out.println("thread+++ Thread_HlsParseRead id 22 m_iAudioDecode:" + audioDecoderHandle + ",m_iHlsParse: " + parseHandle + ",m_surl: " + url);

            HlsMediaInfo pOutMediaInfo = new HlsMediaInfo();
            parseHandle = HlsDecode.HlsParseCreate(url, pOutMediaInfo);
            System.out.println("thread+++ Thread_HlsParseRead id 33 m_iAudioDecode:");

            System.out.println("thread+++ Thread_HlsParseRead id 44 m_iAudioDecode:" + audioDecoderHandle + ",m_iHlsParse: " + parseHandle + ",iVideoFrameRate: " + pOutMediaInfo.iVideoFrameRate + ",iVideoBitRate: " + pOutMediaInfo.iVideoBitRate + ",bHaveVideo: " + pOutMediaInfo.bHaveVideo + ",iVideoWidth: " + pOutMediaInfo.iVideoWidth + ",iVideoHeight: " + pOutMediaInfo.iVideoHeight + ",iAudioBitRate: " + pOutMediaInfo.iAudioBitRate + ",iAudioSampleRate: " + pOutMediaInfo.iAudioSampleRate + ",iAudioChNum: " + pOutMediaInfo.iAudioChNum);

            if (parseHandle != 0) {
                videoFrameRate = pOutMediaInfo.iVideoFrameRate;
            }
            camManager.InitDecAudioData(deviceId, pOutMediaInfo.iAudioSampleRate, pOutMediaInfo.iAudioChNum, pOutMediaInfo.iAudioBitRate);
            // The device's current read mode is saved before it is forced to 3. The saved value
            // decides fast pacing and is restored when an unknown frame type arrives.
            int mode = camManager.GetReadPlayMode(deviceId);
            camManager.ReadPlayMode(deviceId, statePlaying);
            System.out.println("thread+++ Thread_HlsParseRead id:" + Thread.currentThread().getId() + "mode: " + mode + "m_iPlaySta: " + playState + "mode: " + mode);
            while (running) {
                try {
                    if (playState == statePaused) {
                        Thread.sleep(300);
                        continue;
                    }

                    // In fast mode every iteration waits a fixed 80 ms on top of any PTS-based
                    // wait.
                    if (mode == modeFast) {
                        Thread.sleep(80);
                    }

                    TSourceFrame pOutMediaInfo1 = new TSourceFrame();
                    if (seekTime > 0) {
                        System.out.println("thread+++ Thread_HlsParseRead 55 m_lSeekTime："+seekTime);
                        HlsDecode.HlsParseSeek(parseHandle, seekTime);
                        System.out.println("thread+++ Thread_HlsParseRead 66 m_lSeekTime："+seekTime);
                        seekTime = 0;
                        lastPts = 0;
                    }
                    System.out.println("thread+++ Thread_HlsParseRead 77 m_lSeekTime："+seekTime);
                    int ret = HlsDecode.HlsParseRead(parseHandle, 0, pOutMediaInfo1);
                    System.out.println("thread+++ Thread_HlsParseRead 88 m_lSeekTime："+seekTime+"pOutMediaInfo.iLen: "+pOutMediaInfo1.iLen+"m_iPlaySta: " + playState + "mode: " + camManager.GetReadPlayMode(deviceId) + "mode: " + mode);
                    // A frame read after a stop is discarded without being sent.
                    if (playState == stateStopped) {
                        break;
                    }
                    // A frame length of 0 from the parser is treated as end of stream.
                    if (pOutMediaInfo1.iLen == 0) {
                        // end of stream: resend the last video frame and signal the stop
                        running = false;
                        if(mode != modeFast) {
                            camManager.SetCustomDecVideoData(deviceId, lastFrame.iData, lastFrame.iLen, 0);
                        }
                        // stopHandler calls stopParse on its own thread, while the message with
                        // what 241 goes to callbackHandler.
                        stopHandler.sendEmptyMessageDelayed(stopMessageWhat, 0);
                        Message message = stopHandler.obtainMessage();
                        message.what = 241;
                        callbackHandler.sendMessage(message);
                    } else {
                        // Frames are dropped until a positive frame rate is known.
                        if (videoFrameRate <= 0) {
                            continue;
                        }

                        // EncodeType 2 is handled as audio, 1 as video, and any other value ends
                        // the loop.
                        if (pOutMediaInfo1.EncodeType == 2){//是音频数据
                            System.out.println("thread+++ Thread_HlsParseRead aduio iPTS："+pOutMediaInfo1.iPTS+",iLen: "+pOutMediaInfo1.iLen+",iFrameFlag: "+pOutMediaInfo1.iFrameFlag+",iReserved: "+pOutMediaInfo1.iReserved+",EncodeType: "+pOutMediaInfo1.EncodeType+",Framekind: "+pOutMediaInfo1.Framekind+",dwPlayPos: "+pOutMediaInfo1.dwPlayPos+",iVideoFrameRate: "+pOutMediaInfo1.iVideoFrameRate+",nParam1: "+pOutMediaInfo1.nParam1+",nParam2: "+pOutMediaInfo1.nParam2+",iAudioSampleRate: "+pOutMediaInfo1.iAudioSampleRate+",ret: "+ret+",m_iVideoBitRate: "+videoFrameRate);
                            System.out.println("thread+++ ghtime aduio data："+pOutMediaInfo1.iData[0]+" "+pOutMediaInfo1.iData[1]+" "+pOutMediaInfo1.iData[2]+" "+pOutMediaInfo1.iData[3]);
                            if(audioEnabled) {
                                // 4-byte PTS header followed by the audio payload
                                ByteBuffer audioBuffer = ByteBuffer.allocate(pOutMediaInfo1.iLen + 4);
                                audioBuffer.clear();
                                audioBuffer.putInt(pOutMediaInfo1.iPTS);
                                audioBuffer.position(4);
                                audioBuffer.put(pOutMediaInfo1.iData, 0, pOutMediaInfo1.iLen);
                                camManager.SetCustomDecAudioData(deviceId, audioBuffer);

                                // The PTS is read back from index 0 for logging only.
                                int time = audioBuffer.getInt(0);
                                System.out.println("thread+++ ghtime aduio audioBuffer："+audioBuffer.array()[0]+" "+audioBuffer.array()[1]+" "+audioBuffer.array()[2]+" "+audioBuffer.array()[3]+" "+audioBuffer.array()[4]+" "+audioBuffer.array()[5]+" "+audioBuffer.array()[6]+" "+audioBuffer.array()[7]+" "+audioBuffer.array()[8]+" "+audioBuffer.array()[9]+",iPTS: "+pOutMediaInfo1.iPTS+",time: "+time);
                            }
                        }else {
                            if (pOutMediaInfo1.EncodeType ==1){//是视频数据
                                System.out.println("thread+++ Thread_HlsParseRead video iPTS："+pOutMediaInfo1.iPTS+",iLen: "+pOutMediaInfo1.iLen+",iFrameFlag: "+pOutMediaInfo1.iFrameFlag+",iReserved: "+pOutMediaInfo1.iReserved+",EncodeType: "+pOutMediaInfo1.EncodeType+",Framekind: "+pOutMediaInfo1.Framekind+",dwPlayPos: "+pOutMediaInfo1.dwPlayPos+",iVideoFrameRate: "+pOutMediaInfo1.iVideoFrameRate+",nParam1: "+pOutMediaInfo1.nParam1+",nParam2: "+pOutMediaInfo1.nParam2+",iAudioSampleRate: "+pOutMediaInfo1.iAudioSampleRate+",ret: "+ret+",m_iVideoBitRate: "+videoFrameRate +",m_imode: "+ sourceMode);
                                System.out.println("thread+++ Thread_HlsParseRead data[0]："+pOutMediaInfo1.iData[0]+",data[1]: "+pOutMediaInfo1.iData[1]+",data[2]: "+pOutMediaInfo1.iData[2]+",data[3]: "+pOutMediaInfo1.iData[3]+",data[4]: "+pOutMediaInfo1.iData[4]+",data[5]: "+pOutMediaInfo1.iData[5]+",data[6]: "+pOutMediaInfo1.iData[6]+",data[7]: "+pOutMediaInfo1.iData[7]+",data[8]: "+pOutMediaInfo1.iData[8]+",data[9]: "+pOutMediaInfo1.iData[9]+",data[10]: "+pOutMediaInfo1.iData[10]);
                                camManager.SetCustomDecVideoData(deviceId, pOutMediaInfo1.iData, pOutMediaInfo1.iLen, pOutMediaInfo1.iPTS);
                                // A new TSourceFrame is made on each iteration, so this reference
                                // keeps the frame intact for the end-of-stream resend.
                                lastFrame = pOutMediaInfo1;

                                // pace video output by the PTS difference
                                if(lastPts == 0) {
                                    lastPts = pOutMediaInfo1.iPTS;
                                } else if(pOutMediaInfo1.iPTS - lastPts > 0) {
                                    Thread.sleep(pOutMediaInfo1.iPTS - lastPts);
                                    lastPts = pOutMediaInfo1.iPTS;
                                }
                            }else {
                                running = false;
                                // The saved read mode is restored before the loop exits.
                                camManager.ReadPlayMode(deviceId, mode);
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // The parse handle is released only after the loop ends, whether it ended by stop, end
            // of stream or an unknown frame type.
            HlsDecode.HlsParseRelease(parseHandle);
            camManager.StopCloudAudio(deviceId);
            System.out.println("thread--- Thread_HlsParseRead" + Thread.currentThread().getId() + "mode: " + mode);
        }
    }
    private TSourceFrame lastFrame = new TSourceFrame();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs HlsPlayer, since
     * field initializers run in the constructor.
     */
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == stopMessageWhat) {
                stopParse();
            }
        }
    };

}
