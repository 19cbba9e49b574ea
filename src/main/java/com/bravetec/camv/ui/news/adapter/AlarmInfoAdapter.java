/*
 * Adapts alarm records for a list. Row 0 shows a large header block and every other row a compact
 * list block; both blocks live in one item layout and are switched by visibility. getView fills
 * text and colours from each AlarmItem. ViewHolder.bind then sets the selection radios, the click
 * callbacks to an OnItemActionListener and the snapshot image loaded through Picasso. Selection is
 * held as string keys compared against the row position as text. setSelectionMode,
 * setSelectedKeys, toggleSelection and setItems each refresh the list after changing state.
 */
package com.bravetec.camv.ui.news.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.ui.news.bean.AlarmItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter {

	/** listAdapter context */
	private Context context = null;
	/** listAdapter is selection mode */
	private boolean selectionMode = false;
	/**
	 * Holds selected rows as position strings, so row 5 is "5". bind tests membership with
	 * position + "", so keys given to setSelectedKeys or toggleSelection must use that form.
	 */
	private List<String> selectedKeys = new ArrayList<String>();
	/**
	 * Set only by setItems and passed to onItemBound. It stays 0 while the items come only from
	 * the constructor.
	 */
	private int itemCount = 0;
	private OnItemActionListener itemListener = null;

	/**
	 * The constructor keeps the caller's list reference, so a later setItems call with null or an
	 * empty list clears that same list.
	 */
	private List<AlarmItem> items;
	
	/**
	 * Row-tap callbacks. The first three pass the bound AlarmItem and its row position.
	 */
	public interface OnItemActionListener {
		public void onImageClick(AlarmItem k, int position);

		public void onPlayClick(AlarmItem k, int position);

		public void onSelectClick(AlarmItem k, int position);

		/**
		 * bind calls this with the row position first and the itemCount field second.
		 */
		public void onItemBound(int selectionNum, int position);
	}

	public AlarmInfoAdapter(Context context, List<AlarmItem> itemsf) {
		this.context = context;
		items = itemsf;
	};

	@Override
	public int getCount() {

		return items.size();

	}

	@Override
	public AlarmItem getItem(int position) {
		return items.get(position);
	}
	

	
	/**
	 * A recycled convertView may last have shown row 0 or any other row. Every call therefore sets
	 * both the header and list blocks visible or gone, and rewrites label text and colours.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alarminfo_list, parent, false);
			holder = new ViewHolder();
			holder.headLayout = (LinearLayout) convertView.findViewById(R.id.llHead);
			holder.headRadioLayout = (RelativeLayout) convertView.findViewById(R.id.rlRadioHead);
			holder.headRadio = (ImageView) convertView.findViewById(R.id.ivRadioHead);
			holder.headPlayLayout = (RelativeLayout) convertView.findViewById(R.id.rlPlayIconHead);
			holder.headPlayIcon = (ImageView) convertView.findViewById(R.id.ivPlayIconHead);
			holder.headImageLayout = (RelativeLayout) convertView.findViewById(R.id.rlImageHead);
			holder.headImage = (ImageView) convertView.findViewById(R.id.ivImageHead);
			holder.headType = (TextView) convertView.findViewById(R.id.tvTypeHead);
			holder.headDateTime = (TextView) convertView.findViewById(R.id.tvDateTimeHead);
			holder.headDivider = convertView.findViewById(R.id.viewHead);

			holder.listLayout = (LinearLayout) convertView.findViewById(R.id.llList);
			holder.listRadioLayout = (RelativeLayout) convertView.findViewById(R.id.rlRadio);
			holder.listRadio = (ImageView) convertView.findViewById(R.id.ivRadio);
			holder.listPlayLayout = (RelativeLayout) convertView.findViewById(R.id.rlPlayIcon);
			holder.listPlayIcon = (ImageView) convertView.findViewById(R.id.ivPlayIcon);
			holder.listImageLayout = (RelativeLayout) convertView.findViewById(R.id.rlImage);
			holder.listImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.listType = (TextView) convertView.findViewById(R.id.tvType);
			holder.listDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.listTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imageFilePath = items.get(position).getFilePath();
		String dateTime = items.get(position).getAlarmTime();
		// alarmTime must have at least 19 characters, or substring throws. The first 10 characters
		// become the date and characters 10 to 18 the time, so any separator at index 10 stays at
		// the front of the time text.
		String date = dateTime.substring(0, 10);
		String time = dateTime.substring(10, 19);
		if (position == 0) {
			holder.headDivider.setVisibility(View.VISIBLE);
			holder.headImage.setTag(imageFilePath);
			holder.headLayout.setVisibility(View.VISIBLE);
			holder.listLayout.setVisibility(View.GONE);
			// Event type 2 shows the human-detection label. Every other type blanks the text so a
			// recycled row keeps no old label.
			if (items.get(position).getEventType() == 2) {
				holder.headType.setText(R.string.gyh_Human_detection);
			} else {
				holder.headType.setText("");
			}
			holder.headDateTime.setText(dateTime);

			// Play status 0 gets the _h icon with black type text and red date-time text. Any
			// other value uses the _n icon and grey text for all fields.
			if (items.get(position).getPlayStatus() == 0) {
				holder.headPlayIcon.setImageResource(R.drawable.icon_playback_h);

				holder.headType.setTextColor(context.getResources().getColor(R.color.black_word));
				holder.headDateTime.setTextColor(context.getResources().getColor(R.color.red_word_lv));
			} else {
				holder.headPlayIcon.setImageResource(R.drawable.icon_playback_n);
				holder.headType.setTextColor(context.getResources().getColor(R.color.color_gray));
				holder.headDateTime.setTextColor(context.getResources().getColor(R.color.color_gray));
			}
		} else {
			holder.headDivider.setVisibility(View.VISIBLE);
			holder.listImage.setTag(imageFilePath);
			holder.headLayout.setVisibility(View.GONE);
			holder.listLayout.setVisibility(View.VISIBLE);
			if (items.get(position).getEventType() == 2) {
				holder.listType.setText(R.string.gyh_Human_detection);
			} else {
				holder.listType.setText("");
			}
			holder.listDate.setText(date);
			holder.listTime.setText(time);

			if (items.get(position).getPlayStatus() == 0) {
				holder.listPlayIcon.setImageResource(R.drawable.icon_playback_h);

				holder.listType.setTextColor(context.getResources().getColor(R.color.black_word));
				holder.listDate.setTextColor(context.getResources().getColor(R.color.red_word_lv));
				holder.listTime.setTextColor(context.getResources().getColor(R.color.red_word_lv));
			} else {
				holder.listPlayIcon.setImageResource(R.drawable.icon_playback_n);
				holder.listType.setTextColor(context.getResources().getColor(R.color.color_gray));
				holder.listDate.setTextColor(context.getResources().getColor(R.color.color_gray));
				holder.listTime.setTextColor(context.getResources().getColor(R.color.color_gray));
			}
		}

		if (holder != null) {
			holder.bind(getItem(position), position, context, itemListener);
		}

		return convertView;
	}

	/**
	 * Returns how many 400-pixel rows fit in the display height, using Display.getSize on API 13
	 * and above and getHeight below it. For example, a 1920-pixel-tall display gives 1920 / 400 =
	 * 4 by integer division.
	 */
	public int getRowCount() {
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		int Wdith;
		if (Build.VERSION.SDK_INT >= 13) {
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			Wdith = point.y;
		} else {
			Wdith = wm.getDefaultDisplay().getHeight();
		}
		return Wdith / 400;
	}
	
	/**
	 * Caches both the header and list views of one item layout. As an inner class it reads the
	 * adapter's selectionMode, selectedKeys and itemCount directly.
	 */
	public class ViewHolder {
		
		LinearLayout headLayout;
		RelativeLayout headRadioLayout;
		ImageView headRadio;
		RelativeLayout headPlayLayout;
		ImageView headPlayIcon;
		RelativeLayout headImageLayout;
		ImageView headImage;
		TextView headType;
		TextView headDateTime;
		View headDivider;

		LinearLayout listLayout;
		RelativeLayout listRadioLayout;
		ImageView listRadio;
		RelativeLayout listPlayLayout;
		ImageView listPlayIcon;
		RelativeLayout listImageLayout;
		ImageView listImage;
		TextView listType;
		TextView listDate;
		TextView listTime;
		
		private OnItemActionListener listener;

		/**
		 * Returns at once for a null item. Otherwise it copies the given listener into the holder,
		 * so the click handlers attached below use the listener the adapter had at the latest
		 * bind.
		 */
		void bind(final AlarmItem item, final int position, final Context context, OnItemActionListener listener) {
			if (item == null) {
				return;
			}

			this.listener = listener;
			
			// In selection mode both radios become visible, but only the radio of the block in use
			// for this row gets the selected or unselected image. Which image it gets depends on
			// whether the position string is in selectedKeys.
			if (selectionMode) {
				headRadio.setVisibility(View.VISIBLE);
				listRadio.setVisibility(View.VISIBLE);
				if (selectedKeys.contains(position + "")) {
					if (position == 0) {
						headRadio.setImageResource(R.drawable.news_selected_h);
					} else {
						listRadio.setImageResource(R.drawable.news_selected_h);
					}
				} else {
					if (position == 0) {
						headRadio.setImageResource(R.drawable.news_selected_n);
					} else {
						listRadio.setImageResource(R.drawable.news_selected_n);
					}
				}
			} else {
				headRadio.setVisibility(View.GONE);
				listRadio.setVisibility(View.GONE);
			}

			if (this.listener != null) {
				if (this.listener != null) {
					this.listener.onItemBound(position, itemCount);
				}
			}

			// All eight clickable views get fresh listeners on every bind, so a recycled row
			// reports its current item and position. The header and list views are wired the same
			// way, and both the play layout and the play icon trigger onPlayClick.
			headRadioLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onSelectClick(item, position);
					}
				}
			});

			headImageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onImageClick(item, position);
					}
				}
			});

			headPlayLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onPlayClick(item, position);
					}
				}
			});

			headPlayIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onPlayClick(item, position);
					}
				}
			});

			listRadioLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onSelectClick(item, position);
					}
				}
			});

			listImageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onImageClick(item, position);
					}

				}
			});
			listPlayLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onPlayClick(item, position);
					}
				}
			});

			listPlayIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ViewHolder.this.listener != null) {
						ViewHolder.this.listener.onPlayClick(item, position);
					}
				}
			});

			// Loads the snapshot only when the file exists and is non-empty: row 0 is resized to
			// 800x500 into headImage, and other rows to 600x400 into listImage. In every other
			// case, any pending Picasso request on that view is cancelled first, so a late load
			// from the view's previous item cannot replace the error drawable.
			File imageFile = new File(item.getFilePath());
			if (imageFile.exists()) {
				System.out.println("ghbindData path: " + item.getFilePath() + ",imageFile.length: " + imageFile.length());
				if (position == 0) {
					if (imageFile.length() > 0) {
						Picasso.with(context).load(imageFile).placeholder(R.drawable.news_default_error).tag("").resize(800, 500).into(headImage);
					} else {
						Picasso.with(context).cancelRequest(headImage);
						headImage.setImageResource(R.drawable.news_default_error);
					}

				} else {
					if (imageFile.length() > 0) {
						Picasso.with(context).load(imageFile).placeholder(R.drawable.news_default_error).tag("").resize(600, 400).into(listImage);
					} else {
						Picasso.with(context).cancelRequest(listImage);
						listImage.setImageResource(R.drawable.news_default_error);
					}
				}
			} else {
				if (position == 0) {
					Picasso.with(context).cancelRequest(headImage);
					headImage.setImageResource(R.drawable.news_default_error);
				} else {
					Picasso.with(context).cancelRequest(listImage);
					listImage.setImageResource(R.drawable.news_default_error);
				}
			}
		}
	}

	/**
	 * The refresh rebinds the visible rows so their radios appear or disappear.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * A non-empty list replaces the reference, while null or empty clears the current list in
	 * place. itemCount is recomputed in both cases before the refresh.
	 */
	public void setItems(List<AlarmItem> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
		} else {
			this.items.clear();
		}
		this.itemCount = this.items.size();
		notifyDataSetChanged();
	}

	/**
	 * Copies the given keys into the adapter's own list, so later changes to the caller's list do
	 * not alter the selection. The argument must not be null.
	 */
	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys.clear();
		this.selectedKeys.addAll(selectedKeys);

		notifyDataSetChanged();
	}

	/**
	 * Adds the key if it is absent and removes it if present, so toggling "3" twice leaves row 3
	 * unselected.
	 */
	public void toggleSelection(String key) {
		if (selectedKeys.contains(key)) {
			selectedKeys.remove(key);
		} else {
			selectedKeys.add(key);
		}
		notifyDataSetChanged();
	}

	public void setItemListener(OnItemActionListener listener) {
		this.itemListener = listener;
	}

	/**
	 * Row ids are simply the row positions.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
