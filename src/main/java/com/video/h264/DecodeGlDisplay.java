/*
 * Plays a stream by pulling video and audio frames from a PlayGlCore, decoding them and sending
 * the results to a GL view, an OnFrameListenter and an AudioTrack. Play starts one thread running
 * playVideoLoop and one running playAudioLoop. Both loops spin while ThreadisTrue, and each clears
 * its videoRunning or audioRunning flag while active so that Stop can wait for both to exit before
 * it frees decoders and the track. The video path can also feed an MP4make recorder, which starts
 * at a key frame and is finished by StopVideRecord or rolled over by ChangeTootherMP4.
 * StartRecordAudio runs a microphone loop that sends talk-back audio through the core, and
 * SetParam must run before any of these because they dereference playerCore.
 */
package com.video.h264;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.Player.Core.PlayGlCore;
import com.Player.Source.OnFrameListenter;
import com.Player.Source.TSourceFrame;
import com.SPWipet.Jni.qyGLView;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.mp4.maker.MP4Thread;
import com.mp4.maker.MP4make;
import com.video.VideoFrameInfor;
import com.video.mjpg.JpgDecode;
import com.yuv.glDisplay.GlDisplayView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DecodeGlDisplay
{
	
	/**
	 * Size reported by the decoder's last successful GetYuv, returned by
	 * GetFrameWidth/GetFrameHeight and passed to listeners; it stays 352x288 until the first frame
	 * decodes.
	 */
	private  int videoWidth = 352;
	private  int videoHeight = 288;
	
	private int defaultWidth = 352;
	private int defaultHeight = 288;
	
	/**
	 * Picture size from the decoder at the time mBuffer was sized; a decoded picture of a
	 * different size makes playVideoLoop rebuild the decoder.
	 */
	private int pictureWidth = 352;
	private int pictureHeight = 288;

	/**
	 * Created lazily on the first video frame and rebuilt when EncodeType or picture size changes.
	 * It is locked while decoding and destroyed by Stop.
	 */
	private H264DecodeInterface decoder = null;
	private YuvDecode yuvDecoder = null;
	private JpgDecode jpgDecoder = null;
	/**
	 * Assigned at the end of Play and handed to LysH264Decode.createDecodeByType when the first
	 * decoder is built.
	 */
	private Handler handler = null;
	private long lastTimeMillis = 0;
	/**
	 * Holds the last bitmap captured from a qyGLView; takeSnapshot only refreshes it in display
	 * mode 1.
	 */
	private Bitmap snapBitmap = null;
	private GLSurfaceView glView;
	private PlayGlCore playerCore;
	/**
	 * Master run flag for the video, audio and microphone loops; Play sets it and Stop clears it.
	 */
	public boolean ThreadisTrue=false;
	/**
	 * Inverted sense: true means idle. Each playback thread sets its flag to false for as long as
	 * its loop runs, and Stop polls every 30 ms until both are true again.
	 */
	private boolean videoRunning = true;
	private boolean audioRunning = true;
	/**
	 * Stop waits on this flag in the same way as on the two above.
	 */
	private boolean auxThreadIdle = true;
	/**
	 * Target frames per second for play model 1, moved between 3 and 25 according to the queue
	 * backlog; Play and Stop reset it to 9.
	 */
	private int frameRateLevel = 15;
	/**
	 * Number of frames displayed in the most recent window of just over one second, computed at
	 * the end of each decoded iteration.
	 */
	private int playFrameRate=0;
	//解码后的YUV数据
	private ByteBuffer mBuffer = null;
	/**
	 * Playback position taken from dwPlayPos when positive, otherwise from the frame PTS.
	 */
	private int currentPlayTime=0;
	/**
	 * Last nonzero video PTS.
	 */
	private int currentTime=0;
	private MP4Thread mp4Thread = null;
	private MP4make mp4Maker = null;
	private AudioTrack audioTrack = null;
	private amrnbdec amrNbDecoder = null;
		private amrwbdec amrWbDecoder = null;
		private adpcmdec adpcmDecoder = null;
		private junjiadpcmdec junjiaDecoder = null;
        private g711adec g711Decoder=null;
        private aacDecode aacDecoder=null;
		/**
		 * Shared PCM output of every audio decoder. It is overwritten on each frame, so the
		 * decoded bytes are copied out before the next decode.
		 */
		private ByteBuffer audioOut = ByteBuffer.allocate(57600);
		/**
		 * Encoder output for talk-back audio, reused for every microphone read.
		 */
		private ByteBuffer pptEncodeBuffer=ByteBuffer.allocate(28800);
		/**
		 * False while the microphone loop holds an AudioRecord; StopRecordAudio waits until it is
		 * true.
		 */
		private boolean recordDone = true;
		private int lastPts = 0;
		public static int H264Type =2;
		private boolean audioFlag = true;
		private int audioFlagCount = 0;
		int minAudioBufferSize = 0;
		/**
		 * True until the first audio frame has computed minAudioBufferSize. Stop sets it again so
		 * the next session recomputes the size.
		 */
		private boolean needAudioInit = true;
		long dataCount=0;
		int playStartIndex=0;
		static int lastSeqNumber=0;
		int unusedCounter =0;
		boolean unusedFlag =false;
		/**
		 * After the YUV buffer allocation fails, the counter lets the next nine decoded pictures
		 * skip the retry. With the counter at 0, pictures one to nine continue, and the tenth
		 * tries to allocate again.
		 */
		int rgbOutOfMemoryIndex = 0;
		boolean rgbOutOfMemory = false;
		
	/**
	 * True until a picture has been decoded in this session; Stop sets it back to true.
	 */
	public boolean bHaveDisplay = true;	
	/**
	 * EncodeType of the previous decoded frame; a different type on the next frame forces a new
	 * decoder.
	 */
	int lastEncodeType=0;
	
	public AudioTrack.OnPlaybackPositionUpdateListener mAudioTrackListener;	



    /**
     * Receives decoded frames. It may be null, and every call site checks for that.
     */
    public OnFrameListenter onFrameListenter;

    public DecodeGlDisplay(OnFrameListenter onFrameListenter){
		this.onFrameListenter = onFrameListenter;
	}
	/**
	 * Gives the recorder a new path, VIDEO_PATH plus FilenamePrefix plus a millisecond timestamp
	 * plus ".mp4", then asks the media scanner to index it. It returns early when there is no
	 * recorder or the recorder holds no frames, and prints and swallows any exception.
	 */
	public void ChangeTootherMP4()
	{
		try
		{
			String _videoPath;
			if(mp4Maker == null)
				return;
			
			String mp4Loggggg ="" +mp4Maker.getMP4FrameSize();
			
			if(mp4Maker.getMP4FrameSize() <= 0)
				return;
			// Creates the output directory on demand; the result of mkdirs is not checked.
			File localFile = new File(playerCore.VIDEO_PATH);
	   		if (!localFile.exists())
	   			localFile.mkdirs();
	   		
	   		Date cur = new Date();
	   		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	   		String curStr = format.format(cur);
	   		_videoPath = playerCore.VIDEO_PATH + playerCore.FilenamePrefix + curStr + ".mp4";
			
			if(mp4Maker != null)
			{	
				if(mp4Maker.getMP4FrameSize() <= 0)
				{
					return;
				}
				
				mp4Maker.ChangeTootherMP4(_videoPath);	
			}
				
			//通知图库更新
 			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
			Uri uri = Uri.fromFile(new File(_videoPath)); 
			scannerIntent.setData(uri); 
			if(playerCore.mContext!=null)
				playerCore.mContext.sendBroadcast(scannerIntent); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public int GetCurrentPlayTime()
	{
		return currentPlayTime;
	}
	public int GetFrameHeight()
	{
		return videoHeight;
	}
	/**
	 * Integer milliseconds per frame: 15 fps gives 66 ms. A zero fps throws ArithmeticException,
	 * but playVideoLoop never passes less than 3.
	 */
	public int GetFrameTime(int fps)
	{
		return 1000/fps;
	}
	public int GetFrameWidth()
	{
		return videoWidth;
	}
	public int GetPlayFrameRate()
	{
		return playFrameRate;
	}
	
	
	/**
	 * Resets the per-session counters and releases any AudioTrack left from a previous session,
	 * because the audio loop only creates a track when the field is null.
	 */
	public void Play()
	{
		playStartIndex=0;
		dataCount = 0;
		frameRateLevel = 9;
		playFrameRate = 0 ;
		
		lastTimeMillis = System.currentTimeMillis() ;
		
		ThreadisTrue = true;
		
		if(audioTrack!=null){
			audioTrack.release();
			audioTrack=null;
		}
		//视频播放线程
		Thread mPlayVideoLoopThread= new Thread(new Runnable(){
			@Override
			public synchronized void run()
			{
				
				// The flag is cleared before the loop and set after it, so Stop can tell when this
				// thread is done.
				videoRunning = false;
				playVideoLoop();
				videoRunning = true;
				
		       // Once the loop has ended, a GlDisplayView used in mode 0 is told to stop.
		       if(playerCore.glYuvDisplayMode == 0)
		       {
		    	   ((GlDisplayView)glView)._currentDisplay.setStop(true);
		       }
			}
		});
		// The video thread runs one priority step below the audio thread, so audio output is
		// favoured when the CPU is busy.
		mPlayVideoLoopThread.setPriority(Thread.NORM_PRIORITY-1);
		mPlayVideoLoopThread.start();	
		
		//音频线程
		Thread mPlayAudioLoopThread= new Thread(new Runnable(){
			@Override
			public synchronized void run()
			{
				
				audioRunning = false;
				playAudioLoop();
				audioRunning = true;

			}
		});
		mPlayAudioLoopThread.setPriority(Thread.NORM_PRIORITY);
		mPlayAudioLoopThread.start();	
		
		// The no-argument Handler constructor needs a Looper on the calling thread, so Play must
		// be called from a thread that has one, such as the main thread.
		handler = new Handler();
	}
	
	/**
	 * Requests garbage collection on a short-lived background thread so the caller does not wait;
	 * the sleep only delays the end of that thread.
	 */
	public void RealeaseGC()
	{
		new Thread(new Runnable()
		{
			@Override
			public synchronized void run()
			{
				try
				{
					System.gc();
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void SetCurrentPlayTime(int time)
	{
		currentPlayTime = time;
	}
	
	/**
	 * Must be called before Play, Stop or any recording call, because those all dereference
	 * playerCore, and some display paths also dereference glView.
	 */
	public void SetParam(PlayGlCore core,GLSurfaceView mGlView)
	{
		playerCore = core;
		glView = mGlView;
	}
	
	/**
	 * IsPPTaudio is set before the thread starts because the recording loop condition needs it.
	 * The loop also needs ThreadisTrue, so it exits at once if playback is not running.
	 */
	public void StartRecordAudio()
	{
		playerCore.IsPPTaudio = true;
		//录音线程
		Thread mRecordAudioLoopThread= new Thread(new Runnable(){
			@Override
			public synchronized void run()
			{			
				ThreadRecordAudio();
			}
		});
		mRecordAudioLoopThread.setPriority(Thread.NORM_PRIORITY);	
		mRecordAudioLoopThread.start();	
	}
	
	/**
	 * Clears the run flag and then blocks until both playback loops have returned, so no decoder
	 * is destroyed while a loop may still use it. The polling has no timeout, so a loop that never
	 * ends keeps Stop waiting.
	 */
	public void Stop() throws InterruptedException
	{
	ThreadisTrue = false;
	currentPlayTime=0;
		frameRateLevel = 9;
		needAudioInit = true;
		playFrameRate = 0;
		// Dropping the plane buffers makes fillYuvPlanes size them for the next session's frame
		// size.
		if(yuvPlanes!=null) {
			yuvPlanes = null;
		}
		try
		{	
			while(videoRunning == false)
			{
				Thread.sleep(30);
			}

			while(audioRunning == false)
			{
				Thread.sleep(30);
			}

			while(auxThreadIdle == false)
			{
				Thread.sleep(30);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The listener receives a null frame along with the last known size.
		if(onFrameListenter!=null){
			onFrameListenter.onFrameYUVDisplay(null,videoWidth,videoHeight);
		}
		rgbOutOfMemoryIndex = 0;
		rgbOutOfMemory = false;
		
		if(decoder!=null) {
			decoder.destroy();
			decoder = null;
		}

		if(jpgDecoder!=null) {
			jpgDecoder.Cleanup();
			jpgDecoder = null;
		}

		if(aacDecoder!=null){
			// Locks the same object that the audio loop locks while decoding, then checks the
			// field again before cleanup.
			synchronized(aacDecoder){
				if(aacDecoder!=null) {
					aacDecoder.Cleanup();
					aacDecoder =null;
				}
			}
		}

		if(amrNbDecoder != null)
		{
			synchronized(amrNbDecoder){
				if(amrNbDecoder!=null){
					amrNbDecoder.Cleanup();
					amrNbDecoder = null;
				}
			}
		}
		if(amrWbDecoder!=null){
			synchronized(amrWbDecoder){
			amrWbDecoder.Cleanup();
			amrWbDecoder =null;
		    }
		}
		if(audioTrack!=null){
			synchronized(audioTrack){
					audioTrack.stop();
					audioTrack.release();
				audioTrack=null;
			}
		}
		// The MP4 write flag is cleared before the recording is finished and the talk-back loop is
		// stopped.
		playerCore.isWriteMp4Data = false;
		StopVideRecord();
		StopRecordAudio();

		bHaveDisplay = true;
		mBuffer = null;
		mp4Thread = null;
		audioFlag = true;
		audioFlagCount = 0;
		RealeaseGC();
	}
	/**
	 * Runs the core's Stop on a new thread, so the video loop can call this after a failed
	 * allocation without blocking on it. Errors are only printed.
	 */
	public void StopPlayerCore()
	{
			new Thread(
					new Runnable()
					{
						@Override
						public synchronized void run()
						{
							try
							{
								playerCore.Stop();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					).start();
		
	}
	/**
	 * Clearing IsPPTaudio ends the microphone loop, which then sets recordDone. If recording never
	 * started, recordDone is already true and the method returns at once.
	 */
	public void StopRecordAudio()
	{
		try
		{
			playerCore.IsPPTaudio=false;
			while(recordDone==false){
				Thread.sleep(20);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * SetSnapVideo(false) runs first so the loops stop handing frames to the recorder. The file is
	 * named from TempVideoName when that is set, otherwise from a timestamp. After WriteMP4 the
	 * recorder is dropped so the next recording builds a new one. An empty recorder is left in
	 * place.
	 */
	public void StopVideRecord()
	{
		String _videoPath;
		try
		{
			playerCore.SetSnapVideo(false);
			if(mp4Maker == null)
				return;

			String mp4Loggggg ="" +mp4Maker.getMP4FrameSize();

			if(mp4Maker.getMP4FrameSize() <= 0)
				return;

			File localFile = new File(playerCore.VIDEO_PATH);
			if (!localFile.exists())
				localFile.mkdirs();

			if (!TextUtils.isEmpty(playerCore.TempVideoName)) {
				_videoPath = playerCore.VIDEO_PATH + playerCore.TempVideoName + ".mp4";
			} else {
				Date cur = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String curStr = format.format(cur);
				_videoPath = playerCore.VIDEO_PATH + playerCore.FilenamePrefix + curStr + ".mp4";
			}

			if(mp4Maker != null)
			{
				if(mp4Maker.getMP4FrameSize() <= 0)
				{
					return;
				}
				mp4Maker.WriteMP4(_videoPath);
				mp4Maker = null;

			}
			//通知图库更新
			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(_videoPath));
			scannerIntent.setData(uri);
			if(playerCore.mContext!=null)
				playerCore.mContext.sendBroadcast(scannerIntent);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

		
	
	/**
	 * Captures mono 16-bit PCM at RecordSamplingRate, with a buffer ten times the platform
	 * minimum, and reads up to RecordVocSize bytes per pass into a 3200-byte array. audioppttype 1
	 * is encoded with g711adec and 4 with junjiadpcmdec, and both are sent with flag 1. Any other
	 * type sends the raw PCM with flag 0. The loop sleeps 10 ms between reads.
	 */
	public void ThreadRecordAudio()
	{
		AudioRecord mAudioRecord = null;
		try
		{
			 int RecordmnimumRecordBufferSize=AudioRecord.getMinBufferSize(playerCore.RecordSamplingRate,
					 AudioFormat.CHANNEL_CONFIGURATION_MONO,
	                 AudioFormat.ENCODING_PCM_16BIT);
			 String Loggg = "录音缓冲区大小"+RecordmnimumRecordBufferSize;

			
			 mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					                 playerCore.RecordSamplingRate, 
					                 AudioFormat.CHANNEL_CONFIGURATION_MONO,
					                 AudioFormat.ENCODING_PCM_16BIT, 
					                 RecordmnimumRecordBufferSize*10);
			 mAudioRecord.startRecording();
			 byte[] buffer = new byte[3200];
			 recordDone = false;
			 while(playerCore.IsPPTaudio&&ThreadisTrue){
				
				 if(playerCore.audioppttype == 1)//G711
				 {					 
					int len  = mAudioRecord.read(buffer,0,playerCore.RecordVocSize);
					 	 // A negative length is an error code from AudioRecord, and an odd length
					 	 // would split a 16-bit sample, so both are skipped.
					 	 if(len>0&&len%2==0)
					 	 {
					 			String lenSSS ="录音数据 长度是："+len;
					 			ByteBuffer temp=ByteBuffer.wrap(buffer, 0, len);
					 			temp.position(0);
					 				
					 			if(g711Decoder == null)
					 				g711Decoder = new g711adec();		
					 			
					 			int outLen = g711Decoder.EncodeOneFrame(temp, pptEncodeBuffer);
					 			if(playerCore.GetOpenLog())
					 			{
					 				String lendddd ="压缩后的录音数据 长度是："+outLen;
					 			}
					 			
					 			playerCore.SendPPTAudio(pptEncodeBuffer, outLen, 1);//1  G711
					 	 }
				 }
				 else if(playerCore.audioppttype == 4){//junjiaADPCM

					 int len  = mAudioRecord.read(buffer,0,playerCore.RecordVocSize);
					 	 if(len>0&&len%2==0)
					 	 {
					 			ByteBuffer temp=ByteBuffer.wrap(buffer, 0, len);
					 			temp.position(0);

					 			if(junjiaDecoder == null)
					 				junjiaDecoder = new junjiadpcmdec();
					 			int outLen=0;
					 			// The junjia codec object is also used for playback decoding on
					 			// the audio thread, so encoding holds its lock.
					 			synchronized(junjiaDecoder) {
									outLen = junjiaDecoder.EncodeOneFrame(temp, pptEncodeBuffer);
								}

					 			if(playerCore.GetOpenLog())
					 			{
					 				String lendddd ="压缩后的录音数据 长度是："+outLen;
					 			}

					 			playerCore.SendPPTAudio(pptEncodeBuffer, outLen, 1);
					 	 }

				 }else{
		
							int len  = mAudioRecord.read(buffer,0,playerCore.RecordVocSize);
								 	 if(len>0&&len%2==0)
								 	 {
								 		ByteBuffer temp=ByteBuffer.wrap(buffer, 0, len);
								 		temp.position(0);
										if(playerCore.GetOpenLog())
										{
											 String lendddd ="压缩后的录音数据 长度是："+len;
										}
										playerCore.SendPPTAudio(temp, len, 0);
								 	 }
				 }

			 Thread.sleep(10);
			 }
			 		// On a normal exit the recorder is released and nulled, so the fallback below
			 		// is skipped.
			 		mAudioRecord.stop();
			 		mAudioRecord.release();
			 		mAudioRecord = null;
			 		recordDone = true;
					 playerCore.IsPPTaudio=false;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// After an exception this releases the recorder and sets recordDone, so StopRecordAudio
		// does not wait forever.
		if(mAudioRecord!=null)
		{
			mAudioRecord.release();
			recordDone = true;
		}
	}
	public int getCurrentTime() {
		return currentTime;
	}
	public long getDataCount() {
		return dataCount;
	}
	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}
	/**
	 * Reads a fixed file in 324-byte chunks until end of file without using the data, and always
	 * returns 0; read errors are printed.
	 */
	public int testG711adecode() throws Exception
	{
		File mFile = new File("/data/g711a.data");
			try
		{
			
			InputStream fis = new FileInputStream(mFile);
			ByteBuffer daaaa = ByteBuffer.allocate(324);
			daaaa.position(0);
			int DataLen = fis.read(daaaa.array(),daaaa.position(),324);
	
	
	
			while(DataLen>0)
			{
	
				daaaa.position(0);
	
				
				
				DataLen = fis.read(daaaa.array(),daaaa.position(),324);
				
			}
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return 0;
	}
	
	/**
	 * Reads the first 10 KB of a fixed file and times an empty interval; it always returns 0.
	 */
	public int testMpeg4decode() throws Exception
	{
		File mFile = new File("/data/test.mp4");
			try
		{
			
			InputStream fis = new FileInputStream(mFile);
			ByteBuffer daaaa = ByteBuffer.allocate(1024*10);
			daaaa.position(0);
			int DataLen = fis.read(daaaa.array(),daaaa.position(),1024*10);
	
	
	
			if(DataLen>0)
			{
	
				daaaa.position(0);
	
				long time = System.currentTimeMillis();
				time	= System.currentTimeMillis()-time;
				String sadddddd ="Mpeg4Decode cost time is"+time;
			}
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return 0;
	}	
	
	/**
	 * The outer loop sleeps 2 ms per pass, and the inner loop handles one frame per pass while the
	 * core reports player state 1. Each frame goes through several steps in order: a pause check,
	 * a fetch, first-frame sizing, recording, decoder selection, lazy AudioTrack creation, and
	 * then decoding and writing.
	 */
	void playAudioLoop()
	{

		while (ThreadisTrue)
		{
			try
			{
				Thread.sleep(2);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			 if(ThreadisTrue==false){
                break;
            	}
			 
				// The inner loop only runs while the core reports player state 1.
				while (ThreadisTrue&&playerCore.GetPlayerState() == 1)
				{	
					
			
			 if(ThreadisTrue==false)
                break;
					
				try
				{

					if(playerCore.IsPausing==true)
					{
						Thread.sleep(20);
						
						continue;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


				lastTimeMillis = System.currentTimeMillis();
				TSourceFrame mPacket_au = null;
				try
				{
					mPacket_au = playerCore.GetNextAudioFrame();


					// An empty queue ends the inner loop, so the outer loop polls again about
					// every 2 ms.
					if(mPacket_au == null)
					{
						break;
					}

				}
				catch (java.lang.OutOfMemoryError e)
				{
					break;
				}

				try
				{	
					// Only a 32000 Hz stream overrides PlayerSamplingRate; otherwise the core's
					// current rate is kept. AudioTrack.getMinBufferSize reports -1 or -2 for an
					// error or an unsupported configuration.
					if(needAudioInit == true)
					{
						if(mPacket_au.iAudioSampleRate == 0x7d00)//32000
						{
							playerCore.PlayerSamplingRate=0x7d00;
						}
						minAudioBufferSize = AudioTrack.getMinBufferSize(playerCore.PlayerSamplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						String loggg="";
						if(minAudioBufferSize==-1||minAudioBufferSize==-2){
							loggg = "AudioTrack error----------------------------->iMinBufSize:"+minAudioBufferSize;
						}
						Thread.sleep(50);
						needAudioInit = false;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					//写入MP4
					if(mp4Maker != null && playerCore.GetIsSnapVideo())
					{	
						mp4Maker.initAudioParam(mPacket_au.EncodeType, mPacket_au.iAudioSampleRate, mPacket_au.iLen);
						byte[] buffer = mPacket_au.iData.clone();
						mp4Maker.writeaudioframe(buffer, mPacket_au.iLen, mPacket_au.iPTS);
					
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// audiotype picks the decoder below: 0 uses amrnbdec, 1 amrwbdec, 2 g711adec, 3
				// adpcmdec, 4 junjiadpcmdec and 5 aacDecode. Any other value plays the payload as
				// raw PCM, and an unlisted EncodeType leaves the previous audiotype in place.
				if(mPacket_au.EncodeType == 11)
					playerCore.audiotype = 2;
				else if(mPacket_au.EncodeType == 12)
					playerCore.audiotype = 0;
				else if(mPacket_au.EncodeType == 13)
					playerCore.audiotype = 1;
				else if(mPacket_au.EncodeType == 15)
					playerCore.audiotype = 3;
				else if(mPacket_au.EncodeType == 16)
					playerCore.audiotype = 4;
				else if(mPacket_au.EncodeType == 17)
					playerCore.audiotype = 5;
				int Pcmsize = 0;

				// The track is built on the first frame. audiotype 1 gets a fixed 16000 Hz and the
				// others get PlayerSamplingRate. If allocation runs out of memory, the frame is
				// dropped and creation is tried again on the next one.
				if (audioTrack == null)
				{	
					if(playerCore.audiotype ==0x01)
					{
						   audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				                                  AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize, AudioTrack.MODE_STREAM);
					}else{
						try
						{
		                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playerCore.PlayerSamplingRate,  AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                                  AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize, AudioTrack.MODE_STREAM);
						}
						catch (OutOfMemoryError ex)
						{
							ex.printStackTrace();
							continue;

						}
					}
					if(audioTrack!=null){
										audioTrack.play();
									}

				}

				// voicePause stops a playing track and restarts a stopped one, so muting does not
				// release the track.
				if(playerCore.voicePause==true)
				{
					if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
						audioTrack.stop();
				}
				else
				{
					if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_STOPPED)
						audioTrack.play();
				}
				if(mPacket_au==null)
					continue;
				// A loop that runs once, so break leaves it. The continue in the catch also leaves
				// it, because the while(false) condition is checked next; either way the current
				// frame is dropped.
				do{
					try
					{	
						ByteBuffer encodebuffer = ByteBuffer.wrap(mPacket_au.iData.clone(),0, mPacket_au.iLen);
						ByteBuffer pcmOut = audioOut;
						encodebuffer.position(0);
						// While muted, each frame is discarded after a 10 ms sleep.
						if(playerCore.voicePause==true){
							try
							{
								Thread.sleep(10);
								
							}
							catch (Exception e)
							{
								e.printStackTrace();
								
							}
							
							break;
							
						}
	
						if(playerCore.audiotype == 0)
						{	
							
							if(amrNbDecoder == null)
								amrNbDecoder = new amrnbdec();
							Pcmsize = amrNbDecoder.DecodeOneFrame(encodebuffer, audioOut);
							
						}
						else if(playerCore.audiotype == 1)
						{
							if(amrWbDecoder == null)
								amrWbDecoder = new amrwbdec();
							Pcmsize = amrWbDecoder.DecodeOneFrame(encodebuffer, audioOut);
						}
						else if(playerCore.audiotype == 2)
						{
							playerCore.GetOpenLog();
							if(g711Decoder == null)
								g711Decoder = new g711adec();
							synchronized(g711Decoder) {
								Pcmsize = g711Decoder.DecodeOneFrame(encodebuffer, audioOut);
							}
						}
						else if(playerCore.audiotype == 3)
						{
							playerCore.GetOpenLog();
							if(adpcmDecoder == null)
								adpcmDecoder = new adpcmdec();
							synchronized(adpcmDecoder) {
								Pcmsize = adpcmDecoder.DecodeOneFrame(encodebuffer, audioOut);
							}
							long time=System.currentTimeMillis();
						}
						else if(playerCore.audiotype == 4)//JunJiaADPCM
						{
							playerCore.GetOpenLog();
	
							if(junjiaDecoder == null)
								junjiaDecoder = new junjiadpcmdec();
							synchronized(junjiaDecoder) {
								Pcmsize = junjiaDecoder.DecodeOneFrame(encodebuffer, audioOut);
							}
							long time=System.currentTimeMillis();
						}
						else if(playerCore.audiotype == 5)//AAC
						{
							playerCore.GetOpenLog();
							if(aacDecoder==null)
								aacDecoder = new aacDecode();
							synchronized(aacDecoder) {
								Pcmsize = aacDecoder.DecodeOneFrame(encodebuffer, audioOut, 1024 * 10);
							}
						}else{
							playerCore.GetOpenLog();
							Pcmsize = mPacket_au.iLen;
							// Raw PCM is played straight from the packet array without copying
							// into audioOut.
							pcmOut = ByteBuffer.wrap(mPacket_au.iData,0, mPacket_au.iLen);
						}
						// The PCM is copied into a new array because audioOut is reused. In stream
						// mode AudioTrack.write blocks until the data is queued. Output is muted
						// while one-way talk-back is active, unless DoublePPT is set.
						if(Pcmsize > 0)
						{
							if(playerCore.GetOpenLog())
							{
								String loggggg = "mPacket_au left "+ playerCore.GetAudioFrameLeft()+" Pcmsize is:"+Pcmsize ;
							}
						
						if(pcmOut!=null)
							pcmOut.position(0);
						
						byte[] tbuffer = new byte[Pcmsize];
						pcmOut.get(tbuffer,0,Pcmsize);
						 // If the track has already been released, the audio thread ends here.
						 if(audioTrack==null)
                         return;
				                   
					if(playerCore.DoublePPT==true){
							 audioTrack.write(tbuffer, 0, Pcmsize);
					}else if(playerCore.IsPPTaudio!=true){
							 audioTrack.write(tbuffer, 0, Pcmsize);
					}
							
							lastPts = mPacket_au.iPTS;
								int len = playerCore.GetAudioFrameLeft();
							
							if(playerCore.GetOpenLog())
							{
								String loggggg ="Audio left:"+len;
							}
								break;				
						}
						else
						{					
							//解码失败时重建解码器
							if(playerCore.audiotype == 0)
							{
								if(amrNbDecoder != null)
								{
									synchronized(amrNbDecoder) {
										amrNbDecoder.Cleanup();
										amrNbDecoder = null;
									}
								}
								amrNbDecoder = new amrnbdec();
							}
							else if(playerCore.audiotype == 1)
							{					
								if(amrWbDecoder != null)
								{
									synchronized(amrWbDecoder) {
										amrWbDecoder.Cleanup();
										amrWbDecoder = null;
									}
								}
								amrWbDecoder = new amrwbdec();				
							}
							else if(playerCore.audiotype == 2)
							{	
								g711Decoder =null;
								g711Decoder = new g711adec();
								
							}
							else if(playerCore.audiotype==5)
							{
								if(aacDecoder!=null) {
									synchronized(aacDecoder) {
										aacDecoder.Cleanup();
										aacDecoder =null;
									}
								}
								aacDecoder = new aacDecode();
							}
							break;
						}
					}
					catch (java.lang.OutOfMemoryError e)
					{
						continue;
					}
						
				}while(false);
			}
		}
	}
	/**
	 * Each pass checks for a pending snapshot, honours pause, fetches a frame, optionally feeds
	 * the recorder, then decodes, displays and paces according to the core's play model. Any
	 * exception is printed and the loop goes on. A decoder that cannot be created ends the loop.
	 */
	synchronized void playVideoLoop()
	{
		TSourceFrame mFrame = null;
		int decodeindex=0;
		
		currentPlayTime = 0;
		long alldecodetime =0;
		long lastTime = System.currentTimeMillis();
		//播放开始读帧解码
	    playerCore.isHaveVideodata = false;	
	    long fpscache =0;
	    int fpsnum =0;
	    
		while(ThreadisTrue)
	    {	
   		try
		{
			takeSnapshot();
			if(playerCore.IsPausing==true)
			{
				Thread.sleep(20);
				continue;
			}
			int vLeft = playerCore.GetVideoFrameLeft();
			boolean dropped = false;
			// In play model 0, a backlog above 120 frames is drained until a frame with Framekind
			// 1 arrives or the queue is empty. Skipped frames may still be recorded.
			if(vLeft>120&&playerCore.GetPlayModel()==0)
			{
				//积压过多时丢帧，直到遇到I帧
				mFrame = null;
				while(vLeft>0)
				{
					vLeft = playerCore.GetVideoFrameLeft();
					mFrame=playerCore.GetNextVideoFrame();
					if(mFrame==null || mFrame.Framekind == 0x01)
					{
						dropped = true;
						break ;
					}
					
					if(playerCore.GetIsSnapVideo())
		   			{
		   				 if(mp4Maker == null)
		   				 {
		   					 mFrame.Framekind = 0x00;
							 // Scans the first 1024 bytes at most for a 00 00 01 start code at
							 // index+1 and reads the low five bits of the following byte. Values
							 // 5, 7 or 0 mark the frame as Framekind 1, so a recording only begins
							 // at such a frame.
							 int searchLen = mFrame.iLen < 1024 ? mFrame.iLen : 1024;
							 for(int index = 0; index < searchLen - 4; index++)
							 {
					   			 if((mFrame.iData[index+1] == (byte)0x00) && (mFrame.iData[index+2] == (byte)0x00) && (mFrame.iData[index+3] == (byte)0x01))
		    					 {
								    	int temp = mFrame.iData[index + 4]&0x1F;
		    							if(temp == 0x05 || temp == 0x07 || temp == 0x00)
		    							{
		    								mFrame.Framekind = 0x01;
									 		playerCore.GetOpenLog();
									 		break ;
		    							}
		    					 }
							 }
		   				 }
				   			
					   // The recorder is created, and initMP4Writer called, only on the first
					   // marked frame after recording was switched on.
					   if(mp4Maker == null && mFrame.Framekind == 0x01)
					   {		
							mp4Maker = new MP4make();
							long time=System.currentTimeMillis();
							mp4Maker.initMP4Writer(playerCore.mContext);

						}
					   if(mp4Maker!=null)
					   {
	   						int frameRate2 = playerCore.FrameRate;
		   					 if(frameRate2<1){
		   						 frameRate2=5;
		   					 }
		   					playerCore.isWriteMp4Data = true;
		   					 mp4Maker.writevideoframe(mFrame.iData);
			   				// Frame limit per file: FrameRate times Videorecordtime, with a
			   				// FrameRate below 1 treated as 5. For example, 5 times 60 gives 300
			   				// frames. Beyond the limit, bcycle rolls over to a new file and
			   				// otherwise recording stops.
			   				int max = frameRate2*playerCore.Videorecordtime;
		   					 if(mp4Maker.getMP4FrameSize()>max){
		   						 String loggggg ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",超过最大录制时间停止";
		   						 if(playerCore.bcycle)
		   						 {
		   							 ChangeTootherMP4();
		   						 }else
		   						 {
		   							StopVideRecord();
		   						 }
		   					 }
					   }
					}
					else if(mp4Maker!=null && mp4Maker.getMP4FrameSize()>0)
					{
						 String loggggf ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",检测到录像停止了主动停止";
						 playerCore.isWriteMp4Data = true;
						 StopVideRecord();
						 Thread.sleep(10);
					}

					if(ThreadisTrue==false)
						return;
				}
			}
			else
			{
				mFrame=playerCore.GetNextVideoFrame();
			}
			
			// After a drain, only Framekind 1 or 4 goes on to be decoded; other frames restart the
			// loop.
			if(dropped)
			{
				if(mFrame.Framekind != 0x01 && mFrame.Framekind != 0x04)
				{
					playerCore.GetOpenLog();
					continue;
				}
				if(playerCore.GetOpenLog())
				{
					String loggggg = "丢帧后，遇到I帧或者VI帧:" + mFrame.Framekind;
				}
			}
			
			if(mFrame!=null)
			{
				// A frame whose first ten bytes match this fixed signature is forced to EncodeType
				// 3, whatever the source reported. The check needs at least ten bytes of data.
				if(mFrame.iData[0]==(byte)0xFF && mFrame.iData[1]==(byte)0xD8 && mFrame.iData[2]==(byte)0xFF && mFrame.iData[3]==(byte)0xE0 && mFrame.iData[6]==(byte)0x4A && mFrame.iData[7]==(byte)0x46  && mFrame.iData[8]==(byte)0x49  && mFrame.iData[9]==(byte)0x46 )
					mFrame.EncodeType= 3;
			
			// In play model 2, frames other than Framekind 1 are only recorded and never decoded
			// or shown. Frames of EncodeType 2 or 3 count as key frames without a scan.
			if(playerCore.GetPlayModel() == 2&&mFrame.Framekind != 0x01)
			{
					
					if(playerCore.GetIsSnapVideo())
					{
						 if(mp4Maker == null)
						 {
							 mFrame.Framekind = 0x00;
							 if(mFrame.EncodeType != 2 && mFrame.EncodeType != 3)
							 {
								 int searchLen = mFrame.iLen < 1024 ? mFrame.iLen : 1024;
								 for(int index = 0; index < searchLen - 4; index++)
								 {
						   			 if((mFrame.iData[index+1] == (byte)0x00) && (mFrame.iData[index+2] == (byte)0x00) && (mFrame.iData[index+3] == (byte)0x01))
			    					 {
									    	int temp = mFrame.iData[index + 4]&0x1F;
			    							if(temp == 0x05 || temp == 0x07||temp==7)
			    							{
			    								mFrame.Framekind = 0x01;
										 		playerCore.GetOpenLog();
										 		break ;
			    							}
			    					 }
								 }
							 }
							 else
							 {
								 mFrame.Framekind = 0x01;
							 }
						 }
						 
					   if(mp4Maker == null && mFrame.Framekind == 0x01)
					   {
							mp4Maker = new MP4make();
							
							long time=System.currentTimeMillis();
								mp4Maker.initMP4Writer(playerCore.mContext);

						}
						
					   if(mp4Maker!=null)
					   {
						   int frameRate2 = playerCore.FrameRate;
		   					 if(frameRate2<1){
		   						 frameRate2=5;
		   					 }
		   					playerCore.isWriteMp4Data = true;
		   					mp4Maker.writevideoframeEx(mFrame.iData,mFrame.iLen,playerCore.FrameRate,mFrame.EncodeType,mFrame.iPTS);
			   				int max = frameRate2*playerCore.Videorecordtime;
		   					 if(mp4Maker.getMP4FrameSize()>max){
		   						 String loggggg ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",超过最大录制时间停止";
		   						 if(playerCore.bcycle)
		   						 {
		   							 ChangeTootherMP4();
		   						 }else
		   						 {
		   							StopVideRecord();
		   						 }
		   					 }
					   }
					}
					else if(mp4Maker!=null && mp4Maker.getMP4FrameSize()>0)
					{
						 String loggggf ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",检测到录像停止了主动停止";
						 playerCore.isWriteMp4Data = true;
						 StopVideRecord();
						 Thread.sleep(10);
					}
				}
				else
				{
					
					// Total bytes of frames handed to decoding; Play resets it.
					dataCount+=mFrame.iLen;
					
					long decodetime = System.currentTimeMillis();

					ByteBuffer frameBuffer= ByteBuffer.wrap(mFrame.iData,0, mFrame.iLen);
					
					playerCore.PowerLeft = mFrame.nParam2;
					playerCore.DeviceVersionNo = mFrame.nParam1;
					
					frameBuffer.position(0);
					
					if(decoder != null)
					{
						
						// A change of encoding type replaces the decoder with a LysH264Decode
						// initialised for the new type, under the old decoder's lock.
						if(mFrame.EncodeType != lastEncodeType)
						{
							synchronized(decoder){
								if(decoder!=null)
									decoder.destroy();
									decoder = null;
									System.gc();
									
									decoder=new LysH264Decode();
									decoder.initEx(mFrame.EncodeType);
							}
					
						}
					}
					
					lastEncodeType = mFrame.EncodeType;
					
					// The first decoder comes from the factory. If it returns null, the break ends
					// the video loop and its thread.
					if(decoder==null)
					{
						decoder = LysH264Decode.createDecodeByType(playerCore, mFrame.EncodeType, handler);
						if(decoder==null)
							break;
					}
					
					int iLen = 0;
					if(decoder!=null) {
						VideoFrameInfor videoInfor = null;
						synchronized(decoder) {
							long starttime = playerCore.GetOpenLog() ? System.currentTimeMillis() : 0;
							// A positive result means a picture is ready. Width and height are
							// read from the decoder afterwards.
							int iPress = decoder.DecodeOneFrameEx(frameBuffer, mFrame.iLen);
							long endtime = playerCore.GetOpenLog() ? System.currentTimeMillis() : 0;
							
							if(iPress > 0)
							{	
								int width = decoder.GetPictureWidth();
								int height = decoder.GetPictureHeight();
								// On a size change the buffer is dropped only if the new picture
								// is larger. For example, going from 352x288 (101376 pixels) to
								// 1280x720 (921600 pixels) drops it, and the next picture
								// allocates 1382400 bytes. A smaller picture keeps the old, larger
								// buffer.
								if(mBuffer != null)
								{
									//分辨率变化时重建解码器
									if(pictureWidth != width || pictureHeight != height)
									{
										try
										{
											if(pictureWidth*pictureHeight<width*height)
											{
												synchronized(mBuffer) {
													yuvPlanes = null;
													mBuffer = null;
													System.gc();
												}
											}
										}
										catch (java.lang.OutOfMemoryError e)
										{
											try
											{
												RealeaseGC();
											}
											catch (Exception e1)
											{
												e1.printStackTrace();
											}
											e.printStackTrace();
										}
										pictureWidth = width;
										pictureHeight = height;
										if(decoder!=null)
										{
											synchronized(decoder){
												if(decoder!=null)
													decoder.destroy();
												decoder = null;
												System.gc();
												decoder=new LysH264Decode();
												decoder.initEx(lastEncodeType);
											}
										}
										// The same frame is fed to the new decoder, and the frame
										// is recorded. The continue skips display, so the next
										// picture is the first one shown at the new size.
										decoder.DecodeOneFrameEx(frameBuffer, mFrame.iLen);
										if(mp4Maker!=null && playerCore.GetIsSnapVideo())
											mp4Maker.writevideoframeEx(mFrame.iData,mFrame.iLen,playerCore.FrameRate,mFrame.EncodeType,mFrame.iPTS);
										continue;
									}
								}
								else
								{
									// A null buffer means either a first picture or a size
									// increase, and allocation is retried only after the cool-down
									// counted by rgbOutOfMemoryIndex.
									if(rgbOutOfMemory && ++rgbOutOfMemoryIndex < 10)
									{
										String loggggg = "RgbOutOfMemoryIndex is " + rgbOutOfMemoryIndex;
										continue;
									}
									try
									{
										pictureWidth = decoder.GetPictureWidth();
										pictureHeight = decoder.GetPictureHeight();
										if(mBuffer == null)
											mBuffer= ByteBuffer.allocate(width*height*3>>1);
										rgbOutOfMemoryIndex = 0;
										rgbOutOfMemory = false;
									}
									catch (java.lang.OutOfMemoryError e)
									{
										rgbOutOfMemory = true;
										try
										{
											StopPlayerCore();
											RealeaseGC();
										}
										catch (Exception e1)
										{
											e1.printStackTrace();
										}
										e.printStackTrace();
										continue;
									}
								}
								
								long yuvstarttime = playerCore.GetOpenLog() ? System.currentTimeMillis() : 0;
								if(mBuffer!=null) {
									mBuffer.clear();
									// GetYuv fills mBuffer. The result is shown only when the
									// returned info has a nonzero height and a positive
									// DecodeLength.
									videoInfor = decoder.GetYuv(mBuffer);
									if (videoInfor != null && videoInfor.VideoHeight != 0 && videoInfor.DecodeLength > 0 && videoInfor.VideoHeight != 0) {
										videoWidth = videoInfor.VideoWidth;
										videoHeight = videoInfor.VideoHeight;
										// Display mode 2 only reaches the listener, and only when
										// there is no GL view. Mode 0 draws on a GlDisplayView.
										// Any other mode splits the planes through displayYuvFrame
										// for a qyGLView.
										if(playerCore.glYuvDisplayMode ==2){
											if(glView==null&&onFrameListenter!=null){
												onFrameListenter.onFrameDisplay(videoWidth,videoHeight,null,null,null,mFrame.iData);
	                                            onFrameListenter.onFrameYUVDisplay(mBuffer.array(),videoWidth,videoHeight);
	                                        }
										}else{
											if(glView!=null) {
												if (playerCore.GetOpenLog()) {
													String loggggg = "onFrameDisplay width:" + videoWidth + ",height:" + videoHeight;
												}
												if (playerCore.glYuvDisplayMode == 0) {
													((GlDisplayView) glView).displayView(mBuffer.array(), videoWidth, videoHeight);
												} else {
													displayYuvFrame(mBuffer.array(), videoWidth, videoHeight, mFrame.iData);
												}
											}
										}
									} else {
										String loggg = "GetYuv Decode fail... mFrame.iLen is:" + mFrame.iLen + ",编码类型：" + mFrame.EncodeType;
									}
								}
								
								// Cleared after any successful decode, even if GetYuv then failed.
								bHaveDisplay =false;
								if(playerCore.GetOpenLog())
								{
									long yuvTime = System.currentTimeMillis();
									long decodeCost = endtime - starttime;
									long yuvCost = yuvTime - yuvstarttime;
									String loggggggg = "Decode cost:"+decodeCost+" Yuv2Rgb cost:"+yuvCost+" all cost:"+(decodeCost+yuvCost)+" VideoLeft:"+playerCore.GetVideoFrameLeft()+",编码类型："+mFrame.EncodeType;
								}
							}
						}
						
						// Recording on the decoded path follows the same key-frame start and
						// size-limit rules as the drain path.
						if(playerCore.GetIsSnapVideo())
						{
							if(mp4Maker == null)
							{
							 	if(mFrame.EncodeType ==2||mFrame.EncodeType ==3){
							 		mFrame.Framekind = 0x01;
							 	}else{
								     mFrame.Framekind = 0x00;
								     int searchLen = mFrame.iLen < 1024 ? mFrame.iLen : 1024;
								     for(int index = 0; index < searchLen - 4; index++)
								     {
							   			 if((mFrame.iData[index+1] == (byte)0x00) && (mFrame.iData[index+2] == (byte)0x00) && (mFrame.iData[index+3] == (byte)0x01))
				    					 {
										    	int temp = mFrame.iData[index + 4]&0x1F;
				    							if(temp == 0x05 || temp == 0x07||temp==0x00)
				    							{
				    								mFrame.Framekind = 0x01;
											 		playerCore.GetOpenLog();
											 		break ;
				    							}
				    					 }
								     }
							 	}
							}
							
						   if(mp4Maker == null && mFrame.Framekind == 0x01)
						   {
								mp4Maker = new MP4make();
								long time=System.currentTimeMillis();
									mp4Maker.initMP4Writer(playerCore.mContext);

							}
						   if(mp4Maker!=null)
						   {
							   int frameRate2 = playerCore.FrameRate;
			   					 if(frameRate2<1){
			   						 frameRate2=5;
			   					 }
			   					playerCore.isWriteMp4Data = true;
			   					 mp4Maker.writevideoframeEx(mFrame.iData,mFrame.iLen,playerCore.FrameRate,mFrame.EncodeType,mFrame.iPTS);
		   						int max = frameRate2*playerCore.Videorecordtime;
			   					 if(mp4Maker.getMP4FrameSize()>max){
			   						 String loggggg ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",超过最大录制时间停止";
			   						 if(playerCore.bcycle)
			   						 {
			   							 ChangeTootherMP4();
			   						 }else
			   						 {
			   							StopVideRecord();
			   						 }
			   					 }
						   }
						}
						else if(mp4Maker!=null && mp4Maker.getMP4FrameSize()>0)
						{
							 String loggggf ="mp4make size is:" +mp4Maker.getMP4FrameSize()+",检测到录像停止了主动停止";
							 playerCore.isWriteMp4Data = true;
							 StopVideRecord();
							 Thread.sleep(10);
						}

						if(videoInfor!=null)
						{
							videoWidth = videoInfor.VideoWidth;
							videoHeight = videoInfor.VideoHeight;
							iLen = videoInfor.DecodeLength;
						}
						else
							iLen=0;
					}else
						iLen=0;
					// Without a view (outside mode 2), or while the view is hidden, the loop
					// sleeps 20 ms and skips pacing and frame counting.
					if(glView == null&&playerCore.glYuvDisplayMode !=2)
					{
						Thread.sleep(20);
						continue;
					}
					else if(glView != null)
					{
						if(glView.getVisibility()!=View.VISIBLE)
						{
							Thread.sleep(20);
							continue;
						}
					}

					if(mFrame.dwPlayPos > 0)
						currentPlayTime = mFrame.dwPlayPos;
					else
						currentPlayTime = mFrame.iPTS;
					if(mFrame.iPTS!=0)
						currentTime = mFrame.iPTS; 
					
					// For iFrameFlag 1 or 2, the position is pinned to the file's full length as
					// reported by the core.
					if(mFrame.iFrameFlag == 2 || mFrame.iFrameFlag == 1)
					{
						currentPlayTime = playerCore.GetFileAllTime_Int();
						String loggggggg = "GetFileAllTime_Int:"+currentPlayTime+",因播放完或错误导致停止";
					}
					
										if(iLen>0)
										{
											decodeindex++;
											alldecodetime+=System.currentTimeMillis() - decodetime;
											
											int left = playerCore.GetVideoFrameLeft();
	
										
											if(decodeindex<1)
											{
												String loggg ="decodeindex:"+decodeindex+"cost time:"+(alldecodetime/decodeindex)+" "+videoWidth+" X "+videoHeight
														+"FPS:"+playerCore.FrameRate+"left:"+left;
											}
											else if(playerCore.GetOpenLog())
											{
												String loggg ="decodeindex:"+decodeindex+"cost time:"+(alldecodetime/decodeindex)+" "+videoWidth+" X "+videoHeight
														+"FPS:"+playerCore.FrameRate+"left:"+left;
											}	  
											
											if(playerCore.GetPlayModel()==0)
											{
												playerCore.GetOpenLog();
												Thread.sleep(0);
												// FrameRate is the average since the loop started:
												// frames decoded times 1000 divided by elapsed
												// milliseconds. For example, 300 frames in 20000 ms
												// gives 15.
												playerCore.FrameRate = (int) ((decodeindex*1000L)/(System.currentTimeMillis()-lastTime));
												
											}
											else if(playerCore.GetPlayModel()==1)
											{
												// A zero level is reset to 15 before the backlog
												// comparison.
												if(this.frameRateLevel==0)
												{
												 	frameRateLevel = 15;
												}
												
												int looptime =0;
												//算法控制帧率
												if(playerCore.PtzControling == true)
												 {
													playerCore.GetOpenLog();
													Thread.sleep(looptime+10);
													playerCore.FrameRate = (int) ((decodeindex*1000)/(System.currentTimeMillis()-lastTime));
												}
												else
												{
													// Compares the backlog with 1.5 times the level: at
													// level 9 the threshold is 13.5. A backlog of 5
													// lowers the level to 8 and a backlog of 20 raises
													// it to 10, so a short queue slows playback and a
													// long one speeds it up.
													if(left<frameRateLevel*1.5)
													{
														frameRateLevel--;
														
														if(frameRateLevel<3){
															frameRateLevel = 3;
														}
													}
													else if(left>frameRateLevel*1.5)
													{
														frameRateLevel++;
														
														if(frameRateLevel>25){
															frameRateLevel= 25;
														}
													}
													
													int looptime2 = GetFrameTime(frameRateLevel);
													
													looptime=frameRateLevel;
													int realtime =(int) (System.currentTimeMillis() - decodetime);
													
													 // Sleeps for the frame period minus the time already
													 // spent since decoding began, never less than zero.
													 // At level 10 the period is 100 ms, so 30 ms of work
													 // leaves a 70 ms sleep.
													 looptime2 = looptime2-realtime;
													
									
													// This floor of 4 only affects the next frame's
													// comparison and period; the step above still allows
													// 3.
													if(frameRateLevel<4)
													{
														frameRateLevel=4;
													}
																		
													if(looptime2 <= 0)
														looptime2 = 0;			
													
														Thread.sleep(looptime2);
												}
											}
											else if(playerCore.GetPlayModel()==2)
											{
													playerCore.GetOpenLog();
													Thread.sleep(10);
													
													playerCore.FrameRate = (int) ((decodeindex*1000)/(System.currentTimeMillis()-lastTime));

											}
	

											// The first counted frame opens the window. When more
											// than 1000 ms have passed, the count, which includes
											// the closing frame, becomes playFrameRate and
											// counting restarts.
											fpsnum++;
											if(fpscache==0)
											{
												fpscache = System.currentTimeMillis();
											}else if(System.currentTimeMillis() - fpscache>1000)
											{
												fpscache = System.currentTimeMillis();
												playFrameRate = fpsnum;
												fpsnum = 0;
											}
											playerCore.isHaveVideodata = true;
										} else {
											String loggggggg = "Decode fail... mFrame.iLen is:"+mFrame.iLen+",编码类型："+mFrame.EncodeType;
										}
				}
			}
			else
			{
				Thread.sleep(5);
			}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	    }
	}


	/**
	 * Copies the three planes into separate arrays for the listener and the view. The cast
	 * requires glView to be a qyGLView.
	 */
	private void displayYuvFrame(byte[] dst, int w, int h, byte[] data) {
		fillYuvPlanes(dst,w,h);
		int uSize = yuvPlanes[0].remaining();
		byte[] ydata = new byte[uSize];
		yuvPlanes[0].get(ydata, 0, uSize);

		uSize = yuvPlanes[1].remaining();
		byte[] udata = new byte[uSize];
		yuvPlanes[1].get(udata, 0, uSize);

		uSize = yuvPlanes[2].remaining();
		byte[] vdata = new byte[uSize];
		yuvPlanes[2].get(vdata, 0, uSize);


		if(onFrameListenter!=null){
			onFrameListenter.onFrameDisplay(w,h,ydata,udata,vdata,data);
			onFrameListenter.onFrameYUVDisplay(dst,w,h);
		}
		((qyGLView)glView).dataInYUV(w,h,ydata,udata,vdata);
	}

	/**
	 * Zeroes the Y bytes strictly between posY*width+posX and that index plus blockWidth, which is
	 * part of one row. For example, width 8, height 4 and a 4x2 block give a start of 10, so
	 * indices 11, 12 and 13 are cleared. vData is not modified.
	 */
	void clearRegion(byte[] yData, byte[] vData, int width, int height, int blockWidth, int blockHeight) {
		int posX = (width - blockWidth) / 2;// 计算 用于 最终写入 的 起始位置 之横坐标
		int posY = (height - blockHeight) / 2;// 计算 用于 最终写入 的 起始位置 之纵坐标

		for (int i=0; i<yData.length; i++) {
			if (i > posY * width + posX && i < posY * width + posX + blockWidth)
				yData[i] = 0;
		}
	}

	/**
	 * Direct buffers sized for the first frame they receive; Stop and the grow path in
	 * playVideoLoop clear them so they are resized.
	 */
	public ByteBuffer yuvPlanes[];
	/**
	 * Splits an I420 frame laid out as Y (w*h), then U (w*h/4), then V (w*h/4). For example,
	 * 352x288 gives planes of 101376, 25344 and 25344 bytes and needs at least 152064 input bytes.
	 * The plane sizes are fixed when the buffers are first allocated.
	 */
	private void fillYuvPlanes(byte[] fm, int width, int height) {
		if(yuvPlanes==null){
			int size[] = new int[3];
			size[0] = width;
			size[2] = size[1] = width / 2;
			yuvPlanes = new ByteBuffer[3];
			yuvPlanes[0] = ByteBuffer.allocateDirect(size[0] * height);
			yuvPlanes[1] = ByteBuffer.allocateDirect(size[1] * height / 2);
			yuvPlanes[2]= ByteBuffer.allocateDirect(size[2] * height / 2);
		}
		
        
		if (fm.length < width * height * 3 / 2)
			throw new RuntimeException("Wrong arrays size: " + fm.length);
		
		ByteBuffer[] b = new ByteBuffer[3];
		b[0] = ByteBuffer.wrap(fm, 0, width * height);
		b[1] = ByteBuffer.wrap(fm, width * height, width * height / 4);
		b[2] = ByteBuffer.wrap(fm, width * height + width * height / 4, width * height / 4);
		// Each plane is rewound and given a limit equal to its capacity, so remaining() covers the
		// whole plane for the copies in displayYuvFrame.
		for (int plane = 0; plane < 3; plane++) {
			yuvPlanes[plane].position(0);
			yuvPlanes[plane].put(b[plane]);
			yuvPlanes[plane].position(0);
			yuvPlanes[plane].limit(yuvPlanes[plane].capacity());
		}
	}
	
	/**
	 * Called at the start of each video pass. It does nothing unless the core has requested a
	 * picture and the view exists and is visible. A missing bitmap leaves the request set, so it
	 * is retried on the next pass. The picture is saved as JPEG at quality 80 and scanned, and the
	 * request is cleared after a write or an I/O failure.
	 */
	void takeSnapshot()
	{
		
		if(!playerCore.GetIsSnapPicture()||glView==null||glView.getVisibility()!=View.VISIBLE)
			return;
		 
			if(playerCore.glYuvDisplayMode == 1)
			{
				qyGLView captureView = (qyGLView)glView;
				captureView.setCapture();
				snapBitmap = captureView.capture();
			}
			
			if(snapBitmap==null)
				return;
			
			try
			{
			String _imagePath;
			String curStr;

			File picPath = new File(playerCore.ALBUM_PATH);
				if(!picPath.exists())
					picPath.mkdirs();
			
				// A PictureName shorter than two characters gives a timestamped name. Otherwise
				// the name is appended to ALBUM_PATH exactly as given, with no extension added.
				if(playerCore.PictureName.length() < 2)
				{
					Date cur = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					curStr = format.format(cur);
					_imagePath = playerCore.ALBUM_PATH + playerCore.FilenamePrefix + curStr + ".jpeg";
					
					File myCaptureFile = new File(_imagePath);
					if(!myCaptureFile.exists())
						myCaptureFile.createNewFile();
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					snapBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					
					//通知图库更新
		 			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
					Uri uri = Uri.fromFile(myCaptureFile); 
					scannerIntent.setData(uri); 
					if(playerCore.mContext!=null)
						playerCore.mContext.sendBroadcast(scannerIntent); 
					
					if(playerCore.mContext!=null)
					{
						Uri localUri = Uri.parse("file://" + _imagePath); 
						playerCore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri)); 
					}
				}
				else
				{
					_imagePath = playerCore.ALBUM_PATH + playerCore.PictureName;
					
					File myCaptureFile = new File(_imagePath);
					if(!myCaptureFile.exists())
						myCaptureFile.createNewFile();
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					snapBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					
					//通知图库更新
		 			Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
					Uri uri = Uri.fromFile(myCaptureFile); 
					scannerIntent.setData(uri); 
					if(playerCore.mContext!=null)
						playerCore.mContext.sendBroadcast(scannerIntent); 
					
					if(playerCore.mContext!=null)
					{
						Uri localUri = Uri.parse("file://" + _imagePath); 
						playerCore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri)); 
					}
				}

				playerCore.SetSnapPicture(false);
			} catch(FileNotFoundException e) {
				playerCore.SetSnapPicture(false);
				e.printStackTrace();
			} catch(IOException e) {
				playerCore.SetSnapPicture(false);
				e.printStackTrace();
			}

		
	}	
}
