/*
 * Finds cameras on the local network by UDP broadcast and lets the user pick one to add. A click
 * on the right bar button, fired automatically 300 ms after creation, runs startSearch.
 * startSearch sends a broadcast, starts a listener that posts each reply to messageHandler as
 * message 1, and starts a timer thread that posts message 2 about four seconds later. Message 1
 * parses a reply into scannedDevices, and message 2 copies that list into foundDevices, which
 * DeviceListAdapter shows. Picking a row whose UID is not already in
 * NewMultiViewActivity.cameraList returns that UID to the caller with result code 3.
 */
package com.bravetec.camv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.model.DeviceInfo;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.net.UdpBroadcastThread;
import com.bravetec.camv.net.UdpListenThread;
import com.bravetec.camv.utils.NetworkHelper;
import app.camera.CameraInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class LanSerchActivity extends BaseActivity implements View.OnClickListener, ConfigCallbacks.ConfigCallback {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    /**
     * Created in the constructor on the main thread; used only to post the delayed first click in
     * onCreate.
     */
    private Handler handler;
    private NetworkHelper networkHelper = null;
    private ListView deviceListView;
    /**
     * foundDevices backs the list view and is rewritten only by message 2, while scannedDevices
     * collects replies during a pass; both are changed only from messageHandler and UI callbacks,
     * all on the main thread.
     */
    private ArrayList<DeviceInfo> foundDevices;
    private ArrayList<DeviceInfo> scannedDevices;
    private DeviceListAdapter deviceAdapter;
    private RelativeLayout loadingLayout;
    private TextView promptText;
    private ImageButton leftButton;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private ImageButton rightButton;
    /**
     * Read from the launching intent in initView; replies whose decoded type name differs from it
     * are dropped.
     */
    private String productType;
    private WifiManager.MulticastLock multicastLock;
    private NsdManager nsdManager = null;
    /**
     * Row that isEnabled reports as disabled, with -1 meaning none; getView sets it to the last
     * rendered row whose UID is already in the camera list.
     */
    private int selectedPosition = -1;
    private boolean unusedFlag = false;
    private int unusedCounter = 0;
    /**
     * Guards listener creation: startSearch clears it after starting a listener and only onResume
     * sets it back, so repeated searches within one resume reuse the listener already running.
     */
    private boolean canScan = true;
    private UdpListenThread udpListener = null;
    private SearchTimeoutThread timeoutThread = null;

    public LanSerchActivity() {
        this.handler = new Handler();
        this.foundDevices = new ArrayList();
        this.scannedDevices = new ArrayList();
    }

    @Override
    public void onSearchStateChanged(int state) {
    }


    /**
     * Ends a search pass after a fixed wait. Each loop adds one to count and sleeps one second, so
     * count reaches 5 after four sleeps, about four seconds after start. At that point it posts
     * message 2, sends one more broadcast and clears running, and the loop exits after a final
     * sleep.
     */
    class SearchTimeoutThread extends Thread {
        private boolean running = true;

        public SearchTimeoutThread() {
            super();
            this.setPriority(Thread.NORM_PRIORITY);
        }

        /**
         * Clearing running and interrupting wakes a sleeping thread; the catch below swallows the
         * InterruptedException and the loop test then sees running false, so if this is called
         * before the fifth count the thread ends without posting message 2.
         */
        public void stopThread() {
            this.running = false;
            this.interrupt();
        }

        public void run() {
            System.out.println("+++ Thread_TimeOut:  id:" + Thread.currentThread().getId());
            int count = 0;
            while (this.running) {
                ++count;
                if (count % 5 == 0) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                    byte[] szUid = new byte[32];
                    new UdpBroadcastThread(szUid).start();
                    this.running = false;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("Thread_TimeOut error:" + this.running);
                    e.printStackTrace();
                }
            }
            System.out.println("--- Thread_TimeOut:  id:" + Thread.currentThread().getId());
        }
    }


    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * the main looper; the listener and timer threads hand their results over through it, which
     * keeps every list change on one thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Reply layout: IP at offset 32, UID at 60, device type (little-endian int) at 96
                    byte[] bytes = (byte[]) msg.obj;
                    // Replies shorter than 100 bytes are ignored, since the type field read below
                    // ends at byte 99.
                    if (bytes == null || bytes.length < 100) {
                        break;
                    }
                    byte[] szIp = new byte[4];
                    byte[] szUid = new byte[32];
                    byte[] typeByte = new byte[4];
                    System.arraycopy(bytes, 32, szIp, 0, 4);
                    System.arraycopy(bytes, 60, szUid, 0, 32);
                    System.arraycopy(bytes, 96, typeByte, 0, 4);
                    // String.trim strips every char up to U+0020, which includes the NUL padding
                    // after a UID shorter than 32 bytes; the bytes are decoded with the platform
                    // default charset.
                    String uid = new String(szUid).trim();
                    String ip = String.format("%d.%d.%d.%d", szIp[0] & 0xFF, szIp[1] & 0xFF, szIp[2] & 0xFF, szIp[3] & 0xFF);
                    // Little-endian: bytes 03 00 00 00 give 3, which maps to PtzCam below; bytes
                    // 00 01 00 00 give 256, which matches no case and leaves typeString null.
                    int deviceType = (0xFF & typeByte[0]) | ((0xFF & typeByte[1]) << 8) | ((0xFF & typeByte[2]) << 16) | ((0xFF & typeByte[3]) << 24);
                    String typeString = null;
                    if (deviceType == 3) {
                        typeString = "PtzCam";
                    } else if (deviceType == 2) {
                        typeString = "DoorBell";
                    } else if (deviceType == 1) {
                        typeString = "BatteryCam";
                    } else if (deviceType == 0) {
                        typeString = "MiniCam";
                    } else {
                        System.out.println("tf length not known dev type: " + deviceType);
                    }
                    System.out.println("Thread_TimeOut szuid:" + uid + ",type: " + typeString + ",szip: " + ip);
                    // A null type, or one other than the type this screen was opened for, drops
                    // the reply; the null test comes first so equals is never given an unknown
                    // type.
                    if (typeString != null && productType.equals(typeString)) {
                        if (scannedDevices.size() == 0) {
                            DeviceInfo deviceInfo = new DeviceInfo(uid, ip, 0, typeString);
                            scannedDevices.add(deviceInfo);
                        } else {
                            // Counts stored entries whose UID differs, and the reply is added only
                            // when all of them differ. With two stored entries and a UID equal to
                            // one of them, different ends at 1, not 2, so the repeat is skipped
                            // and the first IP seen for a UID is kept.
                            int searchedDeviceLength = scannedDevices.size() - 1;
                            int ii = 0;
                            int different = 0;
                            for (ii = 0; ii <= searchedDeviceLength; ++ii) {
                                if (!uid.equals(scannedDevices.get(ii).uid)) {
                                    different++;
                                }
                            }

                            if (different == searchedDeviceLength + 1) {
                                DeviceInfo deviceInfo = new DeviceInfo(uid, ip, 0, typeString);
                                scannedDevices.add(deviceInfo);
                            }
                        }
                    }
                    break;
                }
                // The adapter reads foundDevices, so the visible list fills only here, at the
                // end of a pass. If nothing was found, foundDevices stays as startSearch cleared
                // it.
                case 2: {
                    loadingLayout.setVisibility(View.GONE);
                    if (scannedDevices.size() > 0) {
                        if (foundDevices.size() > 0) {
                            foundDevices.clear();
                        }
                        int scannedLength = scannedDevices.size() - 1;
                        int index = 0;
                        while (index <= scannedLength) {
                            // Each row gets its own DeviceInfo, so foundDevices shares no entry
                            // object with scannedDevices.
                            DeviceInfo deviceInfo = new DeviceInfo(scannedDevices.get(index).uid, scannedDevices.get(index).ip, scannedDevices.get(index).status, scannedDevices.get(index).deviceType);
                            foundDevices.add(deviceInfo);
                            ++index;
                        }
                    } else {
                        // With nothing found the prompt is hidden and a toast is shown;
                        // refreshDeviceList below then redraws the list that startSearch emptied.
                        promptText.setVisibility(View.GONE);
                        Toast.makeText(LanSerchActivity.this, getText(R.string.gyh_Cant_Found_Device).toString(), Toast.LENGTH_SHORT).show();
                    }
                    refreshDeviceList();
                    break;
                }
            }
        }
    };

    private IpCamInterFace ipCamCallback = new IpCamInterFace() {

        @Override
        public void onCheckOnLine(P2p_Action_Response response) {
        }

        @Override
        public void onLanSearch(ArrayList<LanSearchData> list) {
        }

        @Override
        public void onConnect(P2p_Action_Response response) {
        }

        @Override
        public void onVideo(P2p_Action_Response response) {
        }

        @Override
        public void onCmdIn(P2p_Action_Response response) {
        }

        @Override
        public void onCmdOut(P2p_Action_Response response) {
        }

        @Override
        public void onActionFinish(String actionName, String key,
                                   Object object) {
        }
    };

    /**
     * Starts one search pass. Any running timer is stopped first, so only one timer at a time can
     * post message 2. Both lists are then cleared and the adapter is told, so the previous results
     * disappear while the loading layout is shown.
     */
    private void startSearch() {
        byte[] szUid = new byte[32];
        new UdpBroadcastThread(szUid).start();
        System.out.println("tftf send udp");
        if (this.timeoutThread != null) {
            this.timeoutThread.stopThread();
            this.timeoutThread = null;
        }
        if (this.timeoutThread == null || !this.timeoutThread.isAlive()) {
            this.timeoutThread = new SearchTimeoutThread();
            this.timeoutThread.start();
        }

        if (scannedDevices != null) {
            scannedDevices.clear();
        }
        if (foundDevices != null) {
            foundDevices.clear();
            // Reset together with the list because an old position would point into the previous
            // results.
            selectedPosition = -1;
            deviceAdapter.notifyDataSetChanged();
        }

        if (canScan) {
            canScan = false;
            udpListener = new UdpListenThread(messageHandler, multicastLock);
            udpListener.start();
        }
    }

    /**
     * Called from onPause. Stops the timer before it can post message 2 and stops the listener,
     * then nulls both so a later startSearch creates new ones; canScan stays false until onResume.
     */
    private void stopSearch() {
        if (this.timeoutThread != null) {
            this.timeoutThread.stopThread();
            this.timeoutThread = null;
        }
        if (this.udpListener != null) {
            this.udpListener.stopListening();
            this.udpListener = null;
        }
    }

    private void initView() {
        // The launching intent must carry extras with productType, which the reply filter compares
        // against; getExtras returns null when there are none, and this line then throws.
        this.productType = this.getIntent().getExtras().getString("productType");
        ((TextView) this.findViewById(R.id.bar_text)).setText(this.getText(R.string.gyh_Device_List));
        this.deviceListView = (ListView) this.findViewById(R.id.lvLan);
        this.rightButton = (ImageButton) this.findViewById(R.id.bar_right_imgBtn);
        this.rightButton.setOnClickListener(this);
        this.loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
        this.promptText = (TextView) this.findViewById(R.id.tvPrompt);
        this.promptText.setOnClickListener(this);
        this.leftButton = (ImageButton) this.findViewById(R.id.bar_left_imgBtn);
        this.leftButton.setOnClickListener(this);
        this.leftLayout = (RelativeLayout) this.findViewById(R.id.rlBtnLeft);
        this.leftLayout.setOnClickListener(this);
        this.rightLayout = (RelativeLayout) this.findViewById(R.id.rlBtnRight);
        this.rightLayout.setOnClickListener(this);
        this.deviceAdapter = new DeviceListAdapter(this.getApplication());
        this.deviceListView.setAdapter(this.deviceAdapter);
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("tf tt initView position: " + position + ",m_LocalSearchDatas.size: " + foundDevices.size());
                // position indexes foundDevices, the adapter's data. A UID already in
                // NewMultiViewActivity.cameraList, compared ignoring case, makes the click do
                // nothing. This covers grayed rows that isEnabled leaves enabled, since
                // selectedPosition holds only one of them.
                DeviceInfo device = foundDevices.get(position);
                boolean jiancha = false;
                Iterator i = NewMultiViewActivity.cameraList.iterator();
                while (i.hasNext()) {
                    CameraInfo cameraInfo = (CameraInfo) i.next();
                    if (device.uid.equalsIgnoreCase(cameraInfo.uid)) {
                        jiancha = true;
                        break;
                    }
                }
                if (jiancha) {
                    return;
                }
                System.out.println("tf tt uuid:" + device.uid);
                // Returns the UID, a fixed password and the product type to the caller with result
                // code 3, then closes.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uid", device.uid);
                bundle.putString("pwd", "12345678");
                bundle.putString("productType", productType);
                intent.putExtras(bundle);
                LanSerchActivity.this.setResult(3, intent);
                LanSerchActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("zg requestCode:" + requestCode + ", resultCode: " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle bundle = data.getExtras();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                LanSerchActivity.this.setResult(Activity.RESULT_OK, intent);
                LanSerchActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_imgBtn:
            case R.id.rlBtnRight:
                loadingLayout.setVisibility(View.VISIBLE);
                startSearch();
                break;
            case R.id.bar_left_imgBtn:
            case R.id.rlBtnLeft:
                this.finish();
                break;
            case R.id.tvPrompt:
                Toast.makeText(LanSerchActivity.this, getText(R.string.dia_addc_inputdev).toString(), Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lan_serch_activity_lpcam);
        this.nsdManager = (NsdManager) this.getSystemService("servicediscovery");
        // The multicast lock is created once here and handed to each UdpListenThread.
        this.multicastLock = ((WifiManager) this.getApplicationContext().getSystemService("wifi")).createMulticastLock("REQINFO_SYSTM");
        this.initView();
        // Clicking the right button after 300 ms runs the same path as a user tap, so the first
        // search starts on its own.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightButton.performClick();
            }
        }, 300L);

        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Stops both threads whenever the screen leaves the foreground; a pass cut short this way
     * never posts message 2.
     */
    protected void onPause() {
        super.onPause();
        this.stopSearch();
    }

    protected void onResume() {
        super.onResume();
        // Lets the next startSearch create a fresh listener, since onPause has stopped the
        // previous one.
        this.canScan = true;
    }

    /**
     * runOnUiThread runs the body at once when called on the main thread, as it is from
     * messageHandler, and posts it otherwise; exceptions from the redraw are printed and
     * swallowed.
     */
    public void refreshDeviceList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    promptText.setVisibility(View.GONE);
                    deviceAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    System.out.println("tf currentLine error:");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows each foundDevices entry as a row with its UID and IP, graying rows whose UID is
     * already in NewMultiViewActivity.cameraList.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Reset at the start of each getView from the new or recycled view's tag, so no value
         * carries over between rows.
         */
        private ViewHolder holder = null;

        public DeviceListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return foundDevices.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return foundDevices.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == selectedPosition) {
                return false;
            }

            return super.isEnabled(position);
        }

        /**
         * Recycled views keep their ViewHolder in the tag, so findViewById runs only when a row is
         * inflated. Enabled state and color are set in both branches because a recycled view may
         * still show the previous row's gray.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                this.holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_search_device_result_lpcam, null);
                this.holder.nameText = (TextView) convertView.findViewById(R.id.textView1);
                this.holder.addressText = (TextView) convertView.findViewById(R.id.textView2);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }

            DeviceInfo device = foundDevices.get(position);
            boolean tmp = false;

            System.out.println("tf length szuid3: " + scannedDevices.size());
            this.holder.nameText.setTag(device);
            this.holder.nameText.setText(device.uid);
            this.holder.addressText.setText(device.ip);
            Iterator i = NewMultiViewActivity.cameraList.iterator();
            while (i.hasNext()) {
                CameraInfo cameraInfo = (CameraInfo) i.next();
                if (device.uid.equalsIgnoreCase(cameraInfo.uid)) {
                    tmp = true;
                    break;
                }
            }
            // Only the last already-added row drawn ends up here: with added devices at rows 0 and
            // 2, drawing both leaves selectedPosition at 2, so only row 2 reports disabled.
            if (tmp) {
                selectedPosition = position;
                this.holder.nameText.setEnabled(false);
                this.holder.addressText.setEnabled(false);
                this.holder.nameText.setTextColor(ContextCompat.getColor(LanSerchActivity.this, R.color.color_gray));
                this.holder.addressText.setTextColor(ContextCompat.getColor(LanSerchActivity.this, R.color.color_gray));
            } else {

                this.holder.nameText.setEnabled(true);
                this.holder.addressText.setEnabled(true);
                this.holder.nameText.setTextColor(ContextCompat.getColor(LanSerchActivity.this, R.color.black));
                this.holder.addressText.setTextColor(ContextCompat.getColor(LanSerchActivity.this, R.color.black));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
            TextView addressText;

            ViewHolder() {
            }
        }
    }
}
