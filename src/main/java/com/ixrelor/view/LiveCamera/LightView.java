/*
 * Shows a camera light control with an on/off switch and one of two brightness inputs: a
 * percentage slider in normal mode, or low/mid/high labels in level mode. Every user change
 * updates the fields status and value, redraws through refreshUi, and sends a 4-byte little-endian
 * CMD_SET_PARAM payload for the bound camera through IpCamManager. setLevelMode chooses the input
 * style and also sends a mode command. It stores the camera id used by later commands.
 */
package com.ixrelor.view.LiveCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.bravetec.camv.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LightView extends RelativeLayout {
	public static final int CMD_SET_PARAM = 1301;
	/**
	 * Level constants double as the value sent in level mode and as the index that highlightLevel
	 * colors.
	 */
	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_MID = 1;
	public static final int LEVEL_HIGH = 2;

	// 0.视图
	private LayoutInflater inflater = null;
	private Button buttonSwitch = null;
	private TextView tvStatus = null;
	private TextView tvValue = null;
	private SeekBar seekBar = null;
	private LinearLayout levelLayout = null;
	private TextView tvLow = null;
	private TextView tvMid = null;
	private TextView tvHigh = null;

	// 1.变量
	private boolean status = false;
	/**
	 * Holds a slider percentage in normal mode and a level index from 0 to 2 in level mode; both
	 * are sent in the same byte.
	 */
	private int value = 0;
	private String camId = "";

	// 8.获取句柄
	private IpCamManager camManager = null;

	/**
	 * True shows the slider and sends subtypes 1 and 2; false shows the level labels and sends 7
	 * and 8.
	 */
	private boolean isNormalMode = true;

	// 1.构造函数
	public LightView(Context context, String camId) {
		super(context);
		this.camId = camId;
		initViews();
	}

	public LightView(Context context) {
		super(context);
		initViews();
	}

	public LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	// 初始化视图
	private void initViews() {
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_light, this);

		// 1.0初始化ui
		buttonSwitch = (Button) findViewById(R.id.button1);
		buttonSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the stored state and redraws before sending, so the command carries the
				// new state.
				setStatus(!status);
				sendStatusCmd();
			}
		});
		tvStatus = (TextView) findViewById(R.id.textView1);
		tvValue = (TextView) findViewById(R.id.textView_value);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// Dragging only updates the value and label; the command goes out once, when the finger
		// lifts.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				sendStatusCmd();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Also runs when refreshUi calls setProgress, so value follows whatever progress
				// the SeekBar accepts.
				value = arg1;
				tvValue.setText(value + "%");
			}
		});

		levelLayout = (LinearLayout) findViewById(R.id.linearLayout_level);
		tvLow = (TextView) findViewById(R.id.textView_low);
		tvMid = (TextView) findViewById(R.id.textView_mid);
		tvMid.setOnClickListener(levelClickListener);
		tvHigh = (TextView) findViewById(R.id.textView_high);
		tvHigh.setOnClickListener(levelClickListener);

		// 1.2更新ui
		refreshUi();

		// 8.获取句柄
		camManager = IpCamManager.getInstance();
	}

	// 等级点击
	private OnClickListener levelClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			// Maps the tapped label to a level index, then highlights it and sends it.
			if (id == tvLow.getId())
				value = 0;
			else if (id == tvMid.getId())
				value = 1;
			else if (id == tvHigh.getId())
				value = 2;

			highlightLevel(value);
			sendStatusCmd();
		}
	};

	// 2.获取和设置
	public boolean getStatus() {
		return status;
	}

	public int getValue() {
		return value;
	}

	// 设置状态
	public void setStatus(boolean status) {
		this.status = status;
		refreshUi();
	}

	// 设置数值
	public void setValue(int value) {
		this.value = value;
		refreshUi();
	}

	// 刷新UI
	private void refreshUi() {
		// 1.开关
		if (status == false) {
			// When switched off, the slider is disabled and the level labels lose their listeners,
			// so only the switch can still send a command.
			buttonSwitch.setBackgroundResource(R.drawable.icon_led_off);
			tvStatus.setTextColor(getResources().getColor(R.color.orange_title));
			tvStatus.setText("OFF");
			tvValue.setTextColor(getResources().getColor(R.color.orange_title));
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_off));
			seekBar.setEnabled(false);
			tvLow.setOnClickListener(null);
			tvMid.setOnClickListener(null);
			tvHigh.setOnClickListener(null);
			highlightLevel(value);
		} else if (status == true) {
			buttonSwitch.setBackgroundResource(R.drawable.icon_led_on);
			tvStatus.setTextColor(getResources().getColor(R.color.green_select));
			tvStatus.setText("ON");
			tvValue.setTextColor(getResources().getColor(R.color.green_select));
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_on));
			seekBar.setEnabled(true);
			// Level labels are reattached only in level mode; in normal mode the slider is the
			// input.
			if (!isNormalMode) {
				tvLow.setOnClickListener(levelClickListener);
				tvMid.setOnClickListener(levelClickListener);
				tvHigh.setOnClickListener(levelClickListener);
				highlightLevel(value);
			}
		}

		// 2.数值
		tvValue.setText(value + "%");
		// Runs in both modes, so in level mode the slider and label hold the level index, even
		// though they are hidden.
		seekBar.setProgress(value);
	}

	/**
	 * Payload layout: short subtype, then a state byte, then a value byte. For example, switched
	 * on at 75 percent in normal mode gives bytes 02 00 01 4B.
	 */
	private void sendStatusCmd() {
		// 1.内容
		ByteBuffer inBuffer = ByteBuffer.allocate(4);
		inBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if (isNormalMode)
			inBuffer.putShort((short) 2);
		else
			inBuffer.putShort((short) 8);
		inBuffer.put((byte) (status ? 1 : 0));
		inBuffer.put((byte) value);

		// 2.命令
		CMD_Head h = new CMD_Head(camId, new Normal_CMD(CMD_SET_PARAM, inBuffer));
		camManager.sendIOCmd(h);
	}

	public void setLevelMode(int level, String camId) {
		// Only LEVEL_LOW selects the slider mode; any other value selects the level labels.
		if (level == LEVEL_LOW) {
			isNormalMode = true;
			tvValue.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			levelLayout.setVisibility(View.GONE);
		} else {
			isNormalMode = false;
			tvValue.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			levelLayout.setVisibility(View.VISIBLE);
		}

		refreshUi();
		// The mode command is sent after the redraw and rebinds this view to the given camera id.
		sendLevelCmd(camId);
	}

	// 发送level命令
	private void sendLevelCmd(String camId) {
		// Later status commands also use this id.
		this.camId = camId;
		// 1.内容
		ByteBuffer inBuffer = ByteBuffer.allocate(4);
		inBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Only the 2-byte subtype is written, so the last two bytes of the buffer stay zero.
		if (isNormalMode)
			inBuffer.putShort((short) 1);
		else
			inBuffer.putShort((short) 7);

		// 2.命令
		CMD_Head h = new CMD_Head(camId, new Normal_CMD(CMD_SET_PARAM, inBuffer));
		camManager.sendIOCmd(h);
	}

	// 标示等级
	private void highlightLevel(int level) {
		tvLow.setTextColor(getResources().getColor(R.color.orange_title));
		tvMid.setTextColor(getResources().getColor(R.color.orange_title));
		tvHigh.setTextColor(getResources().getColor(R.color.orange_title));

		// All labels are reset to orange first; a value outside 0 to 2, such as a slider
		// percentage, leaves every label unhighlighted.
		if (level == LEVEL_LOW)
			tvLow.setTextColor(getResources().getColor(R.color.green_select));
		else if (level == LEVEL_MID)
			tvMid.setTextColor(getResources().getColor(R.color.green_select));
		else if (level == LEVEL_HIGH)
			tvHigh.setTextColor(getResources().getColor(R.color.green_select));
	}
}
