/*
 * Shows a Wi-Fi QR code for a device to scan, plays a spoken prompt, and waits for the device to
 * answer over UDP. onCreate runs initViews and then makeStatusBarTranslucent, which reads the
 * intent extras, builds the QR text and renders it on a background thread with encodeQrBitmap.
 * Outside repeater mode it also starts the UDP loop in enableStatusBarDrawing and the 120-second
 * countdownRunnable on handler. The flags running and countdownActive tie these together:
 * udpHandler clears both on the first matching reply, and the countdown clears both on timeout,
 * then offers to restart them. Result codes from the manual and help screens are relayed by
 * onActivityResult.
 */
package com.bravetec.camv.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.gifview.GifView;
import com.bravetec.camv.model.ConfigItem;
import com.bravetec.camv.net.UdpBroadcastThread;
import com.bravetec.camv.net.UdpReceiveOnceThread;
import com.bravetec.camv.utils.WifiAutoConnectManager;
import com.bravetec.camv.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class QRcodeConfigActivity extends BaseActivity implements OnClickListener {
	private WifiManager.MulticastLock multicastLock;
	private GifView gifView;

	private int configType;
	private int channelId;
	private int codeId;
	private String productType;

	/**
	 * Start value of the countdown, also restored when the user chooses to reconfigure after a
	 * timeout.
	 */
	private final int timeoutSeconds = 120; // 倒计时120秒
	private String ssid  = null;
	private String password = null;
	private String wifiQrContent = null;
	private Bitmap qrBitmap = null;
	/**
	 * Per-session digits put into the QR text and compared with the status in each UDP reply; set
	 * in makeStatusBarTranslucent.
	 */
	private String code = "";
	private ImageView qrImageView = null;
	private TextView apTipText;
	/**
	 * Volatile because the background UDP loop reads it while the main thread clears it on match,
	 * timeout or onPause.
	 */
	private volatile boolean  running = false;
	private TextView statusText = null;
	private TextView viewHelpText;
	private TextView hearToneText;
	private String deviceSsid = "";
	private WifiAutoConnectManager wifiAutoConnectManager;
	private ConfigItem[] entries = null;
	private BroadcastReceiver broadcastReceiver;
	private int retryCount = 2;
	private boolean flag = false;
	private int countdown = timeoutSeconds;
	private boolean paused = false;

	private TextView tipView;
	/**
	 * Decremented once a second by countdownRunnable; reaching 0 triggers the timeout dialog.
	 */
	private long remainingSeconds = timeoutSeconds;//剩余秒数
	/**
	 * Cleared by a matching reply or a timeout, which stops countdownRunnable from posting itself
	 * again.
	 */
	private boolean countdownActive = true;//标志计时是否还在继续
	
	private void makeStatusBarTranslucent(){
		Calendar calendar = Calendar.getInstance();
		// Minute, second and millisecond are joined without padding, so 12:05:07.042 gives "5742".
		// The longest result is "5959999", which still fits the Integer.parseInt calls in
		// udpHandler.
		code = String.format("%d%d%d", calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			configType = bundle.getInt("configType");
			ssid = bundle.getString("ssid");
			password = bundle.getString("pwd");
			productType = bundle.getString("productType");
			// In repeater mode codeId and channelId come from the extras, and no UDP search or
			// countdown is started. Without extras nothing is started and codeId stays 0.
			if(NewMultiViewActivity.isRepeaterEnabled) {
				codeId = bundle.getInt("code_id");
				channelId = bundle.getInt("ch_id");
			}
			else {
				enableStatusBarDrawing();
				handler.postDelayed(countdownRunnable, 1000);
			}
		}
		if(NewMultiViewActivity.isRepeaterEnabled) {
			System.out.println("strUrl Code_id: "+ codeId);
			// Uses the common Wi-Fi QR layout (S network name, T security, P password) plus a C
			// field carrying the formatted codeId. A null ssid or password becomes the text "null"
			// through string concatenation.
			wifiQrContent = "WIFI:S:"+ssid+";C:"+ TimeUtils.formatCodeId(codeId) +";T:WPA;P:"+password+";;";
		}
		else {
			System.out.println("strUrl code: "+ code);
			wifiQrContent = "WIFI:S:"+ssid+";C:"+code+";T:WPA;P:"+password+";;";
		}
		System.out.println("strUrl: "+wifiQrContent);
		// 后台生成二维码，结果在主线程显示
		Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
				// If the subscription is already disposed, nothing is encoded or emitted.
				if(!emitter.isDisposed()) {
					emitter.onNext(encodeQrBitmap(wifiQrContent));
					emitter.onComplete();
				}
			}
		})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Bitmap>() {
					@Override
					public void onSubscribe(Disposable d) { 					}
					@Override
					public void onNext(Bitmap bitmap) {
						// encodeQrBitmap returns null when encoding fails before any bitmap
						// exists, so the image is left empty in that case.
						if(bitmap!=null&&qrImageView!=null){
							System.out.println("tf tt bitmap.getHeight():"+bitmap.getHeight()+",bitmap.getWidth():"+bitmap.getWidth());
							// Each axis is scaled on its own so the bitmap fills the view's laid-out
							// size (known before the first layout). A 300 px code in a 600x600 view
							// gets 2.0 on both axes, while a non-square view stretches it.
							float scaleWidth = ((float)qrImageView.getLayoutParams().width)/bitmap.getWidth();
							float scaleHeidht = ((float)qrImageView.getLayoutParams().height)/bitmap.getHeight();
							Matrix matrix = new Matrix(); //矩阵
							matrix.postScale(scaleWidth, scaleHeidht);
							// Makes a filtered, scaled copy; the unscaled bitmap is still held in
							// qrBitmap.
							Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix,true);
							BitmapDrawable bmpDraw=new BitmapDrawable(resizeBmp);
							System.out.println("tf tt resizeBmp.getHeight():"+resizeBmp.getHeight()+",resizeBmp.getWidth():"+resizeBmp.getWidth());
							qrImageView.setImageBitmap(resizeBmp);
						}
					}
					@Override
					public void onError(Throwable e) { e.printStackTrace(); }
					@Override
					public void onComplete() {					}
				});
	}
	private MediaPlayer mediaPlayer = null;
	private int sendCounter = 0;
	/**
	 * Starts a background loop that runs while running is true. Each pass starts a new
	 * UdpReceiveOnceThread that reports to udpHandler, then sleeps 10 ms. sendCounter starts at 0
	 * and triggers a broadcast once it exceeds 50, so a UdpBroadcastThread starts on pass 51, 102
	 * and so on, roughly every half second or more. The loop ends after running is cleared by
	 * onPause, a matching reply or a timeout.
	 */
	private void enableStatusBarDrawing(){
		running = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					while(running ) {
						// A fresh all-zero 32-byte payload is made on every pass.
						byte szLanSearch[] = new byte[32];  
						sendCounter ++;
						if(sendCounter > 50) {							
							UdpBroadcastThread udpBroadcastThread = new UdpBroadcastThread(szLanSearch);
							udpBroadcastThread.start();
							System.out.println("tftf send udp");
							sendCounter = 0;
						}
						UdpReceiveOnceThread udpReceiveThread = new UdpReceiveOnceThread(udpHandler,multicastLock);
						udpReceiveThread.start();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
			}
		}).start();
	}
	private int scanCount = 0;
	/**
	 * Created on the main thread without a Looper argument, so replies from the receiver threads
	 * are handled on the main thread. A message with what == 1 carries the raw reply: bytes 60–91
	 * hold a text id and bytes 92–95 a little-endian status.
	 */
	Handler udpHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				byte[] info = (byte[])msg.obj;
				byte[] tmpa = new byte[32];
				System.arraycopy(info,60,tmpa,0,32);
				String newUid = new String(tmpa);
				newUid=newUid.trim();
				byte[] tmpb = new byte[4];
				System.arraycopy(info,92,tmpb,0,4);
				// Bytes are masked before shifting to avoid sign extension. For example, {0x2E,
				// 0x16, 0x00, 0x00} becomes 0x162E = 5678.
				int szstatus =(tmpb[0]&0x000000FF)|((tmpb[1]<<8)&0x0000FF00)|((tmpb[2]<<16)&0x00FF0000)|((tmpb[3]<<24)&0xFF000000);
				System.out.println("tf length szstatus QRcodeConfigActivity扫码:"+szstatus+"code: "+Integer.parseInt(code)+"  ,newUid: "+newUid+",num: "+scanCount );

				// Status 1 is accepted, or a status equal to this session's code. With code
				// "5742", a reply whose status bytes decode to 5742 matches.
				if(szstatus==1||Integer.parseInt(code)== szstatus) {
					if(newUid != null) {
						scanCount++;
						System.out.println("tf length szstatus QRcodeConfigActivity扫码 num:"+scanCount  );
						// Only the first match records deviceSsid and stops the loop and
						// countdown. scanCount is never reset, so matches after a restart only
						// increase the count.
						if(scanCount <= 1) {
							// Later passed as "devssid" to ManualConfiguareWifiActivity.
							deviceSsid = newUid;
							running = false;
							countdownActive = false;
						}
					}
				}			
			}
		}
	};
	/**
	 * Binds the title, QR image, GIF and clickable tips. It also creates the multicast lock, which
	 * is not acquired here and is handed to each UdpReceiveOnceThread.
	 */
	private void initViews(){		
		TextView barTextView = (TextView)findViewById(R.id.bar_text);
		barTextView.setText(R.string.gyh_QRcodeConfiguration);		
		qrImageView = (ImageView)findViewById(R.id.ivShowWifiQr);	
		apTipText = (TextView)findViewById(R.id.apTip);
		gifView = (GifView)findViewById(R.id.ivGif);
		gifView.setMovieResource(R.drawable.qrcode_gif);
		apTipText.setOnClickListener(this);
		viewHelpText = (TextView) findViewById(R.id.tv_ViewHelp);
		viewHelpText.setOnClickListener(this);
		hearToneText = (TextView) findViewById(R.id.tv_HearTone);
		hearToneText.setOnClickListener(this);
		
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiAutoConnectManager = WifiAutoConnectManager.getInstance(wifiManager);
		multicastLock = wifiManager.createMulticastLock("udpservice");	
		View bar_left_imgBtn = findViewById(R.id.bar_left_imgBtn);
		bar_left_imgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QRcodeConfigActivity.this.finish();
			}
		});
	}
	/**
	 * Chooses the Chinese clip when the locale language is "zh" and the English clip otherwise. A
	 * new MediaPlayer is made on every onStart and released by stopPrompt in onPause.
	 */
	private void playPrompt(){		
		mediaPlayer = new MediaPlayer();
		AssetFileDescriptor assetFileDescriptor ;
		String language = getResources().getConfiguration().locale.getLanguage();  
		if(language.equals("zh")){    
			assetFileDescriptor = getResources().openRawResourceFd(R.raw.wifi_qrcode);
		}
		else {
			assetFileDescriptor = getResources().openRawResourceFd(R.raw.wifi_qrcode_english);
		}
		try { 
		    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
		    mediaPlayer.prepare();
		    assetFileDescriptor.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		mediaPlayer.setVolume(1f,1f);
	    mediaPlayer.start();  	 
	}	
	/**
	 * Nulls the player after release, so repeated calls do nothing.
	 */
	private void stopPrompt(){		
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    /**
     * Posted on handler once a second. Starting from 120, the 120th tick takes remainingSeconds to
     * 0 and shows the two-button dialog instead of reposting. One choice finishes the screen; the
     * other resets the seconds to 120 and restarts both the UDP loop and this runnable.
     */
    private Runnable countdownRunnable = new Runnable() {// 创建Runnable
        @Override
        public void run() {
        	if(countdownActive) { //判断计时是否还在继续
        		remainingSeconds--;//剩余秒数减1
        		System.out.println("tf tf time:"+remainingSeconds);
        		// Going from 1 to 0 lands in the else branch, so the dialog appears exactly once
        		// per countdown.
        		if (remainingSeconds > 0) {
        			handler.postDelayed(this, 1000);
        		} else {
        			running = false;
        			countdownActive = false;
        			showTwoButtonDialog(R.string.wifi_config_err, R.string.Cancel, R.string.Reconfigure, new DialogResultListener() {

        				@Override
        				public void onPositive() {
        					QRcodeConfigActivity.this.finish();
        				}

        				@Override
        				public void onNegative() {
        					running = true;
        					countdownActive = true;
        					remainingSeconds = timeoutSeconds;            	 
        					enableStatusBarDrawing();
        					handler.postDelayed(countdownRunnable, 1000);
        				}
        			});
        		}
        	}
        }
    };

	/**
	 * Main-thread handler that drives countdownRunnable.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_qrcode_lpcam);
		initViews();
		makeStatusBarTranslucent();
		ActivityStack.getInstance().addActivity(this);
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		return super.onKeyDown(keyCode, event);  
	}
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("tf onPause");
		// Stops the UDP loop but not the countdown, which keeps ticking on handler. Brightness -1
		// returns the window to the user's preferred brightness.
		running = false;
		setScreenBrightness(-1.0f);
		stopPrompt();
	}
	
	@Override
	public void onStart() {
		// Forces full brightness, which helps a camera read the code, and replays the prompt each
		// time the screen becomes visible.
		super.onStart();
		System.out.println("zg onStart");
		setScreenBrightness(1.0f);
		playPrompt(); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel (0) from the next screen, other than the help screen, closes this one too. Any other code that comes with
		// data is forwarded as result 9 with the same extras, while no data leaves the screen
		// open.
		if(resultCode == 0){
			if(requestCode == 3){
				// onPause stopped the search; it goes on while the countdown still runs.
				if(countdownActive && !NewMultiViewActivity.isRepeaterEnabled) enableStatusBarDrawing();
				return;
			}
			setResult(0);
			finish();
		}
		else{
			if(data != null){
				Bundle bundle = data.getExtras();
				Intent tmpIntent = new Intent();
				if(bundle != null){
					tmpIntent.putExtras(bundle);
				}
				setResult(9, tmpIntent);
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.tv_HearTone:
			Intent intent = new Intent(getApplicationContext(), ManualConfiguareWifiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("devssid", deviceSsid);
			bundle.putInt("configType", configType);
			bundle.putString("productType", productType);			
			bundle.putString("code", code);
			if(configType==1&&NewMultiViewActivity.isRepeaterEnabled) {
				bundle.putInt("code_id", codeId);		
				bundle.putInt("ch_id", channelId);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_ViewHelp:
			Bundle bundle1 = new Bundle();
			bundle1.putString("productType", productType);
			Intent intent1 = new Intent(QRcodeConfigActivity.this, QRcodeViewHelpActivity.class);
			intent1.putExtras(bundle1); 
			startActivityForResult(intent1, 3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Encodes with low error correction, a one-module margin and UTF-8 into a square of 100 dp
	 * converted by TimeUtils.dpToPx. The BitMatrix is copied into a bitmap one pixel at a time. On
	 * WriterException the previous qrBitmap is returned, or null if there is none.
	 */
	private   Bitmap encodeQrBitmap(String strUrl){
		QRCodeWriter writer = new QRCodeWriter();  
		try {  
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.ERROR_CORRECTION,  ErrorCorrectionLevel.L);
			hints.put(EncodeHintType.MARGIN,1);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			int mWidth = TimeUtils.dpToPx(this,100.0f);
			int mHeight = mWidth;
			BitMatrix encode = writer.encode(strUrl, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);  
			if (qrBitmap != null && !qrBitmap.isRecycled()) {  
				if (!qrBitmap.isRecycled()) {  
					qrBitmap = null;  
				}  
			}
			// RGB_565 is enough for pure black and white and uses half the memory of ARGB_8888.
			qrBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);  
			for (int i = 0; i < mWidth; i++) {  
				for (int j = 0; j < mHeight; j++) {  
					if (encode.get(i, j)) {  
						qrBitmap.setPixel(i, j, Color.BLACK);  
					} else {  
						qrBitmap.setPixel(i, j, Color.WHITE);  
					}  
				}  
			}  
		} catch (WriterException e) {  
			e.printStackTrace();  
		}
		return qrBitmap;
	}
	/**
	 * A value of 1.0 sets full brightness; a negative value lets the window follow the system
	 * setting.
	 */
	private void setScreenBrightness(float value)
	{
		Window mWindow = getWindow();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		mParams.screenBrightness = value;
		mWindow.setAttributes(mParams);
	}
}
