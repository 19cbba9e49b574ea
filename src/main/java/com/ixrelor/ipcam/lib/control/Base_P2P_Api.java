/*
 * Each received frame, taken from the buffer pool, goes through handleFrame. decodeH264 keeps the
 * latest SPS and PPS in fields and copies I_PCM slices into the frame's YUVData. writeVideo adds
 * the raw access unit to an open recording, and decoded frames wait in decodedFrames until the
 * viewer polls them and hands them back with unLockFrame. Recording needs its steps in order:
 * startRecNow only sets a flag, writeVideo opens the MP4 at the next key frame, encodeAudio adds
 * sound only to that open file, and stopRec closes it. Cloud audio needs writeadts, then
 * initAudioDecoder, then writeAacFrame.
 */
package com.ixrelor.ipcam.lib.control;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.ResultCallback;
import com.syrevio.util.JpegPic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the per-device P2P clients: identity and connection state, the command queue, the video
 * frame pool and decoder (H.264 access units made of I_PCM macroblocks), audio output and
 * recording of the received stream to MP4.
 */
public abstract class Base_P2P_Api {
	/**
	 * Only this codecId is decoded; other frames go back to the pool after the recording step.
	 */
	public static final int CODEC_H264 = 78;
	private static final int POOL_SIZE = 8;

	/** 0 live, 1 SD playback, 2 and 3 cloud: which frame kind the reader keeps. */
	public static int cacheMode = 0;
	public static boolean isCache = true;
	public static int reserveFlag = 0;
	public static boolean base_isG711 = false;

	protected Handler handler;
	protected String base_did;
	public String base_pw;
	protected int connectState = IpCamManager.DEV_DISCONNECT;
	protected int queryConnectState = 0;
	public int connect_mode = 0;
	protected byte ProductType = -1;
	protected byte Version = -1;
	protected byte Mask = 1;
	protected IpCamManager ipCamManager = IpCamManager.getInstance();
	protected long queryStatusTime = 5000;

	/**
	 * Has no set capacity, so the offer in sendCmd fails only once Integer.MAX_VALUE commands are
	 * waiting.
	 */
	protected final BlockingQueue<CMD_Head> cmdQueue = new LinkedBlockingQueue<CMD_Head>();
	protected final ArrayBlockingQueue<FrameBuffer> pendingFrames = new ArrayBlockingQueue<FrameBuffer>(POOL_SIZE);
	/**
	 * At most two decoded pictures wait; offerDecoded evicts the oldest, so a slow viewer always
	 * gets the newest.
	 */
	protected final ArrayBlockingQueue<FrameBuffer> decodedFrames = new ArrayBlockingQueue<FrameBuffer>(2);
	protected final FramePool frameQueue = new FramePool();
	protected boolean m_isIframeIn = false;

	protected AudioTrack audioTrack;
	protected AudioRecord m_AudioRecord;
	protected AcousticEchoCanceler acousticEchoCanceler;
	protected MediaCodec audioDecoder;
	protected MediaCodec audioEncoder;
	protected boolean base_InitAudio = false;
	private int aacSampleRate = 8000;
	private int aacChannels = 1;

	protected boolean mp4Write = false;
	protected boolean audioRunning = false;
	protected boolean mp4Open = false;
	protected boolean recording = false;
	protected boolean isDownloadRec = false;
	public boolean isFirstCutFrame = false;
	protected String recFilePath = "";
	protected Calendar recStartTime = null;
	protected long lastCutTimestamp = 0;
	private MediaMuxer muxer;
	private int muxVideoTrack = -1;
	private int muxAudioTrack = -1;
	/**
	 * Timestamp of the key frame that opened the file; all samples are written relative to it,
	 * clamped at zero.
	 */
	private long muxFirstPts = 0;

	protected FrameTimerListener frameTimerListener;
	private YUVData customYuv;
	private long readVideoBytes = 0;
	private int decCount = 0;
	private int fpsFrames = 0;
	private long fpsStart = System.currentTimeMillis();
	private float fps = 0;

