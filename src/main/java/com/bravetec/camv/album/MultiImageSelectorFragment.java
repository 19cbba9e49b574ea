/*
 * Shows the image and video files found under AppConstants.DCIM_PATH plus "/Sample/Local" as a
 * grid, and lets the user open, select and delete them. Items come from one of two sources: a
 * background file scan, or a MediaStore loader chain in which the finished image query restarts
 * the video query, which then merges both lists newest first. allItems is the single list that the
 * adapter, the viewer intent and every selection index refer to. Selections are kept as position
 * strings into allItems, so any change to that list should be followed by clearing or rebuilding
 * the selection and calling updateCheckAllState.
 */
package com.bravetec.camv.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bravetec.camv.R;
import com.bravetec.camv.adapter.MediaSelectAdapter;
import com.bravetec.camv.model.MediaItem;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.videoplayer.VidePlayActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多图选择
 */
public class MultiImageSelectorFragment extends ConfirmDialogFragment {

    /**
     * Tag under which Picasso requests are paused and resumed while the grid scrolls.
     */
    public static final String TAG = "MultiImageSelectorFragment";

    /**
     * Argument key read by getMaxSelectCount; Bundle.getInt yields 0 when arguments exist but lack
     * this key.
     */
    public static final String MAX_SELECT_COUNT_KEY = "max_select_count";

    /**
     * Argument key holding MODE_SINGLE or MODE_MULTI; a bundle without it reads as 0, which is
     * MODE_SINGLE.
     */
    public static final String SELECT_COUNT_MODE_KEY = "select_count_mode";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * These values serve both as MediaItem types and as the loader ids that onCreateLoader and
     * onLoadFinished switch on.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;

    private GridView gridView;
    private MediaSelectAdapter adapter;
    private View headerView;
    private TextView imageTab;
    private TextView videoTab;
    private View footerView;
    private ImageView checkAllButton;
    private File rootDir;

    /**
     * editMode is flipped by the title-bar button; allSelected mirrors the check-all icon.
     */
    private boolean editMode = false;
    private boolean allSelected = false;
    private boolean multiSelect = true;

    /**
     * imageList and videoList are staging lists filled by the two loaders; allItems is what the
     * grid shows.
     */
    List<MediaItem> imageList = new ArrayList<MediaItem>();
    List<MediaItem> videoList = new ArrayList<MediaItem>();
    List<MediaItem> allItems = new ArrayList<MediaItem>();
    /**
     * Holds positions in allItems as decimal strings, e.g. "4". Because the elements are Strings,
     * remove(position + "") removes by value; with an Integer list, remove(int) would remove by
     * index instead.
     */
    private ArrayList<String> selectedPositions = new ArrayList<String>();

    /**
     * Returns 9 only when the fragment has no arguments at all.
     */
    private int getMaxSelectCount() {
        if (getArguments() == null) {
            return 9;
        } else {
            return getArguments().getInt(MAX_SELECT_COUNT_KEY);
        }
    }

    private int getSelectCountMode() {
        if (getArguments() == null) {
            return MODE_MULTI;
        } else {
            return getArguments().getInt(SELECT_COUNT_MODE_KEY);
        }
    }

    /**
     * Pushes the current list and selection to the adapter, then marks everything selected only
     * when the counts match and the list is non-empty. For example, 3 items with "0","1","2"
     * selected light the icon, while an empty list never does. Only the counts are compared, not
     * the contents.
     */
    private void updateCheckAllState() {
        adapter.setData(allItems);
        adapter.setSelectedPaths(selectedPositions);
        if (allItems.size() == selectedPositions.size() && allItems.size() > 0) {
            allSelected = true;
            checkAllButton.setImageResource(R.drawable.btn_chose_h);
        } else {
            allSelected = false;
            checkAllButton.setImageResource(R.drawable.btn_chose_n);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.mis_fragment_multi_image_lpcam, viewGroup, false);
    }

