/*
 * Feeds a ListView of alarm entries, each with a file path, an alarm time string, an event type
 * and a play status. getView inflates or recycles one row layout holding both a header block and a
 * list block, and shows the header only at position 0. It fills the texts and colors, then
 * ViewHolder.bind loads the image with Picasso and makes the holder the click listener for the
 * row's views. Clicks go to the ItemActionListener, while setItems, setSelectionMode,
 * setSelectedKeys and toggleSelectedKey change adapter state and redraw through
 * notifyDataSetChanged.
 */
package app.ui.adapter;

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

public class NewsAdapter extends BaseAdapter {
	/**
	 * Row callbacks that receive the bound item and its adapter position; onHeaderClick is called
	 * from bind, not from a click.
	 */
	public interface ItemActionListener {

		void onItemDelete(AlarmItem item, int position);
		void onItemShare(AlarmItem item, int position);
		void onItemDownload(AlarmItem item, int position);
		void onItemPlay(AlarmItem item, int position);

		void onHeaderClick(int position, int totalCount);
	}

	private Context context = null;
	private List<AlarmItem> items = null;
	private boolean selectionMode = false;
	/**
	 * Keys are compared in bind against the row position as a decimal string, such as "3" for
	 * position 3.
	 */
	private List<String> selectedKeys = new ArrayList<String>();
	/**
	 * Set by setItems to the number of items, then passed to onHeaderClick.
	 */
	private int selectedCount = 0;
	/**
	 * Stored by setItems only when a non-empty list is given.
	 */
	private int displayMode = 0;
	private ItemActionListener listener = null;
	
	

	/**
	 * The list is held by reference, not copied; a null list makes getCount throw.
	 */
	public NewsAdapter(Context context, List<AlarmItem> items) {
		this.context = context;
		this.items = items;
	}

	

	/**
	 * Holds the row's views, found once per inflated row, plus the item and position of the last
	 * bind, which onClick reports to the listener.
	 */
	public class ViewHolder implements View.OnClickListener
	{
		LinearLayout headLayout;
		RelativeLayout placeholderLayout;
		ImageView spareIcon;
		RelativeLayout headPlayIconLayout;
		ImageView headPlayIcon;
		RelativeLayout headImageLayout;
		ImageView headImage;
		TextView headTypeText;
		TextView headDateText;
		TextView headTimeText;
		RelativeLayout headDownloadLayout;
		ImageView headDownloadIcon;
		RelativeLayout headViewUnderLayout;
		RelativeLayout headMainLayout;
		
		LinearLayout listLayout;
		RelativeLayout emptyLayout;
		ImageView emptyIcon;
		RelativeLayout playIconLayout;
		ImageView playIcon;
		RelativeLayout imageLayout;
		ImageView image;
		TextView typeText;
		TextView dateText;
		TextView timeText;
		RelativeLayout downloadLayout;
		ImageView downloadIcon;
		RelativeLayout viewOnLayout;
		RelativeLayout viewUnderLayout;
		RelativeLayout mainLayout;
		
		private int position;
		private AlarmItem item;
    	private ItemActionListener listener;
    	
