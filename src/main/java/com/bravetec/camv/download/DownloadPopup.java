/*
 * Shows a bottom sheet listing recordings from the shared records list, each with a download icon,
 * progress bar and done mark. Tapping a row's icon toggles that record's downloadEnabled flag,
 * tells the listener, and on enable starts a DownloadThread that calls listener.pollProgress every
 * 5 seconds. Progress comes back through updateRecords with setDownloadPos true, and
 * setDownloadPosition names the row being downloaded; a row shows progress only when that row was
 * also the last one tapped. updateRecords with setDownloadPos false instead re-checks every record
 * against files under savePath, which must be set first. Cancelling from the icon or through
 * StopDownload stops polling and deletes a partial file.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DownloadPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private RelativeLayout cancelLayout;
    private View container;
    private View contentView;
    private ListView listView;
    /**
     * Progress in the same unit as DownloadItem.duration; -1 ends the polling loop and is drawn as
     * complete. Volatile because the UI thread writes it and the polling thread reads it.
     */
    private volatile float downloadProgress=0;
    /**
     * Static, so every DownloadPopup instance shares it; updateRecords swaps in the caller's list,
     * and the adapter reads whichever list is current.
     */
    public static List<DownloadItem> records= Collections.synchronizedList(new ArrayList<DownloadItem>());
    /**
     * Row the caller reports as being downloaded; -1 until setDownloadPosition is called.
     * bindHolder shows progress only when it equals the adapter's selectedIndex.
     */
    private int playPosition = -1;
    /**
     * At most one polling thread at a time; a new one is started only when this is null or no
     * longer alive.
     */
    private DownloadThread downloadThread = null;
    private DownloadListener listener;
    private DownloadAdapter adapter;
    /**
     * Stays null until setSavePath; while null, refreshDownloadState leaves the downloaded flags
     * untouched.
     */
    private String savePath = null;
    private boolean  paused = false;
    public interface DownloadListener{
        /**
         * pollProgress runs on the DownloadThread, not on the UI thread.
         */
        void pollProgress();
        /**
         * Called from the row icon with the row index, the record's startTime, and whether
         * download was turned on or off.
         */
        void setDownloadEnabled(int index, long time, boolean enabled);
    }

    public static class DownloadPopupBuilder{
        private Context context;
        private DownloadListener listener;

        public DownloadPopupBuilder(Context context, DownloadListener listener) {
            this.context = context;
            this.listener = listener;
        }
        public DownloadPopup build(){
            return new DownloadPopup(this);
        }
    }

    public DownloadPopup(DownloadPopupBuilder builder){
        this.context = builder.context;
        this.listener = builder.listener;
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only taps that land on the full-screen root itself, outside any child that handles its
        // own clicks, close the popup.
        if(v == contentView){
            hideWithAnimation();
        }
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.layout_download_window, null);
        container = contentView.findViewById(R.id.container_picker);
        contentView.setOnClickListener(this);
        listView = contentView.findViewById(R.id.downloadList);
        cancelLayout = contentView.findViewById(R.id.rlCancel);

        this.setTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.FadeInPopWin);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });

        // The adapter uses the inflated view's context and is attached once; later data changes
        // reach it through notifyDataSetChanged.
        adapter = new DownloadAdapter(getContentView().getContext());
        listView.setAdapter(adapter);

    }

    /**
     * Both modes replace records. With setDownloadPos true the progress is stored and the list
     * redrawn; with false each record's downloaded flag is recomputed from disk, but the list is
     * not redrawn here.
     */
    public void updateRecords(List<DownloadItem> result,boolean setDownloadPos,long progress){
        records=result;
        if(setDownloadPos){
            downloadProgress=progress;
            adapter.notifyDataSetChanged();
            System.out.println("setDownloadPos adper percentage: " + records.size());
        }
        else{
            for (int i=0;i<records.size();i++){
                refreshDownloadState(i);
            }
        }
    }
    //下载文件路径
    public void setSavePath(String strpath)
    {
        savePath=strpath;
    }
    /**
     * Builds the on-disk name from the record: date, then duration as minutes and seconds, then
     * time of day. A duration of 125 gives minuter 2 and second 5, written as "0205".
     */
    public void refreshDownloadState(int currPosition){
        Calendar smCal = Calendar.getInstance();
        smCal.setTimeInMillis(records.get(currPosition).startTime);
        int minuter = records.get(currPosition).duration / 60;
        int second = records.get(currPosition).duration - 60 * minuter;
        String fileName = String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                smCal.get(Calendar.YEAR), smCal.get(Calendar.MONTH) + 1, smCal.get(Calendar.DAY_OF_MONTH),
                minuter, second,
                smCal.get(Calendar.HOUR_OF_DAY), smCal.get(Calendar.MINUTE), smCal.get(Calendar.SECOND));
        if(savePath != null){
            String filePath = savePath+"/"+fileName;
            try {
                File file = new File(filePath);
                // A missing file resets the flag, so a recording whose file was deleted shows as
                // downloadable again.
                if (!file.exists()) {
                    records.get(currPosition).downloaded = false;
                }
                else
                {
                    records.get(currPosition).downloaded = true;
                    System.out.println("CheakDownload setDownloadPos: "+currPosition+"mInfo.get(i).DownLoad: "+records.get(currPosition).downloaded+"filename: "+fileName);
                }
            } catch (Exception e) {
                // Any failure while checking counts as not downloaded.
                records.get(currPosition).downloaded = false;
            }
        }
    }
    /**
     * Stores currPosition as playPosition and redraws every row; bindHolder compares it with the
     * tapped row.
     */
    public void setDownloadPosition(int index ,int currPosition)
    {
        System.out.println("setDownloadPos:"+index+"currPosition:"+currPosition);
        this.playPosition = currPosition;
        adapter.refreshItems( index,currPosition);

    }
    /**
     * Ends polling, then removes the partial file of the row last tapped in the adapter.
     */
    public void StopDownload(long downlodTime)
    {
        if (downloadThread != null) {
            downloadThread.stopThread();
            downloadThread = null;
        }
        deleteIncompleteFile(adapter.selectedIndex,downlodTime);
    }
    public void deleteIncompleteFile(int currPosition, long downlodTime)
    {
        // A negative position means no row has been tapped yet, so no file is touched.
        if (currPosition < 0) return;
        long durations = records.get(currPosition).duration;
        System.out.println("StopDownload :dur: "+durations+"downtime: "+downlodTime);
        // Deletes only when the elapsed time is positive and differs from the full duration: with
        // duration 120, a time of 45 deletes the file, while 120 or 0 keeps it. The adapter's
        // cancel path passes 1, which deletes unless the duration is 1.
        if(downlodTime!=durations&&downlodTime>0) {
            Calendar smCal = Calendar.getInstance();
            smCal.setTimeInMillis(records.get(currPosition).startTime);
            int minuter = records.get(currPosition).duration / 60;
            int second = records.get(currPosition).duration - 60 * minuter;
            // Uses the same name pattern as refreshDownloadState, so the file deleted is the one
            // that method checks for.
            String fileName = String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                    smCal.get(Calendar.YEAR), smCal.get(Calendar.MONTH) + 1, smCal.get(Calendar.DAY_OF_MONTH),
                    minuter, second,
                    smCal.get(Calendar.HOUR_OF_DAY), smCal.get(Calendar.MINUTE), smCal.get(Calendar.SECOND));
            fileName = savePath+"/"+fileName;
            try {
                File file = new File(fileName);
                // isFile keeps a directory of the same name from being deleted; the result of
                // delete is not checked.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                System.out.println("delet file fail :file name:"+fileName );
            }
        }
    }
    public void showAtActivity(Activity activity){
        if(activity != null){
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    /**
     * Works like showAtActivity but uses the given view to find the window; a null parent shows
     * nothing.
     */
    public void showAtView(View parent){
        if(parent != null){
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    public void hideWithAnimation(){
        // Slides the panel one full height down, then dismisses in onAnimationEnd so the motion is
        // seen before the window goes.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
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
                DownloadPopup.this.dismiss();
            }
        });
        container.startAnimation(animation);
    }
    class DownloadThread extends Thread {
        /**
         * Cleared by stopThread; the interrupt wakes the 5-second sleep so the loop re-checks this
         * flag without waiting.
         */
        private boolean running = true;
        public DownloadThread() {
            setPriority(Thread.NORM_PRIORITY);
        }

        public void stopThread() {
            running = false;
            interrupt();
        }
        @Override
        public void run() {
            System.out.println("+++ Thread_DownloadRec: "+" id:" + Thread.currentThread().getId());
            while(running) {
                listener.pollProgress();
                // Checked right after each poll, so a -1 set during that poll ends the loop
                // without another sleep.
                if(downloadProgress==-1) break;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop then re-checks running and exits if
                    // stopThread was called.
                    e.printStackTrace();
                }
            }
            System.out.println("--- Thread_DownloadRec: "+" id:" + Thread.currentThread().getId());
        }
    }
    public class DownloadAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Row whose icon was tapped last, -1 before any tap; StopDownload reads it to find the
         * file to delete.
         */
        private int selectedIndex = -1;
        public ViewHolder holder=null;
        public class ViewHolder{
            private RelativeLayout okLayout;
            private ImageView stateImage;
            public RelativeLayout iconLayout;
            public TextView fileNameView;
            public TextView timeRangeView;
            private TextView positionView;
            public ImageView iconView;
            public ProgressBar progressBar;
        }
        private List<ViewHolder> holders=new ArrayList<>();
        public DownloadAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return -1;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Standard view recycling: a new row stores its holder in the tag, and a reused row
            // fetches it back.
            if (view == null) {
                view = inflater.inflate(R.layout.item_playback_download_list, null);
                holder=new ViewHolder();
                holder.fileNameView = (TextView) view.findViewById(R.id.fileName);
                holder.timeRangeView = (TextView) view.findViewById(R.id.StartEndTime);
                holder.iconLayout = (RelativeLayout) view.findViewById(R.id.rlDownloadIcon);
                holder.iconView = (ImageView) view.findViewById(R.id.ivIcon);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.downloadPos);
                holder.stateImage = (ImageView) view.findViewById(R.id.ivImage);
                holder.positionView = (TextView) view.findViewById(R.id.posTV);
                holder.okLayout = (RelativeLayout) view.findViewById(R.id.rlOKDownload);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }
            if(holder == null) return view;
            Calendar  smCal = Calendar.getInstance();;
            Calendar  emCal = Calendar.getInstance();
            smCal.setTimeInMillis(records.get(position).startTime);
            // The end time adds the duration in seconds converted to milliseconds: a duration of
            // 90 puts the end 90,000 ms after the start.
            emCal.setTimeInMillis(records.get(position).startTime+records.get(position).duration*1000);

            // The displayed name has no duration part, unlike the on-disk name built in
            // refreshDownloadState.
            String name = String.format("Record_%4d%02d%02d%02d%02d%02d.mp4",
                    smCal.get(Calendar.YEAR), smCal.get(Calendar.MONTH)+1, smCal.get(Calendar.DAY_OF_MONTH),
                    smCal.get(Calendar.HOUR_OF_DAY), smCal.get(Calendar.MINUTE), smCal.get(Calendar.SECOND));
            String range = String.format("%02d:%02d:%02d~%02d:%02d:%02d",
                    smCal.get(Calendar.HOUR_OF_DAY), smCal.get(Calendar.MINUTE), smCal.get(Calendar.SECOND),
                    emCal.get(Calendar.HOUR_OF_DAY), emCal.get(Calendar.MINUTE), emCal.get(Calendar.SECOND));
            holder.fileNameView.setText(name);
            holder.timeRangeView.setText(range);

            // The listener is set again on every bind so it captures the row's current position.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedIndex != position){//清除上次选中项的下载标记
                        if(selectedIndex>=0)
                        {
                            records.get(selectedIndex).downloadEnabled=false;
                        }
                    }
                        // Tapping the same row twice toggles the flag back off, which takes the
                        // cancel branch.
                        records.get(position).downloadEnabled=!records.get(position).downloadEnabled;
                        System.out.println("setOnClickListener adper position11111:" + position + "mDownloadEnable: " + records.get(position).downloadEnabled+"index: "+selectedIndex);
                        if (records.get(position).downloadEnabled) {//需要下载
                            int index = position;
                            long filetime=records.get(position).startTime;
                            // Progress is reset before the listener is told, so the new row does
                            // not start with the old row's value.
                            downloadProgress=0;
                            listener.setDownloadEnabled(index,filetime, true);
                            // A thread that is still running is reused, so a new download does not
                            // add a second poller.
                            if(downloadThread==null || !downloadThread.isAlive()) {
                                downloadThread = new DownloadThread();
                                downloadThread.start();
                            }
                        } else {
                            int index = position;
                            long filetime=records.get(position).startTime;
                            downloadProgress=0;
                            listener.setDownloadEnabled(index, filetime, false);
                            // Passing 1 as the elapsed time makes deleteIncompleteFile delete the
                            // partial file unless the duration is exactly 1.
                            deleteIncompleteFile(index,1);
                            if (downloadThread != null) {
                                downloadThread.stopThread();
                                downloadThread = null;
                            }
                            // Only the cancel branch redraws at once; the enable branch waits for
                            // updateRecords or setDownloadPosition.
                            notifyDataSetChanged();
                        }
                    // Set after both branches so the next tap on another row can clear this row's
                    // flag.
                    adapter.selectedIndex=position;
                }
            });
            bindHolder(holder,position,playPosition);
            return view;
        }

        public void refreshItems(int index,int currPosition) {
            notifyDataSetChanged();
        }
        public void bindHolder(ViewHolder holder, int position, int currPosition) {
            if (holder == null) return;
            // Progress is drawn only when this row is the tapped row and also the caller's
            // playPosition; every other row is drawn from its downloaded flag alone.
            if (position==selectedIndex&&selectedIndex >= 0 && currPosition == selectedIndex) {
                if (records.get(position).downloadEnabled) {//需要下载
                    holder.iconView.setBackgroundResource(R.drawable.download_cancel);
                    holder.iconLayout.setVisibility(View.VISIBLE);
                    holder.okLayout.setVisibility(View.GONE);
                    holder.fileNameView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                    holder.timeRangeView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                    holder.positionView.setVisibility(View.VISIBLE);
                    float percentage;
                    if (downloadProgress >= 0) {
                        // For example, progress 30 with duration 120 gives 25%. 100 or more arises
                        // when progress reaches the duration or when progress is -1.
                        percentage =downloadProgress/records.get(position).duration*100;
                    } else {
                        percentage = 100;
                    }
                    if( percentage>=100){//下载完成
                        // Marking the record downloaded keeps the row gray with the done mark
                        // after the selection moves to another row.
                        records.get(position).downloaded=true;
                        holder.fileNameView.setTextColor(context.getResources().getColor(R.color.color_gray));
                        holder.timeRangeView.setTextColor(context.getResources().getColor(R.color.color_gray));
                        holder.stateImage.setBackgroundResource(R.drawable.downloaded_record_n);
                        holder.positionView.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.iconLayout.setVisibility(View.GONE);
                        holder.okLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        // The percentage is cut to an int for both the bar and the text, so 24.9
                        // shows as 24%.
                        holder.progressBar.setProgress((int)percentage);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.stateImage.setBackgroundResource(R.drawable.download_record_d);
                        String pro = String.format("%d",(int)percentage)+"%";
                        holder.positionView.setText(pro);
                        System.out.println("setDownloadPos adper percentage: "+percentage+"mProcessStatus: "+downloadProgress+"dur: "+records.get(position).duration);
                    }
                } else {//不需要下载
                    holder.iconView.setBackgroundResource(R.drawable.download_icon);
                    holder.stateImage.setBackgroundResource(R.drawable.download_record_h);
                    holder.positionView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.setProgress(0);
                    // Redrawing a selected row whose download is off also resets the shared
                    // progress to 0.
                    downloadProgress=0;
                }
            } else {//已经下载完，或新刷新列表没下载
                System.out.println("setDownloadPos adper position11111:" + position + "mCurrPosition: " + currPosition+"index: "+selectedIndex+"DownLoad: "+records.get(position).downloaded);
                // Rows already downloaded hide the download icon and show the done mark instead.
                if(records.get(position).downloaded){
                    holder.fileNameView.setTextColor(context.getResources().getColor(R.color.color_gray));
                    holder.timeRangeView.setTextColor(context.getResources().getColor(R.color.color_gray));
                    holder.stateImage.setBackgroundResource(R.drawable.downloaded_record_n);
                    holder.positionView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.iconLayout.setVisibility(View.GONE);
                    holder.okLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.fileNameView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                    holder.timeRangeView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                    holder.positionView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.iconView.setBackgroundResource(R.drawable.download_icon);
                    holder.iconLayout.setVisibility(View.VISIBLE);
                    holder.okLayout.setVisibility(View.GONE);
                    holder.stateImage.setBackgroundResource(R.drawable.download_record_h);
                }
            }
        }
    }

}
