/*
 * Shows a full-screen popup whose picker panel slides up from the bottom with a list of time
 * zones, each row a title and subtitle taken from two parallel string-array resources. The row set
 * through setSelectedIndex is checked. Tapping a row reports its position to the listener given to
 * the Builder, then slides the panel down and dismisses the popup when that animation ends. A tap
 * on the root view itself closes it the same way without reporting anything.
 */
package com.bravetec.camv.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetec.camv.R;

public class TimeZonePopup extends PopupWindow implements View.OnClickListener {

  private View rootView;
  private View pickerContainer;
  private String cancelText;
  private String confirmText;
  private Context context;
  private OnTimeZoneSelectedListener listener;
  private int confirmColor;
  private int cancelColor;
  private int textSize;
  // 条目的高度
  private int itemHeight;

  private ListView listView;

  private String[] timeZoneNames;
  private String[] timeZoneSubtitles;

  private TimeZoneAdapter adapter;

  /**
   * -1 matches no position, so no row is checked until setSelectedIndex is called.
   */
  private int selectedIndex = -1;

  public TimeZonePopup(final TimeZonePopup.Builder builder) {
    this.cancelText = builder.cancelText;
    this.confirmText = builder.confirmText;
    this.context = builder.context;
    this.listener = builder.listener;
    this.confirmColor = builder.confirmColor;
    this.cancelColor = builder.cancelColor;
    this.textSize = builder.textSize;
    this.itemHeight = builder.itemHeight;

    initViews();
  }

  @Override public void onClick(View v) {
    // Only taps delivered to the root view itself close the popup; taps consumed by child views,
    // such as list rows, do not reach here.
    if (v == rootView) {
      hideWithAnimation();
    }
  }

