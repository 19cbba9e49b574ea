/*
 * Captures microphone PCM on its own thread while push-to-talk is active, and hands each chunk to
 * the shared PlayerCore for sending. On each pass the loop reads flags on PlayerCore: audioppttype
 * 1 or 4 picks a frame encoder, audiotype 5 picks AAC, and anything else sends raw PCM, passed
 * through WebRtc echo cancellation when DoublePPT and WebRtc.enbaleUse are set. All three encoders
 * write into one reusable output buffer. When IsPPTaudio or ThreadisTrue turns false, or an
 * exception is thrown, the recorder and AAC encoder are released and the talk flags on PlayerCore
 * are reset.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.Player.Core.PlayerCore;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.audio2.aacEncode;
import com.stream.WebRtc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DefualtRecoredThread extends Thread{
	private g711adec G711Dec=null;
	private junjiadpcmdec junjiaDEC = null;
    private aacEncode aacEncode = null;  	
	private PlayerCore opencore1;
	/**
	 * Static, so it is shared across instances; it is set true when a thread is built and cleared
	 * whenever recording ends or fails.
	 */
	public static boolean needCompareData;
	private WebRtc mWebRtc;
	/**
	 * Cleared before every encode, so its contents stay valid only until the next loop pass.
	 */
	private ByteBuffer encode_data_buffer = ByteBuffer.allocate(28800);

	public DefualtRecoredThread( PlayerCore opencore) {
		opencore1 = opencore;
		mWebRtc = WebRtc.getInstance();
		needCompareData = true;
	}

	public void ThreadRecordAudio()
	{
		AudioRecord audioRecord = null;
		try {
			// AAC (audiotype 5) always records at 44.1 kHz
			int sampleRate;
			if(opencore1.audiotype==5){
				sampleRate = 44100;
			}else{
				sampleRate = opencore1.RecordSamplingRate;
			}
			// The recorder gets ten times the platform minimum so that late reads during encoding
			// or sending do not overrun it.
			int minBufferSize =  AudioRecord.getMinBufferSize(sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
			String szlog2="录音缓冲区大小"+minBufferSize;
			audioRecord =  new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,
			                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize*10);
			audioRecord.startRecording();
			byte[] buffer;
			// 2048 bytes is 1024 mono 16-bit samples per AAC read; other paths read RecordVocSize
			// bytes into 3200, so RecordVocSize must not exceed 3200.
			if(opencore1.audiotype==5){
				buffer = new byte[2048];
			}else{
				buffer = new byte[3200];
			}
			// Stays false while capturing; both exit paths set it back to true.
			opencore1.PPTisover=false;
			while(opencore1.IsPPTaudio && opencore1.ThreadisTrue)
            {
		        if(opencore1.audioppttype==1)
		        {
		        	int bufferReadResult = audioRecord.read(buffer, 0, opencore1.RecordVocSize);
		        	// Negative error codes and odd lengths are skipped, so only whole 16-bit
		        	// samples reach the encoder.
		        	if (bufferReadResult>0 && bufferReadResult%2==0) {
		        		String szLog="录音数据 长度是："+bufferReadResult;
    					
		        		ByteBuffer dec_buf = ByteBuffer.wrap(buffer,0,bufferReadResult);
				   		dec_buf.position(0);					      
			            int iSize = 0;
					    // Created lazily on first use and kept across passes.
					    if (null == G711Dec) {
					    	G711Dec = new g711adec();
			            }	
					    synchronized (G711Dec) {
						   	encode_data_buffer.clear();
						   	iSize = G711Dec.EncodeOneFrame(dec_buf, encode_data_buffer);  
	                        
						}
		    			if(opencore1.GetOpenLog()){
					   		String szLog2="压缩后的录音数据 长度是："+iSize;
		    			}
					   	// Encoded paths pass 1 as the last argument; the raw PCM paths below pass
					   	// 0.
					   	opencore1.SendPPTAudio(encode_data_buffer, iSize, 1);
					}
		        }
		        else if(opencore1.audioppttype==4)
	        	{
		        	int bufferReadResult = audioRecord.read(buffer, 0, opencore1.RecordVocSize);		        
		        	if (bufferReadResult>0 && bufferReadResult%2==0) {
		        		ByteBuffer dec_buf = ByteBuffer.wrap(buffer,0,bufferReadResult);
				   		dec_buf.position(0);		
				   		 int iSize = 0;
					        if (null == junjiaDEC) {
					        	junjiaDEC = new junjiadpcmdec();
					        }		        
					        synchronized (junjiaDEC) {
					        	encode_data_buffer.clear();
					        	iSize = junjiaDEC.EncodeOneFrame(dec_buf, encode_data_buffer);    
							}		        
			    			if(opencore1.GetOpenLog()){
					        	String szLog2="压缩后的录音数据 长度是："+iSize;
			    			}
		    
					        opencore1.SendPPTAudio(encode_data_buffer, iSize, 1);
		        	}
				}else if (opencore1.audiotype==5) {

					// Unlike the other paths, this one reads a fixed 2048 bytes and ignores
					// RecordVocSize.
					int aacReadResult = audioRecord.read(buffer, 0, 2048);
					if (aacReadResult>0) {
					ByteBuffer audioBuf = ByteBuffer.wrap(buffer,0,aacReadResult);
					audioBuf.position(0);
					int bytenum = 0 ;
					if(null==aacEncode){
						// Mono at the 44100 Hz rate chosen above, with the bit rate taken from
						// PlayerCore.
						aacEncode = com.audio2.aacEncode.create(1, sampleRate, opencore1.RecordEncodePcmBitRate);
					}
					synchronized (aacEncode) {
						encode_data_buffer.clear();
						bytenum = aacEncode.encode(audioBuf, audioBuf.array().length, encode_data_buffer);
					}
					opencore1.SendPPTAudio(encode_data_buffer, bytenum, 1);
					}

				}else  
	        	{      
	        		int bufferReadResult = audioRecord.read(buffer, 0, opencore1.RecordVocSize);	
	        		if (bufferReadResult>0 && bufferReadResult%2==0) {
	        			ByteBuffer dec_buf = ByteBuffer.wrap(buffer,0,bufferReadResult);
						   		dec_buf.position(0);		
						   		
			    			if(opencore1.GetOpenLog()){
					        	String szLog2="压缩后的录音数据 长度是："+bufferReadResult;
			    			}
		    					
		    					// Fresh arrays of exactly the read length are built because
		    					// AecmProcess works on whole arrays, and the cancelled output is
		    					// sent in place of the raw PCM.
		    					if(opencore1.DoublePPT&&WebRtc.enbaleUse ){
		    									// echo cancellation before sending raw PCM
		    									String szAEC="java read pcm length ："+bufferReadResult;
		    									byte[] tOut = new byte[bufferReadResult];
		    									byte[] tIn=Arrays.copyOf(buffer, bufferReadResult);
		    									mWebRtc.AecmProcess(tIn,tOut);
		    									ByteBuffer aec_data_buffer = ByteBuffer.wrap(tOut,0,bufferReadResult);						       	
		    									aec_data_buffer.position(0);
		    									opencore1.SendPPTAudio(aec_data_buffer, bufferReadResult, 0);
		    					}else{		
						   				opencore1.SendPPTAudio(dec_buf, bufferReadResult, 0);
	        					}
	        		}
	        	}
				// A 10 ms pause between passes.
				Thread.sleep(10); 
            }
			// Normal exit, reached once a loop flag turns false.
			audioRecord.stop();
			audioRecord.release();
            opencore1.PPTisover=true;
            opencore1.IsPPTaudio=false; 
            DefualtRecoredThread.needCompareData=false;
            opencore1.DoublePPT=false;
            // The encoder is released and nulled so that a later run creates a new one.
            if(null==aacEncode){
			}else{
		            synchronized (aacEncode) {
						aacEncode.release();
						aacEncode = null;
					}
			}
            Thread.sleep(50);
        }
		catch (Exception e) 
		{
			e.printStackTrace();
			// On failure the recorder is released without calling stop, and the same flags as on
			// the normal exit are reset.
			if(audioRecord!=null){
				audioRecord.release();
			}
			if(null!=aacEncode){
				synchronized (aacEncode) {
					aacEncode.release();
					aacEncode = null;
				}
			}
			opencore1.PPTisover=true;
			opencore1.IsPPTaudio=false;
			DefualtRecoredThread.needCompareData=false;
			opencore1.DoublePPT=false;
		}
	}

	/**
	 * Synchronized on this thread object, so a second call to run on the same instance waits until
	 * the recording loop returns.
	 */
	@Override
	public synchronized void run() 
    {
    	ThreadRecordAudio();
    } 	
}
