/*
 * Binds each SharedUser into item_share_row with the picture hidden and userId as the text.
 * selectionMode and selectedUser are adapter state, and their setters call notifyDataSetChanged so
 * the visible rows are bound again. A row's check image is chosen by comparing its position as
 * text with selectedUser. Taps pass the position and the constructor's userType.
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
import com.bravetec.camv.ui.share.user.SharedUser;

import java.util.ArrayList;

/**
 * Rows of the accounts a device is shared with. In selection mode a check mark shows the selected
 * row (its position as a string). A tap on a row goes to the OnUserClickListener.
 */
public class SharedUserAdapter extends ArrayAdapter<SharedUser> {

    public interface OnUserClickListener {
        void onUserClick(View v, int position, String userType);
    }

    /**
     * Fixed when the adapter is built and sent as text with every tap, so 1 becomes "1".
     */
    private final int userType;
    private boolean selectionMode;
    /**
     * A row position as decimal text: "2" marks the third row, and null marks none.
     */
    private String selectedUser;
    private OnUserClickListener listener;

    public SharedUserAdapter(Context context, ArrayList<SharedUser> users, int userType) {
        super(context, R.layout.item_share_row, users);
        this.userType = userType;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setSelectedUser(String selectedUser) {
        this.selectedUser = selectedUser;
        notifyDataSetChanged();
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_share_row, parent, false);
        // The shared layout's picture is hidden on every bind because these rows show only the
        // account.
        view.findViewById(R.id.image).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(position).userId);
        ImageView check = (ImageView) view.findViewById(R.id.checkmark);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The image is set even when hidden, so it is already right when selection mode turns on.
        check.setImageResource(String.valueOf(position).equals(selectedUser)
                ? R.drawable.cb_selected_h : R.drawable.cb_selected_n);
        // Each bind sets a new listener holding this position, so a recycled row reports its new
        // place.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserClick(v, position, String.valueOf(userType));
            }
        });
        return view;
    }
}
