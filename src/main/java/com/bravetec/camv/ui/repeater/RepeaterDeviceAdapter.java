/*
 * Supplies the rows of an Android list from a list of DeviceItem, showing each device's name. Each
 * row is split into a left area set to MATCH_PARENT and a right area whose width is the rightWidth
 * given to the constructor. Clicks on the right area go to the registered OnItemClickListener with
 * the row position, and are ignored while no listener is set.
 */
package com.bravetec.camv.ui.repeater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.DeviceItem;

import java.util.List;

public class RepeaterDeviceAdapter extends BaseAdapter{

	private int selectedPosition;
	private Context context=null;
	private int rightWidth=0;
	/**
	 * Kept by reference, so the row count follows this list; later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<DeviceItem> devices;
	private OnItemClickListener listener = null;

	public RepeaterDeviceAdapter(Context context, List<DeviceItem> list, int rightWidth){
		this.context=context;
		this.devices=list;
		this.rightWidth=rightWidth;

	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// Inflated rows cache their child views in a ViewHolder tag, so recycled rows skip the
		// findViewById lookups.
		if(convertView == null){
			hold=new ViewHolder();
			///////// 加载布局文件
			convertView=(LayoutInflater.from(context)).inflate(R.layout.item_repeater_device_mnt_list, parent, false);
			hold.leftLayout = (RelativeLayout) convertView.findViewById(R.id.item_left);
			hold.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right);
			hold.nameView=(TextView)convertView.findViewById(R.id.tv_devname);
			hold.rightTextView= (TextView)convertView.findViewById(R.id.item_right_txt);
			convertView.setTag(hold);
		}else{
			hold=(ViewHolder)convertView.getTag();
		}

		LinearLayout.LayoutParams mScreenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		hold.leftLayout.setLayoutParams(mScreenParams);

		// LayoutParams widths are in pixels, so rightWidth must be given in pixels; the same width
		// is set on every row, recycled or new.
		LinearLayout.LayoutParams mScreenParams2 = new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		hold.rightLayout.setLayoutParams(mScreenParams2);

		DeviceItem device = devices.get(position);
		hold.nameView.setText(device.getName());

		// A new listener is set on each bind because a recycled row may now show a different
		// position; reusing the old one would report the wrong index.
		hold.rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	static class ViewHolder{
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		TextView nameView;
		TextView rightTextView;
	}
}
