/*
 * Runs the password-reset screen: the user picks a country, enters a phone number or email,
 * requests a verification code and types a new password twice. Code requests and the reset call go
 * through AccountHelper with messageHandler. The same handler also gets the ticks of a 60-second
 * countdown thread that keeps the request button disabled. The country name and prefix start from
 * LoginActivity's static fields and change when PickActivity returns; countryCode decides whether
 * phone numbers are accepted (86) or only email. When the handler gets code 14, it saves the
 * account and password to PreferenceStore and returns to AccountLoginActivity.
 */
package com.bravetec.camv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.country.CountryInfo;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.utils.AppHelper;
import app.prefs.FileUtil;
import com.bravetec.camv.utils.TimeUtils;
import app.prefs.PreferenceStore;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account-type codes passed to AccountHelper: this one with phone numbers, typeEmail (2) with
     * email addresses.
     */
    private final byte typePhone = 0x1;
    private final int countdownTotal = 60;
    /**
     * Volatile because the countdown thread decrements it while onDestroy sets it to 0 from the
     * main thread to end that loop.
     */
    private volatile int countdown = 60;
    private final byte typeEmail = 0x2;

    ImageButton backButton;
    Button registerButton;
    EditText userNumEdit;
    TextView hintText;
    String pendingAccount = null;

    private EditText verificationCodeEdit;
    private RelativeLayout touchLayout, loadingLayout;

    private RelativeLayout countryCodeLayout;  //国家区号picker

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private TextView countryCodeText; // 国家
    private TextView countryCodeLabel; // 区号
    private ImageView countryCodeIcon; //国家旁国旗

    private String accountName;
    private String password;
    private String confirmPassword;
    private String verificationCode;
    private String rememberedAccount;

    public boolean pwdVisible1 = false;  // 密码是否可见
    public boolean pwdVisible2 = false;

    private ImageButton showPwdButton1;
    private ImageButton showPwdButton2;
    private TextView getCodeButton;

    /**
     * Governs validation: 86 accepts a phone number or an email address, any other value only an
     * email address. It is overwritten from LoginActivity in the view setup and by each
     * PickActivity result.
     */
    private int countryCode = 86; // 默认手机国家代码
    private AppHelper settingsHelper = null;

    /**
     * Looks up every view, routes clicks to this activity and fills the country fields from
     * LoginActivity. onCreate calls it once after setContentView, and every other method relies on
     * the fields it sets.
     */
    private void makeStatusBarTranslucent() {


        findViewById(R.id.rlBtnLeft).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        backButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);  // 标题栏左侧最边缘的返回键
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.registerNext); // 完成
        registerButton.setOnClickListener(this);

        countryCodeIcon = findViewById(R.id.ivCountryCode);
        countryCodeIcon.setOnClickListener(this);

        countryCodeLabel = findViewById(R.id.txCountryCode);

        userNumEdit = (EditText) findViewById(R.id.userNumEditText);  // 手机号或邮箱

        countryCodeText = findViewById(R.id.CountryCodeEditText); // 国家/地区

        verificationCodeEdit = findViewById(R.id.VerificationCodeEditText); // 验证码
        getCodeButton = findViewById(R.id.getCodeTV); // 获取验证码

        getCodeButton.setOnClickListener(this);

        passwordEdit = findViewById(R.id.pwdEditText1);
        confirmPasswordEdit = findViewById(R.id.pwdEditText2);

        showPwdButton1 = (ImageButton) findViewById(R.id.showHidePwd1);
        showPwdButton1.setOnClickListener(this);

        showPwdButton2 = (ImageButton)findViewById(R.id.showHidePwd2);
        showPwdButton2.setOnClickListener(this);

        countryCodeLayout = findViewById(R.id.rlCountryCode); // 国家选择
        countryCodeLayout.setOnClickListener(this);

        countryCodeText.setText(LoginActivity.countryName); // 默认国家  目前 从上一个活动传过来
        countryCodeLabel.setText(LoginActivity.countryCodePrefix); // 默认地区号码  目前 从上一个活动传过来
        // Integer.parseInt accepts a leading '+', so "+86" and "86" both give 86. Any other
        // non-digit text throws NumberFormatException out of onCreate.
        countryCode = Integer.parseInt(LoginActivity.countryCodePrefix);  // 地区号码字符串转int 传到后台

        touchLayout = (RelativeLayout) findViewById(R.id.touch_layout);
        // Tapping the background area hides the keyboard.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftInputFromWindow(touchLayout);
            }
        });

    }



    /**
     * The thread decrements before posting, so the handler receives what=2 messages carrying 59,
     * 58, ... 0, one per second for about a minute. Setting countdown to 0 elsewhere ends the loop
     * at its next check.
     */
    private void enableStatusBarDrawing() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                countdown =countdownTotal;
                while (countdown > 0) {
                    try {
                        countdown--;
                        if (countdown < 0) break;
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = countdown;
                        messageHandler.sendMessage(message);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Built on the main thread together with the activity, so its callback runs there and can
     * touch views. This holds for messages from the countdown thread and from AccountHelper alike.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            System.out.println("22222 event: "+msg.arg1+", result: "+msg.arg2);
            switch (msg.what) {
                // On each tick the button is greyed out and disabled, and its label shows the
                // seconds left. At 0 it is recoloured, relabelled without a number and enabled
                // again.
                case 2:
                    getCodeButton.setTextColor(getResources().getColor(R.color.text_main_hui));
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getResources().getString(R.string.Get_verification_code_again) + "(" + msg.arg1 + ")");
                    if (msg.arg1 == 0) {  // 倒计时0 结束
                        getCodeButton.setTextColor(getResources().getColor(R.color.red_word_lv));
                        getCodeButton.setText(getResources().getString(R.string.Get_verification_code_again));
                        getCodeButton.setEnabled(true);
                    }
                    break;

                // These codes only hide the loading overlay and leave the screen as it is.
                case -10000:
                case 12:
                case 15:
                case 31:
                case 53:
                case 99:
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 14:
                    loadingLayout.setVisibility(View.GONE);
                    // Stores the entered account and new password under "Username" and "Password".
                    // It then opens AccountLoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which
                    // removes activities above an existing instance of it, and closes this screen.
                    PreferenceStore.getInstance().putString("Username", accountName);
                    PreferenceStore.getInstance().putString("Password", password);
                    Intent intent = new Intent(ForgetPwdActivity.this, AccountLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which this
            // instance leaves as the default.
            return false;
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code used when PickActivity is opened. A cancelled pick or any other
        // result leaves the country fields unchanged.
        if (requestCode == 111 &&resultCode == Activity.RESULT_OK)
        {
                CountryInfo countryInfo = CountryInfo.fromString(data.getStringExtra("country"));
                System.out.println("country : "+countryInfo.name+",country.code"+countryInfo.code);
                countryCodeText.setText(countryInfo.name);
                countryCodeLabel.setText("+" + countryInfo.code);
                // The picked code is stored in countryCode, and the same comparison switches the
                // account hint.
                if((countryCode = countryInfo.code)==86) {
                    userNumEdit.setHint(getText(R.string.Enter_phone_number_or_email).toString());
                }else {
                    userNumEdit.setHint(getText(R.string.Please_enter_the_mailbox_number).toString());

                }
            }
        }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.getCodeTV:
                //判断国家地区 和 帐号
                // -- 分两种
                //1、先判断账号是否  1》为空   2)是否是 邮箱或手机号
                //2、根据 国家地区+帐号 是个邮箱格式   还是 手机格式
                if (countryCodeText.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(this, getText(R.string.Select_country_code).toString(), Toast.LENGTH_SHORT).show();
                }
                else if (userNumEdit.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(this, getText(R.string.The_account_is_empty).toString(), Toast.LENGTH_SHORT).show();
                }else if (countryCode == 86)
                {
                    if( TimeUtils.isPhoneNumber(userNumEdit.getText().toString()) == false && FileUtil.isEmail(userNumEdit.getText().toString()) == false)
                    {
                        Toast.makeText(this, getText(R.string.The_phone_number_or_mailbox_number_is_not_entered).toString(),
                                Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // Phone is tried first, so text that passes both the phone and the email
                        // check gets an SMS code.
                        if( TimeUtils.isPhoneNumber(userNumEdit.getText().toString()) == true){
                            String phoneNumber = userNumEdit.getText().toString();
                            // After a pick the label carries a leading '+', which is stripped so
                            // that only digits are sent.
                            String areacode = countryCodeLabel.getText().toString().replace("+","");
                            System.out.println("areacode : "+areacode);
                            //请求获取手机号验证码
                            AccountHelper.sendSmsCode(this,typePhone, phoneNumber,areacode, messageHandler);
                            //开倒计时 重发验证码间隔60秒
                            enableStatusBarDrawing();
                        } else if( FileUtil.isEmail(userNumEdit.getText().toString()) == true){
                            //请求获取邮箱验证码
                            AccountHelper.sendEmailCode(this,userNumEdit.getText().toString(),typeEmail, messageHandler);
                            // The countdown begins as soon as the request is issued, not when
                            // AccountHelper replies.
                            enableStatusBarDrawing();
                        }
                    }
                }else { // 非中国
                    if( FileUtil.isEmail(userNumEdit.getText().toString()) == true)
                    {
                        //请求获取邮箱验证码
                        AccountHelper.sendEmailCode(this,userNumEdit.getText().toString(),typeEmail, messageHandler);
                        enableStatusBarDrawing();
                    }else
                    {
                        Toast.makeText(this, getText(R.string.You_did_not_enter_a_mailbox_number).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.rlBtnLeft:
            case R.id.bar_left_imgBtn:  //退出页面
                finish();
                break;
            case R.id.ivCountryCode: //国家代码左侧国旗
            case R.id.rlCountryCode: //国家代码图标

                // Opens PickActivity with request code 111, the value onActivityResult checks for.
                if (countryCodeIcon != null){
                    Intent intent = new Intent(getApplicationContext(), PickActivity.class);
                    startActivityForResult(intent,111);
                }
                break;
            case R.id.registerNext: // 完成
                InputMethodManager inputMethod = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(userNumEdit.getWindowToken(),0);

                // The inputs are copied into fields here because the code-14 branch of the handler
                // later saves accountName and password.
                accountName = userNumEdit.getText().toString();
                password = passwordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();
                verificationCode = verificationCodeEdit.getText().toString();
                if (countryCodeText.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(this, getText(R.string.Select_country_code).toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userNumEdit.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(this, getText(R.string.The_account_is_empty).toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same account rules as for the code request. Getting past this block means the
                // account matched at least one format, and for codes other than 86 that format is
                // email.
                if (countryCode == 86){
                    if(FileUtil.isEmail(userNumEdit.getText().toString()) ==false
                            && TimeUtils.isPhoneNumber(userNumEdit.getText().toString()) == false) {
                        Toast.makeText(this, getText(R.string.Username_is_not_a_mailbox_or_phone_number).toString(),
                                Toast.LENGTH_SHORT).show();  //用户名无效 或者为空时提示
                        return;
                    }
                } else {
                    if (FileUtil.isEmail(userNumEdit.getText().toString()) == false) {
                        Toast.makeText(this, getText(R.string.Username_is_not_a_mailbox).toString(),
                                Toast.LENGTH_SHORT).show();  //用户名无效 或者为空时提示
                        return;
                    }
                }
                if (!password.equals(confirmPassword)) {  //密码与验证输入的密码不一致
                    Toast.makeText(this, getText(R.string.Passwords_entered_twice_do_not_match).toString(),
                            Toast.LENGTH_SHORT).show();
                }
                else if (TimeUtils.containsChinese(password) || TimeUtils.containsChinese(confirmPassword)) {
                    Toast.makeText(this, getText(R.string.No_Chinese_in_password).toString(),
                            Toast.LENGTH_SHORT).show();
                }else if (password.length() < 6 || password.length() > 16 ||
                        confirmPassword.length() < 6 || confirmPassword.length() > 16) {
                    // Shown when either entry is shorter than 6 or longer than 16 characters;
                    // lengths 6 to 16 pass, so 5 or 17 fails.
                    Toast.makeText(this, getText(R.string.Password_consists_of_6_16_digits_English_letters_or_symbols_two).toString(),
                            Toast.LENGTH_SHORT).show();
                } else {  // 密码长度通过验证：未对密码复杂度进行进一步验证（长度+复杂度）
                    // Email is checked before phone, the reverse of the code request, so input
                    // that matches both is reset with typeEmail. The reply arrives on
                    // messageHandler, whose listed codes hide the overlay again.
                    if (FileUtil.isEmail(userNumEdit.getText().toString()) == true) {  //邮箱账号合法
                         loadingLayout.setVisibility(View.VISIBLE); //显示请求等待界面
                        AccountHelper.resetPasswordWithType(this,accountName, password, "", verificationCode, "", typeEmail, countryCode, messageHandler);
                    } else if (TimeUtils.isPhoneNumber(userNumEdit.getText().toString()) == true) {  //手机号合法
                        loadingLayout.setVisibility(View.VISIBLE); //显示请求等待界面
                        AccountHelper.resetPasswordWithType(this,accountName, password, "", verificationCode, "", typePhone, countryCode, messageHandler);
                    }
                }
                break;
            case R.id.showHidePwd1://密码可见性
                // The caret position is saved before the transformation method is swapped and
                // restored after it, so the cursor stays where it was.
                int pos = passwordEdit.getSelectionStart();
                // Each tap switches between masked and plain text and changes the icon to match;
                // pwdVisible1 holds the current state.
                if (pwdVisible1) {  //隐藏
                    pwdVisible1 = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdButton1.setBackgroundResource(R.drawable.bt_seelogin_h);
                } else { //可见
                    pwdVisible1 = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdButton1.setBackgroundResource(R.drawable.bt_seelogin_n);
                }
                passwordEdit.setSelection(pos);
                break;

            case R.id.showHidePwd2://密码可见性
                // The same toggle for the confirmation field, tracked by pwdVisible2 and reusing
                // pos.
                pos = confirmPasswordEdit.getSelectionStart();
                if (pwdVisible2) {
                    pwdVisible2 = false;
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdButton2.setBackgroundResource(R.drawable.bt_seelogin_h);
                } else {
                    pwdVisible2 = true;
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdButton2.setBackgroundResource(R.drawable.bt_seelogin_n);
                }
                confirmPasswordEdit.setSelection(pos);
                break;
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_activity_lpcam);

        settingsHelper = AppHelper.getInstance(this);
        rememberedAccount = PreferenceStore.getInstance().getString("RememberEnable", "");
        makeStatusBarTranslucent();
        // 将当前Activity存放到Activity栈里面
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Setting countdown to 0 ends the thread's loop after its current sleep. Removing all
        // queued messages keeps pending ticks or server replies from updating this destroyed
        // activity's views.
        countdown = 0;
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden for all four inputs each time the screen resumes.
        TimeUtils.hideKeyboard(userNumEdit);
        TimeUtils.hideKeyboard(verificationCodeEdit);
        TimeUtils.hideKeyboard(passwordEdit);
        TimeUtils.hideKeyboard(confirmPasswordEdit);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