		/**
		 * A null item leaves the holder's previous item, position and listener in place.
		 */
		void bind(AlarmItem item, int position, Context context, ItemActionListener listener) 
		{
			if (item == null) 
				return;
			
			this.listener = listener;
	    	
			this.item = item;
	    	this.position = position;

	    	// selection state is looked up but not shown
	    	if (selectionMode) 
	    	{
	    		selectedKeys.contains("" + position);
	    	} 
	    	// onHeaderClick fires on every bind of any row, passing its position and the count
	    	// stored by setItems.
	    	if(listener != null)
	    	{
	    		if(listener != null)
	    		{
	    			listener.onHeaderClick(position, selectedCount);
	    		}
	    	}
	        // Every bind registers this holder again on the header and list views it handles, so
	        // one listener serves both blocks.
	        headMainLayout.setOnClickListener(this);
	        
	        headPlayIconLayout.setOnClickListener(this);
	        headPlayIcon.setOnClickListener(this);
	        
	        headViewUnderLayout.setOnClickListener(this);
	        headImageLayout.setOnClickListener(this);
	        
	        headDownloadLayout.setOnClickListener(this);
	        headDownloadIcon.setOnClickListener(this);

			mainLayout.setOnClickListener(this);

			playIconLayout.setOnClickListener(this);
			playIcon.setOnClickListener(this);
			viewOnLayout.setOnClickListener(this);
			viewUnderLayout.setOnClickListener(this);
			imageLayout.setOnClickListener(this);
			downloadLayout.setOnClickListener(this);
			downloadIcon.setOnClickListener(this);


			// A missing file and an empty file both show the error drawable. A file with content
			// loads scaled to 800x500 for the header row and 600x400 otherwise.
			File imageFile = new File(item.getFilePath());
	    	if(imageFile.exists())
	    	{
                System.out.println("ghbindData path: " + item.getFilePath() + ",imageFile.length: " + imageFile.length());
	    		if(position == 0)
	    		{

					// A zero-length file shows the error drawable instead.
					if (imageFile.length() > 0) {
						Picasso.with(context).load(imageFile)
								.placeholder(R.drawable.news_default_error)
								.tag("")
								.resize(800, 500)
								.into(headImage);
					} else {
						// Cancelling first stops an earlier Picasso load for a recycled row from
						// replacing the error drawable.
						Picasso.with(context).cancelRequest(headImage);
						headImage.setImageResource(R.drawable.news_default_error);
					}
                }
	    		else
	    		{

					if (imageFile.length() > 0) {
						Picasso.with(context).load(imageFile)
								.placeholder(R.drawable.news_default_error)
								.tag("")
								.resize(600, 400)
								.into(image);
					} else {
						Picasso.with(context).cancelRequest(image);
						image.setImageResource(R.drawable.news_default_error);
					}
	    		}
	    	}
	    	else
	    	{
	    		if(position == 0)
	    		{
					Picasso.with(context).cancelRequest(headImage);
					headImage.setImageResource(R.drawable.news_default_error);
	    		}
	    		else
	    		{
					Picasso.with(context).cancelRequest(image);
					image.setImageResource(R.drawable.news_default_error);
	    		}

	    	}
		}
		
		@Override
		public void onClick(View v) {

			// Download ids go to onItemDownload; play, main, view and image ids go to onItemPlay;
			// other ids are ignored.
			switch(v.getId()) {
				case R.id.rlDownloadHead:
				case R.id.ivDownloadHead:

				case R.id.rlDownload:
				case R.id.ivDownload:
					if(listener != null) {
						listener.onItemDownload(item, position);
					}
					break;
				case R.id.rlPlayIconHead:
				case R.id.ivPlayIconHead:

				case R.id.rlMainHead:
				case R.id.rlViewUnderHead:

				case R.id.rlPlayIcon:
				case R.id.ivPlayIcon:
				case R.id.rlMain:
				case R.id.rlViewOn:
				case R.id.rlViewUnder:
					if(listener != null) {
						listener.onItemPlay(item, position);
					}
					break;

                case R.id.rlImageHead:
				case R.id.rlImage:
					if(listener != null) {
						listener.onItemPlay(item, position);
					}
					break;

                default:break;

			}
		}
}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;


			// A new row is inflated only when no recycled view is offered; its holder is stored as
			// the view tag and read back on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
	                R.layout.item_event_alarminfo_list, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.headLayout = (LinearLayout)convertView.findViewById(R.id.llHead);
				
				viewHolder.headPlayIconLayout = (RelativeLayout)convertView.findViewById(R.id.rlPlayIconHead);
				viewHolder.headPlayIcon = (ImageView)convertView.findViewById(R.id.ivPlayIconHead);
				
