/*
 * Inflates the shared dialog_buttons layout without a window title, fills the title and the
 * message, and wires the first button as Cancel and the second as the confirm button. Both buttons
 * only forward to the listener given through setListener; neither dismisses the dialog, so the
 * listener has to close it.
 */
package com.bravetec.camv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravetec.camv.R;

/** A dialog with a title, a message, a Cancel button (onCancel) and a confirm button (onConfirm). */
public class ConfirmDialog extends Dialog {
    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, boolean cancelable) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buttons);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        TextView messageView = findViewById(R.id.dialog_message);
        messageView.setText(message);
        // Shown in every case here, unlike TwoButtonDialog, which touches it only when given a
        // message.
        messageView.setVisibility(View.VISIBLE);
        TextView cancel = findViewById(R.id.dialog_button_first);
        // The platform string is localised by the system.
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (listener != null) listener.onCancel();
            }
        });
        TextView confirm = findViewById(R.id.dialog_button_second);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
