/*
 * Generic RecyclerView adapter whose row count is the size of the given list; every holder is
 * inflated from one layout through PushItemViewHolder.create, and onBindViewHolder does nothing,
 * so a subclass must fill the rows.
 */
package com.bravetec.camv.ui.push.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class PushItemAdapter<T> extends RecyclerView.Adapter<PushItemViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; once it is collected,
     * contextRef.get() returns null and that null is what create receives.
     */
    private WeakReference<Context> contextRef;
    private int layoutId;
    private List<T> items;

    public PushItemAdapter(Context context, int layoutId, List<T> items) {
        this.contextRef = new WeakReference<>(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PushItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return PushItemViewHolder.create(contextRef.get(), viewGroup, layoutId);
    }

    @Override
    public void onBindViewHolder(final PushItemViewHolder holder, int position) {
    }

    public interface ItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public void onItemClick(int position) {

    }

    public void onItemLongClick(int position) {

    }
}
