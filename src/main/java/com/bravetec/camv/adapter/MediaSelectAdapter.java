/*
 * Shows local media files as grid cells and reports taps, long presses and checkmark taps to a
 * MediaSelectListener. setData supplies the items, and getView inflates or reuses a cell that
 * MediaViewHolder.bindView then fills. Images load through Picasso, resized to one column width.
 * Video thumbnails come from the AppHelper cache, or are built on a background thread, cached, and
 * set only if the cell still shows the same path. The checkmark appears only when both selectable
 * and multiSelect are true, with the selected state read from selectedPaths.
 */
package com.bravetec.camv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.MediaItem;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectAdapter extends BaseAdapter{
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_CAMERA = 2;
    /**
     * Picks the view type reported by getItemViewType: 0 for 0, and 1 for any other value.
     */
    private int viewType = 0;
    private Context context;
    private LayoutInflater inflater;
    private boolean enabled = true;
    private MediaSelectListener listener;
    private boolean singleSelect = false;
    private boolean selectable = true;
    /**
     * Cell edge in pixels, equal to the screen width divided by the column count. Picasso uses it
     * as both width and height when resizing images.
     */
    final int columnWidth;
    private boolean multiSelect = false;
    /**
     * Filled by addSelectedItems and emptied by setData. bindView draws the selection from
     * selectedPaths instead.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * bindView checks these strings against the cell position as decimal text, so an entry "4"
     * marks the fifth cell as selected.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Replaced by reference in setData when the new list is non-empty, so it may be the caller's
     * own list.
     */
    private List<MediaItem> allItems = new ArrayList<>();
    /**
     * Shared cache of video thumbnails, keyed by file path.
     */
    private final AppHelper imageCache;

    public MediaSelectAdapter(Context context, boolean singleSelect, int numColumns) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.singleSelect = singleSelect;

        // Older platforms lack Display.getSize(Point), so the width comes from getWidth there.
        // Both give the display width in pixels.
        WindowManager localWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            localWindowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        }
        else {
            screenWidth = localWindowManager.getDefaultDisplay().getWidth();
        }

        // For example, a 1080-pixel-wide screen with 3 columns gives 360. A numColumns of 0 throws
        // ArithmeticException.
        columnWidth = screenWidth / numColumns;
        imageCache = AppHelper.getInstance(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(viewType == 0)
            return 0;
        else
            return 1;
    }

    public void setListener(MediaSelectListener callback) {
        listener = callback;
    }

    public void setSelectable(boolean val) {
        selectable = val;
    }

    public int getCount() {
        return allItems.size();
    }

    public MediaItem getItem(int position) {
        return allItems.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder;
        // A recycled cell carries its MediaViewHolder in its tag, set by the holder's constructor.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.mis_list_item_image_video, parent, false);
            holder = new MediaViewHolder(convertView);
        }
        else {
            holder = (MediaViewHolder)convertView.getTag();
        }

        if(holder != null) {
            holder.bindView(getItem(position), position);
        }

        return convertView;
    }

    public void setMultiSelect(boolean bMultiSelect) {
        this.multiSelect = bMultiSelect;
        this.notifyDataSetChanged();
    }

    /**
     * Paths with no matching item in allItems are skipped, and matching ignores case. The list
     * redraws only if selectedItems ends up non-empty, which also counts items kept from earlier
     * calls.
     */
    public void addSelectedItems(ArrayList<String> selects) {
        for(String p : selects) {
            MediaItem item = findItemByPath(p);
            if(item != null)
                selectedItems.add(item);
        }

        if(selectedItems.size() > 0)
            this.notifyDataSetChanged();
    }

    /**
     * Adds the path if absent or removes it if present, then redraws. Calling twice with the same
     * path returns to the starting state.
     */
    public void toggleSelect(String path) {
        if(selectedPaths.contains(path))
            selectedPaths.remove(path);
        else
            selectedPaths.add(path);

        this.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first item whose path equals the argument, ignoring case. It
     * returns null when none matches or the list is empty.
     */
    private MediaItem findItemByPath(String path) {
        if(allItems != null && allItems.size() > 0) {
            for (MediaItem item : allItems) {
                if (item.path.equalsIgnoreCase(path)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Clears selectedItems but leaves selectedPaths alone. A null or empty argument empties the
     * list already held instead of replacing it, and that may be a list a caller passed in
     * earlier.
     */
    public void setData(List<MediaItem> items) {
        selectedItems.clear();

        if(items != null && items.size() > 0) {
            this.allItems = items;
        }
        else {
            allItems.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * paths must not be null, since addAll is called on it. An empty list clears the selection
     * without a redraw.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        selectedPaths.clear();
        selectedPaths.addAll(paths);
        if(selectedPaths.size() > 0)
            this.notifyDataSetChanged();
    }

    class MediaViewHolder {
        RelativeLayout itemLayout;
        ImageView image;
        ImageView checkmark;
        ImageView videoIcon;
        TextView pathText;
        TextView sizeText;
        View mask;

        MediaViewHolder(View view) {
            itemLayout = (RelativeLayout)view.findViewById(R.id.rl_Item);
            image = (ImageView)view.findViewById(R.id.image);
            checkmark = (ImageView)view.findViewById(R.id.checkmark);
            videoIcon = (ImageView)view.findViewById(R.id.iv_Video);
            pathText = (TextView)view.findViewById(R.id.tv_VideoPath);
            sizeText = (TextView)view.findViewById(R.id.tv_VideoSize);
            mask = view.findViewById(R.id.mask);

            view.setTag(this);
        }

        /**
         * Runs on every bind, new or recycled, so listeners and visibilities are set again rather
         * than left from the previous item. A null item leaves the cell untouched.
         */
        void bindView(final MediaItem item, final int position) {
            if(item == null) {
                return;
            }
            // The path tag lets the async video thumbnail check, when it arrives, that this cell
            // still shows the same item.
            image.setTag(item.path);
            // Cancels any Picasso load still pending for the previous item so it cannot overwrite
            // this cell.
            Picasso.with(context).cancelRequest(image);

            // Both flags must be true for the checkmark to show. A selected position gets the
            // selected icon and shows the mask.
            if(selectable && multiSelect) {
                checkmark.setVisibility(View.VISIBLE);
                if(selectedPaths.contains(position + ""))
                {
                    checkmark.setImageResource(R.drawable.mis_btn_selected);
                    mask.setVisibility(View.VISIBLE);
                }
                else {
                    checkmark.setImageResource(R.drawable.mis_btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            }
            else
                checkmark.setVisibility(View.GONE);

            // Each click handler captures this item and position and reads listener at click time,
            // so a listener set later still receives events.
            checkmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onCheckClick(item, position);
                    }
                }
            });

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onImageClick(item, position);
                    }
                }
            });

            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(item, position);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });

            File file = new File(item.path);
            // Type 0 is handled as a still image. Any other type shows the video icon and a cached
            // or generated thumbnail.
            if(item.type == 0) {
                videoIcon.setVisibility(View.GONE);
                // A recycled cell may still carry the video branch's listeners on itemLayout, so
                // they are cleared here and image taps come only from the image view.
                itemLayout.setOnClickListener(null);
                itemLayout.setOnLongClickListener(null);
                itemLayout.setClickable(false);
                itemLayout.setLongClickable(false);
                // A missing file shows the error drawable instead of starting a load.
                if(file.exists()) {
                    Picasso.with(context)
                            .load(file)
                            .placeholder(R.drawable.mis_default_error)
                            .tag("MultiImageSelectorFragment")
                            .resize(columnWidth, columnWidth)
                            .into(image);
                }
                else {
                    image.setImageResource(R.drawable.mis_default_error);
                }
            }
            else {
                videoIcon.setVisibility(View.VISIBLE);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(item, position);
                        }
                    }
                });

                itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(item, position);
                        }
                        return true;
                    }
                });

                if(file.exists()) {
                    // A cache hit is shown at once. On a miss, the error drawable stands in until
                    // the thumbnail arrives.
                    Bitmap bmp = imageCache.getBitmap(item.path);
                    if(bmp != null) {
                        image.setImageBitmap(bmp);
                    }
                    else {
                        image.setImageResource(R.drawable.mis_default_error);

                        // build the video thumbnail off the main thread and cache it for a week
                        Observable.just(item.path).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io())
                            .map(new Function<String, Bitmap>() {
                                @Override
                                public Bitmap apply(String path) throws Exception {
                                    return TimeUtils.createThumbnail(item.path, 300, 300, 1);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    // If the cell was rebound to another path meanwhile, the
                                    // bitmap is not shown. It is still cached for when that item
                                    // is bound again.
                                    if(item.path.equals(image.getTag()))
                                        image.setImageBitmap(bitmap);
                                    // The third argument is the lifetime in seconds: 604800 is 7 ×
                                    // 24 × 3600.
                                    imageCache.put(item.path, bitmap, 604800);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    }
                }
                else {
                    image.setImageResource(R.drawable.mis_default_error);
                }
            }
        }
    }

    /**
     * All three callbacks get the bound item and its position in allItems.
     */
    public interface MediaSelectListener {
        void onImageClick(MediaItem item, int position);
        void onItemLongClick(MediaItem item, int position);
        void onCheckClick(MediaItem item, int position);
    }
}