	// the last SPS and PPS seen (with start codes) and what the decoder needs from them
	private byte[] spsNal;
	private byte[] ppsNal;
	private int spsWidth, spsHeight, spsLog2Frame, spsPocType, spsLog2Poc;
	private boolean spsFrameMbsOnly, ppsCabac, ppsBottomPoc, ppsDeblock, ppsRedundant;

	/** Called with the second of each video frame's timestamp when it changes. */
	public interface FrameTimerListener {
		void onFrameTime(int second);
	}

	public Base_P2P_Api(String did, String pw, Handler handler) {
		this.base_did = did;
		this.base_pw = pw;
		this.handler = handler;
	}

	public abstract void connect();

	public abstract void disConnect();

	/**
	 * Closes any recording first, so the file is finished before the queues are emptied.
	 */
	public void uninit() {
		stopRec();
		ClearCache();
		cmdQueue.clear();
	}

	public boolean sendCmd(CMD_Head cmd) {
		return cmdQueue.offer(cmd);
	}

	public int getConnectStatus() {
		return connectState;
	}

	public void setQueryStatusTime(long time) {
		queryStatusTime = time;
	}

	public void setG711(boolean uLaw) {
		base_isG711 = uLaw;
	}

	public void setFrameTimerListener(final ResultCallback callback) {
		frameTimerListener = new FrameTimerListener() {
			public void onFrameTime(int second) {
				callback.onResult(second);
			}
		};
	}

	// ---- frames

	/** The fixed set of reusable frame buffers. */
	protected static final class FramePool {
		private final FrameBuffer[] frames = new FrameBuffer[POOL_SIZE];
		private final boolean[] used = new boolean[POOL_SIZE];

		/**
		 * Takes the first free slot, creating its buffer on first use; returns null once all
		 * POOL_SIZE slots are locked.
		 */
		synchronized FrameBuffer lock() {
			for (int i = 0; i < frames.length; i++) {
				if (!used[i]) {
					used[i] = true;
					if (frames[i] == null) {
						frames[i] = new FrameBuffer(0);
					}
					frames[i].state = 1;
					return frames[i];
				}
			}
			return null;
		}

