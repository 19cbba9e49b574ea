/*
 * Shows a full-screen popup that lists recorded clips and runs one clip's download at a time
 * through a callback supplied by the caller. The caller installs the static records list and the
 * progress value with updateRecords, and nudges redraws with updateProgress. Every redraw goes
 * through the adapter's getView and bindState, which turn the shared processStatus into a
 * percentage for the selected row. Tapping a row's icon toggles that clip, informs the callback
 * and starts a DownloadThread, which asks the callback for progress every two seconds until it is
 * stopped or processStatus becomes -1. Saved clips are found by a file name built from the clip's
 * start time and duration, and a finished row opens the video player when tapped.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.videoplayer.VidePlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Built only through ClipDownloadBuilder. The UI thread writes processStatus while the polling
 * thread reads it, and the adapter reads and changes the window's fields directly.
 */
public class DownloadWindow extends PopupWindow implements View.OnClickListener {

    /**
     * The builder's context. It inflates the layout, supplies the colours in bindState and starts
     * the player activity.
     */
    private Context context;

    /**
     * rootView is the whole popup content, and container is the inner panel that the show and hide
     * animations slide.
     */
    private View rootView, container;

    private ListView listView;
    private DownloadListAdapter adapter;

    private RelativeLayout cancelLayout;

    /**
     * Static, so every window and adapter share one clip list. After updateRecords this field
     * holds whichever list the caller passed, not the synchronized wrapper created here.
     */
    public static List<DownloadItem> records = Collections.synchronizedList(new ArrayList<DownloadItem>());

    /**
     * Supplied by the builder. It is invoked from the UI thread and also from DownloadThread.
     */
    private DownloadCallback callback;

    /**
     * Holds the second argument of the last updateProgress call. bindState shows live progress
     * only on a row whose position equals this value and selectedPos. -1 means nothing has been
     * received yet.
     */
    private int currPosition = -1;
    /**
     * Progress in the same units as a clip's duration, because bindState divides it by duration.
     * It is volatile because DownloadThread reads it in its loop condition. A value of -1 ends
     * that loop, and any negative value displays as 100%.
     */
    private volatile float processStatus = 0;
    /**
     * Null when no poller has been started or after one was stopped. The icon toggle, stopDownload
     * and a row reaching 100% each stop it and null it.
     */
    private DownloadThread downloadThread = null;

    /**
     * A value of 2 selects the CloudS_ file-name prefix, and any other value selects Record_. It
     * is set only by updateRecords.
     */
    private int mode;

    /**
     * Used only as a folder level in the playback path built when a downloaded row is tapped.
     */
    private String channelName;

    /**
     * checkDownloaded and deletePartialFile look in this directory. While it is null,
     * checkDownloaded leaves every downloaded flag as it was.
     */
    private String saveDir = null;

    private boolean active = false;

    @Override
    public void onClick(View v) {
        // Hides only when the click comes from the root view. Clicks from any other view are
        // ignored.
        if(v == rootView) {
            hideWithAnimation();
        }
    }

    /**
     * Collects the context and callback. build() creates the window, which inflates its views
     * right away.
     */
    public static class ClipDownloadBuilder {

        private Context context;
        private DownloadCallback callback;

        public ClipDownloadBuilder(Context context, DownloadCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public DownloadWindow build() {
            return new DownloadWindow(this);
        }
    }

    /**
     * The fields are copied before initView because initView inflates with context.
     */
    public DownloadWindow(ClipDownloadBuilder builder) {
        this.context = builder.context;
        this.callback = builder.callback;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_download_window, null);
        container = rootView.findViewById(R.id.container_picker);

        // The window is focusable so it takes key events. A background drawable is set because
        // PopupWindow uses one for outside-touch handling on older Android versions.
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        // The window fills the screen in both directions. The visible panel is container, which
        // the animations move from the bottom edge.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        listView = (ListView) rootView.findViewById(R.id.downloadList);

        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.rlCancel);

