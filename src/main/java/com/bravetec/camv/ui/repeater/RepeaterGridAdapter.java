/*
 * Supplies grid cells for a list of DeviceItem entries. getView inflates a cell, or reuses a
 * recycled one through a ViewHolder kept as the view's tag. It sizes the cell to a quarter of the
 * container height, then fills in the thumbnail, the name and an online/offline icon. A tap on the
 * thumbnail goes to the listener given via setListener. That field is read at tap time, so the
 * listener may be set after cells are bound.
 */
package com.bravetec.camv.ui.repeater;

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
import com.bravetec.camv.model.DeviceItem;

import java.util.List;

public class RepeaterGridAdapter extends BaseAdapter {
    private Context context = null;
    private List<DeviceItem> items;
    private ViewHolder holder = null;
    private LayoutInflater inflater = null;
    private String label;
    private int containerHeight;
    private int columns;
    private ItemClickListener listener = null;

    /**
     * containerHeight_ sets every cell's height in getView; items is held by reference, and
     * getCount and getView read it directly.
     */
    public RepeaterGridAdapter(Context context, List<DeviceItem> items, String label, int containerHeight_, int columns_){
        this.context = context;
        this.items = items;
        this.label = label;
        containerHeight = containerHeight_;
        columns = columns_;
        inflater = LayoutInflater.from(context);
        System.out.println("MySimpleAdapter data.size:" + items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no recycled cell, so one is inflated and its child
        // lookups are cached in the tag; a reused cell skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.repeater_grid_item, parent, false);
            holder.image = (ImageView)convertView.findViewById(R.id.image_item);
            holder.text = (TextView)convertView.findViewById(R.id.text_item);
            holder.statusLayout = (RelativeLayout)convertView.findViewById(R.id.rlCamStatus);
            holder.statusImage = (ImageView)convertView.findViewById(R.id.img_camStatus);
            holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.rlItem);
            holder.layoutRoot = (RelativeLayout)convertView.findViewById(R.id.rlLayout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        //Set ItemLayout Height
        ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();
        layoutParams.height = containerHeight / 4;
        holder.itemLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.height = containerHeight / 4;
        holder.layoutRoot.setLayoutParams(params);

        DeviceItem item = items.get(position);
        holder.image.setImageBitmap(item.getThumbnail());

        System.out.println("msg.getUid()11 :" + item.getUid());

        // An item with an empty uid shows only its thumbnail. Both branches set visibility
        // explicitly, because a recycled cell would otherwise keep the previous item's text and
        // icon state.
        if(item.getUid().equals("")){
            System.out.println("msg.getUid()22  :" + item.getUid());
            holder.text.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);

        }else{
            holder.text.setText(item.getName());
            holder.text.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.VISIBLE);

            // status 2 is shown as online as well
            if (item.getStatus() == 2) {
                holder.statusImage.setBackgroundResource(R.drawable.online);

            } else if (item.isOnline()) {
                // ONLINE
                holder.statusImage.setBackgroundResource(R.drawable.online);

            } else {
                holder.statusImage.setBackgroundResource(R.drawable.offline);
            }
        }

        // A fresh click handler is set on each bind so the captured position matches the item now
        // shown in a recycled cell.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the tapped thumbnail view and the adapter position of its item.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder{
        RelativeLayout layoutRoot;
        LinearLayout itemLayout;
        ImageView image;
        TextView text;
        RelativeLayout statusLayout;
        ImageView statusImage;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }
}
