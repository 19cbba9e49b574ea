/*
 * Shows a full-window list of clips to download, with per-row progress, and a background thread
 * that keeps asking the listener to refresh while a download runs. Pressing OK resets progress,
 * asks the listener to start the download and starts the polling thread if none is alive. The
 * listener pushes new state through updateClips, which stores the list, the downloading flag and
 * the progress that ClipAdapter reads when rows are bound. stopDownload ends the thread, and
 * hideWithAnimation and showAtBottom slide the inner container out and in.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.DownloadItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ClipPopup extends PopupWindow{
			
		   private Context context;
		   public static class Builder {
		        private Context context;
		        private ClipListener clipListener;

		        public Builder(Context context,ClipListener clipListener) {
		            this.context = context;
		            this.clipListener = clipListener;
		        }
		        public ClipPopup build() {
		            return new ClipPopup(this);
		        }
		    }   
		   private ListView clipListView;
		   private View rootView;
		   private View container;
		   private RelativeLayout cancelLayout;
		   private RelativeLayout okLayout;
		   private ClipAdapter clipAdapter;
		   private ClipAdapter placeholderAdapter;
		   /**
		    * Static, so every ClipPopup and every ClipAdapter reads the same list; getCount and
		    * getView index into it directly.
		    */
		   public static List<DownloadItem> clips = Collections.synchronizedList(new ArrayList<DownloadItem>());
		   /**
		    * One progress value shared by all rows; bindProgress divides it by each row's
		    * duration, and -1 also stops the polling thread.
		    */
		   private float progress = 0;
		   private boolean downloading = false;
		   private ClipListener clipListener;
		   private DownloadThread downloadThread = null;
				   
		    /**
		     * onRequestDownload is called from the UI thread when OK is pressed; onRefresh is
		     * called from DownloadThread, not the UI thread, so any view update it makes has to be
		     * posted back.
		     */
		    public interface ClipListener {		    
		        public void onRequestDownload(int position, long duration, boolean start); 	        
			    public void onRefresh();
		    }
			    
		    public ClipPopup(Builder builder) {
		        this.context = builder.context;
		        this.clipListener = builder.clipListener;
		        initViews();
		    }	
			
		
		private void initViews() {
			
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_clip_window, null);
	        container = rootView.findViewById(R.id.container_picker);
				
			// A tap that reaches the root view starts the slide-out hide.
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (arg0 == rootView) {
						hideWithAnimation();
					}
				}
			});
			
			setTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());

			// The window fades with FadeInPopWin while the container also runs its own translate
			// animation.
			setAnimationStyle(R.style.FadeInPopWin);
			setContentView(rootView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	       	setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			
			clipListView = (ListView)rootView.findViewById(R.id.clipList);
	        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.rlCancel);
	        
	        placeholderAdapter = new ClipAdapter(getContentView().getContext());
	        
	        cancelLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	hideWithAnimation();
	            }
	        });
	        
	
	        okLayout = (RelativeLayout) rootView.findViewById(R.id.rlOk);
	        okLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// progress goes back to 0 before the request so the polling loop does not exit
	            	// at once on a -1 left from an earlier download.
	            	progress = 0;
	            	clipListener.onRequestDownload(0, 0, true);
	            	
    				// A new thread is started only when none exists or the last one has finished,
    				// so repeated OK presses do not start a second poller.
    				if( downloadThread==null || !downloadThread.isAlive()) {
    					downloadThread = new DownloadThread();
		                downloadThread.start();
		            }

	            }
	        });	        
	        
	        clipAdapter = new ClipAdapter(getContentView().getContext());
	        clipListView.setAdapter(clipAdapter);
		}
		
		
		/**
		 * Assigns the static field, so the given list replaces the one read by every instance.
		 * With download true, p becomes the shared progress; with download false, progress keeps
		 * its last value and rows show the idle look. Both paths redraw through
		 * notifyDataSetChanged, which belongs on the UI thread.
		 */
		public void updateClips(List<DownloadItem> clips, boolean download, long p) {
			this. clips = clips;
			
			if(download) {
				downloading = true;
				progress = p;
				
				clipAdapter.notifyDataSetChanged();
			}
			else {
				downloading = false;
				clipAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Stops the polling thread if one exists and clears the reference so the next OK press
		 * starts a new one.
		 */
		public void stopDownload(long time) {
			
			
			if(downloadThread!=null) {
				downloadThread.stopRunning();
				downloadThread = null;
			}
		}
		/**
		 * Polls the listener off the UI thread until stopped.
		 */
		class DownloadThread extends Thread {

			private boolean running = true;
			
			public DownloadThread() {
				setPriority(java.lang.Thread.NORM_PRIORITY);
			}
		    /**
		     * Clearing running ends the loop at its next check, and interrupt cuts short a 5
		     * second sleep so the thread exits without waiting out the interval.
		     */
		    public void stopRunning()
		    {
		        running = false;
		        interrupt();
		    }
		    public void run() {
		    	
		    	System.out.println("+++ Thread_DownloadRec:  id:" + Thread.currentThread().getId());
		        // Polls for progress every 5 seconds until stopped or progress reports -1
		        while(running) {
			        clipListener.onRefresh();

		        	// When updateClips has set progress to -1 the loop breaks right after that
		        	// refresh, without sleeping again.
		        	if( progress==-1)
		        		break;
		        	
		            try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
		        
		        System.out.println("--- Thread_DownloadRec:  id:" + Thread.currentThread().getId());
		    }
		}
		
	    public class ClipAdapter extends BaseAdapter {

	    	private int selectedPosition = -1;
	    	private LayoutInflater inflater;
	    	public ViewHolder lastHolder = null;
	        public ClipAdapter(Context context) {

	            inflater = LayoutInflater.from(context);
	        }
	                
	        public void onDataChanged(int position, int cnt) {
	            notifyDataSetChanged();
	            
	        }
	        
	        /**
	         * Caches the row's views and their original text colors so bindProgress can restore
	         * them after a finished row was grayed out.
	         */
	        public class ViewHolder {
	        	
			    public TextView fileName;
			    public TextView timeRange;
			    public ProgressBar progressBar;
			    private ImageView thumbnail;
			    private TextView positionText;
			    private ColorStateList fileNameColors;
			    private ColorStateList timeRangeColors;
			}

	        @Override
	        public int getCount() {
	            return clips.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return clips.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            // Every row reports id -1.
	            return -1;
	        }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				
				System.out.println("setClipDownloadList adper position: "+position);
				// A row view is inflated and given a ViewHolder only once; recycled views reuse
				// the holder stored in their tag.
				if ((convertView == null)) {
					convertView = inflater.inflate(R.layout.item_playback_clip, null);
					
					holder = new ViewHolder();

					holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
					holder.timeRange = (TextView) convertView.findViewById(R.id.StartEndTime);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloadPos);
					holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivImage);
					holder.positionText = (TextView) convertView.findViewById(R.id.posTV);
					holder.fileNameColors = holder.fileName.getTextColors();
					holder.timeRangeColors = holder.timeRange.getTextColors();
					convertView.setTag(holder);
					
				}                       
				else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null) {
					
					Calendar calendar = Calendar.getInstance();
					Calendar bCalendar= Calendar.getInstance();

					// startTime and endTime are epoch milliseconds read through Calendar in the
					// device's default time zone.
					bCalendar.setTimeInMillis(clips.get(position).startTime);
					calendar.setTimeInMillis(clips.get(position).endTime);
					// Calendar months are zero-based, hence the +1; %4d pads the year with spaces,
					// not zeros, while the other fields are zero-padded to two digits.
					String name = String.format("CutDown_%4d%02d%02d%02d%02d%02d.mp4",bCalendar.get(Calendar.YEAR), 
							bCalendar.get(Calendar.MONTH) + 1, 
							bCalendar.get(Calendar.DAY_OF_MONTH),
							bCalendar.get(Calendar.HOUR_OF_DAY),
							bCalendar.get(Calendar.MINUTE),
							bCalendar.get(Calendar.SECOND));
					// Only the clock times of start and end are shown, so a clip crossing midnight
					// shows an end earlier than its start.
					String stime = String.format("%02d:%02d:%02d~%02d:%02d:%02d",bCalendar.get(Calendar.HOUR_OF_DAY),
							bCalendar.get(Calendar.MINUTE), 
							bCalendar.get(Calendar.SECOND),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND));
					
					holder.fileName.setText(name);
					holder.timeRange.setText(stime);
					// Row state depends only on downloading, the shared progress and this row's
					// duration.
					bindProgress(holder, position, 0);
						
				}

				return convertView;					 
	        }
	        
			public void bindProgress(ViewHolder holder, int position, int cnt) {

		    	if (holder != null) { 
		    		if(downloading) {
		    			holder.positionText.setVisibility(View.VISIBLE);

		    			// A negative progress, such as -1, leaves percentage at 100 and shows the
		    			// finished look. For progress 30 and duration 120 the result is 25, giving
		    			// a bar at 25 and the text "25%"; progress and duration must be in the
		    			// same unit.
		    			float percentage = 100;
		    			if(progress>=0)
		    				percentage = 100*(progress/clips.get(position).duration);
		    			
		    			// Only 100 or more, such as progress equal to or past duration, switches to
		    			// the finished look. Any other value shows the bar and text.
		    			if(percentage>=100) {
		    				holder.fileName.setTextColor(context.getResources().getColor(R.color.color_gray));
	            			holder.timeRange.setTextColor(context.getResources().getColor(R.color.color_gray));
	            			holder.thumbnail.setBackgroundResource(R.drawable.downloaded_record_n);
	            			holder.positionText.setVisibility(View.GONE);
	            			holder.progressBar.setVisibility(View.GONE);
		    			}
		    			else {
			    			// Restores the colors captured when the holder was made, since a
			    			// recycled row may have been grayed out as finished.
			    			holder.fileName.setTextColor(holder.fileNameColors);
			    			holder.timeRange.setTextColor(holder.timeRangeColors);
			    			holder.progressBar.setProgress((int)percentage);
			    			holder.progressBar.setVisibility(View.VISIBLE);
			    			holder.thumbnail.setBackgroundResource(R.drawable.download_record_d);
			    		
			    			
			    			// The fraction is truncated, so 99.9 shows as "99%" and keeps the bar
			    			// visible.
			    			String percentageString = String.format("%d", (int)percentage)+"%";
			    			holder.positionText.setText(percentageString);
			    			System.out.println("setDownloadPos adper percentage: "+percentage+"mProcessStatus: "+progress
			    					+"dur: "+clips.get(position).duration);
		    			}
		    		}
		    		else {
            			// When not downloading, every row shows the idle thumbnail with the bar
            			// and text hidden and the bar reset to 0.
            			holder.thumbnail.setBackgroundResource(R.drawable.download_record_h);	
            			holder.fileName.setTextColor(holder.fileNameColors);
            			holder.timeRange.setTextColor(holder.timeRangeColors);
            					
            			holder.positionText.setVisibility(View.GONE);
            			holder.progressBar.setVisibility(View.GONE);
            			holder.progressBar.setProgress(0);
		    		}	
				}
			}
	    }
	    
		/**
		 * A null activity returns without showing. The popup is shown at the bottom of the decor
		 * view first, then the container slides up from one container height below over 400 ms.
		 */
		public void showAtBottom(Activity activity) {
	        if (activity == null)
	            return;


	        TranslateAnimation animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0,
	                Animation.RELATIVE_TO_SELF, 0,
	                Animation.RELATIVE_TO_SELF, 1, 
	                Animation.RELATIVE_TO_SELF, 0);
	        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	        animation.setDuration(400);
	        animation.setInterpolator(new AccelerateDecelerateInterpolator());
	        container.startAnimation(animation);
		}
		
	    /**
	     * Slides the container one container height down over 400 ms and dismisses the popup only
	     * in onAnimationEnd, so it stays up until the slide finishes; dismissing does not stop
	     * DownloadThread.
	     */
	    public void hideWithAnimation() {
	        TranslateAnimation animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0,
	                Animation.RELATIVE_TO_SELF, 0,
	                Animation.RELATIVE_TO_SELF, 0, 
	                Animation.RELATIVE_TO_SELF, 1);
	        animation.setDuration(400);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.setAnimationListener(new Animation.AnimationListener() {

	            @Override
	            public void onAnimationStart(Animation animation) {
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }

	            @Override
	            public void onAnimationEnd(Animation animation) {
					 
	            	ClipPopup.this.dismiss();
	            }
	        });
	        container.startAnimation(animation);
		}
}
