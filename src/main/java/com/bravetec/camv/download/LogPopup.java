/*
 * Shows a list of RecordFile2 entries by file name in a full-window popup whose panel slides up
 * from the bottom. Tapping a row sends its position to OnLogSelectListener and slides the panel
 * away. Tapping the empty root area also hides the popup. The rows come from the static list
 * LogPopup.items, which setItems replaces and LogAdapter reads directly, so every LogPopup
 * instance and adapter shares one list. Create the popup through LogPopupBuilder.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.RecordFile2;
import com.bravetec.camv.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogPopup extends PopupWindow implements View.OnClickListener {
    private LogAdapter adapter;
    private OnLogSelectListener listener;
    private View rootView;
    private View containerView;
    private ListView listView;
    /**
     * Static and shared by all instances. It starts empty, so a popup shown before setItems lists
     * no rows.
     */
    public static List<RecordFile2> items = new ArrayList<>();

    private Context context;

    public LogPopup(LogPopupBuilder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.initView();
    }

    /**
     * Builds AppConstants.DCIM_PATH + "/Sample/Thumbnail", creates that directory if it is
     * missing, and returns it with "/Thumbnail" appended again. For example, a DCIM_PATH of "/d"
     * gives "/d/Sample/Thumbnail/Thumbnail".
     */
    private String getThumbnailPath() {
        String path = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
        File file = new File(path);
        File file_sample = new File(file.getAbsolutePath());
        // A SecurityException from mkdirs is swallowed, so the path is returned even when the
        // directory could not be made.
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (SecurityException e) {
            }
        }
        // file_sample has the same absolute path as file, so this check only calls mkdirs again if
        // the first attempt left the directory missing.
        if (!file_sample.exists()) {
            try {
                file_sample.mkdirs();
            } catch (SecurityException e) {
            }
        }
        return file_sample.getAbsoluteFile() + "/Thumbnail";
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_log, null);
        containerView = rootView.findViewById(R.id.container_picker);
        // The root fills the window, so a tap that reaches it and not a list row closes the popup;
        // onClick checks for this view.
        rootView.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.lvLog);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // The window-level fade style runs alongside the panel's own slide animations.
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The adapter and the row click handler are set up only with a non-null context.
        if (this.context != null) {
            adapter = new LogAdapter(getContentView().getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes LogPopup.items, because the adapter draws rows in that
                    // order. The listener must be non-null, or a tap throws NullPointerException.
                    listener.onItemSelected(position);
                    hide();
                }
            });
        }
    }

    public interface OnLogSelectListener {
        void onItemSelected(int index);
    }

    @Override
    public void onClick(View v) {
        if (v == rootView) {
            hide();
        }
    }

    public void setItems(List<RecordFile2> item) {
        // Stores the caller's list reference as the shared static list; it is not copied. The
        // adapter is not notified here.
        items = item;
    }

    public void show(Activity activity) {
        if (activity != null) {
            // Slides in from one panel height below (Y from 1 to 0) over 400 ms. A null activity
            // does nothing.
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void show(View view) {
        if (view != null) {
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void hide() {
        // Slides the panel down by its own height, then dismisses in onAnimationEnd so the window
        // stays open until the motion ends.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerView.startAnimation(trans);
    }

    // log listing
    public static class LogAdapter extends BaseAdapter {
        /**
         * Assigned only in setItems; the count, item and row methods read LogPopup.items instead.
         */
        private List<RecordFile2> items;
        private LayoutInflater inflater;

        public LogAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<RecordFile2> list) {
            items = LogPopup.items;
        }

        @Override
        public int getCount() {
            // An empty shared list gives no rows.
            return LogPopup.items.size();
        }

        @Override
        public Object getItem(int position) {
            return LogPopup.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so row clicks must be matched by position.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its TextView cached in a ViewHolder tag, and a recycled row reuses it
            // to avoid a lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_log_list, null);
                holder = new ViewHolder();
                holder.logText = (TextView) convertView.findViewById(R.id.tvLog);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // Prints the list size and the row's path to standard output each time a row is
                // drawn.
                System.out.println("loglist.size():" + LogPopup.items.size() + "filepath: " + LogPopup.items.get(position).path);
                holder.logText.setText(LogPopup.items.get(position).fileName);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView logText;
        }
    }

    /**
     * Takes the context and listener the popup needs. The colors default to black, but LogPopup's
     * constructor does not copy them.
     */
    public static class LogPopupBuilder {
        private Context context;
        private OnLogSelectListener listener;
        private int textColor = Color.parseColor("#000000");
        private int bgColor = Color.parseColor("#000000");

        public LogPopupBuilder(Context context, OnLogSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public LogPopupBuilder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public LogPopupBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public LogPopup build() {
            return new LogPopup(this);
        }
    }


}
