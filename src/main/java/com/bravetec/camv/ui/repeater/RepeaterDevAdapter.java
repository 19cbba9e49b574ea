/*
 * Lists a repeater's sub-devices, one row per DeviceItem in the constructor's list, and reports
 * row taps to a listener set with setOnItemClickListener. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. It hides the row layout for items with an empty uid, and
 * otherwise shows the name and wires the tap.
 */
package com.bravetec.camv.ui.repeater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.DeviceItem;

import java.util.List;

public class RepeaterDevAdapter extends BaseAdapter {
	private List<DeviceItem> items;;
	private Context context = null;
	/**
	 * Shared across getView calls; it refers to the holder of whichever row is being bound at the
	 * moment.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater = null;
	private OnItemClickListener clickListener = null;
	private String repeaterUid;

	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
	}

	public RepeaterDevAdapter(Context context, List<DeviceItem> items, String repeaterUid) {
		this.context = context;
		this.items = items;
		this.repeaterUid = repeaterUid;
		inflater = LayoutInflater.from(context);
		System.out.println("MySimpleAdapter data.size:" + items.size()); 
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		public RelativeLayout itemLayout;
		public TextView devName;
		public ImageView newsTag;
		public ImageView arrowRight;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Child views are looked up only when a new row is inflated; recycled rows get them back
		 // from the tag.
		 if(convertView == null) {
			 holder = new ViewHolder();  
			 convertView = LayoutInflater.from(context).inflate(R.layout.repeater_alarm_dev_item, parent, false);
			 holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rlItemOnClick);
			 holder.devName = (TextView)convertView.findViewById(R.id.DevName);
			 holder.newsTag = (ImageView)convertView.findViewById(R.id.newsTag);
			 holder.arrowRight = (ImageView)convertView.findViewById(R.id.ic_arrows_right);

			 convertView.setTag(holder);
	     } else {
	    	 holder = (ViewHolder) convertView.getTag();  
	     }
		final DeviceItem msg = items.get(position);
		System.out.println("msg.getUid()11 :" + msg.getUid());
		// Hiding the layout rather than dropping the item keeps row positions equal to list
		// indexes.
		if(msg.getUid().equals("")){
			holder.itemLayout.setVisibility(View.GONE);
		}else{
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.devName.setText(msg.getName());
			// The listener field is read at tap time, so one set after binding still gets the tap,
			// with the getView position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onItemClick(v, position);
					}
				}
			});
		}

		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.clickListener = listener;
	}
}
