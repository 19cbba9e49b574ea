/*
 * Shows the jpg and mp4 files found under the app's DCIM Sample/Local folder as a grid, opens them
 * in a photo pager or video player, and lets the user select and delete them. onCreate builds the
 * views and adapter, then a background thread scans the folder and parses a date and time out of
 * each file name. It sorts and numbers the items and posts updateSelectAll to the UI thread to
 * hand the list to the adapter. fileItems is the list that the scan fills, the adapter shows and
 * the delete path rebuilds, and selectedPositions holds the chosen indices into it as strings.
 * Edit mode, toggled by the right bar button, changes a grid tap from opening a file to toggling
 * its selection.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.prefs.PreferenceStore;

import com.bravetec.camv.R;
import com.bravetec.camv.album.stickyheadergridview.AlbumItem;
import com.bravetec.camv.album.stickyheadergridview.GridItemComparator;
import com.bravetec.camv.album.stickyheadergridview.MediaGridAdapter;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.videoplayer.VidePlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Bar, check-all and delete clicks come through onClick; grid taps arrive through the adapter's
 * item listener set in initViews.
 */
public class LocalRecActivity extends BaseActivity implements View.OnClickListener {
    public static final String MULTI_IMAGE_SELECTOR_TAG = "MultiImageSelectorFragment";

    private RelativeLayout leftBarLayout;
    private ImageButton rightButton;

    private RelativeLayout checkAllLayout;
    private ImageView checkAllIcon;
    private TextView selectAllText;
    private View footer;

    private RelativeLayout deleteLayout;
    private Button deleteButton;

    /**
     * editMode decides what a grid tap does; allSelected mirrors whether every item in fileItems
     * is in selectedPositions.
     */
    private boolean editMode = false;
    private boolean allSelected = false;
    private boolean checkable = true;

    /**
     * Written by the loader thread for each file in turn: the hour, minute and second digits, and
     * the raw date digits of video names.
     */
    String timeH;
    String timeM;
    String timeS;
    String dataD;
    String timeText;

    /**
     * Static, so numbering continues across instances of this activity, while idByDate belongs to
     * one instance and maps each file name already seen to the index it was given.
     */
    private static int nextImageId = 1;
    private Map<String, Integer> idByDate = new HashMap<String, Integer>();
    /**
     * Stored as the AlbumItem type; a tap on a TYPE_PHOTO item opens the photo pager, and any
     * other type opens the video player.
     */
    private final static int TYPE_PHOTO = 0;
    private final static int TYPE_VIDEO = 1;

    private GridView gridView;
    private MediaGridAdapter adapter;

    /**
     * Positions into fileItems kept as decimal strings, e.g. "0", "3". They stay valid only while
     * fileItems keeps its order, so delete clears them after rebuilding the list.
     */
    private ArrayList<String> selectedPositions = new ArrayList<String>();
    private List<AlbumItem> fileItems = new ArrayList<AlbumItem>();
    /**
     * Scratch list that the delete callback fills with the items that survive.
     */
    private List<AlbumItem> m_fileItems = new ArrayList<AlbumItem>();

