/*
 * Shows a full-screen popup for choosing a start and an end time of day, configured through
 * RangeBuilder, which can parse an "HH:mm-HH:mm" string into the starting hours, minutes and row
 * texts. The constructor copies the builder's values and calls initView, which binds three
 * LoopView wheels and loads them through updateLoopData for whichever time mode selects. Tapping
 * the start or end row switches mode and reloads the hour and minute wheels. A wheel change stores
 * the index in the matching start or end field and rewrites that row's text. Confirm passes the
 * two row texts to RangeSelectListener, then the sheet slides out and the popup is dismissed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

import java.util.ArrayList;
import java.util.List;

public class RangeTimePickerPopup extends PopupWindow implements View.OnClickListener {
    private String cancelText;
    private String confirmText;
    private int cancelColor;
    private int confirmColor;
    private int textSize;
    private int secondaryTextSize;
    private Context context;
    private RangeSelectListener listener;
    private View rootView; // PopupWindow view container
    private Button cancelButton; // Cancel button
    private Button confirmButton; // Confirm button
    private LoopView hourPicker; // Hour selector
    private LoopView minutePicker; // Minute selector
    private LoopView meridianPicker; // AM/PM selector
    private View pickerContainer;
    /**
     * 0 makes the hour and minute wheels edit the start time; any other value makes them edit the
     * end time. It is set by the builder and by taps on the two rows.
     */
    private int mode;

    /**
     * Wheel indices. The hour list holds 00 to 23 and the minute list 00 to 59, so an index equals
     * the hour or minute it shows.
     */
    private int startHour;
    private int startMinute;
    /**
     * Index of the third wheel. It is kept up to date but is not part of what confirm reports.
     */
    private int meridian;
    private int endHour;
    private int endMinute;
    /**
     * What confirm reports is this view's text, not the startHour and startMinute fields.
     */
    private TextView startTimeValue;//开始时间
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView endTimeValue;//结束时间
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    private String startTimeText;
    private String endTimeText;


    /**
     * Wheel data. updateLoopData clears all five lists each time and refills only the start or end
     * pair plus meridianValues, so the pair for the mode not in use stays empty.
     */
    List<String> startHours = new ArrayList<>();
    List<String> startMinutes = new ArrayList<>();
    List<String> meridianValues = new ArrayList<>();
    List<String> endHours = new ArrayList<>();
    List<String> endMinutes = new ArrayList<>();


    /**
     * Every builder value is copied before initView runs, because initView reads mode, the
     * positions and the row texts while it builds the views.
     */
    public RangeTimePickerPopup(RangeBuilder builder) {
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.context = builder.context;
        this.listener = builder.listener;
        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.textSize = builder.textSize;
        this.secondaryTextSize = builder.secondaryTextSize;
        this.startHour = builder.startHour;
        this.startMinute = builder.startMinute;
        this.meridian = builder.meridian;
        this.mode = builder.mode;
        this.startTimeText = builder.startTimeText;
        this.endTimeText = builder.endTimeText;
        this.endHour = builder.endHour;
        this.endMinute = builder.endMinute;

        initView();
    }


    public interface RangeSelectListener {
        void onRangeSelected(String start, String end);
    }


    @Override
    public void onClick(View v) {
        // The popup is MATCH_PARENT in both directions, so rootView fills the window and a tap
        // that reaches it dismisses the popup the same way cancel does.
        if (v == rootView || v == cancelButton) {
            dismissWithAnimation();
        } else if (v == confirmButton) {
            if (listener != null) {

                // Both strings come from the row text views. They hold either the builder's texts
                // or the last HH:mm text that updateTimeText wrote for that row.
                String startTime = startTimeValue.getText().toString().trim();
                String endTime = endTimeValue.getText().toString().trim();

                listener.onRangeSelected(startTime, endTime);
            }

            dismissWithAnimation();
        } else if (v == startTimeLayout) {
            /********** Update ui *********/
            mode = 0;
            // mode is set before updateLoopData so that the reload picks the start lists and the
            // start positions. The row being edited gets the highlight colour and the other row
            // gets the plain colour.
            startTimeLabel.setTextColor(Color.parseColor("#F76954"));
            endTimeLabel.setTextColor(Color.parseColor("#ff000000"));
            updateLoopData();
        } else if (v == endTimeLayout) {
            mode = 1;
            startTimeLabel.setTextColor(Color.parseColor("#ff000000"));
            endTimeLabel.setTextColor(Color.parseColor("#F76954"));
            updateLoopData();

        }
    }


    /**
     * Rebuilds the wheel data for the current mode. It fills 24 hour strings and 60 minute strings
     * into either the start lists or the end lists, then hands them to the hour and minute wheels
     * at the stored positions.
     */
    private void updateLoopData() {
        startHours.clear();
        endHours.clear();
        startMinutes.clear();
        endMinutes.clear();
        meridianValues.clear();
        // Create data list
        for (int h = 0; h < 24; h++) {
            if (mode == 0) {
                startHours.add(formatTime(h));
            } else {
                endHours.add(formatTime(h));
            }
        }

        // Create data list
        for (int i = 0; i < 60; i++) {
            if (mode == 0) {
                startMinutes.add(formatTime(i));
            } else {
                endMinutes.add(formatTime(i));
            }

        }

        // Create data list
        for (int m = 0; m < 60; m++) {
            // Unlike the hour and minute lists, this list is filled in both modes, with 60 entries
            // from 00 to 59. Its wheel is positioned at meridian with no draggedRows offset.
            meridianValues.add(formatTime(m));
        }

        System.out.println("picker 2222 mMode:" + mode +",hourList: " + startHours + ",hourPos " + startHour + "  ,minutePos:" + startMinute + "  ,end_hourPos:" + endHour + "  ,end_minutePos:" + endMinute + ",hourLoopView.mChangingItem: " + hourPicker.draggedRows);

        // Offset the initial positions by the picker's current shift
        if(mode == 0) {
            hourPicker.setDataList(startHours);
            // Both branches compute the stored value minus draggedRows. For example, with
            // startHour 8 a draggedRows of 3 gives 5, a draggedRows of -2 gives 8 + 2 = 10, and a
            // draggedRows of 0 leaves it at 8.
            if (hourPicker.draggedRows > 0) {
                hourPicker.setInitPosition(startHour - hourPicker.draggedRows);
            } else {
                hourPicker.setInitPosition(startHour + Math.abs(hourPicker.draggedRows));
            }
            minutePicker.setDataList(startMinutes);
            if (minutePicker.draggedRows > 0) {
                minutePicker.setInitPosition(startMinute - minutePicker.draggedRows);
            } else {
                minutePicker.setInitPosition(startMinute + Math.abs(minutePicker.draggedRows));
            }
        } else {
            // The same offset rule applies to endHour and endMinute when mode is not 0.
            hourPicker.setDataList(endHours);
            if (hourPicker.draggedRows > 0) {
                hourPicker.setInitPosition(endHour - hourPicker.draggedRows);
            } else {
                hourPicker.setInitPosition(endHour + Math.abs(hourPicker.draggedRows));
            }
            minutePicker.setDataList(endMinutes);
            if (minutePicker.draggedRows > 0) {
                minutePicker.setInitPosition(endMinute - minutePicker.draggedRows);
            } else {
                minutePicker.setInitPosition(endMinute + Math.abs(minutePicker.draggedRows));
            }
        }

        meridianPicker.setDataList(meridianValues);
        meridianPicker.setInitPosition(meridian);
    }

    private void initView() {
        // The layout is inflated without a parent. Every id looked up below must exist in it, or
        // the setters that follow will fail on a null view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_customtime_picker_lpcam, null);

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
        startTimeValue = (TextView)rootView.findViewById(R.id.tv_startTime);
        startTimeLayout = (RelativeLayout)rootView.findViewById(R.id.rlStartTime);
        startTimeLayout.setOnClickListener(this);
        endTimeValue = (TextView)rootView.findViewById(R.id.tv_endTime);
        endTimeLayout = (RelativeLayout)rootView.findViewById(R.id.rlEndTime);
        endTimeLayout.setOnClickListener(this);

        startTimeLabel = (TextView) rootView.findViewById(R.id.startTime);
        endTimeLabel = (TextView) rootView.findViewById(R.id.endTime);

        // Add listener
        hourPicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                if (mode == 0) {
                    RangeTimePickerPopup.this.startHour = item;
                    updateTimeText(startHour, startMinute);
                } else {
                    RangeTimePickerPopup.this.endHour = item;
                    updateTimeText(endHour, endMinute);
                }

                System.out.println("picker 2222 hourLoopView mMode: " + mode +  "  ,hourPos:" + item + "  ,minutePos:" + startMinute);
            }
        });

        minutePicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                if (mode == 0) {
                    RangeTimePickerPopup.this.startMinute = item;
                    updateTimeText(startHour, startMinute);
                } else {
                    RangeTimePickerPopup.this.endMinute = item;
                    updateTimeText(endHour, endMinute);
                }
            }
        });

        meridianPicker.setLoopListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                RangeTimePickerPopup.this.meridian = item;
            }
        });

        // This runs only after all three wheels are found and their listeners are attached,
        // because updateLoopData sets data and positions on those wheels and reads
        // hourPicker.draggedRows.
        updateLoopData();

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
        // Full width and height are what let rootView cover the window, so its click handler
        // catches taps around the picker.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        System.out.println("picker 2222 hourPos:" + startHour + "  ,minutePos:" + startMinute + "  ,meridianPos:" + meridian);

        /********** Update ui *********/
        if (mode == 0) {
            startTimeLabel.setTextColor(Color.parseColor("#F76954"));
            endTimeLabel.setTextColor(Color.parseColor("#ff000000"));
        } else {
            startTimeLabel.setTextColor(Color.parseColor("#ff000000"));
            endTimeLabel.setTextColor(Color.parseColor("#F76954"));
        }

        // The row texts come only from the builder's setTimeRange. A wheel change later overwrites
        // the row of the current mode.
        startTimeValue.setText(startTimeText);
        endTimeValue.setText(endTimeText);
    }

    /**
     * Formats both parts to two digits and writes them to the row chosen by mode. For example,
     * hour 9 and min 30 give "09:30".
     */
    private void updateTimeText(int hour, int min) {
        if (mode == 0) {
            startTimeValue.setText(formatTime(hour) + ":" + formatTime(min));
        } else {
            endTimeValue.setText(formatTime(hour) + ":" + formatTime(min));
        }
    }

    /**
     * Does nothing if activity is null. Otherwise it shows the popup at the bottom of the
     * activity's decor view and slides the picker container in.
     */
    public void showAtActivity(Activity activity) {
        if (activity != null) {
            // The slide starts one container height below the resting position (Y 1.0 relative to
            // itself) and ends at 0.
            TranslateAnimation enter_tra = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            // The window is shown first and then the animation is started on the container, so the
            // container slides up inside a window that is already visible.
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
     * Slides the container down by its own height over 400 ms. dismiss is called only from
     * onAnimationEnd, so the popup stays showing until the slide finishes.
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
                RangeTimePickerPopup.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickerContainer.startAnimation(exit_tra);
    }

    /**
     * Values below 10 get a leading zero: 7 gives "07" and 23 gives "23".
     */
    public static String formatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * Collects the popup settings. The texts, colours and sizes have defaults. Hours, minutes,
     * meridian and mode default to 0, and the row texts stay null unless setTimeRange is called.
     */
    public static class RangeBuilder {
        private String cancelText = "Cancel";
        private String confirmText = "Confirm";
        private Context context;
        private RangeSelectListener listener;
        private int cancelColor = Color.parseColor("#888888");
        private int confirmColor = Color.parseColor("#888888");
        private int textSize = 14;
        private int secondaryTextSize = 14;
        private int startHour;
        private int startMinute;
        private int meridian;
        private int mode;
        private String startTimeText;
        private String endTimeText;
        private String timeRange;
        private int endHour;
        private int endMinute;

        public RangeBuilder(Context context,RangeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public RangeBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public RangeBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public RangeBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public RangeBuilder setStartHour(int hour) {
            this.startHour = hour;
            return this;
        }

        public RangeBuilder setMeridian(int meridian) {
            this.meridian = meridian;
            return this;
        }

        public RangeBuilder setStartMinute(int minute) {
            this.startMinute = minute;
            return this;
        }

        public RangeBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public RangeBuilder setSecondaryTextSize(int secondaryTextSize) {
            this.secondaryTextSize = secondaryTextSize;
            return this;
        }

        public RangeBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public RangeBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        // Parses a range of the form "HH:mm-HH:mm"
        public RangeBuilder setTimeRange(String timeRangeStr) {
            // For example, "08:30-17:45" gives the texts "08:30" and "17:45", with startHour 8,
            // startMinute 30, endHour 17 and endMinute 45. A null string, a string without "-" or
            // ":", or a part that is not a number throws, because get(1) runs out of range or
            // parseInt fails. Parts after the second are ignored.
            this.timeRange = timeRangeStr;
            String starttimeHour = null;
            String starttimeMinute = null;
            String endtimeHour = null;
            String endtimeMinute = null;
            String starttimeStr = null;
            String endtimeStr = null;

            String delims = "-";
            String timestr = timeRangeStr;
            List<String> stringList = new ArrayList<>();
            String[] tmpStr = timestr.split(delims);
            for (int i = 0; i < tmpStr.length; i++) {
                stringList.add(tmpStr[i]);
            }
            starttimeStr = stringList.get(0);
            // The row texts are the split pieces unchanged, so they show exactly what the caller
            // wrote, not a reformatted time.
            startTimeText = starttimeStr;
            endtimeStr = stringList.get(1);
            endTimeText = endtimeStr;
            System.out.println("tf starttimeStr: " + starttimeStr + ",endtimeStr: " + endtimeStr + ",timestr: " + timestr);

            delims = ":";
            List<String> starttimeList = new ArrayList<>();
            String[] tmpStarttimeStr = starttimeStr.split(delims);
            for (int i = 0; i < tmpStarttimeStr.length; i++) {
                starttimeList.add(tmpStarttimeStr[i]);
            }
            starttimeHour = starttimeList.get(0);
            startHour = Integer.parseInt(starttimeHour);
            starttimeMinute = starttimeList.get(1);
            startMinute = Integer.parseInt(starttimeMinute);

            List<String> endtimeList = new ArrayList<>();
            String[] tmpEndtimeStr = endtimeStr.split(delims);
            for (int i = 0; i < tmpEndtimeStr.length; i++) {
                endtimeList.add(tmpEndtimeStr[i]);
            }
            endtimeHour = endtimeList.get(0);
            endHour = Integer.parseInt(endtimeHour);
            endtimeMinute = endtimeList.get(1);
            endMinute = Integer.parseInt(endtimeMinute);

            return this;
        }

        /**
         * Everything the popup needs is read from this builder in the constructor, so setters
         * called after build have no effect on the returned popup.
         */
        public RangeTimePickerPopup build() {
            return new RangeTimePickerPopup(this);
        }

    }
}
