/*
 * Lists recorded video segments for download. Each row shows a Record_ file name built from the
 * segment's start time, plus a start~end clock range, and the adapter tracks one active download.
 * Tapping a row's download area resets progress, calls the callback's onDownloadStopped with the
 * row and its start time, and records the row as downloading. It also starts a
 * DownloadRecordThread that asks the callback to refresh progress every five seconds until
 * progress reaches -1 or stopDownload ends it. setProgress stores the latest value and redraws, so
 * bindView can turn it into a percentage. checkDownloadState and stopDownload rebuild the same
 * file name under savePath to test for or delete a local file.
 */
package com.bravetec.camv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PlaybackDownloadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Compared with downloadingPosition in bindView. The progress view shows only on a row where
     * both are equal and non-negative.
     */
    private int playingPosition = -1;
    /**
     * Latest value passed to setProgress, divided by the item's duration to get a percentage. A
     * negative value is drawn as 100%, and -1 also ends the polling thread.
     */
    private float progress = (float)0;
    /**
     * Static, so all adapter instances share one list. Each constructor replaces it, by reference,
     * with the list it is given, which also replaces the synchronizedList wrapper.
     */
    public static List<DownloadItem> items = java.util.Collections.synchronizedList(new ArrayList<DownloadItem>());
    /**
     * At most one polling thread is kept. A new one is created only when this is null or no longer
     * alive.
     */
    private DownloadRecordThread downloadThread = null;
    /**
     * Folder holding the Record_ files. While it is null, checkDownloadState leaves the items
     * unchanged.
     */
    private String savePath = null;
    /**
     * Row whose download area was tapped last, or -1 before any tap.
     */
    private int downloadingPosition = -1;

    private PlaybackDownloadAdapter.DownloadCallback downloadCallback = null;

    public PlaybackDownloadAdapter(Context context, List<DownloadItem> data) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public android.view.View getView(final int p, View v, ViewGroup parent) {
        DownloadViewHolder holder = null;
        if(v == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied.
            v = inflater.inflate(R.layout.item_playback_download_list, null);
            holder = new DownloadViewHolder();
            holder.fileName = (TextView)v.findViewById(R.id.fileName);
            holder.timeText = (TextView)v.findViewById(R.id.StartEndTime);
            holder.downloadLayout = (RelativeLayout)v.findViewById(R.id.rlDownloadIcon);
            holder.icon = (ImageView)v.findViewById(R.id.ivIcon);
            holder.progressBar = (ProgressBar)v.findViewById(R.id.downloadPos);
            holder.image = (ImageView)v.findViewById(R.id.ivImage);
            holder.posText = (TextView)v.findViewById(R.id.posTV);
            holder.okLayout = (RelativeLayout)v.findViewById(R.id.rlOKDownload);
            // The layout's own colours and backgrounds are saved once. bindView restores them when
            // a recycled row goes from downloaded back to not downloaded.
            holder.defaultNameColor = holder.fileName.getTextColors();
            holder.defaultTimeColor = holder.timeText.getTextColors();
            holder.defaultImage = holder.image.getBackground();
            holder.defaultIcon = holder.icon.getBackground();
            v.setTag(holder);
        }
        else {
            holder = (DownloadViewHolder)v.getTag();
        }

        if(holder != null) {
            holder.bindView(getItem(p), p, context, downloadCallback);
        }

        return v;
    }
    //检查是否已经下载
    public void checkDownloadState(int index) {
        // Rebuilds the name bindView shows and sets the item's downloaded flag from whether that
        // file exists under savePath. For example, a start of 09:05:07 gives a name ending
        // 090507.mp4. Any exception while checking counts as not downloaded, and index must be a
        // valid position.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(items.get(index).startTime.getTimeMillis());
        String strDate = String.format(
                "Record_%4d%02d%02d%02d%02d%02d.mp4",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)
        );

        if(savePath != null) {
            String filename = savePath + "/" + strDate;
            try {
                File file = new File(filename);
                if(file.exists() == false) {
                    items.get(index).downloaded = false;
                } else {
                    items.get(index).downloaded = true;
                }
            }
            catch (Exception e) {
                items.get(index).downloaded = false;
            }
            System.out.println("CheakDownload setDownloadPos: " + index + "mInfo.get(i).DownLoad: " + items.get(index).downloaded + "filename: "+ strDate);
        }
    }
    public class DownloadViewHolder {
        public TextView fileName;
        public TextView timeText;
        private TextView posText;
        public ImageView icon;
        public ProgressBar progressBar;
        public RelativeLayout downloadLayout;
        private ImageView image;        //video
        private RelativeLayout okLayout;
        private ColorStateList defaultNameColor;
        private ColorStateList defaultTimeColor;
        private Drawable defaultImage;
        private Drawable defaultIcon;
        private PlaybackDownloadAdapter.DownloadCallback callback;

        void bindView(final DownloadItem obj, final int position, final Context context, DownloadCallback listener) {
            if(obj == null){
                return;
            }

            callback = listener;
            Calendar c = Calendar.getInstance();
            Calendar e = Calendar.getInstance();
            c.setTimeInMillis(obj.startTime.getTimeMillis());
            // duration is taken as seconds, since it is multiplied by 1000. For example, a start
            // of 09:05:07 with duration 90 ends at 09:06:37.
            e.setTimeInMillis(obj.startTime.getTimeMillis() + obj.duration * 1000);
            // The month gets +1 because Calendar months start at 0. %4d pads the year with spaces,
            // not zeros.
            String strDate = String.format(
                    "Record_%4d%02d%02d%02d%02d%02d.mp4",
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND)
            );

            // Only times of day are shown, so a range crossing midnight shows an end earlier than
            // its start.
            String strTime = String.format("%02d:%02d:%02d~%02d:%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND),
                e.get(Calendar.HOUR_OF_DAY),
                e.get(Calendar.MINUTE),
                e.get(Calendar.SECOND)
            );
            fileName.setText(strDate);
            timeText.setText(strTime);
            if (position == downloadingPosition && downloadingPosition >= 0 && playingPosition == downloadingPosition) {
                posText.setVisibility(View.VISIBLE);
                float percentage;
                // For example, progress 30 on a 120-second item gives 25%. Any negative progress
                // shows 100%.
                if(progress >= 0) {
                    percentage = progress / obj.duration * 100;
                } else {
                    percentage = 100;
                }
                // Exactly 100% marks the item downloaded, so once this row leaves the downloading
                // state it is drawn as finished.
                if(percentage == 100.0f) {
                    obj.downloaded = true;
                }
                progressBar.setProgress((int)percentage);
                progressBar.setVisibility(View.VISIBLE);
                image.setBackgroundResource(R.drawable.download_record_d);
                icon.setBackgroundResource(R.drawable.download_cancel);
                posText.setText(String.format("%d", (int)percentage) + "%");
                System.out.println("setDownloadPos adper percentage: " + percentage +"mProcessStatus: " + progress + "dur: " + obj.duration);
            }
            else {
                System.out.println("mInfo.DownLoad:" + obj.downloaded);
                // Finished items are greyed out and show the OK layout instead of the download
                // button.
                if(obj.downloaded == true) {
                    fileName.setTextColor(context.getResources().getColor(R.color.color_gray));
                    timeText.setTextColor(context.getResources().getColor(R.color.color_gray));
                    image.setBackgroundResource(R.drawable.downloaded_record_n);

                    posText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                    okLayout.setVisibility(View.VISIBLE);
                } else {
                    // Restores the defaults saved at inflate time, undoing grey colours and
                    // backgrounds a recycled row may carry.
                    fileName.setTextColor(defaultNameColor);
                    timeText.setTextColor(defaultTimeColor);
                    image.setBackgroundDrawable(defaultImage);
                    icon.setBackgroundDrawable(defaultIcon);

                    posText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    okLayout.setVisibility(View.GONE);
                }
            }

            // setDownloadCallback must have been called before a tap, since callback is used here
            // without a null check.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long startTimeInMs = obj.startTime.getTimeMillis();
                    // Resetting progress first stops the previous download's value, which may be
                    // -1, from ending the new polling thread.
                    progress = 0.0f;
                    callback.onDownloadStopped(position, startTimeInMs);

                    // A thread that is still running is reused, so repeated taps do not start
                    // extra pollers. It keeps polling for the newly set downloadingPosition.
                    if(downloadThread == null || downloadThread.isAlive() == false) {
                        downloadThread = new DownloadRecordThread();
                        downloadThread.start();
                    }
                    downloadingPosition = position;
                }
            });
        }
    }

    /**
     * Triggers a redraw of every row, so it belongs on the main thread.
     */
    public void setProgress(float val) {
        progress = val;
        this.notifyDataSetChanged();
    }

    /**
     * Ends the polling thread, then deletes the Record_ file for position when startMs is positive
     * and differs from that item's duration. A negative position skips the file step, and a failed
     * deletion is only printed.
     */
    public void stopDownload(int position, long startMs) {
        if(downloadThread != null) {
            downloadThread.stopThread();
            downloadThread = null;
        }
        // Delete
        if (position >= 0) {
            long downloadTimeInMs = 0;
            long dur = items.get(position).duration;
            System.out.println("StopDownload :dur: " + dur + "downtime: " + startMs);
            if(startMs != dur) {
                if (startMs > 0) {
                    downloadTimeInMs = startMs;
                }

                if (downloadTimeInMs > 0) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(items.get(position).startTime.getTimeMillis());
                    String strDate = String.format("Record_%4d%02d%02d%02d%02d%02d.mp4",
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE),
                            c.get(Calendar.SECOND)
                    );

                    String filename = savePath + "/" + strDate;
                    try {
                        File file = new File(filename);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        System.out.println("delet file fail :file name:" + filename);
                    }
                }
            }
        }
    }

    /**
     * Each loop asks downloadCallback to refresh progress, then sleeps five seconds.
     */
    class DownloadRecordThread extends Thread{
        /**
         * Cleared by stopThread and read by run before each poll.
         */
        private boolean running;

        public DownloadRecordThread() {
            super();
            this.running = true;
            setPriority(Thread.NORM_PRIORITY);
        }

        public void stopThread() {
            this.running = false;
            // The interrupt wakes the thread from its sleep, so it sees running is false without
            // waiting out the five seconds.
            interrupt();
        }

        @Override
        public void run() {
            System.out.println("+++ Thread_DownloadRec:  id:" + Thread.currentThread().getId());

            while(running == true) {
                downloadCallback.refreshProgress();

                // -1 is read as the end of the download and leaves the loop without waiting for
                // stopThread.
                if(progress == -1) {
                    break;
                }
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("--- Thread_DownloadRec:  id:" + Thread.currentThread().getId());
        }
    }

    @Override
    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * refreshProgress is called from the polling thread. onDownloadStopped is called from the
     * download tap handler with the row and its start time in milliseconds.
     */
    public interface DownloadCallback{
        void refreshProgress();
        void onDownloadStopped(int pos, long startMs);
    }

    public void setDownloadCallback(PlaybackDownloadAdapter.DownloadCallback callback) {
        downloadCallback = callback;
    }
    //視頻文件保存路徑
    public void setSavePath(String path) {
        savePath = path;
    }
}
