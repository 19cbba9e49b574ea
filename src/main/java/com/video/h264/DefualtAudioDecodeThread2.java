/*
 * Plays audio frames from PlayerCore on an audio-priority thread, like the first decode thread,
 * and also reports a playback timestamp through DecodeTimeStampLisenter. decodeLoop takes each
 * frame and may hand it to a callback or stop on an end flag; during a snapshot recording it feeds
 * display.mp4make, then maps EncodeType to player.audiotype, decodes into decodeBuffer and writes
 * the PCM to an AudioTrack whose rate comes from the first frame. In the new record mode, non-AAC
 * frames are decoded by separate record decoders, collected into 2048-byte PCM blocks and
 * AAC-encoded before being written. After decodeLoop returns, run releases the AAC decoder and
 * encoder, the AMR decoders and the track.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.Player.Core.PlayerCore;
import com.Player.Source.TSourceFrame;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.audio2.aacDecode;
import com.audio2.aacEncode;
import com.stream.WebRtc;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DefualtAudioDecodeThread2 extends Thread implements DecodeTimeStampLisenter {

    private PlayerCore player;
    DecodeDisplay display;
    /**
     * Written by this thread and read by another through getDisplayTimeStamps, hence volatile; it
     * holds the last played frame's PTS plus the milliseconds spent handling that frame.
     */
    private volatile long displayTimeStamp;

    private g711adec g711Decoder = null;
    private aacDecode aacDecoder = null;
    /**
     * Created on the first full 2048-byte record block and kept afterwards, with the sample rate
     * in force at that moment.
     */
    private aacEncode aacEncoder = null;

    /**
     * Built once, on the first frame that reaches playback; its channel count and rate also
     * configure the AAC decoder.
     */
    private AudioTrack audioTrack = null;

    private amrnbdec amrNbDecoder = null;
    private amrwbdec amrWbDecoder = null;

    private adpcmdec adpcmDecoder = null;
    private junjiadpcmdec junjiaAdpcmDecoder = null;

    /** The recording's own decoders, so that decoding a frame for it leaves the playing ones' state alone. */
    private g711adec recordG711Decoder = null;
    private amrnbdec recordAmrNbDecoder = null;
    private amrwbdec recordAmrWbDecoder = null;
    private adpcmdec recordAdpcmDecoder = null;
    private junjiadpcmdec recordJunjiaAdpcmDecoder = null;

    /**-----关闭噪音-----**/
    public static boolean openCancerNoise = false;

    public DefualtAudioDecodeThread2(PlayerCore player, DecodeDisplay display) {
        this.player = player;
        this.display=display;
    }

    /**
     * Cleared only after the first frame's rate and buffer-size setup completes without an
     * exception.
     */
    private Boolean firstFrame = true;
    /**
     * Comes from getMinBufferSize at the first frame's rate and sizes the AudioTrack.
     */
    int minBufSize = 0;

    private ByteBuffer decodeBuffer = ByteBuffer.allocate(57600);
    /**
     * recordBuffer gathers PCM into 2048-byte blocks for the AAC encoder, recordPcmBuffer receives
     * a frame decoded for it, and encodedBuffer receives each encoded block.
     */
    private ByteBuffer recordBuffer = ByteBuffer.allocate(20480);
    private ByteBuffer recordPcmBuffer = ByteBuffer.allocate(57600);
    private ByteBuffer encodedBuffer = ByteBuffer.allocate(28800);
    /**
     * Outer loop polls every 2 ms; inner loop drains frames while the player state is 1 and breaks
     * back out on an empty queue, OutOfMemoryError or an end or error frame.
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
                    // While pausing, frames stay queued and the loop sleeps 20 ms between checks.
                    if (player.IsPausing) {
                        Thread.sleep(20);
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                TSourceFrame mFrame;
                // Start time of this frame's handling, used for displayTimeStamp and the cost log.
                long start = System.currentTimeMillis();

                try {

                    mFrame = player.GetNextAudioFrame();
                    if (mFrame == null) {
                        break;
                    }
                } catch (OutOfMemoryError ex) {
                    break;
                }

                if(player.GetOpenLog()){
                    String mVolum = "AudioFrame timestamp:" + mFrame.iPTS;
                }

                // A set callback takes the frame instead of playback and recording, and end flags
                // are not checked for it.
                if(player.audioToUpCallBack!=null){
                    player.audioToUpCallBack.getFrameData(mFrame);
                    continue;
                }

                // Flag 2 calls onComplete and flag 1 calls onError; both set the play time to the
                // file total and leave the inner loop.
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

                    try{
                        String mVolum = "mFrame.iAudioSampleRate--->" + mFrame.iAudioSampleRate;
                        if (mFrame.iAudioSampleRate == 32000) {
                            player.PlayerSamplingRate = 32000;
                        }
                        // A frame with no valid rate is taken as 8000 Hz, and the player rate then
                        // follows the frame, so the 32000 check above has no lasting effect.
                        if(mFrame.iAudioSampleRate<=0){
                            mFrame.iAudioSampleRate = 8000;
                        }
                        player.PlayerSamplingRate = mFrame.iAudioSampleRate;
                        minBufSize = AudioTrack.getMinBufferSize(player.PlayerSamplingRate,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

                        if (minBufSize == AudioTrack.ERROR_BAD_VALUE
                                || minBufSize == AudioTrack.ERROR) {
                            String errorMsg = "AudioTrack error----------------------------->iMinBufSize:"
                                    + minBufSize;
                        }
                        Thread.sleep(50);
                        firstFrame = false;
                    }catch(Exception ex){
                        ex.printStackTrace();

                    }
                }

                // feed the audio frame to the mp4 recorder while a video snapshot is running
                try{
                    // Whenever recording is not active, recordBuffer is cleared in the else
                    // branches below, so a partial block from one recording never starts the next.
                    if(display!=null && display.mp4make!=null){
                        if(player.GetIsSnapVideo() && !player.IsOnPauseSnapVideo){
                            display.mp4make.initAudioParam(mFrame.EncodeType,mFrame.iAudioSampleRate,mFrame.iLen);
                            if(player!=null){
                                if(player.mp4RecordInfo!=null){
                                    player.mp4RecordInfo.size += mFrame.iData.length;
                                }
                            }
                            // The recorder gets a copy, so its bytes do not change with the
                            // frame's array.
                            byte[] data = mFrame.iData.clone();
                            // audiotype here still holds the value mapped from the previous frame,
                            // because the mapping for this frame happens further down. The bytes
                            // are the raw iData; the EncodeType of this frame picks their decoder.
                            if(player.audiotype!=5 && player.isNewRecordMode){
                                // A G711, AMR or ADPCM frame is decoded to PCM first; any other
                                // frame is taken as PCM already.
                                ByteBuffer recordPacket = ByteBuffer.wrap(data, 0, mFrame.iLen);
                                // Decoded record PCM lands in recordPcmBuffer; the pass-through
                                // case below switches to the packet itself.
                                ByteBuffer recordPcm = recordPcmBuffer;
                                int recordPcmSize = 0;
                                if (mFrame.EncodeType == 11) {
                                    if (recordG711Decoder == null) {
                                        recordG711Decoder = new g711adec();
                                    }
                                    recordPcmSize = recordG711Decoder.DecodeOneFrame(recordPacket, recordPcmBuffer);
                                } else if (mFrame.EncodeType == 12) {
                                    if (recordAmrNbDecoder == null) {
                                        recordAmrNbDecoder = new amrnbdec();
                                    }
                                    recordPcmSize = recordAmrNbDecoder.DecodeOneFrame(recordPacket, recordPcmBuffer);
                                } else if (mFrame.EncodeType == 13) {
                                    if (recordAmrWbDecoder == null) {
                                        recordAmrWbDecoder = new amrwbdec();
                                    }
                                    recordPcmSize = recordAmrWbDecoder.DecodeOneFrame(recordPacket, recordPcmBuffer);
                                } else if (mFrame.EncodeType == 15) {
                                    if (recordAdpcmDecoder == null) {
                                        recordAdpcmDecoder = new adpcmdec();
                                    }
                                    recordPcmSize = recordAdpcmDecoder.DecodeOneFrame(recordPacket, recordPcmBuffer);
                                } else if (mFrame.EncodeType == 16) {
                                    if (recordJunjiaAdpcmDecoder == null) {
                                        recordJunjiaAdpcmDecoder = new junjiadpcmdec();
                                    }
                                    recordPcmSize = recordJunjiaAdpcmDecoder.DecodeOneFrame(recordPacket, recordPcmBuffer);
                                } else {
                                    recordPcm = recordPacket;
                                    // Pass-through uses the whole data array, so its length is
                                    // iData.length rather than iLen.
                                    recordPcmSize = data.length;
                                }
                                // Reads from index 0 of the array. A negative size from a failed
                                // decode makes copyOf throw NegativeArraySizeException, which the
                                // outer catch swallows, so the frame is skipped for the recording.
                                data = Arrays.copyOf(recordPcm.array(), recordPcmSize);
                                // collect PCM into 2048-byte blocks and encode each full block to AAC
                                int frameSize = 2048;
                                int cachePartLen = 0;
                                int pcmStartPosition = 0;
                                // Example: with 1500 bytes already held and a 960-byte frame,
                                // 1500+960 exceeds 2048, so cachePartLen is 412 and the first 548
                                // bytes fill the block to 2048; the other 412 are put back after
                                // encoding.
                                if(recordBuffer.position()+data.length > frameSize){
                                    cachePartLen = recordBuffer.position()+data.length-frameSize;
                                    pcmStartPosition = 0;
                                    recordBuffer.put(data,pcmStartPosition,data.length-cachePartLen);
                                }else {
                                    //不够，写完退出
                                    cachePartLen = data.length;
                                    pcmStartPosition = 0;
                                    recordBuffer.put(data,pcmStartPosition,data.length);
                                }

                                if(recordBuffer.position()>=frameSize) {
                                    if(aacEncoder==null){
                                        // Mono encoder at the current PlayerSamplingRate.
                                        aacEncoder = aacEncode.create(1,player.PlayerSamplingRate,16000);
                                    }
                                    int length = 0;
                                    recordBuffer.position(0);
                                    // Limits the encoder to exactly one 2048-byte block starting
                                    // at index 0.
                                    recordBuffer.limit(frameSize);
                                    synchronized (aacEncoder) {
                                        // Cleared before each encode so the output starts at index
                                        // 0, which writeaudioframe then reads with the returned
                                        // length.
                                        encodedBuffer.clear();
                                        length = aacEncoder.encode(recordBuffer, frameSize, encodedBuffer);
                                    }
                                    if (cachePartLen<data.length){
                                        recordBuffer.put(data, data.length - cachePartLen, cachePartLen);
                                    }
                                    // Encoded blocks are written without a PTS.
                                    display.mp4make.writeaudioframe(encodedBuffer.array(), length);
                                }

                            } else {
                                // AAC frames, or any frame outside the new record mode, go to the
                                // recorder as raw bytes; only the old mode passes the frame's PTS.
                                if(player.isNewRecordMode){
                                    display.mp4make.writeaudioframe(data, data.length);
                                } else {
                                    display.mp4make.writeaudioframe(data, data.length, mFrame.iPTS);
                                }
                            }

                        } else {
                            recordBuffer.clear();
                        }

                    } else {
                        recordBuffer.clear();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (player.GetOpenLog()) {
                    String mVolum = "mFrame.EncodeType:" + mFrame.EncodeType;
                }
                // Mapping: 11 to 2 (g711adec), 12 to 0 (amrnbdec), 13 to 1 (amrwbdec), 15 to 3
                // (adpcmdec), 16 to 4 (junjiadpcmdec), 17 to 5 (aacDecode). Other EncodeType
                // values keep the previous audiotype.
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

                // For audiotype 1 the track is fixed at 16000 Hz; otherwise it takes the current
                // frame's rate, with minBufSize still from the first frame.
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
                            player.PlayerSamplingRate = mFrame.iAudioSampleRate; //需要根据音频帧的采样率动态设置
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                    player.PlayerSamplingRate,
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    minBufSize,
                                    AudioTrack.MODE_STREAM);
                        }catch (OutOfMemoryError ex) {
                            // On OutOfMemoryError or any other construction failure this frame is
                            // skipped and creation is tried again with the next one.
                            continue;
                        }catch (Exception e){
                            e.printStackTrace();
                            continue;
                        }
                    }


                    if (audioTrack != null) {
                        try{
                            audioTrack.play();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                }

                // Mute stops a playing track, and unmuting restarts a stopped one.
                if (player.voicePause) {
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        try{
                            audioTrack.stop();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        audioTrack.play();
                    }
                }

                try {

                    // Decoders read a copy limited to iLen, so the frame's own array is left
                    // unchanged.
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
                        // Shared output buffer unless the pass-through branch replaces it with a
                        // view of the frame.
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

                            // The decode locks on the decoder object, the same lock run's cleanup
                            // uses for the decoders it releases.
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
                                // Created from the track's own channel count and rate, so the
                                // decoded PCM matches what the track plays.
                                aacDecoder = aacDecode.create(audioTrack.getChannelCount(),audioTrack.getSampleRate());
                            }

                            synchronized (aacDecoder) {
                                decodeBuffer.clear();
                                // The length passed is the whole copied array's length, which is
                                // iData.length rather than iLen.
                                pcmSize = aacDecoder.decode(mPacket_au, mPacket_au.array().length, decodeBuffer);
                            }

                        } else {
                            // Any other audiotype plays the frame's bytes unchanged as PCM.
                            player.GetOpenLog();
                            pcmSize = mFrame.iLen;
                            pcmBuffer = ByteBuffer.wrap(mFrame.iData, 0, mFrame.iLen);
                        }

                        // A size of zero or less is treated as a failed decode and takes the
                        // rebuild branch below.
                        if (pcmSize > 0) {

                            if (player.GetOpenLog()) {
                                String mVolum = "audiotype="+player.audiotype + "mPacket_au left " + player.GetAudioFrameLeft()
                                        + " Pcmsize is:" + pcmSize;
                            }

                            if (pcmBuffer != null) {
                                // Decoded data is read from index 0 whatever position the decoder
                                // leaves.
                                pcmBuffer.position(0);
                            }

                            byte[] tempBuffer = new byte[pcmSize];
                            pcmBuffer.get(tempBuffer, 0, pcmSize);

                            // Example: PTS 5000 with 3 ms spent since the frame was fetched gives
                            // 5003.
                            displayTimeStamp = mFrame.iPTS + System.currentTimeMillis() - start;


                            if (audioTrack == null) {
                                // Returning ends decodeLoop, and run then releases the decoders
                                // and the track.
                                return;
                            }

                            // DoublePPT always plays the PCM and, when needCompareData and
                            // WebRtc.enbaleUse are both set, also hands the same bytes to WebRtc's
                            // AcemCompareData.
                            if (player.DoublePPT) {
                                audioTrack.write(tempBuffer, 0, pcmSize);

                                boolean needAec = DefualtRecoredThread.needCompareData;
                                if (needAec && WebRtc.enbaleUse) {
                                    String mVolum = "java compare data" + pcmSize;
                                    WebRtc.getInstance().AcemCompareData(tempBuffer);
                                }
                            } else {
                                // IsPPTaudio without DoublePPT decodes frames but does not write
                                // them, so the track stays silent while the queue drains.
                                if (player.IsPPTaudio) {
                                } else {
                                    audioTrack.write(tempBuffer, 0, pcmSize);
                                }

                            }

                            int len = player.GetAudioFrameLeft();
                            if (player.GetOpenLog()) {
                                String mVolum = "Audio left:" + len +  ",coast time:" + (System.currentTimeMillis()-start);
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
                                        aacDecoder.release();
                                        aacDecoder = null;
                                    }
                                }
                                // Rebuilt from the track's parameters, as on first creation.
                                aacDecoder = aacDecode.create(audioTrack.getChannelCount(),audioTrack.getSampleRate());
                            }
                        }
                    }

                } catch (OutOfMemoryError ex) {
                    // Errors during decoding or playback drop only this frame; the loop moves on
                    // to the next.
                    ex.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long getDisplayTimeStamps() {
        return displayTimeStamp;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // The cleanup below runs only when decodeLoop returns; an exception escaping it ends the
        // thread without these releases.
        decodeLoop();

        if (aacDecoder != null) {
            synchronized (aacDecoder) {
                if (aacDecoder != null) {
                    aacDecoder.release();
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
        // The record decoders are cleaned up without a lock, since only this thread touches them.
        if (recordAmrNbDecoder != null) {
            recordAmrNbDecoder.Cleanup();
            recordAmrNbDecoder = null;
        }
        if (recordAmrWbDecoder != null) {
            recordAmrWbDecoder.Cleanup();
            recordAmrWbDecoder = null;
        }

        if (audioTrack != null) {
            synchronized (audioTrack) {
                if (audioTrack != null) {
                    // stop and release share one try, and the field is cleared whatever happens.
                    try{
                        audioTrack.stop();
                        audioTrack.release();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    audioTrack = null;
                }
            }
        }

        // Released last, after the track.
        if(aacEncoder!=null){
            synchronized (aacEncoder){
                aacEncoder.release();
                aacEncoder = null;
            }
        }
    }
}
