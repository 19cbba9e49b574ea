/*
 * Backs a grid of preset snapshots. setItems swaps the list, and getView builds each cell as a
 * FrameLayout holding the snapshot with a mark image above it. The selection is a list of
 * positions written as strings, so it follows positions, not items. setSelected and
 * toggleSelection change it and redraw the grid. A cell click goes to the OnItemClickListener with
 * that cell's item and position.
 */
package com.bravetec.camv.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravetec.camv.R;
import com.bravetec.camv.preset.model.PresetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of saved PTZ presets on the live view screen: one snapshot per preset; in preset
 * (edit) mode each cell shows whether it is selected for deletion.
 */
public class PresetAdapter extends BaseAdapter {
    private final Context context;
    private final int columns;
    private boolean presetMode;
    private List<PresetItem> items = new ArrayList<PresetItem>();
    /**
     * Keys are positions as strings, e.g. "3"; getView tests them with "" + position, so keys must
     * be added in the same form.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PresetItem item, int position);
    }

    public PresetAdapter(Context context, boolean presetMode, int columns) {
        this.context = context;
        // Only the mark's visibility depends on this; the selection is kept when the mode changes.
        this.presetMode = presetMode;
        // getView divides the grid width by this to get each cell's height.
        this.columns = columns;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setPresetMode(boolean presetMode) {
        this.presetMode = presetMode;
        notifyDataSetChanged();
    }

    public void setItems(List<PresetItem> items) {
        // The caller's list is held, not copied, so changes made to it show after the next
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    /** Positions (as strings) of the selected presets; the list is copied. */
    public void setSelected(ArrayList<String> positions) {
        selected.clear();
        selected.addAll(positions);
        notifyDataSetChanged();
    }

    public void toggleSelection(String position) {
        // remove returns false when the key is absent, so one call adds a missing position and
        // removes a present one.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            // Height is fixed when a cell is first built: a 720-pixel-wide grid with 4 columns
            // gives 180-pixel cells. Before layout the width is 0 and the cell wraps its content
            // instead. Recycled cells keep the height they were built with.
            int size = parent.getWidth() > 0 ? parent.getWidth() / columns : ViewGroup.LayoutParams.WRAP_CONTENT;
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            cell.addView(new ImageView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final PresetItem item = items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(item.filePath));
        ImageView mark = (ImageView) cell.getChildAt(1);
        mark.setVisibility(presetMode ? View.VISIBLE : View.GONE);
        // The mark picks its selected or unselected drawable by whether "" + position is in the
        // selection.
        mark.setImageResource(selected.contains("" + position) ? R.drawable.news_selected_h : R.drawable.news_selected_n);
        // The listener is set again on every bind so that a recycled cell reports this binding's
        // item and position, not the earlier ones.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        return cell;
    }
}
