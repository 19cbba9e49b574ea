/*
 * Shares the dialog_buttons layout with ConfirmDialog and OneButtonDialog. The shorter constructor
 * passes a null message, and the full constructor then leaves the message view as the layout
 * defines it. Button texts come from the caller, and each tap only calls the listener, so closing
 * the dialog is up to it.
 */
package com.bravetec.camv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravetec.camv.R;

/**
 * A dialog with a title, an optional message and two buttons. The first button shows firstText
 * and calls onPositive, the second shows secondText and calls onNegative.
 */
public class TwoButtonDialog extends Dialog {
    private TwoButtonDialogListener listener;

    public interface TwoButtonDialogListener {
        void onPositive();

        void onNegative();
    }

    public TwoButtonDialog(Context context, String title, String firstText, String secondText, boolean cancelable) {
        // Delegates with message null, which skips the message block below.
        this(context, title, null, firstText, secondText, cancelable);
    }

    public TwoButtonDialog(Context context, String title, String message, String firstText, String secondText,
                           boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buttons);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        // Only a non-null message sets and shows the view; an empty string still shows it.
        if (message != null) {
            TextView messageView = findViewById(R.id.dialog_message);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        TextView first = findViewById(R.id.dialog_button_first);
        first.setText(firstText);
        // The first button maps to onPositive and the second to onNegative, the reverse of
        // ConfirmDialog, where the first button is Cancel.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositive();
            }
        });
        TextView second = findViewById(R.id.dialog_button_second);
        second.setText(secondText);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegative();
            }
        });
    }

    /**
     * May be called before or after show(), because the handlers read this field at tap time.
     */
    public void setListener(TwoButtonDialogListener listener) {
        this.listener = listener;
    }
}
