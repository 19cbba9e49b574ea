/*
 * Shows the jpg and mp4 files found under the Sample/Local folder of the DCIM path in a
 * date-grouped grid, and lets the user open, select and delete them. loadFiles scans on a
 * background thread, parses a date and time out of each file name, sorts the items, gives each
 * date a group index, and then hands the list to the UI thread, where refreshSelectAllState pushes
 * the items and the selection into MediaGridAdapter. Selection is kept in selectedKeys as item
 * positions written as strings. The right button toggles edit mode, and leaving edit mode clears
 * the selection. bindViews (run from onViewCreated) must come before any scan result is posted,
 * because the refresh uses the adapter and the select-all views.
 */
package com.bravetec.camv.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravetec.camv.ui.activity.ViewPagerActivity;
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

public class LocalAlbumFragment extends ConfirmDialogFragment implements View.OnClickListener {
    public static final String TAG = "MultiImageSelectorFragment";
    /**
     * Item type codes stored in AlbumItem; onItemClick checks them to choose the photo pager or
     * the video player.
     */
    private static final int ITEM_TYPE_IMAGE = 0;
    private static final int ITEM_TYPE_VIDEO = 1;
    /**
     * Static, so one counter is shared by every instance of this fragment and is never reset; each
     * new date key seen by any scan takes the next value.
     */
    private static int nextIndex = 1;
    /**
     * Scratch fields that the scan threads overwrite for each file; only the last parsed values
     * remain afterwards.
     */
    String date;
    String timeText;
    String hours;
    String minutes;
    String seconds;
    String displayTime;
    /**
     * Maps a date key to its group index and is never cleared, so a date keeps the same index
     * across rescans. Example: a first scan meets dates A then B and gives them 1 and 2; a later
     * scan that adds date C gives C the index 3.
     */
    private Map<String, Integer> dateIndexMap = new HashMap<>();
    private GridView gridView;
    private View footer;
    private ImageButton editButton;
    private RelativeLayout checkAllLayout;
    private ImageView checkAllIcon;
    private RelativeLayout deleteLayout;
    private Button deleteButton;
    private TextView selectAllText;
    /**
     * editMode decides whether a grid tap opens the file or toggles its selection.
     */
    private boolean editMode = false;
    private boolean allSelected = false;
    private boolean notifyOnCheck = true;
    /**
     * Holds selected positions into items as decimal strings, for example "0" and "3". A key is
     * only valid while items keeps the same order.
     */
    private ArrayList<String> selectedKeys = new ArrayList<String>();
    private List<AlbumItem> items = new ArrayList<AlbumItem>();
    /**
     * Scratch list that deleteSelected rebuilds on each confirmed delete to hold the items that
     * survive.
     */
    private List<AlbumItem> remainingItems = new ArrayList<AlbumItem>();
    private String pendingKey = "";
    // markers in the video file names, they decide where the date is parsed from
    String localMarker = "Local";
    String recordMarker = "Record";
    String cutDownMarker = "CutDown";
    String cloudMarker = "CloudS";
    private MediaGridAdapter adapter;

    /**
     * Called after a delete; when nothing is left it leaves edit mode, and setEditMode(false) also
     * clears the selection.
     */
    private void exitEditIfEmpty() {
        System.out.println("mGirdList.size(): " + items.size());
        if (items.size() == 0) {
            editMode = false;
            setEditMode(false);
        }
    }

