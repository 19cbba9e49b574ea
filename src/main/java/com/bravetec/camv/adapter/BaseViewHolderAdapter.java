/*
 * Generic list adapter that keeps its items in a lazily created ArrayList and draws each row
 * through a reusable ViewHolder. getView asks ViewHolder.obtain for a holder, which inflates the
 * row layout only when the list offers no recycled view and otherwise takes the holder back from
 * that view's tag. The subclass's convert then fills the row. Every add, insert, remove and clear
 * calls notifyDataSetChanged so the attached list redraws. Each ViewHolder caches child lookups by
 * id in a SparseArray, so a child is usually searched for only once per inflated row.
 */
package com.bravetec.camv.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BaseViewHolderAdapter<T> extends BaseAdapter
{
	/**
	 * Layout inflated for each new row; only the two-argument constructor sets it, so it stays 0
	 * after the no-argument constructor.
	 */
	private int				layoutRes;

	/**
	 * Null until the first add or insert, or when the constructor is given null; getCount reports
	 * 0 in that state.
	 */
	private ArrayList<T>	items;


	public BaseViewHolderAdapter()
	{
	}


	public void add(T item)
	{
		// Created on first use so an adapter built with no list can still take items.
		if (items == null)
		{
			items = new ArrayList<T>();
		}
		items.add(item);
		// Notifies on every call so the list re-reads getCount and redraws.
		this.notifyDataSetChanged();
	}


	public void remove(T item)
	{
		if (items != null)
		{
			items.remove(item);
		}
		// Notifies even when the item was absent or the list was never created.
		this.notifyDataSetChanged();
	}


	public void removeAt(int position)
	{
		if (items != null)
		{
			// Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException.
			items.remove(position);
		}
		this.notifyDataSetChanged();
	}


	public void clear()
	{
		if (items != null)
		{
			items.clear();
		}
		this.notifyDataSetChanged();
	}


	public void insert(int index, T item)
	{
		if (items == null)
		{
			items = new ArrayList<T>();
		}
		// index may equal the current size to append; anything larger throws
		// IndexOutOfBoundsException.
		items.add(index, item);
		this.notifyDataSetChanged();
	}


	@Override
	public long getItemId(int arg0)
	{
		// The row position is the id, so ids shift when items are inserted or removed before a
		// row.
		return arg0;
	}


	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}


	@Override
	public T getItem(int position)
	{
		return items.get(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// obtain returns a new holder for a null convertView, or the recycled view's own holder,
		// with the position updated.
		ViewHolder holder = ViewHolder.obtain(parent.getContext(), convertView, parent, layoutRes, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}


	public BaseViewHolderAdapter(ArrayList<T> items, int layoutId)
	{
		this.items = items;
		this.layoutRes = layoutId;
	}


	public abstract void convert(ViewHolder helper, T item);




	public static class ViewHolder
	{
		private Context context;

		private SparseArray<View> views;

		private int position;

		private View convertView;


		/**
		 * Only obtain builds holders; the tag set here is what obtain reads back when the view is
		 * recycled.
		 */
		private ViewHolder(Context context, ViewGroup parent, int layoutResId)
		{
			this.views = new SparseArray<View>();
			this.context = context;
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			convertView.setTag(this);
		}


		public static ViewHolder obtain(
				Context context, View convertView, ViewGroup parent, int layoutResId, int position)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder(context, parent, layoutResId);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				holder.convertView = convertView;
			}
			// Set on every bind, so getPosition gives the row now shown, not the row the view was
			// first inflated for.
			holder.position = position;
			return holder;
		}


		public View getConvertView()
		{
			return convertView;
		}


		public ViewHolder setVisibility2(int viewId, int visibility)
		{
			View view = findView(viewId);
			view.setVisibility(visibility);
			return this;
		}


		/**
		 * 通过viewId获取控件
		 */
		@SuppressWarnings("unchecked")
		public <T extends View> T findView(int viewId)
		{
			// Cache hit skips findViewById; a miss searches the row and stores the result under
			// its id.
			View view = views.get(viewId);
			if (view == null)
			{
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			// Unchecked cast: the caller's target type must match the real view class, or a
			// ClassCastException appears at the call site.
			return (T) view;
		}


		public int getPosition()
		{
			return position;
		}


		public ViewHolder setText2(int viewId, CharSequence value)
		{
			final View textView = findView(viewId);
			// Ids that are not TextViews are ignored without error.
			if (textView instanceof TextView)
			{
				((TextView) textView).setText(value);
			}
			return this;
		}


		public ViewHolder setImageRes(int viewId, int imageResId)
		{
			final View view = findView(viewId);
			// Anything that is not an ImageView gets the resource as its background instead.
			if (view instanceof ImageView)
			{
				((ImageView) view).setImageResource(imageResId);
			}
			else
			{
				view.setBackgroundResource(imageResId);
			}
			return this;
		}


		/**
		 * 设置点击监听
		 */
		public ViewHolder setClickListener(int viewId, View.OnClickListener listener)
		{
			findView(viewId).setOnClickListener(listener);
			return this;
		}


		public ViewHolder setTag2(int viewId, Object tag)
		{
			View view = findView(viewId);
			view.setTag(tag);
			return this;
		}


	}
}
