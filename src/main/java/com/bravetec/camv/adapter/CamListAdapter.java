/*
 * Adapter for the camera list screen that turns each DeviceItem into a row showing the name with a
 * product-type tag, a thumbnail, a sharer note, an online state and setting, news and cloud
 * buttons. getView inflates the row once per recycled view and keeps its children in a
 * CamItemHolder stored as the view's tag. On every bind it then sets sizes, texts, visibilities
 * and click listeners again, because a recycled row still carries the previous device's state. The
 * news and cloud panels depend on displayMode and the static
 * NewMultiViewActivity.isRepeaterEnabled flag, while the status icon depends on both the device's
 * own status and the adapter-wide deviceStatus. Clicks are forwarded with the row position to the
 * optional CamItemListener.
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
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.utils.TimeUtils;

import java.util.List;

public class CamListAdapter extends BaseAdapter//监控列表页面的适配器
{
	private int listType = 0;
	private Context context = null;
	/**
	 * Adapter-wide status; when it is 2 or 3, every row takes the online-style branch in getView
	 * whatever its own status.
	 */
	private int deviceStatus;
	private List<DeviceItem> camList;
	/**
	 * Width in pixels given to the right panel of every row.
	 */
	private int itemWidth = 0;
	/**
	 * Full height passed in; each row uses half of it, e.g. 600 gives rows 300 pixels high.
	 */
	private int itemHeight;
	/**
	 * Compared with the strings "0", "1" and "2"; it must be non-null because getView calls equals
	 * on it.
	 */
	private String displayMode;
	private CamItemListener clickListener = null;

	public CamListAdapter(Context context, List<DeviceItem> list,int width,int type,int height,String mode)
	{
		// list must be non-null, since its size is read here and in getCount.
		System.out.println("data.size:"+list.size());

		this.context = context;
		camList = list;
		itemWidth = width;
		listType = type;
		itemHeight = height;//监控列表中 每一项的高度
		displayMode = mode;
	}

	public void setDeviceStatus(int status)
	{
		deviceStatus = status;
		// Redraws all rows so the new status reaches every visible item.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		//返回监控列表  设备的个数
		System.out.println("data.size 22222:"+camList.size());
		// The list is held by reference, so changes made by the caller appear after
		// notifyDataSetChanged.
		return camList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		System.out.println("tfitem 22 mItemHeight:"+itemHeight);

		CamItemHolder viewHolder;

		//convertView为空时 创建布局并绑定控件；否则复用已绑定的控件
		if (convertView == null)
		{
			// Inflated with parent for layout params but not attached; the list attaches the
			// returned view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cam_list_lpcam, parent, false);//为convertView 设定 布局
			viewHolder = new CamItemHolder();

			viewHolder.leftPanel = convertView.findViewById(R.id.item_left);
			viewHolder.rightPanel = convertView.findViewById(R.id.item_right);
			viewHolder.thumbnail = convertView.findViewById(R.id.item_image);
			viewHolder.nameText = convertView.findViewById(R.id.tv_camName);
			viewHolder.shareNameText = convertView.findViewById(R.id.tv_camName_share);
			viewHolder.statusIcon = convertView.findViewById(R.id.img_camStatus);
			viewHolder.settingPanel = convertView.findViewById(R.id.rlSetting);
			viewHolder.newsPanel = convertView.findViewById(R.id.rlNews);
			viewHolder.newsIcon = convertView.findViewById(R.id.iv_news);
			viewHolder.cloudPanel = convertView.findViewById(R.id.rlCloud);
			viewHolder.cloudIcon = convertView.findViewById(R.id.iv_cloud);
			viewHolder.rightText = convertView.findViewById(R.id.item_right_txt);
			viewHolder.offlineText = convertView.findViewById(R.id.tv_offline_mark);
			viewHolder.onlineMarkIcon = convertView.findViewById(R.id.iv_online_mark);
			viewHolder.itemLayout = convertView.findViewById(R.id.rlItem);
			// The holder rides on the view's tag so the else branch can recover it on reuse.
			convertView.setTag(viewHolder);
		}
		else
		{
			//有的  取出对应的view容器
			viewHolder = (CamItemHolder) convertView.getTag();
		}

		System.out.println("tfitem 22 mItemHeight:"+itemHeight);

		//宽高的规则
		//设置item高度

		ViewGroup.LayoutParams paramsItem = viewHolder.itemLayout.getLayoutParams();
		// Integer division: an odd height such as 601 gives rows 300 pixels high.
		paramsItem.height = itemHeight/2;
		viewHolder.itemLayout.setLayoutParams(paramsItem);

		// -1 is MATCH_PARENT for both sides; only the height is then overridden to half the item
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.height = itemHeight/2;
		viewHolder.leftPanel.setLayoutParams(params);

		// leftlayout和rightlayout可视区域
		LinearLayout.LayoutParams paramsRightPanel = new LinearLayout.LayoutParams(itemWidth, -1);
		// The right panel gets the fixed itemWidth and matches the parent's height.
		viewHolder.rightPanel.setLayoutParams(paramsRightPanel);

		// 图片区域
		LinearLayout.LayoutParams thumParams = new LinearLayout.LayoutParams(-1, -1);
		viewHolder.thumbnail.setLayoutParams(thumParams);

		// position indexes camList directly, the same index later passed to the click callbacks.
		final DeviceItem msg = this.camList.get(position);

		{
			//按产品类型在设备名后追加标签
			String str = "";
			String strMnetal = msg.getProductType();
			// Each comparison uses the name from TimeUtils.getProductTypeName; the first match
			// picks the label, and a type that matches none leaves the suffix empty, so only the
			// bare name is shown.
			if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)))
			{
				str = "【" + context.getString(R.string.mini_camera) + "】";
			}
			else if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)))
			{
				str = "【" + context.getString(R.string.battery_camera_new) + "】";
			}
			else if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
			{
				str = "【" + context.getString(R.string.Smart_doorbell_new) + "】";
			}
			else if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam)))
			{
				str = "【" + context.getString(R.string.Moving_Camera_s) + "】";
			}
			else if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater)))
			{
				str = "【" + context.getString(R.string.Repeater_str) + "】";
			}
			else if (strMnetal.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.FloodlCam)))
			{
				str = "【" + context.getString(R.string.floodlight) + "】";
			}

			viewHolder.nameText.setText(msg.getName() + str);//设备名字和类型标签拼接后设置
		}

		System.out.println("msg.getidType() :" + msg.getIdType());

		if (displayMode.equals("0") || displayMode.equals("2"))//如果 mode 为0 或2
		{
			// In modes "0" and "2" the repeater flag hides both panels; without it only the news
			// icon is hidden, the news panel disabled and the cloud panel shown.
			if(NewMultiViewActivity.isRepeaterEnabled)
			{
				viewHolder.newsPanel.setVisibility(View.GONE);
				viewHolder.cloudPanel.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.newsIcon.setVisibility(View.GONE);
				viewHolder.newsPanel.setEnabled(false);
				viewHolder.cloudPanel.setVisibility(View.VISIBLE);
			}

		}
		else if (displayMode.equals("1"))
		{
			//news 和 cloud 都隐藏
			viewHolder.newsPanel.setVisibility(View.GONE);
			viewHolder.cloudPanel.setVisibility(View.GONE);
			viewHolder.newsPanel.setEnabled(false);
		}
		else
		{
			// Any mode other than "0", "1" or "2" shows an enabled news panel and hides cloud.
			viewHolder.newsPanel.setVisibility(View.VISIBLE);
			viewHolder.cloudPanel.setVisibility(View.GONE);//lpcam的云按钮默认不显示
			viewHolder.newsPanel.setEnabled(true);
		}




		//分享的设备
		if (msg.getIdType() == 2)
		{
			// The note reads "(" + from-text + sharer name + shared-text + ")"; in modes "0" and
			// "2" the cloud panel is hidden again for shared devices, overriding the VISIBLE set
			// above.
			String str =msg.getSharerName();
			viewHolder.shareNameText.setVisibility(View.VISIBLE);
			viewHolder.shareNameText.setText("(" + context.getText(R.string.from) + str + context.getText(R.string.Share) + ")");
			if (displayMode.equals("0") || displayMode.equals("2"))//如果 mode 为0 或2
			{
				viewHolder.cloudPanel.setVisibility(View.GONE);
			}
		}
		else
			{
			// Hidden explicitly because a recycled row may still show a previous shared device's
			// note.
			viewHolder.shareNameText.setVisibility(View.GONE);
		}

		//设备的状态设置：【 在线 离线 】
		System.out.println("msg.getStatus()："+msg.getStatus()+",msg.getProductType(): "+msg.getProductType()+",position: "+position);

		//绑定对应的状态信息
		if ((deviceStatus == 2) || (deviceStatus == 3) || (msg.getStatus() == 2) || (msg.getStatus() == 3))
		{
			// Forced-online branch: the adapter-wide or the device's status is 2 or 3. The online
			// mark is hidden for repeaters, shown for other types, and left as it was when the
			// type is null.
			if(msg.getProductType() != null)
			{
				if(msg.getProductType().equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater)))
				{
					viewHolder.onlineMarkIcon.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.onlineMarkIcon.setVisibility(View.VISIBLE);
				}
			}

			viewHolder.statusIcon.setBackgroundResource(R.drawable.online);
			viewHolder.offlineText.setVisibility(View.GONE);
		}
		else if((msg.isOnline() == true))//在线
		{
			// Only reached when neither status is 2 or 3; isOnline then decides between online and
			// offline.
			viewHolder.statusIcon.setBackgroundResource(R.drawable.online);
			viewHolder.offlineText.setVisibility(View.GONE);
			viewHolder.onlineMarkIcon.setVisibility(View.VISIBLE);
		}
		else//离线
		{
			viewHolder.statusIcon.setBackgroundResource(R.drawable.offline);
			viewHolder.offlineText.setVisibility(View.VISIBLE);
			viewHolder.onlineMarkIcon.setVisibility(View.GONE);

			// The offline text is only set here; the other branches hide the view instead.
			viewHolder.offlineText.setText(R.string.gyh_Offline);
		}


		// Set on every bind so a recycled row does not keep the previous device's thumbnail.
		viewHolder.thumbnail.setImageBitmap(msg.getThumbnail());


			// Listeners are made again on each bind so they capture this row's position, not the
			// one the recycled view first had.
			viewHolder.rightPanel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// clickListener is read at click time, so a listener set after binding still
					// gets clicks.
					if (clickListener != null)
					{
						clickListener.onItemClick(v, position);
					}
				}

			});


		// 设置按钮
		viewHolder.settingPanel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clickListener != null)
				{
					clickListener.onSettingClick(v, position);
				}
			}

		});

		// news 区域
		viewHolder.newsPanel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clickListener != null)
				{
					clickListener.onNewsClick(v, position);
				}
			}

		});
		// news 图标
		viewHolder.newsIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon and its panel both report onNewsClick, so a tap on either reaches the
				// same callback.
				if (clickListener != null)
				{
					clickListener.onNewsClick(v, position);
				}
			}

		});


		// 云存储
		viewHolder.cloudPanel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clickListener != null)
				{
					clickListener.onCloudClick(v, position);
				}
			}

		});
		// cloud 图标
		viewHolder.cloudIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// As with news, the cloud icon and its panel share onCloudClick.
				if (clickListener != null)
				{
					clickListener.onCloudClick(v, position);
				}
			}

		});

		return convertView;
	}

	public void setItemListener(CamItemListener listener)
	{
		// Passing null drops the listener, after which every tap is ignored.
		clickListener = listener;
	}

	/**
	 * Each callback receives the tapped view and the row position, which indexes the list given to
	 * the constructor.
	 */
	public interface CamItemListener
	{
		public abstract void onItemClick(View v, int pos);

		public abstract void onSettingClick(View v, int pos);

		public abstract void onNewsClick(View v, int pos);

		public abstract void onCloudClick(View v, int pos);


	}

	/**
	 * Child views of one inflated row, found once and reused while that row is recycled.
	 */
	static class CamItemHolder
	{
		LinearLayout itemLayout;
		RelativeLayout leftPanel;
		RelativeLayout rightPanel;
		ImageView thumbnail;
		TextView nameText;
		TextView shareNameText;
		ImageView statusIcon;
		RelativeLayout settingPanel;
		RelativeLayout newsPanel;
		ImageView newsIcon;
		RelativeLayout cloudPanel;
		ImageView cloudIcon;
		TextView rightText;
		TextView offlineText;
		ImageView onlineMarkIcon;
	}

}
