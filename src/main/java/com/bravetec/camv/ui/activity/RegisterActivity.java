/*
 * Runs the account sign-up screen. The user enters a phone number or e-mail address, asks for a
 * verification code, types a password twice and ticks the agreement before submitting. onClick
 * checks the input and passes each request to AccountHelper along with eventHandler. Replies come
 * back as messages keyed on what, and they hide the loading overlay or move on to a login screen.
 * After each code request a worker thread posts one tick per second to the same handler, which
 * drives the resend countdown. The dialing code starts from LoginActivity's static fields and can
 * be replaced by a PickActivity result.
 */
package com.bravetec.camv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.prefs.PreferenceStore;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.country.CountryInfo;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.utils.AppHelper;
import app.prefs.FileUtil;
import com.bravetec.camv.utils.TimeUtils;

/**
 * Serves as the click listener for most of its own views, so every tap except the back controls
 * and the background ends up in the single switch in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox agreeCheckBox;
    private Button registerButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout clickLayout;
    private ImageButton showHidePwd1Button;
    private ImageButton showHidePwd2Button;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView hintText;
    private TextView switchModeView;
    private TextView protocolView;
    private TextView privacyView;
    private TextView getCodeView;
    private EditText accountEditText;
    private EditText codeEditText;
    private EditText emailEditText;

    private TextView countryNameView;
    private TextView countryCodeView;
    private String rememberEnable;
    private ImageView countryArrowView;

    private RelativeLayout countryCodeLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout verificationCodeLayout;
    private final byte phoneType = 1;
    /**
     * Length of the resend countdown in seconds; the worker thread posts the values 59 down to 0,
     * one per second.
     */
    private final int countdownTotal = 60;
    /**
     * Volatile because the countdown thread reads and decrements it while onDestroy, on the main
     * thread, writes 0 to stop the loop.
     */
    private volatile int countdownRemaining = 60;
    private final byte emailType = 2;
    public boolean passwordVisible1 = false;
    public boolean passwordVisible2 = false;
    /**
     * Decides which field onClick reads as the account and which layouts are shown; the TextView2
     * click toggles it.
     */
    private boolean emailMode =false; //true,email,false,phone

    private String userId;
    private String account;
    private String password;
    private String confirmPassword;
    private String verificationCode;
    private String countryCode;
    /**
     * 86 is the only value that lets a phone number be used; any other code accepts only an e-mail
     * address. The value is overwritten from LoginActivity when the views are bound.
     */
    private int countryCodeNumber =86;
    private  AppHelper deviceHelper = null;

    /**
     * Created during construction on the main thread, so it is tied to the main looper and its
     * callback can touch views even when the countdown thread sends the message.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            System.out.println("22222 event: " + msg.arg1 + ", result: " + msg.arg2);
            switch (msg.what) {
                // This reply stores the account and password in PreferenceStore, then opens
                // AccountLoginActivity and closes this screen.
                case 9:
                    loadingLayout.setVisibility(View.GONE);
                    //要存密码,下次可不用输密码
                    PreferenceStore.getInstance().putString("Username", userId);
                    PreferenceStore.getInstance().putString("Password", password);
                    Intent accountLoginIntent = new Intent(RegisterActivity.this, AccountLoginActivity.class);
                    // CLEAR_TOP removes any activities above an existing AccountLoginActivity in
                    // the task, and finish() then drops this screen as well.
                    accountLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(accountLoginIntent);
                    finish();
                    break;
                // This reply goes to LoginActivity instead, using the same clear-top-and-finish
                // pattern but without storing anything.
                case 43:
                    loadingLayout.setVisibility(View.GONE);
                    Intent loginActivityIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                    loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginActivityIntent);
                    finish();
                    break;
                // These replies only hide the overlay; no message is shown here, so any user
                // feedback for them has to come from elsewhere.
                case -10000:
                case 3:
                case 4:
                case 10:
                case 12:
                case 13:
                case 41:
                case 42:
                case 44:
                case 52:
                case 99:
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Each tick greys out and disables the code button and shows the seconds left, for
                // example "(59)".
                case 2:  //countdown tick of the verification code button
                    getCodeView.setTextColor(getResources().getColor(R.color.text_main_hui));
                    getCodeView.setEnabled(false);
                    getCodeView.setText(getResources().getString(R.string.Get_verification_code_again) + "(" + msg.arg1 + ")");
                    // The last tick carries 0, which restores the red colour, the plain label and
                    // clickability, so a new code can be requested.
                    if (msg.arg1 == 0) {
                        getCodeView.setTextColor(getResources().getColor(R.color.red_word_lv));
                        getCodeView.setText(getResources().getString(R.string.Get_verification_code_again));
                        getCodeView.setEnabled(true);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    // binds the views and their listeners
    private void makeStatusBarTranslucent() {
        // Both back controls just close the screen; no countdown or request is cancelled here
        // beyond what onDestroy does.
        findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(com.bravetec.camv.R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agreeCheckBox = (CheckBox) findViewById(R.id.radioButton_ok);
        agreeCheckBox.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.registerNext);
        registerButton.setOnClickListener(this);
        // The register button stays unclickable until the agreement box is ticked; the
        // radioButton_ok case toggles it.
        registerButton.setClickable(false);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        showHidePwd1Button = (ImageButton) findViewById(R.id.showHidePwd1);
        showHidePwd1Button.setOnClickListener(this);
        showHidePwd2Button = (ImageButton) findViewById(R.id.showHidePwd2);
        showHidePwd2Button.setOnClickListener(this);
        passwordEditText = (EditText) findViewById(R.id.pwdEditText1);
        confirmPasswordEditText = (EditText) findViewById(R.id.pwdEditText2);

        hintText = (TextView) findViewById(R.id.TextView1);
        switchModeView = (TextView) findViewById(R.id.TextView2);
        switchModeView.setOnClickListener(this);

        protocolView = (TextView) findViewById(R.id.tv_protocol);
        protocolView.setOnClickListener(this);

        privacyView = (TextView) findViewById(R.id.tv_PrimaryDark);
        privacyView.setOnClickListener(this);

        getCodeView = (TextView) findViewById(R.id.getCodeTV);
        getCodeView.setOnClickListener(this);

        accountEditText = (EditText) findViewById(R.id.userNumEditText);
        codeEditText = (EditText) findViewById(R.id.VerificationCodeEditText);
        countryNameView = (TextView) findViewById(R.id.CountryCodeEditText);
        countryArrowView = (ImageView) findViewById(R.id.ivCountryCode);
        countryArrowView.setOnClickListener(this);
        countryCodeView = (TextView) findViewById(R.id.txCountryCode);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.rlCountryCode);
        countryCodeLayout.setOnClickListener(this);
        phoneLayout = (RelativeLayout) findViewById(R.id.rlPhone);
        emailLayout = (RelativeLayout) findViewById(R.id.rlEmail);
        verificationCodeLayout = (RelativeLayout) findViewById(R.id.rlVerificationCode);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        countryNameView.setText(LoginActivity.countryName);
        countryCodeView.setText(LoginActivity.countryCodePrefix);
        // Integer.parseInt accepts a leading plus sign, so a prefix such as "+86" becomes 86. A
        // non-numeric prefix would throw here.
        countryCodeNumber = Integer.parseInt(LoginActivity.countryCodePrefix);
        clickLayout = (RelativeLayout) findViewById(R.id.rl_onClick);
        // Tapping the background layout calls hideSoftInputFromWindow so the keyboard can be
        // dismissed outside the fields.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputFromWindow(clickLayout);
            }
        });
    }

    // counts the resend button down once per second
    private void enableStatusBarDrawing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resetting to 60 at the start means each code request restarts the count from the
                // top.
                countdownRemaining = countdownTotal;
                while (countdownRemaining > 0) {
                    try {
                        // Trace: 60 becomes 59 and is posted, then 1 becomes 0 and is posted.
                        // After the last sleep the loop condition fails, giving 60 ticks in all.
                        countdownRemaining--;
                        // This only fires if onDestroy wrote 0 between the loop check and the
                        // decrement; the value then drops to -1 and the thread stops without
                        // posting.
                        if (countdownRemaining < 0) break;
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = countdownRemaining;
                        // The message is queued to the main looper, so the view update in case 2
                        // happens on the UI thread.
                        eventHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when PickActivity is started from the country row, so only
        // that picker's result is handled.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            String countryString = data.getStringExtra("country");
            CountryInfo country = CountryInfo.fromString(countryString);
            System.out.println("country : " + country.name + ",country.code" + country.code);
            countryNameView.setText(country.name);
            // The label gets a "+" prefix, which the code request strips again when it reads
            // countryCodeView.
            countryCodeView.setText("+" + country.code);
            countryCodeNumber = country.code;
            // The hint reflects the rule used in validation: code 86 accepts a phone number or an
            // e-mail address, and other codes accept e-mail only.
            if(countryCodeNumber == 86) {
                accountEditText.setHint(getText(R.string.Enter_phone_number_or_email).toString());
            }
            else {
                accountEditText.setHint(getText(R.string.Please_enter_the_mailbox_number).toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In e-mail mode the account is the address typed in the e-mail field.
        EditText accountEditText = emailMode ? emailEditText : this.accountEditText;
        switch (v.getId()) {
            case R.id.TextView2:
                // Switching to e-mail mode hides the country, phone and verification-code rows and
                // shows the e-mail row. Switching back reverses this, and the link text changes to
                // offer the other mode.
                emailMode = !emailMode;
                if (emailMode) {
                    countryCodeLayout.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    verificationCodeLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                    switchModeView.setText("使用手机号注册");
                } else {
                    countryCodeLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    verificationCodeLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    switchModeView.setText("使用邮箱号注册");
                }
                break;
            case R.id.tv_protocol:
            // The protocol and privacy links both open the same PrivacyPolicyActivity.
            case R.id.tv_PrimaryDark:
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.getCodeTV:  //get verification code
                // The checks run in order, and only the first failure produces a toast. The order
                // is: country chosen, account not blank, then a format check that depends on the
                // dialing code.
                if (countryNameView.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.Select_country_code).toString(), Toast.LENGTH_SHORT).show();
                }
                else if (accountEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.The_account_is_empty).toString(), Toast.LENGTH_SHORT).show();
                } else if (countryCodeNumber == 86 && !TimeUtils.isPhoneNumber(accountEditText.getText().toString()) && !FileUtil.isEmail(accountEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            ""+ getText(R.string.The_phone_number_or_mailbox_number_is_not_entered), Toast.LENGTH_SHORT).show();
                } else if(countryCodeNumber != 86 && !FileUtil.isEmail(accountEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            ""+ getText(R.string.You_did_not_enter_a_mailbox_number), Toast.LENGTH_SHORT).show();
                } else if (countryCodeNumber == 86 && TimeUtils.isPhoneNumber(accountEditText.getText().toString())) { //手机号注册
                    account = accountEditText.getText().toString();
                    // Strips the display prefix, so "+86" is sent as "86".
                    countryCode = countryCodeView.getText().toString().replace("+", "");
                    System.out.println("areacode : " + account);
                    AccountHelper.sendSmsCode(RegisterActivity.this, 2, account, countryCode, eventHandler);
                    // The countdown starts as soon as the request is handed off, whatever the
                    // later reply is.
                    enableStatusBarDrawing();
                } else if (FileUtil.isEmail(accountEditText.getText().toString())) { //邮箱注册
                    account = accountEditText.getText().toString();
                    if (countryCodeNumber != 86) {
                        System.out.println("areacode : " + account);
                    }
                    // An e-mail address gets its code by e-mail whether or not the dialing code is
                    // 86.
                    AccountHelper.sendEmailCode(RegisterActivity.this, account, 1, eventHandler);
                    enableStatusBarDrawing();
                }
                break;
            case R.id.radioButton_ok:  //agree button
                System.out.println("radioButton_ok enable:" + agreeCheckBox.isChecked());
                // Swaps the register button's background and clickability to match the box. This
                // is what makes the button usable at all.
                if (agreeCheckBox.isChecked()) {
                    Drawable imgd = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_shape, null);
                    registerButton.setBackground(imgd);
                    registerButton.setClickable(true);
                } else {
                    Drawable imgd = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_shape_n, null);
                    registerButton.setBackground(imgd);
                    registerButton.setClickable(false);
                }
                break;
            case R.id.registerNext:  //phone,email register
                System.out.println("mISEmailEnable:" + emailMode);
                // Both passwords are read before validation so that the mismatch, character and
                // length checks can compare them.
                password = passwordEditText.getText().toString();
                confirmPassword = confirmPasswordEditText.getText().toString();

                // Each failed check shows one toast and breaks out of the switch, so nothing is
                // sent until every check passes.
                if (countryNameView.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.Select_country_code).toString(), Toast.LENGTH_SHORT).show();
                    break;
                } else if (accountEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.The_account_is_empty).toString(), Toast.LENGTH_SHORT).show();
                    break;
                } else if (countryCodeNumber == 86 && !TimeUtils.isPhoneNumber(accountEditText.getText().toString()) && !FileUtil.isEmail(accountEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, ""+ getText(R.string.The_phone_number_or_mailbox_number_is_not_entered), Toast.LENGTH_SHORT).show();
                    break;
                } else if(countryCodeNumber != 86 && !FileUtil.isEmail(accountEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, ""+ getText(R.string.You_did_not_enter_a_mailbox_number), Toast.LENGTH_SHORT).show();
                    break;
                }
                else if (!password.equals(confirmPassword)) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.Passwords_entered_twice_do_not_match).toString(), Toast.LENGTH_SHORT).show();
                    break;
                } else if (TimeUtils.containsChinese(password) || TimeUtils.containsChinese(confirmPassword)) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.No_Chinese_in_password).toString(), Toast.LENGTH_SHORT).show();
                    break;
                } else if (password.length() < 6 || password.length() > 16 || confirmPassword.length() < 6 || confirmPassword.length() > 16) {
                    Toast.makeText(RegisterActivity.this,
                            getText(R.string.Password_consists_of_6_16_digits_English_letters_or_symbols_two).toString(), Toast.LENGTH_SHORT).show();
                    break;
                } else if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(RegisterActivity.this,
                            getText(R.string.Please_read_carefully_the_agreement_and_agree_to_the_agreement).toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The account text becomes userId, which case 9 in the handler later saves under
                // "Username".
                userId = accountEditText.getText().toString();
                verificationCode = codeEditText.getText().toString();
                // The phone test runs first, so input accepted as a phone number is registered by
                // phone, and only otherwise as e-mail.
                if (TimeUtils.isPhoneNumber(accountEditText.getText().toString())) {  //phone
                    loadingLayout.setVisibility(View.VISIBLE);
                    System.out.println("m_aUserId registeredUser:" + userId + ",m_code: " + verificationCode + ",type:0");
                    // 0+countryCodeNumber is integer addition, so 86 becomes the string "86". The
                    // nickname argument is passed empty, and the e-mail path passes userId for
                    // both of its first two values.
                    AccountHelper.registerByPhone(RegisterActivity.this, userId, "", password,
                            verificationCode, 0+countryCodeNumber+"", eventHandler);
                } else if (FileUtil.isEmail(accountEditText.getText().toString())){ //email
                    loadingLayout.setVisibility(View.VISIBLE);
                    AccountHelper.registerByEmail(RegisterActivity.this, userId, userId, password, verificationCode, eventHandler);
                }
                break;
            case R.id.showHidePwd1:
                // The cursor position is saved before the transformation changes and restored
                // afterwards, so the caret stays where the user left it.
                int position1 = passwordEditText.getSelectionStart();
                passwordVisible1 = !passwordVisible1;
                if (passwordVisible1) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHidePwd1Button.setBackgroundResource(R.drawable.bt_seelogin_n);
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHidePwd1Button.setBackgroundResource(R.drawable.bt_seelogin_h);
                }
                passwordEditText.setSelection(position1);
                break;
            case R.id.showHidePwd2:
                int position2 = confirmPasswordEditText.getSelectionStart();
                // Same toggle as the first password field, but for the confirmation field with its
                // own flag.
                passwordVisible2 = !passwordVisible2;
                if (passwordVisible2) {
                    confirmPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHidePwd2Button.setBackgroundResource(R.drawable.bt_seelogin_n);
                } else {
                    confirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHidePwd2Button.setBackgroundResource(R.drawable.bt_seelogin_h);
                }
                confirmPasswordEditText.setSelection(position2);
                break;
            case R.id.ivCountryCode:
            case R.id.rlCountryCode:
                if (countryArrowView != null) {
                    Intent pickIntent = new Intent(getApplicationContext(), PickActivity.class);
                    // The result arrives in onActivityResult under request code 111.
                    startActivityForResult(pickIntent, 111);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views are bound, because binding looks every view up
        // with findViewById.
        setContentView(R.layout.register_activity_lpcam);
        deviceHelper = AppHelper.getInstance(RegisterActivity.this);
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        rememberEnable = preferenceStore.getString("RememberEnable", "");
        makeStatusBarTranslucent();
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so none of the four fields opens the keyboard on its
        // own.
        TimeUtils.hideKeyboard(accountEditText);
        TimeUtils.hideKeyboard(codeEditText);
        TimeUtils.hideKeyboard(passwordEditText);
        TimeUtils.hideKeyboard(confirmPasswordEditText);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Setting the counter to 0 ends the countdown loop at its next check. Clearing the handler
        // drops queued ticks and replies, so nothing touches this screen's views after it is
        // destroyed.
        countdownRemaining = 0;
        eventHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
