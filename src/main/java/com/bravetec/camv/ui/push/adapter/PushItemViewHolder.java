/*
 * Row holder that keeps the inflated item view and caches findViewById results in a SparseArray
 * keyed by view id, so repeated binds of a recycled row skip the tree search.
 */
package com.bravetec.camv.ui.push.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PushItemViewHolder extends RecyclerView.ViewHolder {


    private SparseArray<View> viewCache;
    private Context context;
    private View itemView;

    public PushItemViewHolder(Context context, View itemView, ViewGroup viewGroup) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        viewCache = new SparseArray<>();
    }

    public static PushItemViewHolder create(Context context, ViewGroup viewGroup, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the item layout's layout params apply.
        View itemView = inflater.inflate(layoutId, viewGroup, false);
        return new PushItemViewHolder(context, itemView, viewGroup);
    }

    /**
     * 获取Item的控件实例
     * @param viewId 控件ID
     * @param <T> View
     * @return 控件实例
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        // A null entry reads the same as no entry, so an id missing from the row is searched for
        // again on every call; the cast is unchecked, so a wrong expected type shows up as a
        // ClassCastException where the result is assigned.
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }
}