  private void initViews() {
    rootView =
        LayoutInflater.from(context).inflate(R.layout.layout_time_zone, null);
    pickerContainer = rootView.findViewById(R.id.container_picker);
    rootView.setOnClickListener(this);

    listView = (ListView) rootView.findViewById(R.id.lvTimeZone);
    setTouchable(true);
    setFocusable(true);
    setBackgroundDrawable(new BitmapDrawable());
    setAnimationStyle(R.style.FadeInPopWin);
    setContentView(rootView);

    // Both dimensions match the parent, so the root view covers the whole window and any exposed
    // part of it closes the popup when tapped.
    setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    setHeight(WindowManager.LayoutParams.MATCH_PARENT);

    // The names array fixes the row count, so time_zone_n must hold at least as many entries or
    // filling the subtitles throws ArrayIndexOutOfBoundsException.
    timeZoneNames = new String[rootView.getResources().getStringArray(R.array.time_zone).length];
    timeZoneSubtitles = new String[rootView.getResources().getStringArray(R.array.time_zone).length];

    for (int i = 0; i < timeZoneNames.length; i++) {
      timeZoneNames[i] = rootView.getResources().getStringArray(R.array.time_zone)[i];
      timeZoneSubtitles[i] = rootView.getResources().getStringArray(R.array.time_zone_n)[i];
    }

    adapter = new TimeZoneAdapter(getContentView().getContext());
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      // listener must be non-null here. position indexes both resource arrays, and passing the
      // same value to setSelectedIndex checks that row.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 把选中的时区位置传回给监听者
        listener.onTimeZoneSelected(position);
        hideWithAnimation();
      }
    });
  }

  public class TimeZoneAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public TimeZoneAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {

      return timeZoneNames.length;
    }

    @Override public Object getItem(int position) {

      return timeZoneNames[position];
    }

    /**
     * Every row reports the same id, so only the position identifies a choice.
     */
    @Override public long getItemId(int position) {
      return -1;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder stored
      // as the view's tag, while a reused row takes its holder back from the tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_timezone_list, null);
        holder = new ViewHolder();

        holder.checkBox = convertView.findViewById(R.id.cbZoneTime);

        holder.titleText = convertView.findViewById(R.id.tv_timezimeStr_1);
        holder.subtitleText = convertView.findViewById(R.id.tv_timezimeStr_2);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      if (holder != null) {
        // The check state is set on every bind, both ways, because a recycled row would otherwise
        // keep the state of the row it last showed.
        if (position == selectedIndex) {
          holder.checkBox.setChecked(true);
        } else {
          holder.checkBox.setChecked(false);
        }
        // 第一行文本
        holder.titleText.setText(timeZoneNames[position]);
        // 第二行文本
        holder.subtitleText.setText(timeZoneSubtitles[position]);
      }

      return convertView;
    }

    public class ViewHolder {

      public CheckBox checkBox;
      public TextView titleText;
      public TextView subtitleText;
    }
  }

  /**
   * Takes effect only for rows bound afterwards, since the adapter is not notified; call it before
   * showing the popup.
   */
  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }

  public void showFromActivity(Activity activity) {

    if (activity != null) {
      // Starts the panel one full panel height below its place (Y offset 1.0 relative to itself)
      // and moves it up to 0; for example, a 300-pixel panel starts 300 pixels lower and slides up
      // over 400 milliseconds.
      final TranslateAnimation animation =
          new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
              TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF,
              1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
      showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
      animation.setDuration(400L);
      animation.setInterpolator(new AccelerateDecelerateInterpolator());
      pickerContainer.startAnimation(animation);
    }
  }

  /**
   * Works like showFromActivity but anchors to the given view instead of the activity's decor
   * view; a null parent shows nothing.
   */
  public void showFromView(View parent) {

    if (parent != null) {
      final TranslateAnimation animation =
          new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
              TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF,
              1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
      showAtLocation(parent, 80, 0, 0);
      animation.setDuration(400L);
      animation.setInterpolator(new AccelerateDecelerateInterpolator());
      pickerContainer.startAnimation(animation);
    }
  }

  public void hideWithAnimation() {

    // The reverse slide runs from 0 down by one panel height and accelerates as it goes.
    final TranslateAnimation animation =
        new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0F,

            TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF,
            1.0F);
    animation.setDuration(400L);
    animation.setInterpolator(new AccelerateInterpolator());

    animation.setAnimationListener(new Animation.AnimationListener() {

      @Override public void onAnimationStart(final Animation arg0) {

      }

      @Override public void onAnimationRepeat(final Animation arg0) {

      }

      // Dismissing only when the slide ends keeps the panel visible for the full 400 milliseconds;
      // calling dismiss directly would remove it at once.
      @Override public void onAnimationEnd(final Animation arg0) {
        TimeZonePopup.this.dismiss();
      }
    });
    pickerContainer.startAnimation(animation);
  }

  public interface OnTimeZoneSelectedListener {

    void onTimeZoneSelected(int position);
  }

  /**
   * Context and listener come from the constructor. Every other setting keeps the default below
   * unless a setter changes it, and each setter returns the builder for chaining.
   */
  public static class Builder {

    private String cancelText = "Cancel";
    private String confirmText = "Confirm";
    private Context context;
    private OnTimeZoneSelectedListener listener;

    private int confirmColor = Color.parseColor("#000000");
    private int cancelColor = Color.parseColor("#000000");

    private int textSize = 16;
    private int reserved;
    // 条目的高度
    private int itemHeight = 25;

    public Builder(Context context, OnTimeZoneSelectedListener listener) {
      this.context = context;
      this.listener = listener;
    }

    public Builder setCancelText(String cancelText) {
      this.cancelText = cancelText;
      return this;
    }

    public Builder setConfirmText(String confirmText) {
      this.confirmText = confirmText;
      return this;
    }

    public Builder setCancelColor(int color) {
      this.cancelColor = color;
      return this;
    }

    public Builder setItemHeight(int j) {
      this.itemHeight = j;
      return this;
    }

    public Builder setTextSize(int textSize) {
      this.textSize = textSize;
      return this;
    }

    public Builder setConfirmColor(int color) {
      this.confirmColor = color;
      return this;
    }

    public TimeZonePopup build() {

      return new TimeZonePopup(this);
    }
  }
}
