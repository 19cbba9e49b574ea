/*
 * Shows a photo panel with a mode button, a shutter image and a hint line. Its only mode,
 * TYPE_PHOTO, sets the icons and hint text. Tapping the shutter image plays the application's
 * shutter sound through the hosting Base_Activity. The camera id and OpenGL view passed to the
 * first constructor are stored as fields.
 */
package com.ixrelor.view.LiveCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.activity.main.Base_Activity;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;

import java.util.Calendar;

public class PicView extends RelativeLayout {
	public static final int TYPE_PHOTO = 0;
	public static final String SAMPLE_PATH = "/Sample/";

	// 0.变量
	private LayoutInflater inflater = null;
	private Button buttonCamera = null;
	private ImageView imageView = null;
	private TextView tvHint = null;
	private int type = TYPE_PHOTO;
	private String camId = "";
	private OpenGLCameraView camView = null;

	/**
	 * The camera fields are set before initViews runs; the other constructors leave the id empty
	 * and the view null.
	 */
	public PicView(Context context, String camId, OpenGLCameraView camView) {
		super(context);
		this.camId = camId;
		this.camView = camView;
		initViews();
	}

	// 构造函数
	public PicView(Context context) {
		super(context);
		initViews();
	}

	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	// 初始化视图
	private void initViews() {
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_pic, this);

		// 0控件
		buttonCamera = (Button) findViewById(R.id.button1);
		buttonCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setType(TYPE_PHOTO);
			}
		});

		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Requires the context to be a Base_Activity. Any exception, including a failed
				// cast, is ignored, so the tap then just makes no sound.
				try {
					((Base_Activity) getContext()).getMyApplication().getSoundPlayer().playShutterSound();

				} catch (Exception e) {
				}

			}
		});

		tvHint = (TextView) findViewById(R.id.textView1);

		// 1.初始化ui
		setType(type);
	}

	/**
	 * Builds a timestamp name. Calendar.MONTH is zero-based, so one is added to it. Time fields
	 * are padded to two digits and milliseconds to three; for example, 9:05:07 and 42 ms gives
	 * "_090507_042".
	 */
	private static String getFileNameWithTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int mil = c.get(Calendar.MILLISECOND);

		return String.format("%4d%02d%02d_%02d%02d%02d_%03d", year, month, day, hour, minute, second, mil);
	}

	// 设置类型
	public void setType(int type) {
		this.type = type;
		// Only TYPE_PHOTO changes the visuals; any other type is stored and leaves the current
		// icons in place.
		if (type == TYPE_PHOTO) {
			buttonCamera.setBackgroundResource(R.drawable.icon_camera1);
			imageView.setImageResource(R.drawable.icon_takepic1);
			tvHint.setText("Take picture");
		}
	}
}
