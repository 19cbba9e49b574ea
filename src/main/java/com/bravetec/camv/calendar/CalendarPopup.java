/*
 * Shows a month calendar in a popup that slides up from the bottom of an activity, marks days
 * taken from a 31-bit mask, and reports the chosen date to a DatePickListener. A PopupBuilder
 * gathers the settings, and the constructor copies them and builds the view at once. When the user
 * pages to another month, the popup records the direction in mode, shows a loading layer, starts a
 * TimeoutThread and asks the listener to load data. The caller then answers with updateDays, which
 * applies the stored direction, redraws the marks and resets mode. If no answer comes, the timer's
 * message hides the loading layer.
 */
package com.bravetec.camv.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.thread.TimeoutThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarPopup extends PopupWindow implements View.OnClickListener {
    private View rootView; // 根布局
    private CustomCalendar calendar; // 自定义的日历
    private View pickerContainer; // 容器
    private TextView cancelButton; // 取消按钮
    private TextView okButton; // 确认按钮
    private String selectedDate;
    private Context context;
    private RelativeLayout loadingLayout;
    private DatePickListener listener;
    /**
     * Paging states. onPreviousMonth and onNextMonth set mode, and updateDays reads it and sets it
     * back to modeNone.
     */
    private int modeNone=0,modePrev=1,modeNext=2;
    private int mode=modeNone;
    private int month, year, startDay,monthDate, type,screenWidth,extra;
    /**
     * Holds at most one live timer. stopTimer cancels it and sets it to null.
     */
    private TimeoutThread timer=null;
    private boolean animating=false;

    public CalendarPopup(PopupBuilder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.year = builder.year;
        this.month = builder.month;
        this.startDay = builder.startDay;
        this.monthDate=builder.monthDate;
        this.type = builder.type;
        this.screenWidth=builder.screenWidth;
        this.extra=builder.extra;

        initView();
    }
    /**
     * One calendar cell. marked is 1 when the day's bit is set in the month mask, else 0. Both
     * builders here pass 0 for row and column.
     */
    class DayItem{
        int day;
        int row;
        int column;
        int marked;

        public DayItem(int day, int column, int row, int marked) {
            this.day = day;
            this.row = row;
            this.column = column;
            this.marked = marked;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the root view itself, which is the backdrop around the picker, closes the
        // popup just as cancel does.
        if (v == rootView || v == cancelButton) {
            hideWithAnimation();
        } else if (v == okButton) {
            // selectedDate stays null until onDaySelected has fired at least once.
            listener.onDateSelected(this.selectedDate);
            hideWithAnimation();
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the popup. As a
     * field initializer, it exists before initView calls startTimer.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // timeout message from the timer thread
            if(msg.what==61441){
                loadingLayout.setVisibility(View.GONE);
            }

        }
    };

    private void startTimer(){
        // A new thread is made only when there is none or the last one has finished, so repeated
        // paging reuses a running timer.
        if(timer==null||(!timer.isAlive())){
            timer=new TimeoutThread(context.getApplicationContext(),61441,10);
            timer.setMessageListener(new TimeoutThread.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    if(message.what==61441){
                        System.out.println();
                        Message msg=new Message();
                        // Handing the message to the handler moves the loading-layer change onto
                        // the handler's thread.
                        handler.sendMessage(message);
                    }
                }
            });
            timer.start();
        }

    }
    /**
     * Hides the loading layer before cancelling, so a reply that arrives in time also clears it.
     */
    private void stopTimer(){
        loadingLayout.setVisibility(View.GONE);
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    /**
     * Only replaces the stored mask. Nothing is redrawn here.
     */
    public void setMonthDate(int month){
        System.out.println("setMonthDate monthDate: "+month);
        monthDate=month;
    }
    /**
     * Called by the listener's owner once month data has arrived. It stops the timeout, rebuilds
     * the 31 day items from the given mask, then moves the calendar by the pending mode direction
     * before handing it the items.
     */
    public void updateDays(int monthDate){
        System.out.println("calendarDateUpdate monthDate: "+monthDate);
        stopTimer();
        List<DayItem> dbDayList=new ArrayList<DayItem>();
        System.out.println("calendar monthDate:"+monthDate);
        for (int day=1;day<=31;day++){
            if(monthDate>=0){
                // Bit day-1 marks the day. For example, a mask of 5 (binary 101) marks days 1 and
                // 3. A negative mask marks no day at all.
                if(((monthDate)>>(day-1)&0x01)!=0){
                    System.out.println("calendar day : "+day);
                    dbDayList.add(new DayItem(day,0,0,1));
                }else{
                    dbDayList.add(new DayItem(day,0,0,0));
                }
            }else{
                dbDayList.add(new DayItem(day,0,0,0));
            }
        }
        // The month is changed only here, after the data arrives, not when the user taps.
        if(mode==modePrev){
            calendar.changeMonth(-1);
        }else if(mode==modeNext){
            calendar.changeMonth(1);
        }
        calendar.setRenwu(dbDayList);
        // Reset, so a later updateDays with no paging in between redraws the same month.
        mode=modeNone;

    }

    /**
     * Inflates the layout and wires the listeners. It sizes the window by type, seeds the calendar
     * with the builder's mask and start day, and starts the first timeout with the loading layer
     * visible.
     */
    private void initView() {
        String date=year+"-"+month;
        rootView = LayoutInflater.from(context).inflate(R.layout.calendar_layout_lpcam, null);
        rootView.setOnClickListener(this);
        loadingLayout=rootView.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        pickerContainer = rootView.findViewById(R.id.container_picker);
        calendar = rootView.findViewById(R.id.cal);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        okButton = rootView.findViewById(R.id.btnOK);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        System.out.println("mType:" + type);

        // Type 0, which is also the builder's default, fills the screen.
        if (this.type == 0) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            // Any other type uses half the screen width plus 15. For example, a width of 1080
            // gives 555.
            setWidth(screenWidth / 2+15);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        List<DayItem> dbDayList=new ArrayList<DayItem>();
        System.out.println("calendar monthDate:"+monthDate);
        // Uses the same bit decoding as updateDays, here applied to the builder's monthDate.
        for (int day=1;day<=31;day++){
            if(monthDate>=0){
                if(((monthDate)>>(day-1)&0x01)!=0){
                    System.out.println("calendar day : "+day);
                    dbDayList.add(new DayItem(day,0,0,1));
                }else{
                    dbDayList.add(new DayItem(day,0,0,0));
                }
            }else{
                dbDayList.add(new DayItem(day,0,0,0));
            }
        }
        // date has the form year-month with no zero padding. For example, 2024 and 3 give
        // "2024-3".
        calendar.initData(date, dbDayList,startDay);




        calendar.setOnClickListener(new CustomCalendar.OnDayClickListener() {

            @Override
            public void onNextMonth(String rili) {
                // Each page request shows the loading layer and arms the timeout before the
                // listener is called, so a reply sent back at once still finds a timer to stop.
                mode=modeNext;
                loadingLayout.setVisibility(View.VISIBLE);
                startTimer();
                listener.onDateLoad(rili,true,mode);
            }

            @Override
            public void onPreviousMonth(String rili) {
                mode=modePrev;
                loadingLayout.setVisibility(View.VISIBLE);
                startTimer();
                listener.onDateLoad(rili,true,mode);
            }

            // A day tap reports the day and closes the popup at once, without the OK button.
            @Override
            public void onDayClick(int day, String disp, DayItem info) {
                listener.onDateSelected(disp);
                hideWithAnimation();
            }

            @Override
            public void onDaySelected(int day, String disp) {
                selectedDate = disp;

            }

            @Override
            public void onDateChanged(String rili, Date dateType) {

            }
        });
        // Arms the timeout for the initial load, whose loading layer was made visible above.
        startTimer();
    }

    /**
     * Slides the picker down by its own height over 400 ms. dismiss runs only in onAnimationEnd,
     * so the window stays until the slide finishes.
     */
    public void hideWithAnimation() {
        // 底部隐藏动画
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);

        // 动画时间
        animation.setDuration(400);
        // 设置动画插入器
        animation.setInterpolator(new AccelerateInterpolator());
        // 设置动画监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏布局
                dismiss();
            }
        });
        // 开始动画
        pickerContainer.startAnimation(animation);
    }

    /**
     * Does nothing for a null activity. Otherwise it shows the window at the bottom of the decor
     * view, then slides the picker up from one height below over 400 ms.
     */
    public void showAtBottom(Activity ctx) {
        if (ctx != null) {
            // 底部弹出动画
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);

            this.showAtLocation(ctx.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(animation);

        }
    }



    /**
     * 日期选择监听器
     */
    public interface DatePickListener {
        void onDateSelected(String dateDesc);
        /**
         * mode is modePrev (1) or modeNext (2) for the paging calls here, and full is always true.
         */
        void onDateLoad(String rili, boolean full, int mode);
    }

    /**
     * Any setter left uncalled leaves its field at 0. That means type 0 (full screen), monthDate 0
     * (no marked days) and screenWidth 0.
     */
    public static class PopupBuilder {

        private int year;
        private int month;
        private int startDay;
        private int monthDate;
        private int type;
        private int screenWidth;
        private int extra;
        private Context context;
        private DatePickListener listener;


        public PopupBuilder(Context context, DatePickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PopupBuilder setMonthDate(int monthDate) {
            this.monthDate =monthDate;
            return this;
        }
        public PopupBuilder setStartDay(int startDay) {
            this.startDay = startDay;
            return this;
        }

        public PopupBuilder setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public PopupBuilder setMonth(int month) {
            this.month = month;
            return this;
        }
        public PopupBuilder setType(int type) {
            this.type= type;
            return this;
        }
        public PopupBuilder setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }
        public PopupBuilder setYear(int year) {
            this.year = year;
            return this;
        }

        /**
         * Building creates the view and starts the timer right away, so call this on the thread
         * meant to own the handler.
         */
        public CalendarPopup build() {
            return new CalendarPopup(this);
        }
    }
}