    private String str1 = "";
    /**
     * Substrings that choose how a video name is parsed; Local is checked first, so a name
     * containing both Local and Record uses the Local offsets.
     */
    String Local = "Local";
    String Record = "Record";
    String CutDown = "CutDown";
    String CloudS = "CloudS";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // the scan starts because the scan's UI callback uses the adapter and the check-all views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_local_alumb_lpcam);
        initViews();
        enableStatusBarDrawing();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the same scan as enableStatusBarDrawing, minus one log line: it refills fileItems from
     * the folder off the UI thread and posts updateSelectAll when done.
     */
    public void makeStatusBarTranslucent() {
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 500 ms before scanning; an interrupt is only logged and the scan still
                    // runs.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // fileItems is cleared and refilled on this worker thread, not on the UI thread.
                fileItems.clear();
                ArrayList<File> fileList = new ArrayList<File>();
                String pathStr = AppConstants.DCIM_PATH + "/Sample/Local";
                System.out.println("tf dcimPath:" + pathStr);
                List<File> imageList = TimeUtils.listFiles(fileList, pathStr, "jpg");
                // The jpg result is passed in as the list for the mp4 lookup, and the returned
                // list is what the parsing loop reads.
                imageList = TimeUtils.listFiles(imageList, pathStr, "mp4");
                if (imageList != null) {
                    System.out.println("tf image list1.size():" + imageList.size());
                    for (int i = 0; i < imageList.size(); i++) {
                        File file = imageList.get(i);
                        System.out.println("tf image 包含 v " + i + ":" + file.getPath());
                    }
                    if (imageList != null && imageList.size() >= 1) {
                        for (int i = 0; i < imageList.size(); i++) {
                            File file = imageList.get(i);
                            if (TextUtils.isEmpty(file.getName())) {
                                continue;
                            }
                            AlbumItem item;
                            int IntEnd;

                            // Date and time are taken from fixed positions of the file name
                            if ((file.getName().indexOf("jpg")) >= 0) {
                                // Any name containing jpg anywhere takes this branch. IntEnd drops
                                // the four-character extension, and the time is the six characters
                                // ending four before IntEnd. For example, a 30-character name
                                // gives IntEnd 26, with the hour at 16-17, the minute at 18-19,
                                // the second at 20-21, and 22-25 skipped. Names too short for
                                // these offsets throw StringIndexOutOfBoundsException on this
                                // thread.
                                IntEnd = file.getName().length() - 4;
                                timeH = file.getName().substring(IntEnd - 10, IntEnd - 8);
                                timeM = file.getName().substring(IntEnd - 8, IntEnd - 6);
                                timeS = file.getName().substring(IntEnd - 6, IntEnd - 4);

                                String timeStr = timeH + ":" + timeM + ":" + timeS;
                                // The date is characters 6-14 of the name, and formatDate reads
                                // only the first eight of them.
                                dateStr = formatDate(file.getName().substring(6, 15)) + " " + timeStr;
                                // The formatted date alone and the date-plus-time string are
                                // passed to AlbumItem separately, along with the absolute path and
                                // the bare name.
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(file.getName().substring(6, 15)), TYPE_PHOTO, dateStr, file.getName());

                            } else {
                                file.getName().contains("str1");
                                // Local videos keep the photo layout. Record and CloudS read the
                                // date at 7-15 and CutDown at 8-16, and for these three the time
                                // is the six characters just before the last four, e.g. characters
                                // 20-25 of a 30-character name. Names matching none of them are
                                // skipped.
                                if (file.getName().contains(Local)) {
                                    dataD = file.getName().substring(6, 15);
                                    IntEnd = file.getName().length() - 4;
                                } else if (file.getName().contains(Record) || file.getName().contains(CloudS)) {
                                    dataD = file.getName().substring(7, 16);
                                    IntEnd = file.getName().length();
                                } else if (file.getName().contains(CutDown)) {
                                    dataD = file.getName().substring(8, 17);
                                    IntEnd = file.getName().length();
                                } else {
                                    continue;
                                }
                                timeH = file.getName().substring(IntEnd - 10, IntEnd - 8);
                                timeM = file.getName().substring(IntEnd - 8, IntEnd - 6);
                                timeS = file.getName().substring(IntEnd - 6, IntEnd - 4);

                                String timeStr = timeH + ":" + timeM + ":" + timeS;
                                dateStr = formatDate(dataD) + " " + timeStr;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(dataD), TYPE_VIDEO, dateStr, file.getName());
                            }
                            fileItems.add(item);
                        }
                        // Items are first sorted descending by sort key. Collections.sort is
                        // stable, so when GridItemComparator then orders the list, items it ranks
                        // equal keep this descending order.
                        if (fileItems.size() > 1) {
                            Collections.sort(fileItems, new Comparator<AlbumItem>() {
                                @Override
                                public int compare(AlbumItem o1, AlbumItem o2) {
                                    return o2.getSortKey().compareTo(o1.getSortKey());
                                }
                            });//降序
                        }
                        Collections.sort(fileItems, new GridItemComparator());
                        //设置ItemID
                        ListIterator<AlbumItem> iter = fileItems.listIterator();
                        while (iter.hasNext()) {
                            AlbumItem item = iter.next();
                            final String date = item.getFileName();
                            if (!idByDate.containsKey(date)) {
                                item.setIndex(nextImageId);
                                idByDate.put(date, nextImageId);
                                nextImageId++;
                            } else {
                                item.setIndex(idByDate.get(date));
                            }
                        }
                    }
                    // Posted whenever the file list is non-null, including when it is empty, so
                    // the adapter is also refreshed with a cleared list.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateSelectAll();
                        }
                    });
                }
            }
        });
        imageThread.start();
    }

    /**
     * Overwritten by the loader thread for each file as the formatted date plus HH:mm:ss.
     */
    String dateStr;

    /**
     * Turns a string starting with HHmm into HH:mm, e.g. "0930xx" gives "09:30"; input shorter
     * than four characters throws StringIndexOutOfBoundsException.
     */
    private String formatTime(String str) {
        System.out.println("time:" + str);
        String hh = str.substring(0, 2);
        String minute = str.substring(2, 4);
        return hh + ":" + minute;
    }

    /**
     * Reads the first eight characters as year, month and day and joins them with dashes, e.g.
     * "12345678x" gives "1234-56-78". Characters past the eighth are ignored, and fewer than eight
     * throw.
     */
    private String formatDate(String str) {
        String year = str.substring(0, 4);
        String mon = str.substring(4, 6);
        String day = str.substring(6, 8);
        return year + "-" + mon + "-" + day;
    }

    /**
     * Called after a delete: once nothing is left, edit mode is forced off so the footer and
     * check-all bar are hidden and the right button shows the delete icon again.
     */
    private void updateEmptyState() {
        System.out.println("mGirdList.size(): " + fileItems.size());
        if (fileItems.size() == 0) {
            editMode = false;
            setEditMode(editMode);
        }
    }

    /**
     * Called from onCreate. After a 500 ms delay it scans the folder on a new thread, parses each
     * name into an AlbumItem, sorts and numbers the list, and posts updateSelectAll to show it.
     */
    public void enableStatusBarDrawing() {
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fileItems.clear();
                ArrayList<File> fileList = new ArrayList<File>();
                String pathStr = AppConstants.DCIM_PATH + "/Sample/Local";
                System.out.println("tf dcimPath:" + pathStr);
                List<File> imageList = TimeUtils.listFiles(fileList, pathStr, "jpg");
                imageList = TimeUtils.listFiles(imageList, pathStr, "mp4");
                if (imageList != null) {
                    System.out.println("tf image list1.size():" + imageList.size());
                    for (int i = 0; i < imageList.size(); i++) {
                        File file = imageList.get(i);
                        System.out.println("tf image 包含 v " + i + ":" + file.getPath());
                    }
                    if (imageList != null && imageList.size() >= 1) {
                        for (int i = 0; i < imageList.size(); i++) {
                            File file = imageList.get(i);
                            // Blank names are skipped before any substring is taken.
                            if (TextUtils.isEmpty(file.getName())) {
                                continue;
                            }
                            AlbumItem item;
                            int IntEnd;
                            // Date and time are taken from fixed positions of the file name
                            if ((file.getName().indexOf("jpg")) >= 0) {
                                // Uses the same offsets as the photo branch of
                                // makeStatusBarTranslucent: the extension is stripped and the time
                                // is read from the six characters ending four before IntEnd.
                                IntEnd = file.getName().length() - 4;
                                timeH = file.getName().substring(IntEnd - 10, IntEnd - 8);
                                timeM = file.getName().substring(IntEnd - 8, IntEnd - 6);
                                timeS = file.getName().substring(IntEnd - 6, IntEnd - 4);

                                String timeStr = timeH + ":" + timeM + ":" + timeS;
                                dateStr = formatDate(file.getName().substring(6, 15)) + " " + timeStr;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(file.getName().substring(6, 15)), TYPE_PHOTO, dateStr, file.getName());

                            } else {
                                file.getName().contains("str1");
                                if (file.getName().contains(Local)) {
                                    dataD = file.getName().substring(6, 15);
                                    IntEnd = file.getName().length() - 4;
                                } else if (file.getName().contains(Record) || file.getName().contains(CloudS)) {
                                    dataD = file.getName().substring(7, 16);
                                    IntEnd = file.getName().length();
                                } else if (file.getName().contains(CutDown)) {
                                    dataD = file.getName().substring(8, 17);
                                    IntEnd = file.getName().length();
                                } else {
                                    continue;
                                }
                                timeH = file.getName().substring(IntEnd - 10, IntEnd - 8);
                                timeM = file.getName().substring(IntEnd - 8, IntEnd - 6);
                                timeS = file.getName().substring(IntEnd - 6, IntEnd - 4);
                                System.out.println("包含 timeH:" + timeH + ",timeM: " + timeM + ",timeS: " + timeS);

                                String timeStr = timeH + ":" + timeM + ":" + timeS;
                                dateStr = formatDate(dataD) + " " + timeStr;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(dataD), TYPE_VIDEO, dateStr, file.getName());
                            }
                            // Only names that passed a branch reach the list, so skipped videos
                            // leave no gap in the positions.
                            fileItems.add(item);
                        }
                        if (fileItems.size() > 1) {
                            Collections.sort(fileItems, new Comparator<AlbumItem>() {
                                @Override
                                public int compare(AlbumItem o1, AlbumItem o2) {
                                    return o2.getSortKey().compareTo(o1.getSortKey());
                                }
                            });//降序
                        }
                        Collections.sort(fileItems, new GridItemComparator());
                        //设置ItemID
                        ListIterator<AlbumItem> iter = fileItems.listIterator();
                        // As in the other scan, a file name keeps the index it was first given in
                        // this activity.
                        while (iter.hasNext()) {
                            AlbumItem item = iter.next();
                            final String date = item.getFileName();

                            if (!idByDate.containsKey(date)) {
                                item.setIndex(nextImageId);
                                idByDate.put(date, nextImageId);
                                nextImageId++;
                            } else {
                                item.setIndex(idByDate.get(date));
                            }
                        }
                    }
                    // Runs on the UI thread so the adapter and check-all views are only touched
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateSelectAll();
                        }
                    });
                }
            }
        });
        imageThread.start();
    }

    /**
     * Both branches pass the flag to the adapter. Turning edit mode on shows the footer and
     * check-all bar and swaps the right button to the cancel icon. Turning it off hides them,
     * restores the delete icon and clears the selection through updateSelection.
     */
    private void setEditMode(boolean flag) {
        if (flag) {
            adapter.setEditMode(flag);
            footer.setVisibility(View.VISIBLE);
            checkAllLayout.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(R.drawable.btn_dialog_cancel);

        } else {
            adapter.setEditMode(flag);
            footer.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.GONE);

            rightButton.setBackgroundResource(R.drawable.btn_del);
            this.updateSelection(false, false);
        }
    }


    /**
     * Asks for confirmation with the delete warning; the deletion itself runs in the dialog's
     * onNegative callback, and onPositive does nothing.
     */
    private void confirmDelete(boolean flag) {
        showTwoButtonDialog(R.string.txt_warning_delete, R.string.dia_cancel,
                R.string.dia_ok, new DialogResultListener() {
                    @Override
                    public void onNegative() {
                        // Each selected string is parsed back to an index into fileItems. The file
                        // is deleted only if it is an existing regular file, and then a sibling
                        // path with the last four characters removed is deleted too if present,
                        // e.g. /x/clip.mp4 also removes /x/clip.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            final AlbumItem item = fileItems.get(Integer.valueOf(selectedPositions.get(i)));
                            File file = new File(item.getPath());
                            if (file.isFile() && file.exists()) {
                                file.delete();
                                String awd = item.getPath().substring(0, item.getPath().length() - 4);
                                File file2 = new File(awd);
                                if (file2.isFile() && file2.exists()) {
                                    file2.delete();
                                }
                            }


                        }
                        // Orders the position strings in descending string order, so "9" comes
                        // before "10"; the comparator never returns 0.
                        Collections.sort(selectedPositions, new Comparator<String>() {
                                    @Override
                                    public int compare(String s, String e1) {
                                        if (s.compareTo(e1) < 0) {
                                            return 1;
                                        } else {
                                            return -1;
                                        }
                                    }
                                }
                        );
                        // Rebuilds the list by path, so any item sharing a path with a selected
                        // one is dropped too. The selected indices still point into the old order
                        // here, which is why fileItems is only cleared afterwards.
                        m_fileItems.clear();
                        for (int k = 0; k < fileItems.size(); k++) {
                            AlbumItem e = fileItems.get(k);
                            boolean aa = false;
                            int l = 0;
                            for (l = 0; l < selectedPositions.size(); ) {
                                AlbumItem m = fileItems.get(Integer.valueOf(selectedPositions.get(l)));
                                if (e.getPath().equals(m.getPath())) {
                                    aa = true;
                                    break;
                                }
                                l++;
                            }
                            if (!aa) {
                                m_fileItems.add(e);
                            }


                        }
                        // fileItems is replaced by the survivors when any survived or when the
                        // whole list was selected; otherwise it is left unchanged.
                        if (m_fileItems.size() > 0 || selectedPositions.size() == fileItems.size()) {
                            fileItems.clear();
                        }
                        for (int n = 0; n < m_fileItems.size(); n++) {
                            fileItems.add(m_fileItems.get(n));
                        }
                        // The selection is cleared because its indices no longer match the
                        // shortened list; the adapter is then refreshed, and edit mode ends if the
                        // list is now empty.
                        selectedPositions.clear();
                        updateSelectAll();
                        updateEmptyState();

                    }

                    @Override
                    public void onPositive() {

                    }
                });
    }


    private void initViews() {
        // Resets the stored LastLoginType preference to an empty string each time this screen's
        // views are built.
        PreferenceStore.getInstance().putString("LastLoginType", "");

        TextView header_text = (TextView) findViewById(R.id.text_content);
        header_text.setText(R.string.gyh_Screenshots_videos);

        leftBarLayout = (RelativeLayout) findViewById(R.id.rl_bar_left_imgBtn);
        leftBarLayout.setOnClickListener(this);

        rightButton = (ImageButton) findViewById(R.id.btn_right);
        rightButton.setBackgroundResource(R.drawable.btn_del);
        rightButton.setOnClickListener(this);

        footer = findViewById(R.id.footer);

        checkAllLayout = (RelativeLayout) findViewById(R.id.rl_checkAll);
        checkAllLayout.setOnClickListener(this);
        checkAllIcon = (ImageView) findViewById(R.id.btn_checkAll);

        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        deleteLayout.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        selectAllText = (TextView) findViewById(R.id.tv_SelectAll);

        // The adapter wraps fileItems; after each scan or delete, updateSelectAll also passes the
        // list in through setItems.
        adapter = new MediaGridAdapter(getApplicationContext(), fileItems, gridView);


        gridView = (GridView) findViewById(R.id.asset_grid);
        gridView.setAdapter(adapter);
        adapter.setOnItemActionListener(new MediaGridAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(AlbumItem item, int position) {
                // Outside edit mode, a photo tap loads every item's path into the static
                // ViewPagerActivity.imagePaths, videos included, so the passed position indexes
                // that same list. A video tap starts VidePlayActivity with its path.
                if (!editMode) {
                    if (item.type == TYPE_PHOTO) {
                        ViewPagerActivity.imagePaths.clear();
                        for (int k = 0; k < fileItems.size(); k++) {
                            AlbumItem mm = fileItems.get(k);
                            ViewPagerActivity.imagePaths.add(mm.getPath());
                        }
                        Intent intent = new Intent(getApplicationContext(), ViewPagerActivity.class);
                        intent.putExtra("photoview_current_position", position);
                        intent.putExtra("IMAGE_PATH", item.getPath());
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getApplicationContext(), VidePlayActivity.class).putExtra("VIDEO_PATH", item.getPath()));
                    }
                } else {
                    // In edit mode, a tap toggles its position string in selectedPositions and
                    // recomputes whether every item is chosen. For example, 3 items with "0", "1"
                    // and "2" selected turn check-all on. The adapter then flips that one cell.
                    if (item != null) {
                        if (selectedPositions.contains("" + position)) {
                            selectedPositions.remove("" + position);
                        } else {
                            selectedPositions.add("" + position);
                        }

                        if (fileItems.size() == selectedPositions.size() && fileItems.size() > 0) {
                            allSelected = true;
                            checkAllIcon.setImageResource(R.drawable.cb_selected_h);
                            selectAllText.setText(R.string.gyh_DN_cancel);
                        } else {
                            allSelected = false;
                            checkAllIcon.setImageResource(R.drawable.cb_selected_n);
                            selectAllText.setText(R.string.gyh_all);
                        }
                        adapter.toggleSelection("" + position);
                    }
                }
            }

            @Override
            public void onItemLongClick(AlbumItem item, int position) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bar_left_imgBtn:
                finish();
                break;
            case R.id.btn_right:
                // Each tap on the right button flips edit mode, and leaving edit mode clears the
                // selection.
                editMode = !editMode;
                setEditMode(editMode);
                break;
            // rl_delete has no break: with a selection it falls through to the btn_delete case, so
            // both controls reach confirmDelete. With no selection, either one shows the
            // select-a-file toast.
            case R.id.rl_delete:
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.select_file_str, Toast.LENGTH_SHORT).show();
                    return;
                }

            case R.id.btn_delete:
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.select_file_str, Toast.LENGTH_SHORT).show();
                    return;
                }
                confirmDelete(true);
                break;
            case R.id.rl_checkAll:
                // Check-all does nothing on an empty list. Otherwise it flips allSelected and sets
                // the icon and label, then updateSelection rebuilds selectedPositions and
                // updateSelectAll sets the icon and label again from the resulting counts.
                if (fileItems.size() == 0) {
                    return;
                }

                if (allSelected) {
                    allSelected = false;
                    checkAllIcon.setImageResource(R.drawable.cb_selected_n);
                    selectAllText.setText(R.string.gyh_DN_cancel);
                } else {
                    allSelected = true;
                    checkAllIcon.setImageResource(R.drawable.cb_selected_h);
                    selectAllText.setText(R.string.gyh_all);
                }
                updateSelection(checkable, allSelected);
                break;
        }
    }

    /**
     * Pushes the current list and selection to the adapter and derives the check-all state from
     * the counts. Items count as all selected only when the counts match and the list is not
     * empty, so an empty grid shows the unchecked icon and the all label.
     */
    private void updateSelectAll() {
        adapter.setItems(fileItems);
        adapter.setSelectedKeys(selectedPositions);

        if (fileItems.size() == selectedPositions.size() && fileItems.size() > 0) {
            allSelected = true;
            checkAllIcon.setImageResource(R.drawable.cb_selected_h);
            selectAllText.setText(R.string.gyh_DN_cancel);
        } else {
            allSelected = false;
            checkAllIcon.setImageResource(R.drawable.cb_selected_n);
            selectAllText.setText(R.string.gyh_all);
        }
    }

    /**
     * Replaces the selection either with every position, e.g. 3 items give "0", "1", "2", or with
     * nothing, then refreshes the adapter and check-all state through updateSelectAll.
     */
    private void updateSelection(boolean flag, boolean selectedAll) {
        System.out.println("tangfang notifyData 111 = " + selectedAll);
        if (selectedAll) {
            selectedPositions.clear();
            for (int i = 0; i < fileItems.size(); i++) {
                selectedPositions.add("" + i);
            }
            updateSelectAll();
        } else {
            selectedPositions.clear();
            updateSelectAll();
        }
    }

}
