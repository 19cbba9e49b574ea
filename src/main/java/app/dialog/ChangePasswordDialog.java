/*
 * Modal dialog that asks for the old password, a new one and its repeat, checks them against the
 * given device record, and reports the outcome through a DialogCallback. The constructor inflates
 * the layout and wires both buttons to onClick. On confirm, validatePassword returns either an
 * error text or an empty string. An error text is shown in a MessageDialog and this dialog closes;
 * an empty string passes the trimmed new password to the callback with RESULT_CONFIRM. The back
 * key and outside touches cannot close it, so it closes only through its buttons or an explicit
 * dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DeviceConfig;

import com.bravetec.camv.R;

/**
 * 程式對話盒物件
 *
 */
public class ChangePasswordDialog extends Dialog implements View.OnClickListener
{
	//回傳值(對話盒確定執行動作)
	public static final int RESULT_CONFIRM = 0; ///< 回傳值:確定
	public static final int RESULT_CANCEL = 1; ///< 回傳值:取消

	private Context context = null; ///< 應用程式內容
	private LayoutInflater inflater = null; ///< 應用程式UI配置物件
	private LinearLayout rootLayout = null; ///< 視窗根界面
	private WindowManager.LayoutParams layoutParams = null; ///< 視窗設定

	private DialogCallback listener = null; ///< 對話盒異步回呼
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText checkPasswordEdit;
    private TextView confirmButton;
    private TextView cancelButton = null; ///< 取消按鈕
	/**
	 * When this is null, validation fails with the first error before any field is compared.
	 */
	private DeviceConfig account = null; ///< 用於比對舊密碼的裝置資料

	/**
	 * 建構子
	 *
     * @param _context 應用程式内容
     * @param device 裝置資料
     * @param _listener 對話盒回呼
	 */
	public ChangePasswordDialog(Context _context, DeviceConfig device, DialogCallback _listener)
	{
		super(_context, R.style.dialogNobackground);

		context = _context; //目前的應用程式内容
		listener = _listener; //對話盒回呼
		account = device;

		//不可設定返回鍵關閉視窗
		setCancelable(false);
		//不可點擊界面以外的地方關閉視窗
		setCanceledOnTouchOutside(false);

		//程式介面初始化
		initViews();

		//將對話盒視窗定義為螢幕顯示區域,使視窗內容顯示在螢幕中心
		layoutParams = getWindow().getAttributes();
		// Zero offsets leave the window unshifted from the position its gravity gives.
		layoutParams.x = 0; //水平方向座標
		layoutParams.y = 0; //垂直方向座標
		onWindowAttributesChanged(layoutParams);
	}

    /**
     * Returns an empty string when all checks pass, otherwise the resource text of the first
     * failing check. The checks run in this order: missing device, old password mismatch (both
     * sides trimmed), new password empty or shorter than 8 characters after trimming, and repeat
     * mismatch. For example a new password of "  abc1234 " trims to 7 characters and fails the
     * length check with the same text as an empty one.
     */
    private String validatePassword(){
        String old = oldPasswordEdit.getText().toString().trim();
        String check = checkPasswordEdit.getText().toString().trim();
        String newPass = newPasswordEdit.getText().toString().trim();
        if(account == null){
            return context.getString(R.string.dia_changepw_err1);
        }

        if(!account.password.trim().equals(oldPasswordEdit.getText().toString().trim())){
            return context.getString(R.string.dia_changepw_err2);
        }

        if(newPasswordEdit.getText().toString().isEmpty()){
            return context.getString(R.string.dia_changepw_err3);
        }

        if(newPass.length() < 8){
            return context.getString(R.string.dia_changepw_err3);
        }

        if(!newPasswordEdit.getText().toString().trim().equals(checkPasswordEdit.getText().toString().trim())){
            return context.getString(R.string.dia_changepw_err4);
        }

        return "";
    }

	/**
	 * 初始化介面
	 */
	private void initViews()
	{
		inflater = LayoutInflater.from(context);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.dialog_changepw, null);
		setContentView(rootLayout);

		oldPasswordEdit = rootLayout.findViewById(R.id.editText_old);
        newPasswordEdit = rootLayout.findViewById(R.id.editText_new);
        checkPasswordEdit = rootLayout.findViewById(R.id.editText_check);

		cancelButton = rootLayout.findViewById(R.id.textView3);
		cancelButton.setOnClickListener(this);

		confirmButton = rootLayout.findViewById(R.id.textView4);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 點擊事件callback
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

        // Confirm does nothing when no callback was given, and on success this branch does not
        // dismiss the dialog, unlike cancel.
        if (id == confirmButton.getId()) {
            if (listener != null) {
                String err = validatePassword();
                if (!err.trim().equals("")) {
                    MessageDialog messageDialog = new MessageDialog(context, context.getString(R.string.dia_notice), err, context.getString(R.string.dia_ok), null, null);
                    messageDialog.show();
                    // On a validation error the callback is not invoked; the notice dialog takes
                    // this dialog's place.
                    this.dismiss();
                } else {
                    listener.onResult(ChangePasswordDialog.RESULT_CONFIRM, newPasswordEdit.getText().toString().trim());
                }
            }
        }else if (id == cancelButton.getId()) {
            if (listener != null) {
                listener.onResult(ChangePasswordDialog.RESULT_CANCEL, null);
            }

            this.dismiss();
        }
	}
}//end class
