/*
 * Inflates a panel of five buttons that all share one click listener, and fetches the shared
 * IpCamManager. The three-argument constructor keeps the camera id and OpenGL view for this panel.
 * The XML constructor leaves the id empty and the view null.
 */
package com.ixrelor.view.LiveCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;

public class Camera360View extends LinearLayout {
	/**
	 * Parameter-setting command code, the same value LightView and ReflectView use for
	 * CMD_SET_PARAM.
	 */
	public static final int CMD_SET_PARAM = 1301;
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;

	// 0.变量
	private String camId = "";
	private int type = TYPE_0;
	private LayoutInflater inflater = null;
	private Button buttonC = null;
	private Button button360 = null;
	private Button button2 = null;
	private Button button3 = null;
	private Button button4 = null;

	private IpCamManager camManager = null;

	private OpenGLCameraView camView = null;

	// 1.构造函数
	public Camera360View(Context context, OpenGLCameraView camView, String camId) {
		// The camera fields are set before initViews runs, so they are already in place when the
		// layout is built.
		super(context);
		this.camView = camView;
		this.camId = camId;
		initViews();
	}

	public Camera360View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	// 初始化视图
	private void initViews() {
		// The layout is inflated into this view first, because the findViewById calls below search
		// its children.
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_360, this);

		// 0.ui控件
		buttonC = (Button) findViewById(R.id.button_c);
		buttonC.setOnClickListener(clickListener);

		button360 = (Button) findViewById(R.id.button_360);
		button360.setOnClickListener(clickListener);

		button2 = (Button) findViewById(R.id.button_2);
		button2.setOnClickListener(clickListener);

		button3 = (Button) findViewById(R.id.button_3);
		button3.setOnClickListener(clickListener);

		button4 = (Button) findViewById(R.id.button_4);
		button4.setOnClickListener(clickListener);

		// 8.获取句柄
		camManager = IpCamManager.getInstance();
	}

	// 2.点击处理
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			arg0.getId();
		}
	};

	// 3.获取和设置
	public int getType() {
		// Returns the stored type, which starts at TYPE_0.
		return type;
	}

	public void setType(int type) {
	}
}