				viewHolder.headImageLayout = (RelativeLayout)convertView.findViewById(R.id.rlImageHead);
				viewHolder.headImage = (ImageView)convertView.findViewById(R.id.ivImageHead);
				
				viewHolder.headTypeText = (TextView)convertView.findViewById(R.id.tvTypeHead);
				viewHolder.headDateText = (TextView)convertView.findViewById(R.id.tvDateHead);
				viewHolder.headTimeText = (TextView)convertView.findViewById(R.id.tvTimeHead);
				
				viewHolder.headDownloadLayout = (RelativeLayout)convertView.findViewById(R.id.rlDownloadHead);
				viewHolder.headDownloadIcon = (ImageView)convertView.findViewById(R.id.ivDownloadHead);
				
				viewHolder.headViewUnderLayout = (RelativeLayout)convertView.findViewById(R.id.rlViewUnderHead);
				
				viewHolder.headMainLayout = (RelativeLayout)convertView.findViewById(R.id.rlMainHead);

				
				viewHolder.listLayout = (LinearLayout)convertView.findViewById(R.id.llList);
				
				viewHolder.playIconLayout = (RelativeLayout)convertView.findViewById(R.id.rlPlayIcon);
				viewHolder.playIcon = (ImageView)convertView.findViewById(R.id.ivPlayIcon);
				
