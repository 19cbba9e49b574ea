/*
 * Lists the Wi-Fi networks found by the device's last scan in a full-window popup whose panel
 * slides up from the bottom. The scan results are read once, when the constructor calls initView.
 * Tapping a row records its index, passes its ScanResult to OnSsidSelectListener and slides the
 * panel away, and tapping the empty root area also hides it. SsidAdapter shows each network's SSID
 * with one of five signal icons chosen from the RSSI level.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

import java.util.ArrayList;
import java.util.List;

public class SsidPopup extends PopupWindow implements View.OnClickListener {
    private SsidAdapter adapter;
    private OnSsidSelectListener listener;
    private View rootView;
    private View containerView;
    private ListView listView;
    private int textSize;
    private int itemHeight;
    private int textColor;
    private int cancelColor;
    private int confirmColor;
    /**
     * -1 until a row is tapped or setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private String cancelText;
    private String confirmText;
    private String savedSsid;
    private String selectedSsid;
    private String selectedPassword;
    private Context context;
    private RelativeLayout buttonLayout;

    private WifiManager wifiManager;
    /**
     * The same list object is shown by the adapter and indexed by the row click handler, so a
     * position maps straight to its ScanResult.
     */
    List<ScanResult> scanResults;

    /**
     * The builder's texts, colors and sizes are copied into fields. initView then reads the scan
     * results, so the list is fixed at the moment build() runs.
     */
    public SsidPopup(SsidPopupBuilder builder) {
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.context = builder.context;
        this.listener = builder.listener;
        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.textSize = builder.textSize;
        this.itemHeight = builder.itemHeight;
        this.initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_ssid, null);
        containerView = rootView.findViewById(R.id.container_picker);
        // The root fills the window, so a tap that reaches it outside any row closes the popup.
        rootView.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.lvSsid);

        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        WifiInfo info;
        new ArrayList<>();
        // With a null context, no scan is read, scanResults stays null and the list gets no
        // adapter.
        if (this.context != null) {
            if (scanResults != null)
                scanResults.clear();
            // This local WifiManager is used for every call below.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            info = wifiManager.getConnectionInfo();
            // startScan only requests a new scan, and its results arrive later. getScanResults
            // below returns the latest results the system already holds, which may come from an
            // earlier scan.
            wifiManager.startScan();
            info.getRssi();
            // Logs the RSSI of the current connection to standard output.
            System.out.println("tf tt getRssi:" + info.getRssi());
            scanResults = wifiManager.getScanResults();
            // Logs the result list and its size, with 0 shown for a null list.
            System.out.println("tf tt scanResults: " + scanResults + ",scanResults.size():" + (scanResults != null ? scanResults.size() : 0));
            if (scanResults != null) {
                for (int i = 0; i < scanResults.size(); i++) {
                    System.out.println("tf tt scanResults[ " + i + "]:" + scanResults.get(i).SSID.toString());
                }
            }
        }
        // No adapter or row click handler is attached unless scan results exist.
        if (scanResults != null) {
            adapter = new SsidAdapter(getContentView().getContext());
            adapter.setItems(scanResults);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped position indexes scanResults, the same list the adapter draws
                    // from. The listener must be non-null, or the tap throws.
                    selectedIndex = position;
                    listener.onSsidSelected(scanResults.get(position));
                    hide();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the root itself hides the popup; row taps take the item click path.
        if (v == rootView) {
            hide();
        }
    }

    public interface OnSsidSelectListener {
        void onSsidSelected(ScanResult ssid);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void show(Activity activity) {
        if (activity != null) {
            // Anchored to the activity's decor view at the bottom. The panel starts one own height
            // below and slides up over 400 ms. A null activity does nothing.
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void show(View view) {
        if (view != null) {
            // Same as show(Activity), but the popup uses the given view's window.
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void hide() {
        // Slides the panel down one own height over 400 ms and dismisses at the animation end.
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

    public static class SsidAdapter extends BaseAdapter {
        /**
         * A raw list that getView casts to ScanResult, so every element must be a ScanResult.
         */
        private List items;
        private LayoutInflater inflater;

        public SsidAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List list) {
            items = list;
        }

        @Override
        public int getCount() {
            // setItems must run before the ListView asks for the count; initView calls it before
            // setAdapter.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1; clicks are resolved by position.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanResult result = (ScanResult) items.get(position);
            SsidViewHolder holder;
            // A new row gets its name and icon views cached in a SsidViewHolder tag, and a
            // recycled row reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ssid_list, null);
                holder = new SsidViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_wifiname);
                holder.signalIcon = (ImageView) convertView.findViewById(R.id.ivSignal);
                convertView.setTag(holder);
            } else {
                holder = (SsidViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.nameText.setText(result.SSID);
                // The bands are [-50, 0) for 4 bars, [-70, -50) for 3, [-80, -70) for 2 and (-100,
                // -80) for 1. For example, -65 gives wifi_lock_3, and -80 gives wifi_lock_2
                // because that band includes -80.
                if (result.level >= -50 && result.level < 0) {
                    holder.signalIcon.setImageResource(R.drawable.wifi_lock_4);
                } else if (result.level >= -70 && result.level < -50) {
                    holder.signalIcon.setImageResource(R.drawable.wifi_lock_3);
                } else if (result.level >= -80 && result.level < -70) {
                    holder.signalIcon.setImageResource(R.drawable.wifi_lock_2);
                } else if (result.level > -100 && result.level < -80) {
                    holder.signalIcon.setImageResource(R.drawable.wifi_lock_1);
                } else {
                    holder.signalIcon.setImageResource(R.drawable.wifi_lock_0);
                }
            }
            return convertView;
        }

        public class SsidViewHolder {
            public TextView nameText;
            public ImageView signalIcon;
        }
    }

    /**
     * Defaults are "Cancel", "Confirm", black for both button colors, a text size of 16 and an
     * item height of 25.
     */
    public static class SsidPopupBuilder {
        private String cancelText = "Cancel";
        private String confirmText = "Confirm";
        private Context context;
        private SsidPopup.OnSsidSelectListener listener;
        private int cancelColor = Color.parseColor("#000000");
        private int confirmColor = Color.parseColor("#000000");
        private int textSize = 16;
        private int itemHeight = 25;


        public SsidPopupBuilder(Context context, SsidPopup.OnSsidSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public SsidPopupBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public SsidPopupBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }


        public SsidPopupBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }


        public SsidPopupBuilder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public SsidPopupBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public SsidPopupBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * Building the popup reads the scan results right away, so call build() when the list is
         * needed.
         */
        public SsidPopup build() {
            return new SsidPopup(this);
        }
    }

}
