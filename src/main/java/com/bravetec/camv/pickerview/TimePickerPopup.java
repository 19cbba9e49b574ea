/*
 * Shows a full-screen popup with three LoopView wheels for choosing a single time, configured
 * through TimeBuilder. The constructor copies the builder's values and calls initView. initView
 * binds the views, titles the sheet by mode, and attaches wheel listeners that store the selected
 * indices in hour, minute and meridian, then fills the wheels once through populateLists. Confirm
 * turns those indices back into the wheel strings and passes both forms to TimeSelectListener.
 * Confirm, cancel and taps on the root view all end in dismissWithAnimation.
 */
package com.bravetec.camv.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetec.camv.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerPopup extends PopupWindow implements View.OnClickListener {
    private String cancelText;
    private String confirmText;
    private int cancelColor;
    private int confirmColor;
    private int textSize;
    private int secondaryTextSize;
    private Context context;
    private TimeSelectListener listener;
    private View rootView; // PopupWindow view container
    private Button cancelButton; // Cancel button
    private Button confirmButton; // Confirm button
    private TextView timeInfoView;
    private LoopView hourPicker; // Hour selector
    private LoopView minutePicker; // Minute selector
    private LoopView meridianPicker; // AM/PM selector
    private View pickerContainer;
    /**
     * Only the title depends on it: 0 selects the start-time string and any other value selects
     * the end-time string.
     */
    private int mode; // 0顯示開始時間，1顯示結束時間

    /**
     * Wheel indices. Because the lists start at 00, an index also equals the value it shows.
     */
    private int hour;
    private int minute;
    private int meridian;
    private TextView titleView;


    /**
     * Filled once by populateLists and never cleared, so confirm can look up the stored indices in
     * them.
     */
    List<String> hours = new ArrayList<>();
    List<String> minutes = new ArrayList<>();
    List<String> meridians = new ArrayList<>();


    public TimePickerPopup(TimeBuilder builder) {
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.context = builder.context;
        this.listener = builder.listener;

        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.textSize = builder.textSize;
        this.secondaryTextSize = builder.secondaryTextSize;

        this.hour = builder.hour;
        this.minute = builder.minute;
        this.meridian = builder.meridian;
        this.mode = builder.mode;
        initView();
    }

    @Override
    public void onClick(View v) {
        // The popup fills the window, so a tap that reaches rootView closes it just as cancel
        // does.
        if (v == rootView || v == cancelButton) {
            dismissWithAnimation();
        } else if (v == confirmButton) {
            if (listener != null) {
                // Joins the three wheel strings with colons. For example, hour 9, minute 5 and
                // meridian 0 give "09:05:00". The indices must lie inside their lists, or get
                // throws.
                final StringBuffer sb = new StringBuffer();
                sb.append(String.valueOf(hours.get(hour))).append(":").append(String.valueOf(minutes.get(minute))).append(":").append(String.valueOf(meridians.get(meridian)));

                // The listener gets both the raw indices and the joined string.
                listener.onTimeSelected(hour, minute , meridian, sb.toString());
            }
            dismissWithAnimation();
        }
    }


    /**
     * Appends to the lists without clearing them, which works because initView calls this method
     * exactly once. It then hands each list to its wheel at the builder's starting index.
     */
    private void populateLists() {
        // Create data list
        for (int i = 0; i < 24; i++) {
            hours.add(formatTime(i));
        }

        // Create data list
        for (int i = 0; i < 60; i++) {
            minutes.add(formatTime(i));
        }

        // Create data list
        for (int i = 0; i < 60; i++) {
            // The third wheel gets 60 entries from 00 to 59, built the same way as the minutes.
            meridians.add(formatTime(i));
        }

        hourPicker.setDataList(hours);
        hourPicker.setInitPosition(hour);
        minutePicker.setDataList(minutes);
        minutePicker.setInitPosition(minute);
        meridianPicker.setDataList(meridians);
        meridianPicker.setInitPosition(meridian);
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_time_picker_lpcam, null);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(cancelColor);
        cancelButton.setTextSize(textSize);

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setTextColor(confirmColor);
        confirmButton.setTextSize(textSize);

        hourPicker = rootView.findViewById(R.id.picker_hour);
        minutePicker = rootView.findViewById(R.id.picker_minute);
        meridianPicker = rootView.findViewById(R.id.picker_meridian);
        pickerContainer = rootView.findViewById(R.id.container_picker);
        timeInfoView = (TextView)rootView.findViewById(R.id.tv_TimeInfo);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);

        // mode affects only this title. All wheels and the confirm result behave the same in both
        // modes.
        if (mode == 0) {
            titleView.setText(R.string.txt_start_time);
        } else {
            titleView.setText(R.string.txt_end_time);
        }


        // Add listener
        hourPicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                TimePickerPopup.this.hour = item;
            }
        });

        minutePicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                TimePickerPopup.this.minute = item;
            }
        });

        meridianPicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                TimePickerPopup.this.meridian = item;
            }
        });

        // This runs after the wheels are found and their listeners are attached, because it sets
        // data and positions on those wheels.
        populateLists();

        // Add Listener
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.setOnClickListener(this);

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width and height let rootView cover the window, so its click handler catches taps
        // around the picker.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Written once from the builder's hour and minute. For example, 8 and 0 give "08:00".
        timeInfoView.setText(formatTime(hour) + ":" + formatTime(minute));
    }



    /**
     * Does nothing if activity is null. Otherwise it shows the popup at the bottom of the decor
     * view, then slides the container up from one own height below over 400 ms.
     */
    public void showAtActivity(Activity activity) {
        if (activity != null) {
            TranslateAnimation enter_tra = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            enter_tra.setDuration(400);
            enter_tra.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(enter_tra);
        }
    }

    /**
     * Same as showAtActivity, but anchored to the given view, and it does nothing if view is null.
     */
    public void showAtView(View view) {
        if (view != null) {
            TranslateAnimation enter_tra = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);

            enter_tra.setDuration(400);
            enter_tra.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(enter_tra);
        }
    }

    /**
     * Slides the container down by its own height over 400 ms. dismiss is called only when the
     * animation ends, so the popup stays showing until then.
     */
    public void dismissWithAnimation(){
        TranslateAnimation exit_tra = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f
        );
        exit_tra.setDuration(400);
        exit_tra.setInterpolator(new AccelerateInterpolator());
        exit_tra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TimePickerPopup.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickerContainer.startAnimation(exit_tra);
    }

    /**
     * Values below 10 get a leading zero: 5 gives "05" and 45 gives "45".
     */
    public static String formatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * Defaults: 16 for textSize and 20 for secondaryTextSize, grey button colours, and 0 for hour,
     * minute, meridian and mode.
     */
    public static class TimeBuilder {
        private String cancelText = "Cancel";
        private String confirmText = "Confirm";
        private Context context;
        private TimeSelectListener listener;
        private int cancelColor = Color.parseColor("#888888");
        private int confirmColor = Color.parseColor("#888888");
        private int textSize = 16;
        private int secondaryTextSize = 20;
        private int hour;
        private int minute;
        private int meridian;
        private int mode;

        public TimeBuilder(Context context, TimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimeBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public TimeBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public TimeBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public TimeBuilder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public TimeBuilder setMeridian(int meridian) {
            this.meridian = meridian;
            return this;
        }

        public TimeBuilder setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public TimeBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public TimeBuilder setSecondaryTextSize(int secondaryTextSize) {
            this.secondaryTextSize = secondaryTextSize;
            return this;
        }

        public TimeBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimeBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * The popup reads every value from this builder in its constructor, so later setter calls
         * do not reach it.
         */
        public TimePickerPopup build() {
            return new TimePickerPopup(this);
        }

    }

    public interface TimeSelectListener {
        void onTimeSelected(int hour, int minute, int meridian, String timeStr);
    }
}
