package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

/**
 * 訊息對話盒物件
 *
 */
public class MessageDialog extends Dialog implements View.OnClickListener
{
	//回傳值(對話盒確定執行動作)
	public static final int RESULT_CONFIRM = 0; ///< 回傳值:確定

	private Context context = null; ///< 應用程式內容
	private LayoutInflater inflater = null; ///< 應用程式UI配置物件
	private LinearLayout rootLayout = null; ///< 視窗根界面
	private WindowManager.LayoutParams layoutParams = null; ///< 視窗設定

	private DialogCallback listener = null; ///< 對話盒異步回呼

	private TextView titleView; ///< 標題
	private TextView messageView; ///< 訊息主體
	private TextView okButton = null; ///< 確定按鈕

	private Object payload; ///< 回傳的資料

	private String title; ///< 標題
	private String message; ///< 訊息主體
	private String buttonText; ///< 按鈕顯示的字串



	/**
	 * 建構子
	 *
	 * @param _context      應用程式內容
	 * @param _title        標題文字
     * @param _message      訊息主體文字
     * @param _buttonText   按鈕顯示的字串
     * @param _callback     回呼物件
     * @param _payload		回傳的資料
     *
	 */
	public MessageDialog(Context _context, String _title, String _message, String _buttonText, DialogCallback _callback, Object _payload)
	{
		super(_context, R.style.dialogNobackground);

		context = _context; //目前的應用程式內容
		listener = _callback; //對話盒呼叫物件
		title = _title; //對話盒Title
		message = _message; //對話盒訊息主體
		buttonText = _buttonText; //對話盒按鈕顯示文字
		payload = _payload; //回傳資料

		//不可設定返回鍵關閉視窗
		setCancelable(false);
		//不可點擊界面以外的地方關閉視窗
		setCanceledOnTouchOutside(false);

		//程式介面初始化
		initViews();

		//將對話盒視窗定義為螢幕顯示區域,使視窗內容顯示在螢幕中心
		layoutParams = getWindow().getAttributes();
		layoutParams.x = 0; //水平方向座標
		layoutParams.y = 0; //垂直方向座標
		onWindowAttributesChanged(layoutParams);
	}

	/**
	 * 初始化介面
	 */
	private void initViews()
	{
		inflater = LayoutInflater.from(context);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.dialog_message, null);
		setContentView(rootLayout);
		
		titleView = rootLayout.findViewById(R.id.textView1);
		titleView.setText(title);

		messageView = rootLayout.findViewById(R.id.textView2);
		messageView.setText(message);

		okButton = rootLayout.findViewById(R.id.textView3);
		if(buttonText != null && !buttonText.equals("")){
			okButton.setText(buttonText);
		}
		okButton.setOnClickListener(this);
	}

	/**
	 * 點擊事件callback
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == okButton.getId())
		{
			if (listener != null)
			{
				listener.onResult(RESULT_CONFIRM, payload);
			}

			this.dismiss();
		}
	}
}//end class
