/*
 * Modal two-button message dialog with title and message text, plus cancel and confirm buttons
 * whose labels fall back to the layout's text when null or empty. Both buttons pass the same
 * construction payload to the callback and differ only in the result code, RESULT_CONFIRM or
 * RESULT_CANCEL; each then dismisses the dialog. The constructor assigns the strings before
 * initViews, which reads them. The back key and outside touches cannot close it.
 */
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
 * 程式對話盒物件
 *
 */
public class SelectMessageDialog extends Dialog implements View.OnClickListener
{
	//回傳值(對話盒確定執行動作)
	public static final int RESULT_CONFIRM = 0; ///< 回傳值:確定
	public static final int RESULT_CANCEL = 1; ///< 回傳值:取消

	private Context context = null; ///< 應用程式內容
	private LayoutInflater inflater = null; ///< 應用程式UI配置物件
	private LinearLayout rootLayout = null; ///< 視窗根界面
	private WindowManager.LayoutParams layoutParams = null; ///< 視窗設定

	private DialogCallback listener = null; ///< 對話盒異步回呼

	private TextView titleView; ///< 標題
	private TextView messageView; ///< 訊息主體
	private TextView cancelButton = null; ///< 取消按鈕
	private TextView confirmButton; ///< 確定按鈕

	/**
	 * Shared by both outcomes, so a receiver distinguishes them by result code alone.
	 */
	private Object payload = null; ///< 回傳的資料

	private String title; ///< 標題
	private String message; ///< 訊息主體
	private String confirmText; ///< 確定按鈕顯示的字串
	private String cancelText; ///< 取消按鈕顯示的字串


	/**
	 * 建構子
	 *
	 * @param _context      應用程式內容
	 * @param _title        標題文字
     * @param _message      訊息主體文字
     * @param _cancelText   按鈕顯示的字串(取消)
     * @param _confirmText  按鈕顯示的字串(確認)
     * @param _callback     回呼物件
     * @param _payload		回傳的資料
     *
	 */
	public SelectMessageDialog(Context _context, String _title, String _message, String _cancelText, String _confirmText, DialogCallback _callback, Object _payload)
	{
		super(_context, R.style.dialogNobackground);

		context = _context; //目前的應用程式內容
		listener = _callback; //對話盒呼叫物件
		title = _title; //對話盒Title
		message = _message; //對話盒訊息主體
		cancelText = _cancelText; //對話盒按鈕顯示文字(取消)
        confirmText = _confirmText; //對話盒按鈕顯示文字(確認)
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
		// Zero x and y offsets leave the window unshifted from the position its gravity gives.
		onWindowAttributesChanged(layoutParams);
	}

	/**
	 * 初始化介面
	 */
	private void initViews()
	{
		inflater = LayoutInflater.from(context);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.dialog_selectmessage, null);
		setContentView(rootLayout);
		
		titleView = rootLayout.findViewById(R.id.textView1);
		titleView.setText(title);

		messageView = rootLayout.findViewById(R.id.textView2);
		messageView.setText(message);

		// Cancel is textView3 and confirm is textView4 in this layout; swapping these ids swaps
		// the reported result codes.
		cancelButton = rootLayout.findViewById(R.id.textView3);
		if(cancelText != null && !cancelText.equals("")){
            cancelButton.setText(cancelText);
		}
		cancelButton.setOnClickListener(this);

		confirmButton = rootLayout.findViewById(R.id.textView4);
		if(confirmText != null && !confirmText.equals("")){
            confirmButton.setText(confirmText);
		}
        confirmButton.setOnClickListener(this);
	}

	/**
	 * 點擊事件callback
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// A click from any view other than these two buttons does nothing.
		if (id == confirmButton.getId())
		{
			if (listener != null)
			{
				listener.onResult(RESULT_CONFIRM, payload);
			}

			this.dismiss();
		}
		else if (id == cancelButton.getId())
		{
			if (listener != null)
			{
				listener.onResult(RESULT_CANCEL, payload);
			}

			// Dismissal happens whether or not a callback was supplied.
			this.dismiss();
		}
	}
}//end class