		synchronized void release(FrameBuffer frame) {
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] == frame) {
					used[i] = false;
					frame.state = 0;
				}
			}
		}

		public synchronized void releaseAll() {
			Arrays.fill(used, false);
		}
	}

	public FrameBuffer getlockFrame() {
		return frameQueue.lock();
	}

	public void unLockFrame(FrameBuffer frame) {
		frameQueue.release(frame);
	}

	public void unLockAllFrame() {
		pendingFrames.clear();
		decodedFrames.clear();
		frameQueue.releaseAll();
	}

	public void ClearCache() {
		unLockAllFrame();
	}

	/** The next decoded picture, or null; the caller hands it back with unLockFrame. */
	public FrameBuffer getFrameDataDec() {
		return decodedFrames.poll();
	}

	private void offerDecoded(FrameBuffer frame) {
		// When the queue is full, the oldest picture goes back to the pool and the offer is
		// retried, so a third picture evicts the first.
		while (!decodedFrames.offer(frame)) {
			FrameBuffer old = decodedFrames.poll();
			if (old != null) {
				unLockFrame(old);
			}
		}
	}

	/** Decodes one received frame into frame.yuvData, records it when recording, and queues it. */
	public void handleFrame(FrameBuffer frame) {
		boolean decoded = false;
		try {
			// Reading past the end of a truncated NAL throws a RuntimeException, which counts as
			// not decoded.
			decoded = frame.frameInfo.codecId == CODEC_H264 && decodeH264(frame);
		} catch (RuntimeException e) {
			LogManager.error("Base_P2P_Api", "undecodable frame: " + e);
		}
		// The recording gets the raw access unit even when it did not decode, but it can only
		// start once decodeH264 has parsed an SPS and a PPS.
		if (recording || mp4Open) {
			writeVideo(frame);
		}
		// Undecoded frames return to the pool at once; decoded ones stay locked until the viewer
		// releases them.
		if (!decoded) {
			unLockFrame(frame);
			return;
		}
		decCount++;
		offerDecoded(frame);
	}

	/** Reads an H.264 NAL unit's RBSP (emulation prevention bytes dropped) bit by bit. */
	private static final class Bits {
		final byte[] b;
		final int end;
		int pos;

		/**
		 * Drops each 0x03 that follows two zero bytes, so 00 00 03 01 is stored as 00 00 01; end
		 * counts the bits left after that.
		 */
		Bits(byte[] src, int from, int to) {
			b = new byte[to - from];
			int n = 0, zeros = 0;
			for (int i = from; i < to; i++) {
				if (zeros >= 2 && src[i] == 3) {
					zeros = 0;
					continue;
				}
				zeros = src[i] == 0 ? zeros + 1 : 0;
				b[n++] = src[i];
			}
			end = n * 8;
		}

		int u(int n) {
			int v = 0;
			for (; n > 0; n--, pos++) {
				v = (v << 1) | ((b[pos >> 3] >> (7 - (pos & 7))) & 1);
			}
			return v;
		}

		/**
		 * Exp-Golomb: counts the leading zeros, consumes the 1, then reads that many bits; 00111
		 * has 2 zeros and suffix 3, giving 4 - 1 + 3 = 6.
		 */
		int ue() {
			int zeros = 0;
			while (u(1) == 0) {
				zeros++;
			}
			return (1 << zeros) - 1 + u(zeros);
		}

		/**
		 * Code 1 gives 1, 2 gives -1, 3 gives 2, and 0 gives 0.
		 */
		int se() {
			int k = ue();
			return (k & 1) != 0 ? (k + 1) / 2 : -(k / 2);
		}
	}

	/**
	 * Returns the index of the next 00 00 01 at or after from, or len when there is none, which
	 * ends the NAL loop.
	 */
	private static int findStartCode(byte[] d, int from, int len) {
		for (int i = from; i + 2 < len; i++) {
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
				return i;
			}
		}
		return len;
	}

	/**
	 * Decodes an Annex B access unit (CAVLC, 4:2:0, 8 bit) whose slices are all I slices of I_PCM
	 * macroblocks. Returns false for anything else.
	 */
	private boolean decodeH264(FrameBuffer frame) {
		byte[] d = frame.data;
		boolean picture = false;
		for (int s = findStartCode(d, 0, frame.length); s < frame.length; ) {
			int e = findStartCode(d, s + 3, frame.length);
			Bits r = new Bits(d, s + 3, e);
			int head = r.u(8), type = head & 0x1F;
			if (type == 7 || type == 8) {
				// The copy is one byte longer and starts at offset 1, so the stored NAL begins
				// with the four-byte start code 00 00 00 01 when writeVideo passes it as csd-0 or
				// csd-1.
				byte[] nal = new byte[e - s + 1];
				System.arraycopy(d, s, nal, 1, e - s);
				if (type == 7) {
					spsNal = nal;
					readSps(r);
				} else {
					ppsNal = nal;
					readPps(r);
				}
			} else if (type == 1 || type == 5) {
				// One unsupported slice makes the whole access unit undecoded, even after earlier
				// slices were copied.
				if (!readPcmSlice(r, type == 5, (head >> 5) & 3, frame)) {
					return false;
				}
				picture = true;
			}
			s = e;
		}
		return picture;
	}

	/**
	 * Reads the SPS fields in order up to frame_mbs_only_flag; spsWidth stays 0 whenever it stops
	 * early, which readPcmSlice and writeVideo treat as no usable SPS.
	 */
	private void readSps(Bits r) {
		int profile = r.u(8);
		r.u(16);
		r.ue();
		spsWidth = 0;
		if (profile >= 100) {
			return; // high profiles (chroma format, bit depth) are not handled
		}
		spsLog2Frame = r.ue() + 4;
		spsPocType = r.ue();
		if (spsPocType == 0) {
			spsLog2Poc = r.ue() + 4;
		} else if (spsPocType == 1) {
			// Order type 1 carries a variable-length list, so the SPS stays unusable.
			return;
		}
		r.ue();
		r.u(1);
		int width = (r.ue() + 1) * 16, mapHeight = r.ue() + 1;
		spsFrameMbsOnly = r.u(1) == 1;
		// Without frame_mbs_only a map unit is a field pair, so 15 map units give 480 rows instead
		// of 240.
		spsHeight = mapHeight * 16 * (spsFrameMbsOnly ? 1 : 2);
		spsWidth = width;
	}

	private void readPps(Bits r) {
		r.ue();
		r.ue();
		ppsCabac = r.u(1) == 1;
		ppsBottomPoc = r.u(1) == 1;
		if (r.ue() != 0) {
			ppsCabac = true; // slice groups are not handled either
		}
		r.ue();
		r.ue();
		r.u(3);
		r.se();
		r.se();
		r.se();
		ppsDeblock = r.u(1) == 1;
		r.u(1);
		ppsRedundant = r.u(1) == 1;
	}

	/**
	 * Skips the slice header fields that the SPS and PPS flags call for, then copies the raw
	 * samples of each I_PCM macroblock into frame.yuvData as I420. Returns false for non-I slices,
	 * CABAC, single fields, memory management or a non-I_PCM macroblock.
	 */
	private boolean readPcmSlice(Bits r, boolean idr, int refIdc, FrameBuffer frame) {
		int firstMb = r.ue();
		if (r.ue() % 5 != 2 || ppsCabac || spsWidth == 0) {
			return false;
		}
		r.ue();
		r.u(spsLog2Frame);
		if (!spsFrameMbsOnly && r.u(1) == 1) {
			return false;
		}
		if (idr) {
			r.ue();
		}
		if (spsPocType == 0) {
			r.u(spsLog2Poc);
			if (ppsBottomPoc) {
				r.se();
			}
		}
		if (ppsRedundant) {
			r.ue();
		}
		if (refIdc != 0) {
			if (idr) {
				r.u(2);
			} else if (r.u(1) == 1) {
				return false; // memory management operations are not handled
			}
		}
		r.se();
		if (ppsDeblock && r.ue() != 1) {
			r.se();
			r.se();
		}
		int w = spsWidth, h = spsHeight, mbWidth = w / 16, mbCount = mbWidth * (h / 16);
		// The picture buffer is reused and reallocated only when the SPS size changes.
		if (frame.yuvData == null || frame.yuvData.width != w || frame.yuvData.height != h) {
			frame.yuvData = new YUVData(w, h);
		}
		byte[] out = frame.yuvData.yuvbuffer.array();
		// For 320x240, Y takes bytes 0 to 76799, U starts at 76800 and V at 96000.
		int uOffset = w * h, vOffset = uOffset + w * h / 4;
		// An I_PCM macroblock is 384 sample bytes (256 luma, 64 per chroma plane) plus its
		// mb_type, so fewer than 385 bytes left means only trailing bits remain.
		for (int mb = firstMb; mb < mbCount && r.end - r.pos >= 385 * 8; mb++) {
			if (r.ue() != 25) {
				return false; // not I_PCM
			}
			// Rounding the bit position up to a byte skips the pcm_alignment bits; macroblock 21
			// of a 20-wide picture sits at x 1, y 1, with luma offset 16 * 320 + 16 = 5136.
			int p = (r.pos + 7) >> 3, x = mb % mbWidth, y = mb / mbWidth;
			for (int row = 0; row < 16; row++, p += 16) {
				System.arraycopy(r.b, p, out, (y * 16 + row) * w + x * 16, 16);
			}
			// Runs twice, at uOffset and then at vOffset, copying 8 rows of 8 bytes into each
			// half-width plane.
			for (int plane = uOffset; plane <= vOffset; plane += vOffset - uOffset) {
				for (int row = 0; row < 8; row++, p += 8) {
					System.arraycopy(r.b, p, out, plane + (y * 8 + row) * (w / 2) + x * 8, 8);
				}
			}
			r.pos = p * 8;
		}
		return true;
	}

	/** A picture decoded elsewhere (cloud playback) is shown like a received one. */
	public void SetCustomDecVideoData(byte[] yuv, int width, int height) {
		// Uses a pool buffer like a received frame, so the viewer returns it with unLockFrame as
		// usual.
		FrameBuffer frame = getlockFrame();
		if (frame == null) {
			unLockAllFrame();
			return;
		}
		if (frame.yuvData == null || frame.yuvData.width != width || frame.yuvData.height != height) {
			frame.yuvData = new YUVData(width, height);
		}
		System.arraycopy(yuv, 0, frame.yuvData.yuvbuffer.array(), 0, Math.min(yuv.length, frame.yuvData.yuvbuffer.capacity()));
		customYuv = frame.yuvData;
		offerDecoded(frame);
	}

	public YUVData getCustomYuvData() {
		return customYuv;
	}

	public int SnapJpegPic(ByteBuffer yuv, int len, int width, int height, String path) {
		// Copies the first width * height * 3 / 2 bytes, one 4:2:0 picture, into a direct buffer;
		// 640x480 gives 460800 bytes.
		ByteBuffer direct = ByteBuffer.allocateDirect(width * height * 3 / 2);
		ByteBuffer src = yuv.duplicate();
		src.position(0);
		src.limit(direct.capacity());
		direct.put(src);
		return JpegPic.SnapJpegPic(direct, width, height, 90, path);
	}

	// ---- statistics

	public void updateFrameStats(long size, int type) {
		if (type != 1) {
			return;
		}
		readVideoBytes += size;
		fpsFrames++;
		long now = System.currentTimeMillis();
		// FPS is recomputed once at least a second has passed: 27 frames in 1080 ms give 25.0.
		if (now - fpsStart >= 1000) {
			fps = fpsFrames * 1000f / (now - fpsStart);
			fpsFrames = 0;
			fpsStart = now;
		}
	}

	public float getFPS() {
		return fps;
	}

	public long getReadVideoByte() {
		return readVideoBytes;
	}

	public int getDecCount() {
		return decCount;
	}

	public void clearnDecCount() {
		decCount = 0;
	}

	public void cleanVideoCount() {
		readVideoBytes = 0;
		fpsFrames = 0;
		fps = 0;
	}

	// ---- audio

	/** Opens the PCM output once: channels 2 is stereo, anything else mono; sampleBytes 1 or 2. */
	public void initAudioTrack(int sampleRate, int channels, int frameSize, int sampleBytes) {
		// Only the first call opens the track; later rates or channel counts are ignored.
		if (audioTrack != null) {
			return;
		}
		int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = sampleBytes == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding), 3200);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding, size, AudioTrack.MODE_STREAM);
		audioTrack.play();
		aacSampleRate = sampleRate;
		// In writeVideo, base_InitAudio decides whether a new recording gets a sound track.
		aacChannels = channels == 2 ? 2 : 1;
		base_InitAudio = true;
	}

	public byte[] copyBufferBytes(ByteBuffer buffer) {
		ByteBuffer copy = buffer.duplicate();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return bytes;
	}

	private static final int[] AAC_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	/** Takes the sample rate and channels of the AAC stream from its first ADTS header. */
	public void writeadts(ByteBuffer adts) {
		// Absolute reads leave the position of adts unchanged; byte 0 must be 0xFF.
		if (adts.remaining() >= 4 && (adts.get(adts.position()) & 0xFF) == 0xFF) {
			int b2 = adts.get(adts.position() + 2) & 0xFF, b3 = adts.get(adts.position() + 3) & 0xFF;
			// The rate index is bits 5 to 2 of byte 2, capped at 12; the channels come from bit 0
			// of byte 2 and the top two bits of byte 3. Bytes 0x6C, 0x40 give 8000 Hz and 1
			// channel.
			aacSampleRate = AAC_RATES[Math.min((b2 >> 2) & 0xF, 12)];
			aacChannels = ((b2 & 1) << 2) | (b3 >> 6);
		}
	}

	/**
	 * Builds a two-byte AudioSpecificConfig: object type 2 (AAC LC) in 5 bits, the rate index in 4
	 * and the channels in 4. An unlisted rate uses index 11, and 8000 Hz mono gives 0x15 0x88.
	 */
	private static byte[] aacConfig(int sampleRate, int channels) {
		int index = 11;
		for (int i = 0; i < AAC_RATES.length; i++) {
			if (AAC_RATES[i] == sampleRate) {
				index = i;
			}
		}
		return new byte[] { (byte) (0x10 | index >> 1), (byte) ((index & 1) << 7 | channels << 3) };
	}

	/** The AAC-LC decoder for the ADTS audio of cloud playback. */
	public void initAudioDecoder() {
		try {
			// Uses the current rate and channels, so writeadts must see a header first; on failure
			// audioDecoder stays null and writeAacFrame does nothing.
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, aacSampleRate, aacChannels);
			format.setByteBuffer("csd-0", ByteBuffer.wrap(aacConfig(aacSampleRate, aacChannels)));
			MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			codec.configure(format, null, null, 0);
			codec.start();
			audioDecoder = codec;
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "no AAC decoder: " + e);
		}
	}

	/** Decodes one ADTS frame and plays the PCM. */
	public void writeAacFrame(ByteBuffer adts) {
		MediaCodec codec = audioDecoder;
		if (codec == null) {
			return;
		}
		// A protection_absent of 0 in bit 0 of byte 1 means a 2-byte CRC follows, giving a 9-byte
		// header instead of 7.
		int header = adts.remaining() > 7 && (adts.get(adts.position() + 1) & 1) == 0 ? 9 : 7;
		// Waits up to 10 ms for an input slot; without one this frame is dropped, but ready output
		// still plays.
		int in = codec.dequeueInputBuffer(10000);
		if (in >= 0 && adts.remaining() > header) {
			ByteBuffer input = codec.getInputBuffer(in);
			// Moves and limits the caller's buffer, so the frame is consumed by this call.
			adts.position(adts.position() + header);
			int size = Math.min(adts.remaining(), input.remaining());
			adts.limit(adts.position() + size);
			input.put(adts);
			codec.queueInputBuffer(in, 0, size, System.nanoTime() / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
			byte[] pcm = new byte[info.size];
			codec.getOutputBuffer(out).get(pcm);
			codec.releaseOutputBuffer(out, false);
			initAudioTrack(aacSampleRate, aacChannels, 0, 2);
			audioTrack.write(pcm, 0, pcm.length);
		}
	}

	/** The AAC encoder for the sound of a recording; only while a recording is open. */
	public void initAudioEncoder() {
		// Runs only after writeVideo has opened a file with a sound track, and only once per
		// recording, since closeRecording clears audioEncoder.
		if (!mp4Open || muxAudioTrack < 0 || audioEncoder != null) {
			return;
		}
		try {
			// These values match the audio track and the csd-0 that writeVideo adds.
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
			MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			audioEncoder = codec;
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "no AAC encoder: " + e);
		}
	}

	/** Adds 8 kHz PCM (timestamp in microseconds) to the open recording. */
	public synchronized void encodeAudio(byte[] pcm, long timeStamp) {
		MediaCodec codec = audioEncoder;
		if (codec == null || !mp4Open || muxAudioTrack < 0) {
			return;
		}
		try {
			int in = codec.dequeueInputBuffer(10000);
			if (in >= 0) {
				ByteBuffer input = codec.getInputBuffer(in);
				int size = Math.min(pcm.length, input.remaining());
				input.put(pcm, 0, size);
				codec.queueInputBuffer(in, 0, size, Math.max(0, timeStamp - muxFirstPts), 0);
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int out;
			while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
				// Config output is dropped, since the track got its csd-0 when it was added.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					muxer.writeSampleData(muxAudioTrack, codec.getOutputBuffer(out), info);
				}
				codec.releaseOutputBuffer(out, false);
			}
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "audio not recorded: " + e);
		}
	}

	// ---- recording and download (the received H.264 stream, and the sound, into an MP4 file)

	private synchronized void writeVideo(FrameBuffer frame) {
		try {
			if (!mp4Open) {
				// Opens the file only at a key frame after startRecNow, and only once the SPS and
				// PPS are known.
				if (!recording || !frame.isKeyFrame() || spsNal == null || ppsNal == null || spsWidth == 0) {
					return;
				}
				MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, spsWidth, spsHeight);
				video.setByteBuffer("csd-0", ByteBuffer.wrap(spsNal));
				video.setByteBuffer("csd-1", ByteBuffer.wrap(ppsNal));
				MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
				audio.setByteBuffer("csd-0", ByteBuffer.wrap(aacConfig(8000, 1)));
				muxer = new MediaMuxer(recFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				muxVideoTrack = muxer.addTrack(video);
				// sound only when it is being played: a track without samples spoils the file
				muxAudioTrack = base_InitAudio ? muxer.addTrack(audio) : -1;
				muxer.start();
				muxFirstPts = frame.frameInfo.timeStamp;
				mp4Open = true;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			info.set(0, frame.length, Math.max(0, frame.frameInfo.timeStamp - muxFirstPts),
					frame.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
			muxer.writeSampleData(muxVideoTrack, ByteBuffer.wrap(frame.data, 0, frame.length), info);
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "recording failed: " + e);
			// Any failure ends the recording and closes the file, so later frames stop writing.
			recording = false;
			closeRecording();
		}
	}

	private synchronized void closeRecording() {
		try {
			if (muxer != null) {
				try {
					// stop runs only on a started muxer; release runs either way.
					if (mp4Open) {
						muxer.stop();
					}
				} finally {
					muxer.release();
				}
			}
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "closing the recording: " + e);
		}
		try {
			if (audioEncoder != null) {
				audioEncoder.stop();
				audioEncoder.release();
			}
		} catch (Exception e) {
			LogManager.error("Base_P2P_Api", "closing the recording: " + e);
		}
		muxer = null;
		audioEncoder = null;
		mp4Open = false;
	}

	/**
	 * Starts recording into path at the next key frame. A folder (ending in "/") gets a
	 * Local_yyyyMMdd_HHmmss_SSS.mp4 file of its own; a name without extension gets ".mp4".
	 */
	public boolean startRecNow(String path) {
		// A start while already recording, or with a null or empty path, is refused.
		if (recording || path == null || path.isEmpty()) {
			return false;
		}
		if (path.endsWith("/")) {
			// The name takes the year, month, day, hour, minute, second and millisecond of now,
			// each zero-padded.
			path += String.format("Local_%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS_%1$tL.mp4", Calendar.getInstance());
		} else if (!path.endsWith(".mp4")) {
			path += ".mp4";
		}
		recFilePath = path;
		recStartTime = Calendar.getInstance();
		// Only sets the flag; writeVideo opens the file at the next key frame.
		recording = true;
		return true;
	}

	public boolean stopRec() {
		// True when a recording was requested or a file was open, even if nothing was written.
		boolean wasOn = recording || mp4Open;
		recording = false;
		closeRecording();
		return wasOn;
	}

	public void stopRecNow() {
		stopRec();
	}

	public boolean isStartRec() {
		return recording;
	}

	public boolean isStopRec() {
		return !recording && !mp4Open;
	}

	public Calendar getRecStartTime() {
		return recStartTime;
	}

	/** Closes a recording that was switched off while its file was still open. */
	public void RecordManager() {
		if (!recording && mp4Open) {
			closeRecording();
		}
	}

	/** While a download runs the played-back sound is not played. */
	public boolean setDownloadRec(boolean on) {
		isDownloadRec = on;
		return true;
	}

	public boolean startDownloadNow(String path) {
		isDownloadRec = true;
		return startRecNow(path);
	}

	public boolean startCutDownloadNow(String path) {
		return startDownloadNow(path);
	}

	public void stopDownloadNow() {
		isDownloadRec = false;
		stopRec();
	}

	public void stopCutDownloadNow() {
		stopDownloadNow();
	}

	/** The timestamp (microseconds) of the last frame received. */
	public long GetDownLoadTimestamp() {
		return lastCutTimestamp;
	}
}
