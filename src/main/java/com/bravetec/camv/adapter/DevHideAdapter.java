/*
 * Binds a list of DeviceItem objects to rows of item_dev_hide_list. Each row shows the device name
 * with a bracketed product-type label, an optional sharer note, and a connection icon with text.
 * The right-hand part of each row is sized to the width given at construction, and taps on it go
 * to an OnItemClickListener with the row position. Calling setMode changes how the connection
 * state is drawn and redraws every row.
 */
package com.bravetec.camv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.utils.TimeUtils;

import java.util.List;

public class DevHideAdapter extends BaseAdapter {
    /**
     * Display mode. The value 2 makes every row show as connected, whatever the device reports. It
     * is set through setMode, which also triggers a redraw.
     */
    private int mode;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * next notifyDataSetChanged.
     */
    private List<DeviceItem> devices;
    private Context context = null;
    /**
     * Fixed pixel width given to the right-hand layout of every row, while the left layout takes
     * MATCH_PARENT.
     */
    private int itemWidth = 0;
    /**
     * Optional. While it is null, taps on the right-hand layout are ignored.
     */
    private OnItemClickListener itemClickListener = null;

    public DevHideAdapter(Context context, List<DeviceItem> devs, int width) {
        this.context = context;
        this.devices = devs;
        this.itemWidth = width;
    }

    public void setMode(int mode){
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in the view's tag, so findViewById runs only once per
        // inflated row.
        DevViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_hide_list, parent, false);
            holder = new DevViewHolder();
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.ivSignal);
            holder.devName = (TextView) convertView.findViewById(R.id.tv_devname);
            holder.shareText = (TextView) convertView.findViewById(R.id.tv_camName_share);
            holder.rightText = (TextView) convertView.findViewById(R.id.item_right_txt);
            holder.connStatus = (TextView) convertView.findViewById(R.id.tv_connStatus);
            convertView.setTag(holder);
        }
        else {
            holder = (DevViewHolder) convertView.getTag();
        }

        // Layout params are set on every bind, not only on inflate, so a recycled row also gets
        // the current itemWidth.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.leftLayout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.rightLayout.setLayoutParams(params2);

        DeviceItem dev = devices.get(position);
        // The suffix stays empty for a product type that matches none of the branches, leaving
        // just the device name. getProductType must not return null, since equals is called on it.
        String string = "";
        final String modelname=dev.getProductType();
        if (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
            string ="【"+context.getString(R.string.mini_camera)+"】";
        } else if  (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
            string ="【"+context.getString(R.string.battery_camera_new)+"】";
        } else if  (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell))) {
            string ="【"+context.getString(R.string.Smart_doorbell_new)+"】";
        }else if  (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
            string ="【"+context.getString(R.string.Moving_Camera_s)+"】";
        }else if  (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater))) {
            string ="【"+context.getString(R.string.Repeater_str)+"】";
        }else if  (modelname.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.FloodlCam))) {
            string ="【"+context.getString(R.string.floodlight)+"】";
        }
        // For example, a MiniCam named Porch shows as Porch followed by the mini_camera string in
        // 【】 brackets.
        holder.devName.setText(dev.getName()+string);
        // idType 2 marks a shared device, whose note reads from, sharer name, Share, in
        // parentheses. Other values hide the note with GONE so it takes no space.
        if(dev.getIdType() == 2){
            holder.shareText.setVisibility(View.VISIBLE);
            holder.shareText.setText("(" + context.getText(R.string.from) + dev.getSharerName() + context.getText(R.string.Share) + ")");
        }
        else {
            holder.shareText.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so the captured position matches the row's current
        // item. itemClickListener is read at click time, so a listener set after binding still
        // applies.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // Shared devices, and every device when mode is 2, are drawn as connected without checking
        // isOnline. Otherwise the icon, text and colour follow isOnline.
        if(dev.getIdType() == 2 || mode == 2){
            holder.signalIcon.setBackgroundResource(R.drawable.ic_hide_online);
            holder.connStatus.setText(R.string.connstus_connected);
            holder.connStatus.setTextColor(context.getResources().getColor(R.color.gray));
        }
        else{
            if(dev.isOnline()){
                holder.signalIcon.setBackgroundResource(R.drawable.ic_hide_online);
                holder.connStatus.setText(R.string.connstus_connected);
                holder.connStatus.setTextColor(context.getResources().getColor(R.color.gray));
            }
            else{
                holder.signalIcon.setBackgroundResource(R.drawable.ic_hide_offline);
                holder.connStatus.setText(R.string.connstus_disconnect);
                holder.connStatus.setTextColor(context.getResources().getColor(R.color.text_main_hui));
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one row and is stored as that row view's tag.
     */
    static class DevViewHolder {
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
        ImageView signalIcon;
        TextView devName;
        TextView shareText;
        TextView rightText;
        TextView connStatus;
    }

    /**
     * Receives the tapped view and the row position, which indexes the devices list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener callback) {
        this.itemClickListener = callback;
    }

}