    /**
     * Each time the fragment is shown again it leaves edit mode, and setEditMode(false) also
     * clears the selection.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            editMode = false;
            setEditMode(editMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Sets up the views only. The grid is filled later by loadLocalFiles or by the loader
     * callbacks, and both need checkAllButton and adapter from these init calls.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBottomBar(view);
        initTitleBar(view);
        initEmptyView(view);
        initGrid(view);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    private void initEmptyView(View view) {

    }

    /**
     * Lists the files on a worker thread after a 500 ms pause. allItems and the adapter are only
     * touched after posting back to the UI thread.
     */
    public void loadLocalFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Built off the UI thread, then copied into allItems only inside the posted
                // runnable.
                final List<MediaItem> loaded = new ArrayList<MediaItem>();

                List files = new ArrayList<File>();

                String dcimPath = AppConstants.DCIM_PATH + "/Sample/Local";
                System.out.println("tf dcimPath:" + dcimPath);
                TimeUtils.listFiles(files, dcimPath, "jpg");

                // The list returned by this second scan is the one used from here on.
                files = TimeUtils.listFiles(files, dcimPath, "mp4");

                if (files != null && files.size() >= 1) {
                    if (files.size() > 1) {
                        // Orders the files by name, highest first; for example, b.jpg comes before
                        // a.jpg.
                        Collections.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                if (lhs.getName().compareTo(rhs.getName()) < 0) {
                                    return 1;
                                }
                                return -1;
                            }
                        });
                    }
                    for (int i = 0; i < files.size(); i++) {
                        File file = (File) files.get(i);
                        if (!TextUtils.isEmpty(file.getName())) {
                            MediaItem item;
                            // Any name containing "jpg" anywhere counts as an image with size 0,
                            // and every other file becomes a video sized by file.length(). Both
                            // kinds get time 0, because the scan reads no dates.
                            if (file.getName().indexOf("jpg") >= 0) {
                                item = new MediaItem(file.getAbsolutePath(), file.getName(), 0L, TYPE_IMAGE, 0L);
                            } else {
                                item = new MediaItem(file.getAbsolutePath(), file.getName(), 0L, TYPE_VIDEO, file.length());
                            }
                            loaded.add(item);

                        }
                    }
                }
                // If the fragment was detached during the scan, getActivity() returns null and the
                // result is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing the list leaves selectedPositions as it was;
                        // updateCheckAllState then recomputes the icon against the new size.
                        allItems.clear();
                        allItems.addAll(loaded);
                        updateCheckAllState();
                    }
                });

            }
        }).start();
    }

    /**
     * Callbacks for two chained loaders, keyed by TYPE_IMAGE and TYPE_VIDEO.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Columns are used by index below: [0] path, [1] display name, [2] date added, [3] MIME type.
        private final String[] imageProjection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID
        };

        // Columns are used by index: [0] path, [1] date added, [2] size, [3] album, which
        // onLoadFinished uses as the item name.
        private final String[] videoProjection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.ALBUM
        };

        // Both queries keep only rows whose path contains the local folder, using LIKE '%…%'.
        // Images must be JPEG or PNG; videos must have a size above 0. Both sort by date added,
        // newest first, and any other id returns null.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String filePath = AppConstants.DCIM_PATH + "/Sample/Local";
            CursorLoader cursorLoader = null;
            if (id == TYPE_IMAGE) {
                cursorLoader = new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection, "(" + imageProjection[3] + "=? or "
                        + imageProjection[3] + "=? ) AND " + imageProjection[0] + " like '%" + filePath + "%'",
                        new String[]{"image/jpeg", "image/png"}, imageProjection[2] + " DESC");

                // Only prints a selection string; the loader above uses its own selection.
                System.out.println("zg:" + imageProjection[4] + "> 0 AND " + imageProjection[0] + " like '%" + filePath + "%'");
            } else if (id == TYPE_VIDEO) {
                cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoProjection,
                        videoProjection[2] + ">0 AND " + videoProjection[0] + " like '%" + filePath + "%'",
                        null,
                        videoProjection[1] + " DESC");
            }
            return cursorLoader;
        }

        // Returns false for null or empty paths, so rows without a DATA value are skipped instead
        // of being checked on disk.
        private boolean fileExists(String path) {
            if (!TextUtils.isEmpty(path)) {
                return new File(path).exists();
            }
            return false;
        }

        // Image results never touch allItems directly: they fill imageList and then restart the
        // video loader, whose results merge both lists. Rows whose file is no longer on disk are
        // dropped.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            System.out.println("zg data:" + data + ",data.getCount():" + (data != null ? data.getCount() : 0));

            if (data != null) {
                if (data.getCount() > 0) {
                    if (loader.getId() == TYPE_IMAGE) {
                        imageList.clear();
                        // The do-while after moveToFirst relies on the getCount() > 0 check above.
                        data.moveToFirst();
                        do {
                            String path = data.getString(data.getColumnIndexOrThrow(imageProjection[0]));
                            String name = data.getString(data.getColumnIndexOrThrow(imageProjection[1]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(imageProjection[2]));
                            if (fileExists(path)) {
                                if (!TextUtils.isEmpty(name)) {
                                    MediaItem item = new MediaItem(path, name, dateTime, TYPE_IMAGE, 0L);
                                    imageList.add(item);
                                }
                            }
                        } while (data.moveToNext());

                        getActivity().getSupportLoaderManager().restartLoader(TYPE_VIDEO, null, loaderCallbacks);
                    } else if (loader.getId() == TYPE_VIDEO) {

                        videoList.clear();
                        data.moveToFirst();
                        do {
                            String path = data.getString(data.getColumnIndexOrThrow(videoProjection[0]));
                            String name = data.getString(data.getColumnIndexOrThrow(videoProjection[3]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(videoProjection[1]));
                            long size = data.getLong(data.getColumnIndexOrThrow(videoProjection[2]));
                            if (fileExists(path)) {
                                // For videos the emptiness check is on the path, so an item may
                                // carry a null or empty album name.
                                if (!TextUtils.isEmpty(path)) {
                                    MediaItem item = new MediaItem(path, name, dateTime, TYPE_VIDEO, size);
                                    videoList.add(item);
                                }
                            }
                        } while (data.moveToNext());

                        allItems.clear();
                        allItems.addAll(imageList);
                        allItems.addAll(videoList);
                        // Sorts by MediaItem.time, largest first; times 200 and 100 give 200
                        // first. Equal times keep their relative order, since Collections.sort is
                        // stable.
                        Collections.sort(allItems, new Comparator() {

                            @Override
                            public int compare(Object lhs, Object rhs) {
                                long o1 = ((MediaItem) lhs).time;
                                long o2 = ((MediaItem) rhs).time;
                                if (o1 < o2) {
                                    return 1;
                                } else if (o1 == o2) {
                                    return 0;
                                }
                                return -1;
                            }
                        });
                        updateCheckAllState();
                    }

                } else {
                    // An empty image result still restarts the video loader, so the chain reaches
                    // the merge step.
                    if (loader.getId() == TYPE_IMAGE) {
                        imageList.clear();
                        getActivity().getSupportLoaderManager().restartLoader(TYPE_VIDEO, null, loaderCallbacks);
                    } else if (loader.getId() == TYPE_VIDEO) {
                        // With no videos, allItems becomes just the contents of imageList.
                        videoList.clear();
                        allItems.clear();
                        allItems.addAll(imageList);
                        allItems.addAll(videoList);
                        updateCheckAllState();
                    }
                }

            } else {
                // A null image cursor also chains on to the video loader.
                if (loader.getId() == TYPE_IMAGE) {
                    imageList.clear();
                    getActivity().getSupportLoaderManager().restartLoader(TYPE_VIDEO, null, loaderCallbacks);
                } else if (loader.getId() == TYPE_VIDEO) {
                    // allItems is not rebuilt here, so the grid keeps its earlier contents and
                    // only the selection state is recomputed.
                    videoList.clear();
                    updateCheckAllState();
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * The right button toggles edit mode; the two tab views are only looked up and stored.
     */
    private void initTitleBar(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.text_content);
        titleText.setText(R.string.lpcam_local);
        ImageView rightButton = (ImageView) view.findViewById(R.id.btn_right);
        rightButton.setBackgroundResource(R.drawable.btn_seting_switch);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                setEditMode(editMode);
            }
        });

        imageTab = (TextView) view.findViewById(R.id.tv_image);
        videoTab = (TextView) view.findViewById(R.id.tv_video);
    }

    /**
     * getSelectCountMode decides whether the adapter makes items selectable; isMultiMode passes a
     * constant false to the constructor.
     */
    private void initGrid(View view) {
        final int mode = getSelectCountMode();
        adapter = new MediaSelectAdapter(getActivity(), isMultiMode(), 3);
        adapter.setSelectable(mode == MODE_MULTI);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        adapter.setListener(new MediaSelectAdapter.MediaSelectListener() {

            @Override
            public void onImageClick(MediaItem item, int position) {

                // Outside edit mode a tap opens the item; inside edit mode it toggles the item's
                // selection.
                if (!editMode) {
                    if (item.type == TYPE_IMAGE) {
                        // Fills the static path list with every item, videos included, so the
                        // passed position indexes the same list the grid shows.
                        ViewPagerActivity.imagePaths.clear();
                        for (int i = 0; i < allItems.size(); i++) {
                            ViewPagerActivity.imagePaths.add(allItems.get(i).path);
                        }
                        Intent i = new Intent(getActivity(), ViewPagerActivity.class);
                        i.putExtra("photoview_current_position", position);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(getActivity(), VidePlayActivity.class).putExtra("VIDEO_PATH", item.path));
                    }

                } else {
                    if (item != null) {
                        // Same toggle and icon update as toggleSelection, applied to a plain tap
                        // in edit mode.
                        if (selectedPositions.contains(position + "")) {
                            selectedPositions.remove(position + "");
                        } else {
                            selectedPositions.add(position + "");
                        }

                        if (allItems.size() == selectedPositions.size() && allItems.size() > 0) {
                            allSelected = true;
                            checkAllButton.setImageResource(R.drawable.btn_chose_h);
                        } else {
                            allSelected = false;
                            checkAllButton.setImageResource(R.drawable.btn_chose_n);
                        }
                        adapter.toggleSelect(position + "");
                    }
                }

            }

            @Override
            public void onItemLongClick(MediaItem item, final int position) {
                // A long press deletes only this item, through MediaStore after confirmation,
                // regardless of the current selection.
                deleteItem(multiSelect, item);

            }

            @Override
            public void onCheckClick(MediaItem item, int position) {
                toggleSelection(item, position, mode);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads are paused only while the grid flings; any other scroll state resumes
                // them.
                if (scrollState == SCROLL_STATE_FLING) {
                    Picasso.with(absListView.getContext()).pauseTag(TAG);
                } else {
                    Picasso.with(absListView.getContext()).resumeTag(TAG);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initBottomBar(View view) {

        checkAllButton = (ImageView) view.findViewById(R.id.btn_checkAll);
        footerView = view.findViewById(R.id.footer);

        // A tap on an empty list does nothing. Otherwise the flag and icon flip first, then
        // selectAll rebuilds selectedPositions and the adapter to match.
        view.findViewById(R.id.rl_checkAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allItems.size() == 0) {
                    return;
                }
                if (allSelected) {
                    allSelected = false;
                    checkAllButton.setImageResource(R.drawable.btn_chose_n);
                } else {
                    allSelected = true;
                    checkAllButton.setImageResource(R.drawable.btn_chose_h);
                }
                selectAll(multiSelect, allSelected);
            }
        });
        view.findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // With nothing selected, a hint toast is shown instead of the dialog.
        view.findViewById(R.id.rl_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.select_file_str, Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    confirmDelete(true);

                }
            }
        });
    }

    /**
     * Deletes the selected files from disk and removes them from allItems. MediaStore rows are not
     * touched here; later loader runs drop them because onLoadFinished skips paths whose file is
     * gone.
     */
    private void confirmDelete(boolean multiSelect) {

        showConfirmDialog(R.string.txt_warning_delete, R.string.btnNo, R.string.btnYes, new ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Files are deleted before any removal from allItems, so every stored index still
                // points at its original item.
                for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                    MediaItem item = allItems.get(Integer.valueOf(selectedPositions.get(i)));
                    File file = new File(item.path);
                    if (file.isFile() && file.exists()) {
                        boolean status = file.delete();
                        System.out.println("tangfang delete Name: " + file.getName() + ", status = " + status);
                    }
                }

                // highest position first, so removing by index does not shift the remaining ones
                Collections.sort(selectedPositions, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        if (Integer.parseInt(lhs) < Integer.parseInt(rhs)) {
                            return 1;
                        }
                        return -1;
                    }
                });
                for (int i = 0; i < selectedPositions.size(); i++) {
                    System.out.println("zg index: " + i + ", result: " + selectedPositions.get(i));
                    // Example: selections "1","4" sort to "4","1". Removing index 4 first leaves
                    // index 1 pointing at the same item as before.
                    allItems.remove(allItems.get(Integer.valueOf(selectedPositions.get(i))));
                }
                // The selection is cleared because the old positions no longer match the shortened
                // list.
                selectedPositions.clear();
                updateCheckAllState();
            }

        });

    }

    /**
     * Toggles one position and recomputes the icon the same way updateCheckAllState does, but
     * without resetting the adapter's data.
     */
    private void toggleSelection(MediaItem item, int position, int mode) {
        if (item != null) {
            if (selectedPositions.contains(position + "")) {
                selectedPositions.remove(position + "");
            } else {
                selectedPositions.add(position + "");
            }
            if (allItems.size() == selectedPositions.size() && allItems.size() > 0) {
                allSelected = true;
                checkAllButton.setImageResource(R.drawable.btn_chose_h);
            } else {
                allSelected = false;
                checkAllButton.setImageResource(R.drawable.btn_chose_n);
            }
            adapter.toggleSelect(position + "");

        }
    }

    /**
     * If the path is an existing regular file, confirming deletes the matching MediaStore row and
     * restarts the loader for that type. An image restart also reruns the video loader through the
     * chain, while a video restart merges with the imageList already held.
     */
    private void deleteItem(boolean multiSelect, final MediaItem item) {
        showConfirmDialog(R.string.txt_warning_delete, R.string.btnNo, R.string.btnYes, new ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                File file = new File(item.path);
                if (file.isFile() && file.exists()) {

                    if (item.type == TYPE_IMAGE) {
                        String where = MediaStore.Images.Media.DATA + "=?";
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{item.path});
                        getActivity().getSupportLoaderManager().restartLoader(TYPE_IMAGE, null, loaderCallbacks);
                    } else {
                        String where = MediaStore.Video.Media.DATA + "=?";
                        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{item.path});
                        getActivity().getSupportLoaderManager().restartLoader(TYPE_VIDEO, null, loaderCallbacks);
                    }

                }
            }
        });


    }

    /**
     * Entering edit mode shows the footer; leaving it hides the footer and clears the selection.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            adapter.setMultiSelect(editMode);
            footerView.setVisibility(View.VISIBLE);
        } else {
            adapter.setMultiSelect(editMode);
            footerView.setVisibility(View.GONE);
            selectAll(false, false);
        }
    }

    /**
     * Select-all records "0" through n-1; for example, 3 items give "0","1","2". Both branches end
     * in updateCheckAllState, which refreshes the adapter and the icon.
     */
    private void selectAll(boolean multiSelect, boolean isSelectAll) {
        if (isSelectAll) {
            selectedPositions.clear();
            for (int i = 0; i < allItems.size(); i++) {
                selectedPositions.add(i + "");
            }
            updateCheckAllState();

        } else {
            selectedPositions.clear();
            updateCheckAllState();
        }
    }

    private boolean isMultiMode() {
        return false;
    }
}