				viewHolder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.rlImage);
				viewHolder.image = (ImageView)convertView.findViewById(R.id.ivImage);
				
				viewHolder.typeText = (TextView)convertView.findViewById(R.id.tvType);
				viewHolder.dateText = (TextView)convertView.findViewById(R.id.tvDate);
				viewHolder.timeText = (TextView)convertView.findViewById(R.id.tvTime);
				
				viewHolder.downloadLayout = (RelativeLayout)convertView.findViewById(R.id.rlDownload);
				viewHolder.downloadIcon = (ImageView)convertView.findViewById(R.id.ivDownload);
				viewHolder.viewOnLayout = (RelativeLayout)convertView.findViewById(R.id.rlViewOn);
				viewHolder.viewUnderLayout = (RelativeLayout)convertView.findViewById(R.id.rlViewUnder);
				
				viewHolder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.rlMain);


				convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
        }

		
		String imagePath = items.get(position).getFilePath();
		String time = items.get(position).getAlarmTime();
		// The alarm time must have at least 19 chars. For a yyyy-MM-dd HH:mm:ss string, chars 0-9
		// give the date and chars 10-18 give " HH:mm:ss" with its leading space. A shorter string
		// throws StringIndexOutOfBoundsException.
		String substringDate = time.substring(0, 10);
		String substringTime = time.substring(10, 19);

		// Both download buttons end up hidden whatever displayMode holds.
		if(displayMode  == 0) {
			viewHolder.headDownloadLayout.setVisibility(View.GONE);
			viewHolder.downloadLayout.setVisibility(View.GONE);
		}else{
			viewHolder.headDownloadLayout.setVisibility(View.GONE);
			viewHolder.downloadLayout.setVisibility(View.GONE);
		}


		// The row layout holds both blocks; position 0 shows only the header block, and every
		// other position only the list block.
		if(position == 0) {
			viewHolder.headImage.setTag(imagePath);
			viewHolder.headLayout.setVisibility(View.VISIBLE);
			viewHolder.listLayout.setVisibility(View.GONE);

			// Only type 2 writes the type text. For other types the text view is cleared.
			if (items.get(position).getEventType() == 2) {
				viewHolder.headTypeText.setText(R.string.gyh_Human_detection);
			} else {
				viewHolder.headTypeText.setText("");
			}

			viewHolder.headDateText.setText(substringDate);
			viewHolder.headTimeText.setText(substringTime);
			
			// Play status 0 uses the _h play icon and bg_gray text; any other status uses the _n
			// icon and color_gray.
			if(items.get(position).getPlayStatus() == 0){
				viewHolder.headPlayIcon.setImageResource(R.drawable.icon_playback_h);
				viewHolder.headTypeText.setTextColor(context.getResources().getColor(R.color.bg_gray));
		        viewHolder.headDateText.setTextColor(context.getResources().getColor(R.color.bg_gray));
		        viewHolder.headTimeText.setTextColor(context.getResources().getColor(R.color.bg_gray));
			}else{
				viewHolder.headPlayIcon.setImageResource(R.drawable.icon_playback_n);
				viewHolder.headTypeText.setTextColor(context.getResources().getColor(R.color.color_gray));
		        viewHolder.headDateText.setTextColor(context.getResources().getColor(R.color.color_gray));
		        viewHolder.headTimeText.setTextColor(context.getResources().getColor(R.color.color_gray));
			}
		} else {
			viewHolder.image.setTag(imagePath);
			viewHolder.headLayout.setVisibility(View.GONE);
			viewHolder.listLayout.setVisibility(View.VISIBLE);

			// Same type rule as the header: only type 2 sets a label, so a recycled row never
			// keeps an old one.
			if (items.get(position).getEventType() == 2) {
				viewHolder.typeText.setText(R.string.gyh_Human_detection);
			} else {
				viewHolder.typeText.setText("");
			}


			viewHolder.dateText.setText(substringDate);
			viewHolder.timeText.setText(substringTime);


			if(items.get(position).getPlayStatus() == 0){
				viewHolder.playIcon.setImageResource(R.drawable.icon_playback_h);
				viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.bg_gray));
		        viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.bg_gray));
		        viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.bg_gray));
			}else{
				viewHolder.playIcon.setImageResource(R.drawable.icon_playback_n);
				viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.color_gray));
		        viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.color_gray));
		        viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.color_gray));
			}

		}


		if (viewHolder != null) {
			// bind runs after the texts are set, and handles the image and the click routing for
			// this position.
			viewHolder.bind(getItem(position), position, context, listener);
		}

		return convertView;
	}


	/**
	 * The flag only changes the key lookup in bind; the redraw binds the visible rows again.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * Returns screen height divided by 400 with integer division, such as 1920 / 400 = 4. API 13
	 * and later read the size through getSize, and older versions through getHeight.
	 */
	public int computeRowHeight() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int sz = 0;
		if (Build.VERSION.SDK_INT >= 13) {
			Point outSize = new Point();
			wm.getDefaultDisplay().getSize(outSize);
			sz = outSize.y;
		} else {
			sz = wm.getDefaultDisplay().getHeight();
		}

		return sz / 400;
	}

	@Override
	public int getCount() {
		return items.size();
	}



	@Override
	public AlarmItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	/**
	 * A null or empty list clears the currently held list object in place and keeps the old
	 * displayMode. Otherwise the given list is adopted by reference along with the new mode.
	 * selectedCount then becomes the item count, which is 0 after a clear.
	 */
	public void setItems(List<AlarmItem> items,int displayMode) {

		if (items == null || items.size() <= 0) {
			this.items.clear();
		} else {
			this.items = items;
			this.displayMode = displayMode;
		}

		this.selectedCount = this.items.size();
		notifyDataSetChanged();
	}

	/**
	 * The keys are copied, and a null argument throws from addAll; an empty argument clears the
	 * keys without a redraw.
	 */
	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys.clear();
		this.selectedKeys.addAll(selectedKeys);

		if (this.selectedKeys.size() > 0) {
			notifyDataSetChanged();
		}


	}

	/**
	 * Adds the key when absent and removes one copy when present, then redraws.
	 */
	public void toggleSelectedKey(String key) {
		if (selectedKeys.contains(key)) {
			selectedKeys.remove(key);
		} else {
			selectedKeys.add(key);
		}
		notifyDataSetChanged();
	}

	/**
	 * Rows pick up the listener at their next bind, since getView hands it to each holder.
	 */
	public void setItemActionListener(ItemActionListener listener) {
		this.listener = listener;
	}



}
