/*
 * Binds AlbumItems to grid cells inflated from item_album_grid. The date label shows only on the
 * first cell of a run of equal date keys, so items must arrive grouped by date, as
 * GridItemComparator orders them. Thumbnails are decoded on every bind: a video frame for type 1,
 * a downsampled picture otherwise. Selection keys are positions as strings and show as check marks
 * only in edit mode. Taps and long presses go to the OnItemActionListener.
 */
package com.bravetec.camv.album.stickyheadergridview;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.FileManager;

import com.bravetec.camv.R;
import com.bravetec.camv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the local album grid: a thumbnail, a video mark, and the day above the first item of
 * each date group. In edit mode a check mark shows which cells (keys = positions as strings) are
 * selected. Taps go to the OnItemActionListener.
 */
public class MediaGridAdapter extends ArrayAdapter<AlbumItem> {

    public interface OnItemActionListener {
        void onItemClick(AlbumItem item, int position);

        void onItemLongClick(AlbumItem item, int position);
    }

    /**
     * Keys are "" + position, e.g. "5"; getView looks them up in that form.
     */
    private final ArrayList<String> selectedKeys = new ArrayList<>();
    private boolean editMode;
    private OnItemActionListener listener;

    public MediaGridAdapter(Context context, List<AlbumItem> items, GridView gridView) {
        super(context, R.layout.item_album_grid);
        setItems(items);
    }

    public void setItems(List<AlbumItem> items) {
        clear();
        // The items are added to the adapter's own store, so the caller's list itself is not kept.
        addAll(items);
    }

    public void setSelectedKeys(ArrayList<String> keys) {
        selectedKeys.clear();
        selectedKeys.addAll(keys);
        notifyDataSetChanged();
    }

    public void toggleSelection(String key) {
        // remove returns false for an absent key, so one call adds a missing key and removes a
        // present one.
        if (!selectedKeys.remove(key)) {
            selectedKeys.add(key);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_album_grid, parent, false);
        final AlbumItem item = getItem(position);
        TextView dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setText(item.getDateKey());
        // Keys A, A, B show the date at positions 0 and 2 and hide it at 1. INVISIBLE rather than
        // GONE keeps the label's space, so every cell is the same height.
        boolean groupStart = position == 0 || !getItem(position - 1).getDateKey().equals(item.getDateKey());
        dateText.setVisibility(groupStart ? View.VISIBLE : View.INVISIBLE);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Pictures go through FileManager.loadBitmap, which keeps doubling the sample while half
        // the width stays at least 160. A 1280-pixel picture decodes at sample 8, 160 wide.
        image.setImageBitmap(item.type == 1
                ? TimeUtils.createThumbnail(item.getPath(), 160, 120, MediaStore.Images.Thumbnails.MINI_KIND)
                : FileManager.loadBitmap(item.getPath(), 160));
        view.findViewById(R.id.iv_Video).setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
        // The selection is kept outside edit mode and shows again when edit mode returns.
        view.findViewById(R.id.checkmark).setVisibility(
                editMode && selectedKeys.contains("" + position) ? View.VISIBLE : View.GONE);
        // Both listeners are set again on every bind so a recycled view reports the current item
        // and position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(item, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongClick(item, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return view;
    }
}
