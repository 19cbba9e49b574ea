/*
 * Lets the user toggle vertical and horizontal mirroring of a camera image. flipMode is a bit mask
 * where bit 1 means horizontal and bit 2 means vertical. A tap flips one bit, redraws both toggles
 * through updateFlipUi, and sends the whole mask with CMD_FLIP_SET through IpCamManager. Building
 * the view sends a CMD_FLIP_GET request. The reply is not handled here; because updateFlipUi is
 * public, the current mask can be set from outside.
 */
package com.ixrelor.view.LiveCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.bravetec.camv.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

// 镜像
public class ReflectView extends LinearLayout {
	public static final int CMD_FLIP_GET = 805;
	public static final int CMD_FLIP_SET = 806;
	public static final int CMD_SET_PARAM = 1301;
	// 0.variable
	private String camId = "";
	public static final int FLIP_NONE = 0;
	/**
	 * Bit mask from 0 to 3: 1 is horizontal, 2 is vertical, 3 is both.
	 */
	private int flipMode = FLIP_NONE;

	// 1.button
	private Button buttonVertical = null;
	private TextView tvVertical = null;
	private Button buttonHorizontal = null;
	private TextView tvHorizontal = null;
	private LayoutInflater inflater = null;

	private IpCamManager camManager = null;

	private Calendar calendar = null;
	// 2.点击事件处理
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			// Toggles only the bit of the tapped button. For example, a mask of 1 with a vertical
			// tap becomes 3, and both toggles show as on.
			if (id == buttonVertical.getId()) {
				// 上下翻转
				if ((flipMode & 2) != 0)
					flipMode = flipMode & (~2);
				else
					flipMode = flipMode | 2;
			} else if (id == buttonHorizontal.getId()) {
				// 左右翻转
				if ((flipMode & 1) == 1)
					flipMode = flipMode & (~1);
				else
					flipMode = flipMode | 1;
			}

			// 更新UI
			updateFlipUi(flipMode);

			// 3.发送命令
			sendFlipCmd(flipMode);
		}
	};

	// 3.构造函数
	public ReflectView(Context context, String camId) {
		// camId is set before initViews, because initViews sends the flip query for that id.
		super(context);
		this.camId = camId;
		initViews();
	}

	// 4.获取和设置
	public int getType() {
		return flipMode;
	}

	// 5.初始化视图
	private void initViews() {
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_reflect, this);

		// 2.findviewbyid
		buttonVertical = (Button) findViewById(R.id.button_vertical);
		buttonVertical.setOnClickListener(clickListener);
		tvVertical = (TextView) findViewById(R.id.textView_vertical);

		buttonHorizontal = (Button) findViewById(R.id.button_horizontal);
		buttonHorizontal.setOnClickListener(clickListener);
		tvHorizontal = (TextView) findViewById(R.id.textView_horizontal);

		updateFlipUi(flipMode);

		// 3.获取句柄
		camManager = IpCamManager.getInstance();
		// The query carries eight zero bytes.
		ByteBuffer inBuf = ByteBuffer.allocate(8);
		inBuf.order(ByteOrder.LITTLE_ENDIAN);
		CMD_Head h = new CMD_Head(camId, new Normal_CMD(CMD_FLIP_GET, inBuf));
		camManager.sendIOCmd(h);
	}

	// 发送命令
	private void sendFlipCmd(int flipMode) {

		camManager = IpCamManager.getInstance();

		ByteBuffer inBuf = ByteBuffer.allocate(8);
		inBuf.order(ByteOrder.LITTLE_ENDIAN);
		// Absolute put: only byte 5 of the eight-byte payload carries the mask; all other bytes
		// stay zero.
		inBuf.put(5, (byte) flipMode);
		CMD_Head h = new CMD_Head(camId, new Normal_CMD(CMD_FLIP_SET, inBuf));
		camManager.sendIOCmd(h);
	}

	/**
	 * The XML constructor leaves camId empty, so its flip query targets an empty id.
	 */
	public ReflectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Stores the mask and redraws. Both toggles are reset to off first, so a value outside 0 to 3
	 * shows both as off.
	 */
	public void updateFlipUi(int flipMode) {
		// 1.更新UI
		this.flipMode = flipMode;

		// 先全部关闭
		buttonVertical.setBackgroundResource(R.drawable.icon_vertical_off);
		tvVertical.setTextColor(getResources().getColor(R.color.orange_title));
		buttonHorizontal.setBackgroundResource(R.drawable.icon_horizontal_off);
		tvHorizontal.setTextColor(getResources().getColor(R.color.orange_title));

		switch (flipMode) {
		// 无翻转
		case FLIP_NONE:
			break;

		// 上下
		case 2:
			buttonVertical.setBackgroundResource(R.drawable.icon_vertical_on);
			tvVertical.setTextColor(getResources().getColor(R.color.red_word));
			break;

		// 左右
		case 1:
			buttonHorizontal.setBackgroundResource(R.drawable.icon_horizontal_on);
			tvHorizontal.setTextColor(getResources().getColor(R.color.red_word));
			break;

		// 上下左右
		case 3:
			buttonVertical.setBackgroundResource(R.drawable.icon_vertical_on);
			tvVertical.setTextColor(getResources().getColor(R.color.red_word));
			buttonHorizontal.setBackgroundResource(R.drawable.icon_horizontal_on);
			tvHorizontal.setTextColor(getResources().getColor(R.color.red_word));
			break;
		}
	};
}
