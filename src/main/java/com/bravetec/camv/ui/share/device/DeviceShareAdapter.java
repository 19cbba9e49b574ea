/*
 * An ArrayAdapter over the given device list with one item_share_row per device. getView fills in
 * the picture and name, hides the check mark, and sends row taps to the listener with the row's
 * position.
 */
package com.bravetec.camv.ui.share.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.model.DeviceItem;

import java.util.List;

/** Rows of the Share tab: each own device with its picture and name; a tap picks it. */
public class DeviceShareAdapter extends ArrayAdapter<DeviceItem> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public DeviceShareAdapter(Context context, List<DeviceItem> devices, int type) {
        super(context, R.layout.item_share_row, devices);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every shown field is set on each bind, so no old row's data
        // stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_share_row, parent, false);
        DeviceItem device = getItem(position);
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(device.getThumbnail());
        ((TextView) view.findViewById(R.id.tv_name)).setText(device.getName());
        // The shared row layout has a check mark that only the shared-user list shows.
        view.findViewById(R.id.checkmark).setVisibility(View.GONE);
        // Each bind sets a new listener that holds this position, replacing the one left on a
        // recycled row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored.
                if (listener != null) listener.onItemClick(v, position);
            }
        });
        return view;
    }
}