    /**
     * Pushes the current list and keys into the adapter, then syncs the select-all icon and text.
     * Only the counts are compared, and an empty list always shows the unselected state: with 0
     * items and 0 keys the second condition fails.
     */
    private void refreshSelectAllState() {
        adapter.setItems(items);
        adapter.setSelectedKeys(selectedKeys);

        if (items.size() == selectedKeys.size() && items.size() > 0) {
            allSelected = true;
            checkAllIcon.setImageResource(R.drawable.cb_selected_h);
            selectAllText.setText(R.string.gyh_DN_cancel);
        } else {
            allSelected = false;
            checkAllIcon.setImageResource(R.drawable.cb_selected_n);
            selectAllText.setText(R.string.gyh_all);
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                editMode = !editMode;
                setEditMode(editMode);
                break;

            case R.id.rl_checkAll:
                // With no items the toggle is ignored, so an empty grid never becomes all
                // selected.
                if (items.size() == 0) return;
                if (allSelected) {
                    allSelected = false;
                    checkAllIcon.setImageResource(R.drawable.cb_selected_n);
                    selectAllText.setText(R.string.gyh_DN_cancel);
                } else {
                    allSelected = true;
                    checkAllIcon.setImageResource(R.drawable.cb_selected_h);
                    selectAllText.setText(R.string.gyh_all);
                }

                // setSelectionState rebuilds selectedKeys from the new flag: either every position
                // is selected or none is.
                setSelectionState(notifyOnCheck, allSelected);

                break;

            case R.id.btn_delete:
            case R.id.rl_delete:
                // With an empty selection only a toast is shown and no confirm dialog opens.
                if (selectedKeys.size() == 0) {
                    Toast.makeText(getActivity(), R.string.select_file_str, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                deleteSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_local_alumb_lpcam, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            editMode = false;
            setEditMode(editMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Takes the first eight characters as yyyyMMdd and inserts dashes; for example 12345678
     * becomes 1234-56-78. Any characters after the eighth, such as the ninth one the callers pass,
     * are dropped. A string shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    private String formatDate(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * Scans on a new thread after a 500 ms pause. Results go into the local list scanned, so
     * items, which the grid reads, is only replaced on the UI thread.
     */
    public void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final List<AlbumItem> scanned = new ArrayList<AlbumItem>();

                List<File> fileList = new ArrayList<File>();
                String dcimPath = AppConstants.DCIM_PATH + "/Sample/Local";
                System.out.println("tf dcimPath:" + dcimPath);
                // The jpg listing is passed as the starting list for the mp4 listing, and the loop
                // below handles both kinds from the returned list.
                List<File> image_list = TimeUtils.listFiles(fileList, dcimPath, "jpg");
                List<File> list = TimeUtils.listFiles(image_list, dcimPath, "mp4");

                if (list != null) {
                    System.out.println("tf image list1.size():" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        File a = list.get(i);
                        System.out.println("tf image 包含 v " + i + ":" + a.getPath());
                    }

                    AlbumItem item;

                    if (list != null && list.size() >= 1) {
                        for (int i = 0; i < list.size(); i++) {
                            File file = list.get(i);
                            if (TextUtils.isEmpty(file.getName())) continue;

                            // Any name that contains "jpg" anywhere is treated as an image. The
                            // date is read from characters 6 to 14, and f is the index of the
                            // four-character extension. For a 30-character name f is 26, so hours
                            // are 16-17, minutes 18-19 and seconds 20-21, leaving four characters
                            // between the seconds and the extension.
                            if (file.getName().indexOf(("jpg")) >= 0) {
                                String date = file.getName().substring(6, 15);
                                int f = file.getName().length() - 4;
                                hours = file.getName().substring(f - 10, f - 8);
                                minutes = file.getName().substring(f - 8, f - 6);
                                seconds = file.getName().substring(f - 6, f - 4);
                                String time = hours + ":" + minutes + ":" + seconds;
                                displayTime = formatDate(date) + " " + time;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(date), ITEM_TYPE_IMAGE, displayTime, file.getName());
                            } else {

                                boolean a = file.getName().contains("str1");
                                // f marks where the hhmmss part of the name ends
                                int f = 0;
                                // Markers are tested in this order, so a name that contains more
                                // than one marker is parsed by the first match. Local names use
                                // the image layout. Record and CloudS names read the date from
                                // index 7, and CutDown names from index 8. For these three f is
                                // the full length, so for a 30-character name hours are 20-21,
                                // minutes 22-23 and seconds 24-25, directly before ".mp4".
                                if (file.getName().contains(localMarker)) {
                                    date = file.getName().substring(6, 15);
                                    f = file.getName().length() - 4;
                                } else if (file.getName().contains(recordMarker) || file.getName().contains(cloudMarker)) {
                                    date = file.getName().substring(7, 16);
                                    f = file.getName().length();
                                } else if (file.getName().contains(cutDownMarker)) {
                                    date = file.getName().substring(8, 17);
                                    f = file.getName().length();
                                }
                                // f stays 0 only when no marker matched, and such a file is left
                                // out of the grid.
                                if (f == 0) continue;
                                hours = file.getName().substring(f - 10, f - 8);
                                minutes = file.getName().substring(f - 8, f - 6);
                                seconds = file.getName().substring(f - 6, f - 4);
                                String time = hours + ":" + minutes + ":" + seconds;
                                displayTime = formatDate(date) + " " + time;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(date), ITEM_TYPE_VIDEO, displayTime, file.getName());
                            }
                            scanned.add(item);
                        }

                        // Collections.sort is stable, so after the descending sort on sortKey,
                        // items that GridItemComparator treats as equal keep their descending
                        // sortKey order.
                        if (scanned.size() > 1) {
                            Collections.sort(scanned, new Comparator<AlbumItem>() {
                                @Override
                                public int compare(AlbumItem o1, AlbumItem o2) {
                                    return o2.getSortKey().compareTo(o1.getSortKey());
                                }
                            });
                        }

                        Collections.sort(scanned, new GridItemComparator());

                        // Gives each item the index of its date group. The first item with an
                        // unseen date key takes nextIndex, and later items with the same key reuse
                        // it, so items of one date share a header index.
                        ListIterator<AlbumItem> itemIt = scanned.listIterator();
                        while (itemIt.hasNext()) {
                            AlbumItem curItem = itemIt.next();
                            String dateKey = curItem.getDateKey();
                            if (!dateIndexMap.containsKey(dateKey)) {
                                curItem.setIndex(nextIndex);
                                dateIndexMap.put(dateKey, nextIndex);
                                nextIndex++;
                            } else {
                                int index = dateIndexMap.get(dateKey);
                                curItem.setIndex(index);
                            }
                        }
                    }

                    // Initialize the data in the grid
                    final Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached; the scan result is
                    // then dropped and the grid is left unchanged.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(scanned);
                            refreshSelectAllState();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same scan as loadFiles, but it also prints the parsed time parts and fills items directly on
     * the background thread. Only the refresh is posted to the UI thread.
     */
    public void loadFilesWithLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // items is cleared here before the new list is built, so a refresh that runs in
                // the meantime sees a partial or empty list.
                items.clear();

                List<File> fileList = new ArrayList<File>();
                String dcimPath = AppConstants.DCIM_PATH + "/Sample/Local";
                System.out.println("tf dcimPath:" + dcimPath);
                List<File> image_list = TimeUtils.listFiles(fileList, dcimPath, "jpg");
                List<File> list = TimeUtils.listFiles(image_list, dcimPath, "mp4");

                if (list != null) {
                    System.out.println("tf image list1.size():" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        File a = list.get(i);
                        System.out.println("tf image 包含 v " + i + ":" + a.getPath());
                    }

                    AlbumItem item;

                    if (list != null && list.size() >= 1) {
                        for (int i = 0; i < list.size(); i++) {
                            File file = list.get(i);
                            if (TextUtils.isEmpty(file.getName())) continue;

                            if (file.getName().indexOf(("jpg")) >= 0) {
                                String date = file.getName().substring(6, 15);
                                int f = file.getName().length() - 4;
                                hours = file.getName().substring(f - 10, f - 8);
                                minutes = file.getName().substring(f - 8, f - 6);
                                seconds = file.getName().substring(f - 6, f - 4);
                                String time = hours + ":" + minutes + ":" + seconds;
                                displayTime = formatDate(date) + " " + time;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(date), ITEM_TYPE_IMAGE, displayTime, file.getName());
                            } else {
                                boolean a = file.getName().contains("str1");
                                // f marks where the hhmmss part of the name ends
                                int f = 0;
                                if (file.getName().contains(localMarker)) {
                                    date = file.getName().substring(6, 15);
                                    f = file.getName().length() - 4;
                                } else if (file.getName().contains(recordMarker) || file.getName().contains(cloudMarker)) {
                                    date = file.getName().substring(7, 16);
                                    f = file.getName().length();
                                } else if (file.getName().contains(cutDownMarker)) {
                                    date = file.getName().substring(8, 17);
                                    f = file.getName().length();
                                }
                                if (f == 0) continue;
                                hours = file.getName().substring(f - 10, f - 8);
                                minutes = file.getName().substring(f - 8, f - 6);
                                seconds = file.getName().substring(f - 6, f - 4);
                                System.out.println("包含 timeH:" + hours + ",timeM: " + minutes + ",timeS: " + seconds);
                                String time = hours + ":" + minutes + ":" + seconds;
                                displayTime = formatDate(date) + " " + time;
                                item = new AlbumItem(file.getAbsolutePath(), formatDate(date), ITEM_TYPE_VIDEO, displayTime, file.getName());
                            }
                            items.add(item);
                        }

                        // Same two-step sort as in loadFiles: descending sortKey first, then the
                        // stable GridItemComparator order.
                        if (items.size() > 1) {
                            Collections.sort(items, new Comparator<AlbumItem>() {
                                @Override
                                public int compare(AlbumItem o1, AlbumItem o2) {
                                    return o2.getSortKey().compareTo(o1.getSortKey());
                                }
                            });
                        }

                        Collections.sort(items, new GridItemComparator());

                        // Same date-group indexing as in loadFiles, sharing the static counter and
                        // the instance map.
                        ListIterator<AlbumItem> itemIt = items.listIterator();
                        while (itemIt.hasNext()) {
                            AlbumItem curItem = itemIt.next();
                            String dateKey = curItem.getDateKey();
                            if (!dateIndexMap.containsKey(dateKey)) {
                                curItem.setIndex(nextIndex);
                                dateIndexMap.put(dateKey, nextIndex);
                                nextIndex++;
                            } else {
                                int index = dateIndexMap.get(dateKey);
                                curItem.setIndex(index);
                            }
                        }
                    }

                    // Initialize the data in the grid
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSelectAllState();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Looks up the header, footer, select-all and delete views, registers this fragment for their
     * clicks, and sets up the grid adapter and its tap handling.
     */
    private void bindViews(View rootView) {
        String loginType = PreferenceStore.getInstance().getString("LastLoginType", "");

        TextView textview = (TextView) rootView.findViewById(R.id.text_content);
        textview.setText(R.string.gyh_Screenshots_videos);


        editButton = (ImageButton) rootView.findViewById(R.id.btn_right);
        editButton.setBackgroundResource(R.drawable.btn_del);
        editButton.setOnClickListener(this);
        footer = rootView.findViewById(R.id.footer);

        checkAllLayout = (RelativeLayout) rootView.findViewById(R.id.rl_checkAll);
        checkAllLayout.setOnClickListener(this);
        checkAllIcon = (ImageView) rootView.findViewById(R.id.btn_checkAll);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete);
        deleteLayout.setOnClickListener(this);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        selectAllText = (TextView) rootView.findViewById(R.id.tv_SelectAll);

        adapter = new MediaGridAdapter(getActivity(), items, gridView);

        gridView = (GridView) rootView.findViewById(R.id.asset_grid);
        gridView.setAdapter(adapter);

        adapter.setOnItemActionListener(new MediaGridAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(AlbumItem item, int position) {
                // Outside edit mode a tap opens the file. In edit mode it toggles that position in
                // selectedKeys.
                if (!editMode) {
                    if (item.type == ITEM_TYPE_IMAGE) {
                        // The static list in ViewPagerActivity is refilled with the paths of all
                        // items, videos included, so the passed position indexes the same order as
                        // the grid.
                        ViewPagerActivity.imagePaths.clear();
                        for (int i = 0; i < items.size(); i++) {
                            ViewPagerActivity.imagePaths.add(items.get(i).getPath());
                        }
                        Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
                        intent.putExtra("photoview_current_position", position);
                        intent.putExtra("IMAGE_PATH", item.getPath());

                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), VidePlayActivity.class)
                                .putExtra("VIDEO_PATH", item.getPath())
                        );

                    }
                } else {
                    if (item != null) {
                        // Positions are stored as strings, so remove() here drops the matching
                        // string key and not the element at that index.
                        if (selectedKeys.contains("" + position)) {
                            selectedKeys.remove("" + position);
                        } else {
                            selectedKeys.add("" + position);
                        }

                        // update all selected state.
                        if (items.size() == selectedKeys.size() && items.size() > 0) {
                            allSelected = true;
                            checkAllIcon.setImageResource(R.drawable.cb_selected_h);
                            selectAllText.setText(R.string.gyh_DN_cancel);
                        } else {
                            allSelected = false;
                            checkAllIcon.setImageResource(R.drawable.cb_selected_n);
                            selectAllText.setText(R.string.gyh_all);
                        }

                        // Only the adapter's own selection for this position is toggled here; the
                        // full list is not pushed again.
                        adapter.toggleSelection("" + position);
                    }
                }
            }

            @Override
            public void onItemLongClick(AlbumItem item, int position) {
            }
        });

        loginType.equals("3");


    }

