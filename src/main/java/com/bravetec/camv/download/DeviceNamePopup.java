/*
 * Shows a full-screen popup where the user picks one of nine preset device names or types one,
 * then confirms or cancels. The builder collects the context, listener and colors, and the
 * constructor copies them before building the views, so colors must be set on the builder before
 * build(). Tapping a preset row copies its label into the edit box; OK passes the edit box text to
 * the listener and Cancel does not. The show methods slide the inner container up from the bottom,
 * and hideWithAnimation slides it down and dismisses the popup only when that slide ends.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

public class DeviceNamePopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    /**
     * Nine preset labels; onClick copies the text of the one whose row was tapped into nameEdit.
     */
    private TextView deviceNameView0,deviceNameView1,deviceNameView2,deviceNameView3,deviceNameView4,
            deviceNameView5,deviceNameView6,deviceNameView7,deviceNameView8;
    private RelativeLayout cancelLayout,okLayout;
    /**
     * The popup window fills the screen, so only this inner panel is animated in and out.
     */
    private View container;
    private View contentView;
    private EditText nameEdit;
    private OnNameSelectedListener listener;
    /**
     * Holds the text confirmed by the last OK tap; it is set just before the listener is called.
     */
    private String selectedName;
    private int textColor, hintColor;
    public interface OnNameSelectedListener{
        void onNameSelected(String name);
    }

    public static class DeviceNamePopupBuilder{
        private Context context;
        private OnNameSelectedListener listener;
        /**
         * Both colors default to black; they are copied once in the constructor, so changing the
         * builder after build() does not affect an existing popup.
         */
        private int textColor = Color.parseColor("#000000");
        private int hintColor = Color.parseColor("#000000");
        public DeviceNamePopupBuilder(Context context, OnNameSelectedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * 设置字体颜色
         * @param textColor 字体颜色
         */
        public DeviceNamePopupBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public DeviceNamePopupBuilder setHintColor(int hintColor){
            this.hintColor = hintColor;
            return this;
        }

        /**
         * Each call inflates a new popup with its own views.
         */
        public DeviceNamePopup build(){
            return new DeviceNamePopup(this);
        }
    }

    public DeviceNamePopup(DeviceNamePopupBuilder builder){
        this.context = builder.context;
        this.listener = builder.listener;
        this.textColor = builder.textColor;
        this.hintColor = builder.hintColor;
        // initViews runs last because it applies textColor and hintColor, which must already be
        // copied from the builder.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The nine row containers are registered in initViews, and each case copies the text of
        // the matching label; any other id skips the copy and only moves the cursor.
        switch (v.getId()){
            case R.id.rl_devicenam_0:
                nameEdit.setText(deviceNameView0.getText().toString());
                break;
            case R.id.rl_devicenam_1:
                nameEdit.setText(deviceNameView1.getText().toString());
                break;
            case R.id.rl_devicenam_2:
                nameEdit.setText(deviceNameView2.getText().toString());
                break;
            case R.id.rl_devicenam_3:
                nameEdit.setText(deviceNameView3.getText().toString());
                break;
            case R.id.rl_devicenam_4:
                nameEdit.setText(deviceNameView4.getText().toString());
                break;
            case R.id.rl_devicenam_5:
                nameEdit.setText(deviceNameView5.getText().toString());
                break;
            case R.id.rl_devicenam_6:
                nameEdit.setText(deviceNameView6.getText().toString());
                break;
            case R.id.rl_devicenam_7:
                nameEdit.setText(deviceNameView7.getText().toString());
                break;
            case R.id.rl_devicenam_8:
                nameEdit.setText(deviceNameView8.getText().toString());
                break;

        }
        // Puts the cursor after the copied text so further typing appends to it.
        nameEdit.setSelection(nameEdit.length());

    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the popup size comes from setWidth and setHeight below.
        contentView = inflater.inflate(R.layout.layout_dev_name, null);
        container = contentView.findViewById(R.id.container_picker);

        this.setTouchable(true);
        this.setFocusable(true);
        // PopupWindow needs a non-null background for outside touches and the Back key to dismiss
        // it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.FadeInPopWin);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        nameEdit = contentView.findViewById(R.id.etDevName);
        cancelLayout = contentView.findViewById(R.id.rlCancel);
        okLayout = contentView.findViewById(R.id.rlOk);
        deviceNameView0 = contentView.findViewById(R.id.tv_devicenam_0);
        deviceNameView1 = contentView.findViewById(R.id.tv_devicenam_1);
        deviceNameView2 = contentView.findViewById(R.id.tv_devicenam_2);
        deviceNameView3 = contentView.findViewById(R.id.tv_devicenam_3);
        deviceNameView4 = contentView.findViewById(R.id.tv_devicenam_4);
        deviceNameView5 = contentView.findViewById(R.id.tv_devicenam_5);
        deviceNameView6 = contentView.findViewById(R.id.tv_devicenam_6);
        deviceNameView7 = contentView.findViewById(R.id.tv_devicenam_7);
        deviceNameView8 = contentView.findViewById(R.id.tv_devicenam_8);
        nameEdit.setTextColor(textColor);
        nameEdit.setHintTextColor(hintColor);
        // The labels share the editor's text color; the hint color applies only to the editor.
        for (TextView label : new TextView[]{deviceNameView0, deviceNameView1, deviceNameView2, deviceNameView3,
                deviceNameView4, deviceNameView5, deviceNameView6, deviceNameView7, deviceNameView8}) {
            label.setTextColor(textColor);
        }

        contentView.findViewById(R.id.rl_devicenam_0).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_1).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_3).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_4).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_5).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_6).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_7).setOnClickListener(this);
        contentView.findViewById(R.id.rl_devicenam_8).setOnClickListener(this);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedName = nameEdit.getText().toString();
                // The listener is called without a null check, so the builder must be given a
                // non-null listener or tapping OK throws.
                listener.onNameSelected(selectedName);
                hideWithAnimation();
            }
        });
    }
    /**
     * Prefills the editor; the views exist from construction on, so this may be called before or
     * after the popup is shown.
     */
    public void setDeviceName(String devName)
    {
        nameEdit.setText(devName);
        nameEdit.setSelection(nameEdit.length());
    }
    public void showAtActivity(Activity activity){
        if(activity != null){
            // With RELATIVE_TO_SELF, a Y value of 1.0 means one full height of the container, so
            // the panel starts just below its resting place and rises to it.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // The window is shown first and the container is then animated over 400 ms inside it.
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    /**
     * Works like showAtActivity but uses the given view to find the window; a null parent shows
     * nothing.
     */
    public void showAtView(View parent) {
        if (parent != null) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    public void hideWithAnimation() {
        // Reverse of the show motion: from the resting place to one full height below, speeding up
        // as it goes.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override

            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing here instead of right away lets the slide play out; an immediate
                // dismiss would remove the panel before it moved.
                DeviceNamePopup.this.dismiss();
            }
        });

        container.startAnimation(animation);

    }
}