        // The cancel area slides the panel out and then dismisses, the same as hideWithAnimation.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideWithAnimation();
            }
        });

        // The content view's context is the context the layout was inflated with, so rows inflate
        // the same way.
        adapter = new DownloadListAdapter(this.getContentView().getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Installs a new clip list, channel name and naming mode. Only when thread is true does it
     * adopt process as the progress value, recheck every clip's file on disk and redraw the list.
     * With thread false the new list is stored, but the ListView is not notified until another
     * redraw happens.
     */
    public void updateRecords(List<DownloadItem> items, boolean thread, long process, String name, int mode) {

        DownloadWindow.records = items;
        this.channelName = name;
        this.mode = mode;

        {
            System.out.println("setDownloadPos adper percentage: " + records.size() + ",thread: " + thread + ",process: " + process);
            if (thread) {
                // Takes the progress value passed by the caller, which bindState later divides by
                // the selected clip's duration.
                processStatus = process;
                // Rechecking each index marks clips whose file already exists, so their rows draw
                // in the done style.
                for (int x = 0; x < records.size(); x++) {
                    this.checkDownloaded(x);
                }
                adapter.notifyDataSetChanged();
                System.out.println("setDownloadPos adper percentage: " + records.size());
            }
        }
    }

    public void setSaveDir(String dir) {
        this.saveDir = dir;
    }

    /**
     * Rebuilds the saved file name for one clip and sets the clip's downloaded flag from whether
     * that file exists in saveDir. The index must be within records.
     */
    public void checkDownloaded(int index) {

        Calendar calendar = Calendar.getInstance();
        long curr = records.get(index).startTime;
        calendar.setTimeInMillis(curr);

        // Splits duration by 60. For example, 125 gives min 2 and sec 5, which the name writes as
        // 0205.
        int min = records.get(index).duration / 60;
        int sec = records.get(index).duration - min * 60;

        String fileName;
        // The name is the prefix, the four-digit year, the month and the day, an underscore, the
        // duration minutes and seconds, an underscore, then the hour, minute and second. Calendar
        // months start at zero, so 1 is added. A clip starting at 09:05:07 that lasts 125 ends in
        // _0205_090507.mp4.
        if (mode == 2) {
            fileName = String.format("CloudS_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    min, sec,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
            );
        } else {
            fileName = String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    min, sec,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
            );
        }

        // With no directory set, no check is made and the flag keeps its current value.
        if (saveDir != null) {
            String pathname = saveDir + "/" + fileName;
            try {
                File file = new File(pathname);
                if (!file.exists()) {
                    records.get(index).downloaded = false;
                } else {

                    records.get(index).downloaded = true;

                    System.out.println("CheakDownload setDownloadPos: " + index + "mInfo.get(i).DownLoad: " + records.get(index).downloaded + "filename: " + fileName);
                }

            } catch (Exception e) {
                // Any error while checking the file makes the clip count as not downloaded.
                records.get(index).downloaded = false;
            }
        }
    }

    /**
     * Stores the second argument as currPosition and redraws every row. The index is only logged,
     * because refresh ignores both of its arguments.
     */
    public void updateProgress(int index, int progress) {
        System.out.println("setDownloadPos:" + index + "currPosition:" + progress);
        currPosition = progress;

        adapter.refresh(index, progress);
    }

    /**
     * Stops polling and then deletes the partial file of the adapter's selected row. That row is
     * the last one whose icon was tapped. lastPostion decides deletion as described in
     * deletePartialFile.
     */
    public void stopDownload(long lastPostion) {
        if(downloadThread != null) {
            downloadThread.stopThread();
            downloadThread = null;
        }

        deletePartialFile(adapter.selectedPos, lastPostion);
    }


    /**
     * Removes the saved file of a clip whose download stopped short. Out-of-range indexes return
     * at once.
     */
    public void deletePartialFile(int index, long lastPosition) {

        if (index < 0 || records.size() <= index)
            return;

        long dur = records.get(index).duration;

        System.out.println("StopDownload :dur: " + dur + "downtime: " + lastPosition);
        // For a duration of 120, a lastPosition of 45 deletes the file. A lastPosition of 120
        // keeps it as complete, and 0 or below keeps it as never started.
        if (lastPosition != dur && lastPosition > 0) {
            Calendar calendar = Calendar.getInstance();
            long curr = records.get(index).startTime;
            calendar.setTimeInMillis(curr);

            // This name is built exactly as in checkDownloaded, so both builders must change
            // together or deletion will look for the wrong file.
            int min = records.get(index).duration / 60;
            int sec = records.get(index).duration - min * 60;

            String fileName;
            if (mode == 2) {
                fileName = String.format("CloudS_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        min, sec,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
                );
            } else {
                fileName = String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        min, sec,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
                );
            }
            String pathname = saveDir + "/" + fileName;

            try {
                File file = new File(pathname);
                // The result of delete is not checked. Only an exception produces a log line.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                System.out.println("delet file fail :file name:" + pathname);
            }
        }
    }

    /**
     * Anchors the window to the bottom of the activity's decor view and slides the panel up into
     * place over 400 ms. A null activity shows nothing.
     */
    public void showAtActivity(Activity activity) {
        if (activity != null) {
            // The Y movement starts one panel height below the panel's own position (1.0 relative
            // to self) and ends at its resting place (0.0). X stays fixed.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    /**
     * Works the same as showAtActivity, using the given view as the anchor for showAtLocation. A
     * null view shows nothing.
     */
    public void showAtView(View view) {
        if (view != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    /**
     * Slides the panel down by its own height with an accelerating motion. The window is dismissed
     * only when the animation ends, so it stays on screen for those 400 ms.
     */
    public void hideWithAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(animation);
    }

    /**
     * refreshProgress is called every two seconds from DownloadThread, not from the UI thread.
     * setTaskEnabled receives the row position, the clip's start time and the new on or off state.
     * cancelTask is called when a selected row reaches 100% while a poller exists.
     */
    public interface DownloadCallback {
        void refreshProgress();
        void setTaskEnabled(int index, long record, boolean enabled);
        void cancelTask();
    }

    /**
     * Renders records. Each row's icon toggles the download for that clip, and the row body opens
     * the saved clip once it is downloaded. bindState chooses a row's look from selectedPos,
     * currPosition and the clip's flags.
     */
    public class DownloadListAdapter extends BaseAdapter {
        /**
         * Caches the row's views in the view's tag, so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            public RelativeLayout clickLayout;
            public TextView fileNameView;
            public TextView timeView;
            public RelativeLayout iconLayout;
            public ImageView actionIcon;
            public ProgressBar progressBar;
            private ImageView statusIcon;
            private TextView percentView;
            private RelativeLayout doneLayout;
        }

        private LayoutInflater mInflater;
        /**
         * The position of the last row whose icon was tapped, or -1 before any tap.
         */
        private int selectedPos = -1;

        private List<DownloadListAdapter.ViewHolder> viewHolders = new ArrayList<ViewHolder>();

        public DownloadListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1, so the list has no usable item ids.
            return -1;
        }

        public ViewHolder selectedHolder = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle. Otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_playback_download_list, null);
                holder = new ViewHolder();

                holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.rlClick);
                holder.fileNameView = (TextView) convertView.findViewById(R.id.fileName);
                holder.timeView = (TextView) convertView.findViewById(R.id.StartEndTime);

                holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.rlDownloadIcon);

                holder.actionIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloadPos);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.percentView = (TextView) convertView.findViewById(R.id.posTV);

                holder.doneLayout = (RelativeLayout) convertView.findViewById(R.id.rlOKDownload);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                Calendar cs = Calendar.getInstance();
                Calendar ce = Calendar.getInstance();
                long lStart = records.get(position).startTime;
                long lEnd = records.get(position).endTime;

                cs.setTimeInMillis(lStart);
                ce.setTimeInMillis(lEnd);

                System.out.println("setDownloadPos adper FileSize: " + records.get(position).fileSize);

                // The label leaves out the duration segment. For example, it ends in 090507.mp4
                // directly after the date, so it is not the name checkDownloaded looks for on
                // disk.
                String filename;
                if (mode != 2) {
                    filename = String.format("Record_%4d%02d%02d%02d%02d%02d.mp4",
                            cs.get(Calendar.YEAR),
                            cs.get(Calendar.MONTH) + 1,
                            cs.get(Calendar.DAY_OF_MONTH),
                            cs.get(Calendar.HOUR_OF_DAY),
                            cs.get(Calendar.MINUTE),
                            cs.get(Calendar.SECOND));
                } else {
                    filename = String.format("CloudS_%4d%02d%02d%02d%02d%02d.mp4",
                            cs.get(Calendar.YEAR),
                            cs.get(Calendar.MONTH) + 1,
                            cs.get(Calendar.DAY_OF_MONTH),
                            cs.get(Calendar.HOUR_OF_DAY),
                            cs.get(Calendar.MINUTE),
                            cs.get(Calendar.SECOND));
                }

                // Shows the start and end times of day as HH:MM:SS~HH:MM:SS, for example
                // 09:05:07~09:07:12.
                String time = String.format("%02d:%02d:%02d~%02d:%02d:%02d",
                        cs.get(Calendar.HOUR_OF_DAY),
                        cs.get(Calendar.MINUTE),
                        cs.get(Calendar.SECOND),
                        ce.get(Calendar.HOUR_OF_DAY),
                        ce.get(Calendar.MINUTE),
                        ce.get(Calendar.SECOND));
                holder.fileNameView.setText(filename);
                holder.timeView.setText(time);

                // Listeners are set again on every bind because rows are recycled, and each
                // listener must capture the row's current position.
                holder.actionIcon.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        System.out
                                .println("CutDownLoadPopWin onClick 1111111111111  = " + records.get(position).downloaded);

                        // Only one clip is enabled at a time. A different row selected earlier has
                        // its flag cleared here, before this row is toggled.
                        if (selectedPos != position && selectedPos >= 0) {
                            records.get(selectedPos).downloadEnabled = false;
                        }
                        records.get(position).downloadEnabled = !records.get(position).downloadEnabled;
                        System.out.println("setOnClickListener adper position11111:" + position + "mDownloadEnable: " + records.get(position).downloadEnabled + "index: " + selectedPos);
                        // Turning on resets processStatus so the new row starts at 0%. A poller is
                        // created only if none is alive, so repeated taps do not stack threads.
                        if (records.get(position).downloadEnabled) {
                            long record = records.get(position).startTime;
                            processStatus = 0;
                            callback.setTaskEnabled(position, record, true);
                            if ((downloadThread == null) || (!downloadThread.isAlive())) {
                                downloadThread = new DownloadThread();
                                downloadThread.start();
                            }


                        } else {
                            // Turning off informs the callback and deletes the saved file. Passing
                            // 1 as the stop point deletes it unless the clip's duration is exactly
                            // 1. The poller is then stopped and the rows are redrawn.
                            long record = records.get(position).startTime;
                            processStatus = 0;
                            callback.setTaskEnabled(position, record, false);
                            deletePartialFile(position, 1);

                            if(downloadThread != null) {
                                downloadThread.stopThread();
                                downloadThread = null;
                            }

                            notifyDataSetChanged();
                        }
                        // Updated after either branch, so the next bindState treats this row as
                        // the selected one.
                        selectedPos = position;
                    }

                });

                // Only rows flagged as downloaded react. Other rows return without doing anything.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        System.out
                                .println("CutDownLoadPopWin rlClick 2222  = " + records.get(position).downloaded);
                        if (records.get(position).downloaded) {

                            int min = records.get(position).duration / 60;
                            int sec = records.get(position).duration - min * 60;
                            String fileName;

                            Calendar cs = Calendar.getInstance();
                            long curr = records.get(position).startTime;
                            cs.setTimeInMillis(curr);

                            // The day folder is the year, month and day digits. The full path is
                            // DCIM_PATH/Sample/Local/channelName/day/name, and the name follows
                            // checkDownloaded's format. This fixed path is used, not saveDir.
                            String dirPath = String.format("%4d%02d%02d",
                                    cs.get(Calendar.YEAR),
                                    cs.get(Calendar.MONTH) + 1,
                                    cs.get(Calendar.DAY_OF_MONTH));

                            if (mode == 2) {
                                fileName = AppConstants.DCIM_PATH + "/Sample"
                                        + "/Local/" + channelName + "/"
                                        + dirPath + "/" + String.format("CloudS_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                                        cs.get(Calendar.YEAR), cs.get(Calendar.MONTH) + 1, cs.get(Calendar.DAY_OF_MONTH),
                                        min, sec,
                                        cs.get(Calendar.HOUR_OF_DAY), cs.get(Calendar.MINUTE), cs.get(Calendar.SECOND)
                                );
                            } else {
                                fileName = AppConstants.DCIM_PATH + "/Sample"
                                        + "/Local/" + channelName + "/"
                                        + dirPath + "/" + String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                                        cs.get(Calendar.YEAR), cs.get(Calendar.MONTH) + 1, cs.get(Calendar.DAY_OF_MONTH),
                                        min, sec,
                                        cs.get(Calendar.HOUR_OF_DAY), cs.get(Calendar.MINUTE), cs.get(Calendar.SECOND)
                                );
                            }
                            System.out.println("CutDownLoadPopWin fileName:" + fileName);
                            //Open Video Activity
                            Intent intent = new Intent(context, VidePlayActivity.class);
                            // The player receives the full path under the VIDEO_PATH extra.
                            intent.putExtra("VIDEO_PATH", fileName);
                            context.startActivity(intent);

                        } else {
                            return;
                        }

                    }
                });
                // The state is applied after the texts, so the colours it sets replace those of
                // the recycled row.
                bindState(holder, position, currPosition);
            }
            return convertView;
        }

        /**
         * Ignores both arguments and redraws every row, which runs bindState for each visible
         * position.
         */
        public void refresh(int position, int progress) {
            notifyDataSetChanged();
        }

        /**
         * Picks one of three looks. A selected, enabled row shows the live percentage. A selected
         * row that is switched off shows the idle look. Any other row is drawn as done or not done
         * from its downloaded flag.
         */
        public void bindState(ViewHolder mViewHolder, int localPos, int cmdPos) {
            if (mViewHolder != null) {
                System.out.println("setDownloadPos adper position11111:" + localPos + "mCurrPosition: " + cmdPos + "index: " + selectedPos + "mProcessStatus: " + processStatus);
                {
                    // A row shows progress only when it is the tapped row and updateProgress last
                    // reported that same position.
                    if ((localPos == selectedPos) && (selectedPos >= 0) && (cmdPos == selectedPos)) {
                        if (records.get(localPos).downloadEnabled) {
                            mViewHolder.actionIcon.setBackgroundResource(R.drawable.download_cancel);
                            mViewHolder.iconLayout.setVisibility(View.VISIBLE);
                            mViewHolder.doneLayout.setVisibility(View.GONE);
                            mViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                            mViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                            float percent = 0;

                            mViewHolder.percentView.setVisibility(View.VISIBLE);

                            // share of the clip duration downloaded so far; a negative status counts as finished
                            if (processStatus >= 0) {
                                // Float division, because processStatus is a float. A status of 30
                                // on a duration of 120 gives 25. A duration of 0 with a positive
                                // status gives infinity, which the clamp below turns into 100.
                                percent = (processStatus /records.get(localPos).duration) * 100;
                            } else {
                                percent = 100;
                            }

                            if (percent > 100) {
                                percent = 100;
                            }

                            // Reaching 100 ends the download from the UI side: the callback is
                            // cancelled, polling stops and the clip is marked as downloaded.
                            // Because the thread is nulled, later redraws do not call cancelTask
                            // again.
                            if (percent == 100) {
                                if(downloadThread != null) {
                                    callback.cancelTask();
                                    downloadThread.stopThread();
                                    downloadThread = null;
                                }

                                records.get(localPos).downloaded = true;
                                mViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.color_gray));
                                mViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_gray));

                                mViewHolder.statusIcon.setBackgroundResource(R.drawable.downloaded_record_n);
                                mViewHolder.percentView.setVisibility(View.GONE);
                                mViewHolder.progressBar.setVisibility(View.GONE);
                                mViewHolder.iconLayout.setVisibility(View.GONE);
                                mViewHolder.doneLayout.setVisibility(View.VISIBLE);

                            } else {
                                // The bar and label take the truncated value, so 25.9 shows as
                                // 25%.
                                mViewHolder.progressBar.setProgress((int) percent);
                                mViewHolder.progressBar.setVisibility(View.VISIBLE);
                                mViewHolder.statusIcon.setBackgroundResource(R.drawable.download_record_d);
                                mViewHolder.percentView.setText(String.format("%d", (int) percent) + "%");

                                System.out.println("setDownloadPos adper percentage: " + percent + "mProcessStatus: " + processStatus + "dur: " + records.get(localPos).duration);
                            }

                        } else {
                            // Switched-off selected row. Binding it also resets the shared
                            // processStatus to 0.
                            mViewHolder.actionIcon.setBackgroundResource(R.drawable.download_icon);
                            mViewHolder.statusIcon.setBackgroundResource(R.drawable.download_record_h);
                            mViewHolder.percentView.setVisibility(View.GONE);
                            mViewHolder.progressBar.setVisibility(View.GONE);
                            mViewHolder.progressBar.setProgress(0);
                            processStatus = 0;
                        }
                    } else {
                        System.out.println("setDownloadPos adper position11111:" + localPos + "mCurrPosition: " + cmdPos + "index: " + selectedPos + "DownLoad: " + records.get(localPos).downloaded);
                        // Rows that are not showing progress look done or available purely from
                        // their downloaded flag.
                        if (records.get(localPos).downloaded) {

                            mViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.color_gray));
                            mViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_gray));


                            mViewHolder.statusIcon.setBackgroundResource(R.drawable.downloaded_record_n);
                            mViewHolder.percentView.setVisibility(View.GONE);
                            mViewHolder.progressBar.setVisibility(View.GONE);
                            mViewHolder.iconLayout.setVisibility(View.GONE);
                            mViewHolder.doneLayout.setVisibility(View.VISIBLE);

                        } else {

                            mViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                            mViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.btn_camera_list_color));
                            mViewHolder.percentView.setVisibility(View.GONE);
                            mViewHolder.progressBar.setVisibility(View.GONE);
                            mViewHolder.actionIcon.setBackgroundResource(R.drawable.download_icon);

                            mViewHolder.iconLayout.setVisibility(View.VISIBLE);
                            mViewHolder.doneLayout.setVisibility(View.GONE);
                            mViewHolder.statusIcon.setBackgroundResource(R.drawable.download_record_h);

                        }
                    }
                }
            }
        }
    }

    /**
     * Polls the callback every two seconds so the caller can push fresh progress back through
     * updateRecords or updateProgress.
     */
    class DownloadThread extends Thread {
        /**
         * Set true on construction and cleared only by stopThread.
         */
        private boolean running;

        public DownloadThread() {
            running = true;
            setPriority(Thread.NORM_PRIORITY);
        }

        /**
         * Clears the flag, then interrupts so a thread asleep in sleep wakes and exits without
         * waiting out the two seconds.
         */
        public void stopThread(){
            running = false;
            interrupt();
        }

        public void run() {
            System.out.println("+++ Thread_DownloadRec:  id:"+Thread.currentThread().getId());
            // The loop exits when stopped or when processStatus is exactly -1. Other negative
            // values keep it polling until bindState stops it at 100%.
            while (running && (processStatus != -1.0f)) {
                callback.refreshProgress();

                System.out.println("Thread_DownloadRec: ");
                try {
                    // An interrupt lands in the catch, after which the loop re-reads running and
                    // exits if the thread was stopped.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("--- Thread_DownloadRec:  id:"+Thread.currentThread().getId());
        }
    }
}