    /**
     * Asks for confirmation through the parent dialog. On confirm it deletes the selected files,
     * rebuilds items without them and clears the selection.
     */
    private void deleteSelected(boolean withCheckBox) {
        showConfirmDialog(R.string.txt_warning_delete,
                R.string.dia_cancel,
                R.string.dia_ok, new ConfirmDialogFragment.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        for (int i = selectedKeys.size() - 1; i >= 0; i--) {
                            // Each key is parsed back into a position in items, which is still
                            // unchanged at this point.
                            AlbumItem item = items.get(Integer.valueOf(selectedKeys.get(i)));
                            File curFile = new File(item.getPath());
                            if (curFile.isFile() && curFile.exists()) {
                                curFile.delete();
                                // Besides the file itself, it deletes a file whose path is the
                                // same minus the last four characters; for example /x/clip.mp4
                                // also removes /x/clip.
                                String fileName = item.getPath().substring(0, item.getPath().length() - 4);
                                File deleteTmbFile = new File(fileName);
                                if (deleteTmbFile.isFile() && deleteTmbFile.exists()) {
                                    deleteTmbFile.delete();
                                }
                            }
                        }
                        // Orders the keys by descending string comparison; compare never returns
                        // 0, so equal keys are also given an order.
                        Collections.sort(selectedKeys, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                if (o1.compareTo(o2) < 0) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        remainingItems.clear();

                        // An item survives unless its path equals the path of a selected item.
                        // This lookup still indexes the old items, which is why items is only
                        // cleared after the loop.
                        for (int i = 0; i < items.size(); i++) {
                            AlbumItem curItem = items.get(i);
                            boolean needAdd = true;
                            for (int j = 0; j < selectedKeys.size(); j++) {
                                AlbumItem sItem = items.get(Integer.valueOf(selectedKeys.get(j)));
                                if (curItem.getPath().equals(sItem.getPath())) {
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd == true) {
                                remainingItems.add(curItem);
                            }
                        }

                        // items is replaced by the surviving ones when any survive or when every
                        // item was selected; otherwise it is left as it was.
                        if (remainingItems.size() > 0 || selectedKeys.size() == items.size()) {

                            items.clear();
                        }
                        for (int i = 0; i < remainingItems.size(); i++) {
                            items.add(remainingItems.get(i));
                        }

                        // The keys are cleared before the refresh, because they were positions in
                        // the old list.
                        selectedKeys.clear();
                        refreshSelectAllState();
                        exitEditIfEmpty();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Reads the first four characters as hhmm; for example 0930 becomes 09:30. Shorter input
     * throws StringIndexOutOfBoundsException.
     */
    private String formatTime(String time) {
        System.out.println("time:" + time);
        String timeH, timeM;
        timeH = time.substring(0, 2);
        timeM = time.substring(2, 4);
        return timeH + ":" + timeM;
    }

    /**
     * Entering edit mode shows the footer and the select-all row and swaps the header button
     * image. Leaving hides them, restores the delete image and clears the selection.
     */
    private void setEditMode(boolean edit) {
        if (edit) {
            adapter.setEditMode(edit);

            footer.setVisibility(View.VISIBLE);
            checkAllLayout.setVisibility(View.VISIBLE);
            editButton.setBackgroundResource(R.drawable.btn_dialog_cancel);
        } else {
            adapter.setEditMode(edit);
            footer.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.GONE);
            editButton.setBackgroundResource(R.drawable.btn_del);
            setSelectionState(false, false);
        }
    }

    /**
     * Selecting fills the keys with every position, so 3 items give "0", "1" and "2". Deselecting
     * empties them. Both branches refresh the adapter and the select-all views.
     */
    private void setSelectionState(boolean notify, boolean selected) {
        System.out.println("jdoe notifyData 111 = " + selected);

        if (selected) {
            selectedKeys.clear();
            for (int i = 0; i < items.size(); i++) {
                selectedKeys.add("" + i);
            }
            refreshSelectAllState();
        } else {
            selectedKeys.clear();
            refreshSelectAllState();
        }
    }

}
