/*
 * Runs an audio-priority thread that takes audio frames from PlayerCore, turns them into 16-bit
 * mono PCM and writes that PCM to an AudioTrack it creates when the first frame reaches playback.
 * decodeLoop polls every 2 ms while player.ThreadisTrue holds, and drains frames while
 * GetPlayerState() returns 1. For each frame it may hand the frame to audioToUpCallBack, stop on
 * an end or error flag, copy the encoded bytes to display.mp4make during a video snapshot, map
 * EncodeType to player.audiotype and pick the matching decoder, created on first use. The decoders
 * write into one shared decodeBuffer, and run's finally block releases the AAC and AMR decoders
 * and the track once decodeLoop exits.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.Player.Core.PlayerCore;
import com.Player.Source.TSourceFrame;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.stream.WebRtc;

import java.nio.ByteBuffer;

public class DefualtAudioDecodeThread extends Thread {

    /**
     * Shared with the threads that fill the frame queue; its flags (ThreadisTrue, IsPausing,
     * voicePause, DoublePPT, IsPPTaudio) are read again on every pass, so changes take effect at
     * the next frame.
     */
    private PlayerCore player;
    /**
     * Receives CurrentPlayTime at end of stream, and its mp4make receives raw frames while a
     * snapshot video is recorded.
     */
    DecodeDisplay display;

    /**
     * Each codec has its own field, created on the first frame of that type, so switching between
     * types keeps each decoder's state; the AMR, G711 and AAC ones are rebuilt after a failed
     * decode.
     */
    private g711adec g711Decoder = null;

    private aacDecode aacDecoder = null;

    /**
     * Built once, with the sample rate and audiotype in force when the first frame reaches it;
     * later rate changes do not rebuild it.
     */
    private AudioTrack audioTrack = null;

    private amrnbdec amrNbDecoder = null;
    private amrwbdec amrWbDecoder = null;

    private adpcmdec adpcmDecoder = null;
    private junjiadpcmdec junjiaAdpcmDecoder = null;

    /**-----关闭噪音-----**/
    public static boolean openCancerNoise = false;

    public DefualtAudioDecodeThread(PlayerCore player, DecodeDisplay display) {
        this.player = player;
        this.display = display;
    }

    /**
     * Set to false only after the first frame's buffer-size setup runs without an exception; if it
     * throws first, the setup is retried on the next frame.
     */
    private Boolean firstFrame = true;
    /**
     * Result of AudioTrack.getMinBufferSize from the first frame, used as the AudioTrack buffer
     * size.
     */
    int minBufSize = 0;

    /**
     * Shared output buffer for every decoder. The pass-through branch reads from a view over that
     * frame's own array instead.
     */
    private ByteBuffer decodeBuffer = ByteBuffer.allocate(57600);
    /**
     * The outer loop is the idle poll; the inner loop breaks back to it when the queue is empty,
     * on OutOfMemoryError, or at an end or error frame. The method returns when ThreadisTrue turns
     * false, or when the track is missing at write time.
     */
    void decodeLoop() {
        while (player.ThreadisTrue) {
            {
                try {
                    Thread.sleep(2);
                    if(!player.ThreadisTrue)
                        return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            while (player.ThreadisTrue && player.GetPlayerState() == 1) {
                if(!player.ThreadisTrue)
                    return;

                try {
                    // While pausing, no frame is taken, so queued frames wait instead of being
                    // dropped.
                    if (player.IsPausing) {
                        Thread.sleep(20);
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                TSourceFrame mFrame;
                try {

                    mFrame = player.GetNextAudioFrame();
                    // A null frame means the queue is empty for now; breaking back to the outer
                    // loop waits 2 ms before trying again.
                    if (mFrame == null) {
                        break;
                    }
                } catch (OutOfMemoryError ex) {
                    break;
                }

                // With a callback set, the frame goes only to it: it is not played or recorded,
                // and its end flag is not checked.
                if(player.audioToUpCallBack!=null){
                    player.audioToUpCallBack.getFrameData(mFrame);
                    continue;
                }


                // Flag 2 reports completion and flag 1 an error; in both cases the play time is
                // set to the file's total time and the inner loop ends, while the outer loop keeps
                // polling.
                if (mFrame.iFrameFlag == 2 || mFrame.iFrameFlag == 1) {
                    display.CurrentPlayTime = player.GetFileAllTime_Int();
					if(player.onFinishListener != null)
					{
						if(mFrame.iFrameFlag == 2) {
							player.onFinishListener.onComplete();
						}
						else {
							player.onFinishListener.onError();
						}
					}
                    String mVolum = "GetFileAllTime_Int:" + display.CurrentPlayTime
                            + ",因播放完或错误导致停止";
                    break;
                }
                if (firstFrame) {

                    try {
                        // Only a 32000 Hz frame changes the player's rate; any other rate keeps
                        // the PlayerSamplingRate already set.
                        if (mFrame.iAudioSampleRate == 32000) {
                            player.PlayerSamplingRate = 32000;
                        }
                        minBufSize = AudioTrack.getMinBufferSize(player.PlayerSamplingRate,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

                        if (minBufSize == AudioTrack.ERROR_BAD_VALUE
                                || minBufSize == AudioTrack.ERROR) {
                            String mVolum = "AudioTrack error----------------------------->iMinBufSize:"
                                    + minBufSize;
                        }
                        // This 50 ms pause happens once, before the first frame is decoded.
                        Thread.sleep(50);
                        firstFrame = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }

                // feed the audio frame to the mp4 recorder while a video snapshot is running
                try{
                    // The recorder receives the encoded frame, not PCM, as a copy, so later use of
                    // iData does not change what was queued; the recorded size grows by the whole
                    // iData array length, not by iLen.
                    if(display!=null && display.mp4make!=null && player.GetIsSnapVideo() && !player.IsOnPauseSnapVideo){

                        display.mp4make.initAudioParam(mFrame.EncodeType,mFrame.iAudioSampleRate,mFrame.iLen);
                        if(player!=null){
                            if(player.mp4RecordInfo!=null){
                                player.mp4RecordInfo.size += mFrame.iData.length;
                            }
                        }
                        display.mp4make.writeaudioframe(mFrame.iData.clone(), mFrame.iLen, mFrame.iPTS);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }




                if (player.GetOpenLog()) {
                    String mVolum = "mFrame.EncodeType:" + mFrame.EncodeType;
                }
                // Mapping: 11 to 2 (g711adec), 12 to 0 (amrnbdec), 13 to 1 (amrwbdec), 15 to 3
                // (adpcmdec), 16 to 4 (junjiadpcmdec), 17 to 5 (aacDecode). Any other EncodeType
                // leaves audiotype as it was, so the earlier value still picks the decoder.
                if (mFrame.EncodeType == 11) {
                    player.audiotype = 2;
                } else if (mFrame.EncodeType == 12) {
                    player.audiotype = 0;
                } else if (mFrame.EncodeType == 13) {
                    player.audiotype = 1;
                } else if (mFrame.EncodeType == 15) {
                    player.audiotype = 3;
                } else if (mFrame.EncodeType == 16) {
                    player.audiotype = 4;
                } else if (mFrame.EncodeType == 17) {
                    player.audiotype = 5;
                }

                // Uses minBufSize from the first-frame step as the buffer size.
                if (audioTrack == null) {
                    //档声音编码格式为amr16k时，强制播放采样率为16k
                    if (player.audiotype == 1) {
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                16000,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                minBufSize,
                                AudioTrack.MODE_STREAM);
                    } else {
                        try {
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                    player.PlayerSamplingRate,
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    minBufSize,
                                    AudioTrack.MODE_STREAM);
                        }catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            // On OutOfMemoryError this frame is dropped and creation is tried
                            // again with the next frame.
                            continue;
                        }
                    }


                    if (audioTrack != null) {
                        audioTrack.play();
                    }

                }

                // voicePause stops a playing track, and clearing it restarts a stopped one, before
                // the frame is handled.
                if (player.voicePause) {
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.stop();
                    }
                } else {
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        audioTrack.play();
                    }
                }

                try {

                    // Decoders read from a copy limited to iLen, so decoding cannot change the
                    // frame's own array.
                    ByteBuffer mPacket_au = ByteBuffer.wrap(mFrame.iData.clone(), 0, mFrame.iLen);
                    mPacket_au.position(0);
                    // While muted, each frame is still taken from the queue and thrown away after
                    // 10 ms, so the queue keeps draining.
                    if (player.voicePause) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    } else {
                        int pcmSize = 0;
                        // Points at the shared output buffer unless the pass-through branch
                        // replaces it.
                        ByteBuffer pcmBuffer = decodeBuffer;
                        if (player.audiotype == 0) {
                            if (amrNbDecoder == null) {
                                amrNbDecoder = new amrnbdec();
                            }
                            pcmSize = amrNbDecoder.DecodeOneFrame(mPacket_au, decodeBuffer);
                        } else if (player.audiotype == 1) {
                            if (amrWbDecoder == null) {
                                amrWbDecoder = new amrwbdec();
                            }
                            pcmSize = amrWbDecoder.DecodeOneFrame(mPacket_au, decodeBuffer);
                        } else if (player.audiotype == 2) {
                            player.GetOpenLog();

                            if (g711Decoder == null) {
                                g711Decoder = new g711adec();
                            }

                            // The decode locks on the decoder object, the same lock that run's
                            // cleanup takes for the decoders it releases.
                            synchronized (g711Decoder) {
                                pcmSize = g711Decoder.DecodeOneFrame(mPacket_au, decodeBuffer);
                            }

                        } else if (player.audiotype == 3) {
                            player.GetOpenLog();
                            if (adpcmDecoder == null) {
                                adpcmDecoder = new adpcmdec();
                            }
                            synchronized (adpcmDecoder) {
                                pcmSize = adpcmDecoder.DecodeOneFrame(mPacket_au, decodeBuffer);
                            }
                            long l2 = System.currentTimeMillis();
                        } else if (player.audiotype == 4) {
                            player.GetOpenLog();
                            if (junjiaAdpcmDecoder == null) {
                                junjiaAdpcmDecoder = new junjiadpcmdec();
                            }
                            synchronized (junjiaAdpcmDecoder) {
                                pcmSize = junjiaAdpcmDecoder.DecodeOneFrame(mPacket_au, decodeBuffer);
                            }
                            long l2 = System.currentTimeMillis();
                        } else if (player.audiotype == 5) {
                            player.GetOpenLog();
                            if (aacDecoder == null) {
                                aacDecoder = new aacDecode();
                            }

                            synchronized (aacDecoder) {
                                pcmSize = aacDecoder.DecodeOneFrame(mPacket_au, decodeBuffer, 10240);
                            }
                        } else {
                            // Any other audiotype plays the frame's bytes unchanged as PCM, iLen
                            // bytes long.
                            player.GetOpenLog();
                            pcmSize = mFrame.iLen;
                            pcmBuffer = ByteBuffer.wrap(mFrame.iData, 0, mFrame.iLen);
                        }

                        // Zero or a negative size counts as a failed decode and takes the rebuild
                        // branch below.
                        if (pcmSize > 0) {

                            if (player.GetOpenLog()) {
                                String mVolum = "mPacket_au left " + player.GetAudioFrameLeft()
                                        + " Pcmsize is:" + pcmSize;
                            }

                            if (pcmBuffer != null) {
                                // Decoders are read from index 0 whatever position they leave, so
                                // a 320-byte result copies bytes 0 to 319 of decodeBuffer.
                                pcmBuffer.position(0);
                            }
                            byte[] tempBuffer = new byte[pcmSize];
                            pcmBuffer.get(tempBuffer, 0, pcmSize);

                            if (audioTrack == null) {
                                // Returning here ends decodeLoop completely, and run's finally
                                // then releases everything.
                                return;
                            }

                            // In DoublePPT mode the PCM is always played and, when needCompareData
                            // and WebRtc.enbaleUse are both set, the same bytes are also passed to
                            // WebRtc's AcemCompareData.
                            if (player.DoublePPT) {
                                audioTrack.write(tempBuffer, 0, pcmSize);
                                boolean needAec = DefualtRecoredThread.needCompareData;
                                if (needAec && WebRtc.enbaleUse) {
                                    String mVolum = "java compare data" + pcmSize;
                                    WebRtc.getInstance().AcemCompareData(tempBuffer);
                                }
                            } else {
                                // With IsPPTaudio but not DoublePPT, frames are decoded but not
                                // written, so nothing is heard while the queue keeps draining.
                                if (player.IsPPTaudio) {
                                } else {
                                    audioTrack.write(tempBuffer, 0, pcmSize);
                                }

                            }

                            int len = player.GetAudioFrameLeft();
                            if (player.GetOpenLog()) {
                                String mVolum = "Audio left:" + len;
                            }
                        } else {
                            // decoding failed: recreate the decoder
                            if (player.audiotype == 0) {
                                if (amrNbDecoder != null) {
                                    synchronized (amrNbDecoder) {
                                        amrNbDecoder.Cleanup();
                                        amrNbDecoder = null;
                                    }
                                }
                                amrNbDecoder = new amrnbdec();
                            } else if (player.audiotype == 1) {
                                if (amrWbDecoder != null) {
                                    synchronized (amrWbDecoder) {
                                        amrWbDecoder.Cleanup();
                                        amrWbDecoder = null;
                                    }
                                }
                                amrWbDecoder = new amrwbdec();
                            } else if (player.audiotype == 2) {
                                g711Decoder = null;
                                g711Decoder = new g711adec();
                            } else if (player.audiotype == 5) {
                                if (aacDecoder != null) {
                                    synchronized (aacDecoder) {
                                        aacDecoder.Cleanup();
                                        aacDecoder = null;
                                    }
                                }
                                aacDecoder = new aacDecode();
                            }
                        }
                    }

                } catch (OutOfMemoryError ex) {
                }
            }
        }
    }

    @Override
    public void run() {
        // Raises the thread to audio priority before any decoding so playback gets scheduled ahead
        // of normal work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        // The finally block runs the cleanup whether decodeLoop returns or throws.
        try {
        decodeLoop();
        } finally {

        // Null is checked again inside the lock, so a second pass through this code finds the
        // field already cleared and skips it.
        if (aacDecoder != null) {
            synchronized (aacDecoder) {
                if (aacDecoder != null) {
                    aacDecoder.Cleanup();
                    aacDecoder = null;
                }
            }
        }

        if (amrNbDecoder != null) {
            synchronized (amrNbDecoder) {
                if (amrNbDecoder != null) {
                    amrNbDecoder.Cleanup();
                    amrNbDecoder = null;
                }
            }
        }
        if (amrWbDecoder != null) {
            synchronized (amrWbDecoder) {
                if (amrWbDecoder != null) {
                    amrWbDecoder.Cleanup();
                    amrWbDecoder = null;
                }
            }
        }

        if (audioTrack != null) {
            synchronized (audioTrack) {
                if (audioTrack != null) {
                    try {
                        // stop can throw IllegalStateException; it is caught so release still
                        // runs.
                        audioTrack.stop();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
        }
    }
}
