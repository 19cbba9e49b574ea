/*
 * Shows decoded YUV camera frames in an OpenGL ES 2 surface and turns touch gestures into zoom and
 * pan. A background FrameThread pulls decoded frames from a Base_P2P_Api and records each frame's
 * packed time word according to the media mode. It passes the YUV buffer to YuvRenderer through
 * setFramDaya, which may post a resize of the view when auto-size is on, and it keeps the newest
 * frame in a one-slot queue for takeSnapshot. The touch listener feeds scale and offset to the
 * renderer through setScaleSize, which applies them only while zoom is enabled. GetLiveStatus and
 * GetPlayBackTimeClock unpack bit fields of the stored time word into little-endian four-byte
 * slots.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.FrameBuffer;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LogManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OpenGLCameraView extends GLSurfaceView{
	private static final String LOGCAT = "OpenGLView";
	/**
	 * Size of the buffer built by GetPlayBackTimeClock: six fields, each in its own four-byte
	 * slot.
	 */
	private static final int TIMECLOCKLEN=24;
	/**
	 * Media modes passed to ClearScreen; FrameThread uses them to pick which frame time field it
	 * stores.
	 */
	private static final int MEDIA_LIVE=0;
	private static final int MEDIA_PLAYBACK=1;
	private static final int MEDIA_CLOUDEBACK=2;
	/**
	 * Static, so the mode set by the latest ClearScreen call applies to every instance of this
	 * view.
	 */
	private static int m_MediaMode;
	private ResultCallback _iframeTimer;
	
    @SuppressLint("ClickableViewAccessibility")
	private final ScaleGestureDetector m_ScaleGestureDetector = null;
    private YuvRenderer m_OpenGLRender = null;

	/**
	 * m_Scale is the current pinch zoom, clamped to 1..3; m_Scale_old is the scale after the
	 * previous pinch event and is the base for the next one.
	 */
	private float m_Scale=1.0f;
	private float m_Scale_old=1.0f;
	

	/**
	 * Pan offsets as fractions of the view width and height; each holds only the latest drag step
	 * and is not a running total.
	 */
	private float m_XDiff=0.0f;
	private float m_YDiff=0.0f;
	

	private OnOpenGLCameraViewClickListener m_OnOpenGLCameraViewClickListener = null; //点击事件监听
	private FrameThread m_Thread_GetFrameData = null;
	
	/**
	 * Auto-size settings from setAutoSize; the type is one of the AutoSize_ constants below.
	 */
	private boolean m_isAutoChange = false;					// 是否自动调整尺寸
	private int m_AutoSizeType = 0;
	public static final int AutoSize_Height = 0;
	public static final int AutoSize_Width = 1;
	public static final int AutoSize_Auto = 2;
	
	/**
	 * Last frame size in pixels; zero until the first frame arrives, and the auto-size check waits
	 * for it.
	 */
	private int m_dataWidth = 0;					//每帧数据实 像素宽
	private int m_dataHeight = 0;					//每帧数据实 像素高
	private int m_viewWidth = 0;					// 视图尺寸
	private int m_viewHeight = 0;
	/**
	 * Target box given to setAutoSize; the resize code fits the frame's aspect ratio against it.
	 */
	private int m_AutoSizeWidth = 0;				// 视图尺寸
	private int m_AutoSizeHeight = 0;
	
    /**
     * FPS counting state used by countFPS: frames counted since m_fpsT1, with the window length in
     * ms.
     */
    private int m_framenumber = 0;
    private long m_fpsT1 = 0;
    private long m_fpsT2 = 0;
    private long m_fpsTD = 0;
    private static final int INFO_UPDATE_TIME_OUT = 3000;
    public float m_fps = 0;
    public int m_iTimeClock= 0;
    public long m_iCloudTimestamp=0;
	private boolean m_SnapshotFlag = false;
	private IsSnapshotInterface m_IsSnapshotInterface = null;
	private String SnapFileName = null;
	/**
	 * Used as the what value of the Message handed to the snapshot listener's Clear.
	 */
	private int PLAYVIDEOACTION = 0x1000;
	/**
	 * Set by ClearScreen and read by FrameThread, which then drops buffered frames until data
	 * arrives or the empty polls run out.
	 */
	private boolean m_ClearScreenFlag = false;
	private Handler m_Handler = new Handler();
	public byte m_SdStatus=0;
	


	/**
	 * Capacity 1: FrameThread polls before offering, so the queue holds only the newest frame for
	 * takeSnapshot.
	 */
	protected volatile ArrayBlockingQueue<FrameBuffer> Queue_FrameSnap = new ArrayBlockingQueue<FrameBuffer>(1); // 保存最近一帧，用于截图
	
	//画面移动视角相关变量

	public static final int TYPE_MINI_CAM =0x00;
    public static final int TYPE_BATTERY_CAM =0x01;
    public static final int TYPE_FLOODL_CAM=0x05;
    public static final int TYPE_DORRBELL=0x02;
    public static final int TYPE_PTZ_CAM =0x03;
    public static final int TYPE_REPEATER=0x04;
	private float fixed_lat1 = 50;
	private float fixed_lat2 = 0;
    /**
     * Written by m_OnTouchListener_fec: drags add clamped velocities to longitude and latitude,
     * and pinches set fov from pre_fov. On release, vx, vy and times record the fling direction
     * and length.
     */
    public float latitude;
    public float longitude;
    public double vy;
    public double vx;
    public int times = 0;
    public float fov;
    public float pre_fov;
    private float mPreviousX;
    private float mPreviousY;
    private boolean auto_ptz=false;

    
    public Lock lock = new ReentrantLock();


    private Handler mHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
    	};
    };
	/**
	 * Gesture mode of m_OnTouchListener_fec: 0 for a one-finger drag, 1 for a pinch, and 2 after a
	 * finger lifts from a pinch.
	 */
	private int scaler_mode = 0;
	private float startDis;
    private float mDownX;
	private float mDownY;
    private PointF midPoint;
	private int pre_process_time;
	public float ms_time_cul = 0;
	public long ms_time_count = 0;
	/**
	 * Time of the last single-finger ACTION_DOWN; ACTION_UP uses it to pass on only touches
	 * shorter than 5000 ms.
	 */
	private Calendar m_touchDownT;
	
    public OpenGLCameraView(Context context) {
        super(context);
        initView();
    }
    
    public OpenGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * The client version has to be set before setRenderer. With RENDERMODE_WHEN_DIRTY, drawing
     * happens only when requestRender is called, which setFramDaya and setScaleSize do.
     */
    private void initView(){
		setEGLContextClientVersion(2);
		m_OpenGLRender = new YuvRenderer();
		setRenderer(m_OpenGLRender);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    
	//点击事件
	public void setOpenGLCameraViewClickListener(OnOpenGLCameraViewClickListener listener){
		
		m_OnOpenGLCameraViewClickListener = listener;
	}

	//缩放设置
	public void setScaleSize(float frameScale, float frameMoveX, float frameMoveY){
		// With zoom off, the transform is reset to identity without requestRender, so the reset
		// shows on the next frame that arrives.
		if (this.m_OpenGLRender!=null){
			if (m_isZoom==true){
				m_OpenGLRender.setTransform(frameScale, frameMoveX, frameMoveY);
				requestRender();
			}else{
				m_OpenGLRender.setTransform(1.0f, 0.0f, 0.0f);
			}
		}
	}
	
	private boolean m_isZoom=false;
	public void setZoom(boolean isZoom){   //是否缩放

		m_isZoom = isZoom;
		// Turning zoom off sets the transform back to scale 1 with no offset.
		if (m_isZoom==false) setScaleSize(1.0f, 0.0f, 0.0f);
	}
	
	//设置自动调尺寸
	public void setAutoSize(int Width, int Height, boolean isAutoChange, int iType){
		m_AutoSizeWidth = Width;
		m_AutoSizeHeight = Height;
		// The view size fields are set to the target box, so the first ratio check compares the
		// frame against the box.
		m_viewWidth = m_AutoSizeWidth;
		m_viewHeight= m_AutoSizeHeight;
		m_isAutoChange = isAutoChange;
		m_AutoSizeType = iType;
		// setontouchType installs m_OnTouchListener_normal whatever type it is given.
		setontouchType(1);
		LogManager.log(LOGCAT,"m_AutoSizeWidth:"+m_AutoSizeWidth+" m_AutoSizeHeight:"+m_AutoSizeHeight+" m_isAutoChange:"+m_isAutoChange+" m_AutoSizeType:"+m_AutoSizeType);
	}
	
	//设置数据，使用数据宽为基准
	public void setFramDaya(final ByteBuffer FrameDaya, int dataWidth, int dataHeight){
		// The branch needs a nonzero earlier frame size, so the first frame only records its size
		// and auto-resizing starts with the second. A mismatch over 0.05 triggers a resize; for
		// example, a 1920x1080 frame (1.778) in a 1000x1000 view (1.0).
		if (m_isAutoChange==true && m_dataWidth!=0 && m_dataHeight!=0){
			m_dataWidth = dataWidth;
			m_dataHeight = dataHeight;
			if (Math.abs( ((float)dataWidth/(float)dataHeight) - ((float)m_viewWidth/(float)m_viewHeight) ) > 0.05){ //如果视区比例和图像像素比例不匹配则进行处理

				// Type 0 keeps the target width: 1080*1000/1920 gives a height of 562 for a
				// 1920x1080 frame in a 1000-wide box.
				if (m_AutoSizeType==0){  //按高调整
					// The resize is posted to the UI thread because this method runs on
					// FrameThread; the runnable reads the size fields when it runs.
					post(new Runnable() {
						@Override
						public void run() {
							try{	
								m_viewWidth = m_AutoSizeWidth;
								m_viewHeight = (int)((float)(m_dataHeight*m_AutoSizeWidth)/m_dataWidth);
								setViewSize(m_viewWidth, m_viewHeight);
								LogManager.log(LOGCAT,"data w:"+m_dataWidth+" data H:"+m_dataHeight+" view w:"+m_viewWidth+" view H:"+m_viewHeight);
							}catch(Exception e){
								
							}
						}
					});
				}else if (m_AutoSizeType==1){  //按宽调整
					// Type 1 keeps the target height: a 1920x1080 frame in a 1000-high box gives a
					// width of 1920*1000/1080 = 1777.
					post(new Runnable() {
						
						@Override
						public void run() {
							try{	
								m_viewHeight = m_AutoSizeHeight;
								m_viewWidth = (int)((float)(m_dataWidth*m_AutoSizeHeight)/m_dataHeight);
								setViewSize(m_viewWidth, m_viewHeight);
								LogManager.log(LOGCAT,"data w:"+m_dataWidth+" data H:"+m_dataHeight+" view w:"+m_viewWidth+" view H:"+m_viewHeight);
							}catch(Exception e){
							}
						}
					});	
				}else if (m_AutoSizeType==2){  //自动按宽或者高调整，保证最大尺寸整体显示
					// Type 2 fits the whole frame inside the box. For a 1920x1080 frame in
					// 1000x1000, the height is 562, which fits, so the view becomes 1000x562. In a
					// 1000x400 box, 562 exceeds 400, so the view becomes 711x400.
					post(new Runnable() {
						@Override
						public void run() {
							try{
								int viewHeight = (int)((double)(m_AutoSizeWidth *m_dataHeight) / m_dataWidth);
								int viewWidth = (int)((double)(m_AutoSizeHeight *m_dataWidth) / m_dataHeight);
								if (m_AutoSizeHeight>=viewHeight){
									m_viewWidth = m_AutoSizeWidth;
									m_viewHeight = viewHeight;
								}else{
									m_viewWidth = viewWidth;
									m_viewHeight = m_AutoSizeHeight;
								}
								setViewSize(m_viewWidth, m_viewHeight);
								LogManager.log(LOGCAT,"ghdata w:"+m_dataWidth+" data H:"+m_dataHeight+" view w:"+m_viewWidth+" view H:"+m_viewHeight);

							}catch(Exception e){
								
							}
						}
					});
				}
				
			}
		}else{
			m_dataWidth = dataWidth;
			m_dataHeight = dataHeight;			
		}
		

		// Both branches above set the data size fields from the arguments, so zero-sized frames
		// are never sent to the renderer.
		if (m_dataWidth!=0 && m_dataHeight!=0){
			LogManager.log(LOGCAT,"data w:"+m_dataWidth+" data H:"+m_dataHeight+" view w:"+m_viewWidth+" view H:"+m_viewHeight);
			m_OpenGLRender.setFrame(FrameDaya, dataWidth, dataHeight);

			requestRender();	
		}
	}
	
	//设置Timeclock
	public void setFramTime(int mTimeclock){
		m_iTimeClock = mTimeclock;
	}
	public void setFramTime(long mStampclock){
		m_iCloudTimestamp = mStampclock;
	}
	
	public void setFramTime(int mTimeclock,byte mSdStatus){
		m_iTimeClock = mTimeclock;
		m_SdStatus=mSdStatus;
	}
	//设置view尺寸
	public void setViewSize(int w, int h){
		m_viewWidth = w;
		m_viewHeight = h;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params==null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = m_viewWidth;
		params.height = m_viewHeight;
		setLayoutParams(params);
	}
	
	//设置帧监听
	public void setFrameTimerListener(ResultCallback listener){
		_iframeTimer = listener;
	}
	
	/**
	 * Returns a new array each call: index 0 is the frame width and index 1 the frame height.
	 */
	public int[] getFrameSize(){
		int[] FrameSize = new int[2];
		FrameSize[0] = m_dataWidth;
		FrameSize[1] = m_dataHeight;
		return  FrameSize;
	}
	
	public float getFPS(){
		return m_fps;
		
	}
	//计算FPS
	private void countFPS(){
		// Runs only while IpCamManager.m_showLog is set. Once more than 3000 ms have passed, fps
		// is the frame count divided by 3, capped at 29.9; for example, 75 frames gives 25.
		// Because m_fpsT1 starts at 0, the first call already closes a window, so 1 frame gives
		// 0.33.
		if (IpCamManager.m_showLog == false)
			return;
		m_framenumber++;
		m_fpsT2 = System.currentTimeMillis();
		m_fpsTD = m_fpsT2 - m_fpsT1;
		if (m_fpsTD > INFO_UPDATE_TIME_OUT){
			m_fpsT1 = m_fpsT2;
			m_fps = m_framenumber/(INFO_UPDATE_TIME_OUT/1000f);
			if (m_fps>=30)
				m_fps= (float) (29.9);
			m_framenumber=0;
		}
	}

	//启动或停止取帧线程
	public void startVideo(Base_P2P_Api api, boolean start){
		// With the same api on a live thread, nothing changes. A different api stops the old
		// thread and starts a new one. stopThread only clears flags and is not joined, so the old
		// thread ends when its loop next checks running.
		if (start){
			if (m_Thread_GetFrameData != null && m_Thread_GetFrameData.isAlive()){
				if (api != m_Thread_GetFrameData.getApi()){
					m_Thread_GetFrameData.stopThread();
					m_Thread_GetFrameData = null;
					m_Thread_GetFrameData = new FrameThread(api);
					m_Thread_GetFrameData.start();
				}
			}else{
				m_Thread_GetFrameData = new FrameThread(api);
				m_Thread_GetFrameData.start();
			}
		}else{
			if (m_Thread_GetFrameData != null){
				m_Thread_GetFrameData.stopThread();
				m_Thread_GetFrameData = null;
			}
		}
	}
	
	//解码，数据接收控制线程
	class FrameThread extends Thread {
		/**
		 * Volatile so that stopThread, called from another thread, is seen by the loop.
		 */
		private volatile boolean running = true;
		private boolean paused = false;
		private Base_P2P_Api api = null;
		private int clearCounter = 0;
		private int retryCount = 0; 

		public FrameThread(Base_P2P_Api m_api) {
			api = m_api;
			api.unLockAllFrame(); //清除使用和锁定缓冲帧
		}
		
		public Base_P2P_Api getApi(){
			return api;
		}
		public void stopThread(){
			running = false;
			paused = false;
			api = null;
		}
		
		public void run() {
			LogManager.error("thread", "+++ Thread_GetFrameData id:" + Thread.currentThread().getId());
			FrameBuffer frameData = null;
			while(running == true){
				try{
					frameData = api.getFrameDataDec();
					// 清屏处理
					if (m_ClearScreenFlag == true){
						// While clearing, a frame that arrives makes the api unlock all buffered
						// frames and resets the counter. Empty polls raise the counter, and the
						// flag drops once it reaches a multiple of 5, which takes about 500 ms at
						// the 100 ms sleep.
						clearCounter++;
						if (frameData!= null){ // 有数据到达则清除缓冲帧
							api.unLockAllFrame(); //清除使用和锁定缓冲帧
							clearCounter = 0;
						}else if (clearCounter % 5 ==0){
							m_ClearScreenFlag = false;
							clearCounter = 0;
						}
					}
					// The time fields are updated before the frame is handed to the renderer, so
					// time getters called during a draw match that frame.
					if (frameData != null){
						{
							countFPS();

							if(m_MediaMode==MEDIA_LIVE)
								setFramTime(frameData.frameInfo.timeClock,frameData.frameInfo.sdStatus);
							else if(m_MediaMode==MEDIA_PLAYBACK)
								setFramTime(frameData.frameInfo.timeClock);
							else if(m_MediaMode==MEDIA_CLOUDEBACK)
								setFramTime(frameData.frameInfo.cloudTimestamp);
							setFramDaya(frameData.yuvData.yuvbuffer, frameData.yuvData.width , frameData.yuvData.height);
							// poll then offer replaces the previous snapshot frame, since the
							// queue holds one.
							Queue_FrameSnap.poll();
							Queue_FrameSnap.offer(frameData);	
							// clearCounter is 0 only for the first frame after the thread starts
							// or after a clear reset it, so the listener's Clear hears once per
							// clear and not once per frame.
							if(clearCounter == 0){
								PostMessage(true);
							}
							++clearCounter;
							api.unLockFrame(frameData);								
						}
					}else{
						// With no frame ready, the loop waits 100 ms instead of spinning;
						// exceptions are swallowed so the loop keeps running.
						Thread.sleep(100);
					}
				}catch(Exception e){
					
				}
			}
			LogManager.error("thread", "--- Thread_GetFrameData id:" + Thread.currentThread().getId());
		}
	}
	
	/* start Motion */
	
	private final int DIFF = 1; // 差分尺寸
	/**
	 * State for m_OnTouchListener_normal; m_dis is the finger spacing used as the pinch base, with
	 * 100 when no pinch is in progress.
	 */
	private float m_x=0;
	private float m_y=0;
	private float m_xs=0;
	private float m_ys=0;
	private float m_xscale=0;
	private float m_dis = 100;
    public void setontouchType(int iType){
    	setOnTouchListener(m_OnTouchListener_normal);
    }
	
	private OnTouchListener m_OnTouchListener_normal = new OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and
				// ACTION_POINTER_UP match whichever finger caused them.
				final int action = event.getAction() & 	MotionEvent.ACTION_MASK;
				switch (action) {
				// 第一点触发
				case MotionEvent.ACTION_DOWN:
					if (event.getPointerCount()==1){
						m_touchDownT = Calendar.getInstance();
						m_x = event.getX();
						m_y = event.getY();
						// Raw screen coordinates are used for panning, so moving the view does not
						// change the drag delta.
						m_xs = event.getRawX();
						m_ys = event.getRawY();
					}

					LogManager.log(LOGCAT,  "MotionEvent.ACTION_DOWN: ");
					if (m_OnOpenGLCameraViewClickListener != null){
						m_OnOpenGLCameraViewClickListener.onClick(OpenGLCameraView.this, event);
					}
					break;
				// 第一点离开
				case MotionEvent.ACTION_UP:
					event.getPointerCount();
					Calendar cal= Calendar.getInstance();
					// Only a press shorter than 5000 ms is passed on to the click listener on
					// release.
					if (cal.getTimeInMillis()-m_touchDownT.getTimeInMillis() < 5000){
						if (m_OnOpenGLCameraViewClickListener != null){
							m_OnOpenGLCameraViewClickListener.onClick(OpenGLCameraView.this, event);
						}
					}
					break;
				// 如果手指在屏幕滑动，则触发
				case MotionEvent.ACTION_MOVE:
					LogManager.log(LOGCAT,  "MotionEvent.ACTION_MOVE: "+event.getPointerCount());
					if (event.getPointerCount()==1){
						{
							//根据视区尺寸计算画面移动量
							float fx= event.getRawX()-m_xs;
							float fy= -(event.getRawY()-m_ys);
							// Moves under 5 px are ignored. The step is divided by the view size;
							// for example, 20 px right on a 400 px view gives an offset of 0.05.
							// The y value is negated, so dragging up gives a positive offset. The
							// offset applies only when zoomed in.
							if (Math.sqrt(fx*fx+fy*fy)>=5 ){
								//画面移动视角调整处理
								m_XDiff=fx/getWidth(); 
								m_YDiff=fy/getHeight();
								if (m_Scale>1){
									setScaleSize(m_Scale, m_XDiff, m_YDiff);
								}

								LogManager.log(LOGCAT, "m_Scale1: "+m_Scale+"m_xs: "+m_xs+"(event.getX() - m_xs): "+(event.getX() - m_xs)+"m_x: "+m_xs+"m_XDiff: "+m_XDiff+"m_YDiff: "+m_YDiff);
								
							}
						}
						// The reference point moves with every event, so each step is measured
						// from the previous MOVE.
						m_xs = event.getRawX(); 
						m_ys = event.getRawY();
						if (m_OnOpenGLCameraViewClickListener != null){
							m_OnOpenGLCameraViewClickListener.onClick(OpenGLCameraView.this, event);
						}
					}else{
						if (event.getPointerCount()>=2){
							//双指缩放处理
							if (m_Scale_old!=0){
								// m_dis is the finger spacing at the previous pinch event, or at
								// the second touch for the first one. From scale 1
								// with spacing 200 going to 300: 1 + 1.5 - 1 = 1.5. The result is
								// clamped to 1..3 below.
								m_Scale = m_Scale_old+(distance(event)/m_dis)-1;
							}
							if (m_Scale<1){
								m_Scale=1;
							}
							if (m_Scale>3){
								m_Scale=3;
							}
							// Pinching resets the pan offset to zero, so a zoom change is drawn
							// without any pan.
							m_XDiff=0;
							m_YDiff=0;
							LogManager.log(LOGCAT, "m_Scale1: "+m_Scale+"m_XDiff: "+m_XDiff+"m_YDiff: "+m_YDiff);
							setScaleSize(m_Scale, m_XDiff, m_YDiff); 
							m_Scale_old=m_Scale;
							m_dis = distance(event);
						}
					
					}
					break;
				// A second finger sets the starting spacing for the pinch ratio.
				case MotionEvent.ACTION_POINTER_DOWN :	
					m_x = event.getX(0);
					m_y = event.getY(0);
					m_dis = distance(event);
					
					break;
				case MotionEvent.ACTION_POINTER_UP :
					m_x = event.getX();
					m_y = event.getY();
					// Resets the spacing to 100 after a finger lifts.
					m_dis = 100;
					break;
				}
				// Returns true for every action, so the view consumes the whole gesture.
				return true;
		}
	};
		/* end Motion */
	
	/* Get a Screen Picture */
	public void takeSnapshot(Base_P2P_Api api, String SnapFileName){
		// Works only with a snapshot listener set. It takes the newest frame out of the queue, so
		// a second call before the next frame finds nothing. The frame is written to the file
		// through SnapJpegPic, read back, and scaled to the current frame size; a 640x360 file for
		// a 1280x720 frame is scaled by 2.0 on each axis. The result is delivered on m_Handler's
		// thread.
		this.SnapFileName = SnapFileName;
		m_SnapshotFlag = true;
		if (m_SnapshotFlag == true && m_IsSnapshotInterface!=null){//保存图片并回传图片
				m_SnapshotFlag=false;	
				FrameBuffer frameData;
				frameData = this.Queue_FrameSnap.poll();
				if (frameData != null){
					api.SnapJpegPic(frameData.yuvData.yuvbuffer, frameData.length,frameData.yuvData.width ,frameData.yuvData.height,SnapFileName);
					LogManager.error(LOGCAT, "frameData.bm.SnapFileName"+SnapFileName+",width: "+frameData.yuvData.width+",height: "+frameData.yuvData.height);
						int[] framesize=getFrameSize();
			    		final Bitmap bitmap = BitmapFactory.decodeFile(SnapFileName);
			    		if (bitmap!=null){
			    			Matrix matrix = new Matrix();  
			    			matrix.postScale(((float)framesize[0] /bitmap.getWidth()), ((float)framesize[1] /bitmap.getHeight())); 
			    			final Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true);
			    			LogManager.error(LOGCAT, "frameData.yuvData.width"+((float)framesize[0] /bitmap.getWidth())+" frameData.yuvData.height"+((float)framesize[1] /bitmap.getHeight()));
			    			LogManager.error(LOGCAT, "frameData.bm.width"+bitmap.getWidth()+" frameData.bm.height"+bitmap.getHeight()+"framesize[0]: "+framesize[0]+"framesize[1]: "+framesize[1]);
							m_Handler.post(new Runnable() {
								
								@Override
								public void run() {
									m_IsSnapshotInterface.snapshotReady(scaledBitmap);
								}
							});
			    		}
	    		}	
		}
		
	}	

	public void setSnapshotListener(IsSnapshotInterface listener) { 
			m_IsSnapshotInterface = listener;		
	}
	/**
	 * The flag travels in msg.obj. Delivery goes through the snapshot listener; without one
	 * nothing is delivered.
	 */
	public void PostMessage(boolean flag){
		Message msg = new Message();
		msg.what =  this.PLAYVIDEOACTION;
		msg.obj = flag;
		
		// The Message is passed directly to the listener's Clear on m_Handler's thread and is not
		// sent through a Handler.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_IsSnapshotInterface != null)
					m_IsSnapshotInterface.Clear(msg);
			}
		});
	}
	  /**
	   * Velocity tracking for m_OnTouchListener_fec; the tracker is obtained on first use and
	   * recycled on UP or CANCEL.
	   */
	  private VelocityTracker mVelocityTracker;
	  private int mPointerId;
	  private int mMaxVelocity;
	  
		  /**
		   * Drags add three times the per-ms velocity, clamped to ±10, to longitude and latitude;
		   * 2 px/ms adds 6, and 5 px/ms is capped at 10. A pinch sets fov to pre_fov divided by
		   * the square of the spacing ratio, clamped to 10..180.
		   */
		  private OnTouchListener m_OnTouchListener_fec = new OnTouchListener() {

	  		@SuppressLint("ClickableViewAccessibility")
	  		@Override
	  		public boolean onTouch(View v, MotionEvent event) {
	  			IpCamManager.getInstance();
	  			LogManager.log(LOGCAT, "m_Scale: "+m_Scale+"m_XDiff: "+m_XDiff+"m_YDiff: "+m_YDiff);
	  			acquireVelocityTracker(event);
	  			int action = event.getAction() & 	MotionEvent.ACTION_MASK;
	  			switch (action) {
	  			// 第一点触发
	  			case MotionEvent.ACTION_DOWN:
	  				scaler_mode = 0;		
	  				// 获取触摸事件的ID
					mPointerId = event.getPointerId(0);
					mDownX = event.getX();
					mDownY = event.getY();
	  				break;
	  			// 第一点离开
	  			case MotionEvent.ACTION_UP:
	  				if (scaler_mode==0){
						final float curX = event.getX();
						final float curY = event.getY();
						float del_x = (curX - mDownX) * 1.0f;
						float del_y = (curY - mDownY) * 1.0f;
						float del_dist = (float) Math.sqrt(del_x * del_x + del_y * del_y);
						vx = del_x / del_dist;
						vy = del_y / del_dist;
						// A release after a drag of 30 px right and 40 px down gives a distance of
						// 50, a direction of (0.6, 0.8), and times of 100.
						times = (int)(del_dist) * 2;
					}else{
						scaler_mode=0;
					}
					releaseVelocityTracker();
	  				break;
	  			// 如果手指在屏幕滑动，则触发
	  			case MotionEvent.ACTION_MOVE:
	  				times = 0;
	  				if (scaler_mode == 0){

	  					final VelocityTracker verTracker = mVelocityTracker;
  						//以每毫秒为单位计算速度
  						verTracker.computeCurrentVelocity(1, mMaxVelocity);
  						float velocityY = verTracker.getYVelocity();
  						float velocityX = verTracker.getXVelocity();
  						float ydiff = velocityY*3;
  						float xdiff = velocityX*3;
  						double yd = Double.valueOf(ydiff);
  						double xd = Double.valueOf(xdiff);
  						if (yd > 10.0f )yd = 10.0f;
  						if (xd > 10.0f )xd = 10.0f;
  						if (yd < -10.0f )yd = -10.0f;
  						if (xd < -10.0f )xd = -10.0f;
  					
  						longitude += (float)xd;
    					latitude += (float)yd;
    					vx = xd;
    					vy = yd;
	  				}else if (scaler_mode == 1){
	  					//双指缩放调整视角
	  					float curDis = distance(event);
	  					if (curDis > 10f){
	  						// Doubling the finger spacing quarters the field of view; for example,
	  						// pre_fov 90 becomes 22.5. Spacing of 10 px or less is ignored.
	  						float scale = curDis / startDis;
	  						fov = pre_fov / (scale * scale);
	  						if (fov > 180f){
	  							fov = 180f;
	  						}else if (fov < 10f){
	  							fov = 10f;
	  						}
	  					}
	  				}
	  				break;
	  			case MotionEvent.ACTION_CANCEL:
	  				releaseVelocityTracker();
	  				break;
	  			case MotionEvent.ACTION_POINTER_DOWN :
	  				scaler_mode = 1;
	  	  			startDis = distance(event);// 记录双指距离
	  	  			// The midpoint is recorded only when the fingers are more than 10 px apart.
	  	  			if (startDis > 10f) {// 两点距离大于10时记录中点
	  	  				midPoint = mid(event);
	  	  			}
	  				break;
	  			case MotionEvent.ACTION_POINTER_UP :
	  				// Mode 2 makes the remaining finger neither drag nor pinch until the next
	  				// ACTION_DOWN. pre_fov saves the current fov as the base for the next pinch.
	  				scaler_mode = 2;
	  				mDownX = event.getX();
					mDownY = event.getY();
	  				pre_fov = fov;
	  				break;
	  			}
	  			// The previous position is tracked only during single-finger dragging.
	  			if (scaler_mode == 0){
					mPreviousX = event.getX();
					mPreviousY = event.getY();
				}
	  			return true;
	  		}
	  	};

	  	private PointF mid(MotionEvent event) {
			float mid_x = (event.getX(1) + event.getX(0)) / 2;
			float mid_y = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(mid_x, mid_y);
		}

		/**
		 * Needs at least two pointers in the event, because it reads pointer indices 0 and 1.
		 */
		private float distance(MotionEvent event) {
			float dis_x = event.getX(1) - event.getX(0);
			float dis_y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(dis_x * dis_x + dis_y * dis_y);
		}
	  	
	  	  private void acquireVelocityTracker(final MotionEvent event){
		    	if(null == mVelocityTracker){
		    		mVelocityTracker = VelocityTracker.obtain();/*初始化VelocityTracker类*/
				}
		    	mVelocityTracker.addMovement(event);/*将事件加入到VelocityTracker类实例中*/
		    } 
		    
		    /** 释放VelocityTracker */
		    private void releaseVelocityTracker(){
		    	if(null != mVelocityTracker){
		    		mVelocityTracker.clear();
		    		// After recycle, the tracker goes back to the pool, so the field is cleared
		    		// and the next touch obtains a new one.
		    		mVelocityTracker.recycle();
		    		mVelocityTracker = null;
		    	}
		}

			
			/**
			 * Sets the clear flag for FrameThread and the static media mode that selects which
			 * frame time field is stored.
			 */
			public void ClearScreen(boolean flag,int type){
				 m_ClearScreenFlag = flag;
				 m_MediaMode=type;
			}
			/**
			 * Holds the cloudTimestamp of the last frame received in cloud-playback mode.
			 */
			public long GetPlayBackTimeStamp(){
				long time;
				time=m_iCloudTimestamp;
				return time;

			}
		/**
		 * The low 4 bits of the time word give the device type, written to slot 0 of eight
		 * little-endian int slots (32 bytes). The other slots hold that type's bit fields, and any
		 * slot not written stays 0. For example, word 2577 (type 1, bit 4 set, 80 in bits 5-11)
		 * gives 1,1,80,0,0,0,0,0.
		 */
		public byte[] GetLiveStatus(){
			int m_iTimeClock_temp;
			int m_iTimeClock_temp_SingleMotion;
			m_iTimeClock_temp=m_iTimeClock;
			m_iTimeClock_temp_SingleMotion=m_iTimeClock_temp&0xf;
			ByteBuffer bTimeclock = ByteBuffer.allocate(8*4);
			bTimeclock.order(ByteOrder.LITTLE_ENDIAN);
			bTimeclock.position(0);
			bTimeclock.putInt(m_iTimeClock_temp_SingleMotion);
			// TYPE_REPEATER and unknown types fill only slot 0.
			switch(m_iTimeClock_temp_SingleMotion){
			case TYPE_DORRBELL:
			case TYPE_MINI_CAM:
			case TYPE_BATTERY_CAM:{
				bTimeclock.position(4 * 1);
				bTimeclock.putInt((m_iTimeClock_temp>>4)&0X01);
				bTimeclock.position(4 * 2);
				bTimeclock.putInt((m_iTimeClock_temp>>5)&0X7F);  //主剩余电量
				bTimeclock.position(4 * 3);
				bTimeclock.putInt((m_iTimeClock_temp>>12)&0X01);	//充电状态
				bTimeclock.position(4 * 4);
				bTimeclock.putInt((m_iTimeClock_temp>>13)&0X7F);  	//从剩余电量
				bTimeclock.position(4 * 5);
				bTimeclock.putInt((m_iTimeClock_temp>>20)&0X01);
				bTimeclock.position(4 * 6);
				bTimeclock.putInt((m_iTimeClock_temp>>21)&0XFF);  // 信号	
				bTimeclock.position(4 * 7);
			}
			break;
			case TYPE_FLOODL_CAM:{
				bTimeclock.position(4 * 1);
				bTimeclock.putInt((m_iTimeClock_temp>>4)&0X01);
				bTimeclock.position(4 * 2);
				bTimeclock.putInt((m_iTimeClock_temp>>5)&0X7F);  //主剩余电量
				bTimeclock.position(4 * 3);
				bTimeclock.putInt((m_iTimeClock_temp>>12)&0X01);	//充电状态
				bTimeclock.position(4 * 4);
				bTimeclock.putInt((m_iTimeClock_temp>>13)&0X7F);
				bTimeclock.position(4 * 5);
				bTimeclock.putInt((m_iTimeClock_temp>>20)&0X01);
				bTimeclock.position(4 * 6);
				bTimeclock.putInt((m_iTimeClock_temp>>21)&0XFF);  // 信号
				bTimeclock.position(4 * 7);
			}break;
			case TYPE_REPEATER: {
			}
			    break;

			// PTZ layout: bits 4-12 for pan, 13-20 for tilt, 21-27 for signal, and a one-bit flag
			// at bit 28; slots 5 to 7 stay 0.
			case TYPE_PTZ_CAM:{
				bTimeclock.position(4 * 1);
				bTimeclock.putInt((m_iTimeClock_temp>>4)&0X1FF);  //云台左右旋转
				bTimeclock.position(4 * 2);
				bTimeclock.putInt((m_iTimeClock_temp>>13)&0XFF);	//云台上下摇摆
				bTimeclock.position(4 * 3);
				bTimeclock.putInt((m_iTimeClock_temp>>21)&0X7F);  	//信号强度
				bTimeclock.position(4 * 4);
				bTimeclock.putInt((m_iTimeClock_temp>>28)&0X01);
				bTimeclock.position(4 * 5);

			}break;
            
			default:
				break;
			}
			// array() returns the whole backing array whatever the position, so all 32 bytes are
			// returned.
			byte[] timeArray = bTimeclock.array();
			bTimeclock.position(0);
			return timeArray;
		}
		/**
		 * Unpacks the word into six fields, each written to the low byte of a four-byte slot: bits
		 * 26-31, 22-25, 17-21, 12-16, 6-11 and 0-5. The masks also strip the sign bits that >>
		 * copies in from a negative word. For example, the low 12 bits 1925 = (30<<6)|5 put 30 at
		 * offset 16 and 5 at offset 20.
		 */
		public byte[] GetPlayBackTimeClock(){
				int m_iTimeClock_temp;
				m_iTimeClock_temp=m_iTimeClock;
				ByteBuffer bTimeclock = ByteBuffer.allocate(TIMECLOCKLEN);
				bTimeclock.order(ByteOrder.LITTLE_ENDIAN);
				bTimeclock.position(0);
				bTimeclock.put((byte)((m_iTimeClock_temp>>26)&0X03F));	//year
				bTimeclock.position(4);
				bTimeclock.put((byte)((m_iTimeClock_temp >> 22) & 0X00F)); //month
				bTimeclock.position(8);
				bTimeclock.put(((byte)((m_iTimeClock_temp >> 17) & 0X01F)));	//day
				bTimeclock.position(12);
				bTimeclock.put(((byte)((m_iTimeClock_temp >> 12) & 0X01F)));  //hour
				bTimeclock.position(16);
				bTimeclock.put(((byte)((m_iTimeClock_temp >> 6) & 0X03F)));  //minute
				bTimeclock.position(20);
				bTimeclock.put(((byte)((m_iTimeClock_temp) & 0X03F))); //seconds
				byte[] timeArray = bTimeclock.array();
				bTimeclock.position(0);
				return timeArray;
			}		
}
