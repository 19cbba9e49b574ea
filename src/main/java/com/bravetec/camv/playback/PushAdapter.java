/*
 * Generic RecyclerView adapter that creates PushItemViewHolder rows from a single layout id and
 * reports the item list's size as its count. Binding and both click hooks are empty.
 */
package com.bravetec.camv.playback;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetec.camv.ui.push.adapter.PushItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class PushAdapter<T> extends RecyclerView.Adapter<PushItemViewHolder> {

    /**
     * The context is held weakly, so if it has been collected, get() returns null and that null is
     * passed to PushItemViewHolder.create.
     */
    private WeakReference<Context> contextRef;

    public interface ItemListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    private int layoutId;
    /**
     * The list is kept by reference, so changes made by the caller to it change the item count.
     */
    private List<T> items;

    public PushAdapter(Context context, int layoutId, List<T> items) {
        this.contextRef = new WeakReference<>(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PushItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PushItemViewHolder.create(this.contextRef.get(), parent, this.layoutId);
    }

    @Override
    public void onBindViewHolder(PushItemViewHolder holder, int position) {
    }

    public void onItemClick(int position) {

    }

    public void onItemLongClick(int position) {

    }

}
