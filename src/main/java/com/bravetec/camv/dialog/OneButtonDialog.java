/*
 * Uses the same dialog_buttons layout as the other dialogs but hides its first button, leaving the
 * second as an OK button. A tap on OK only calls the listener; the dialog does not dismiss itself.
 */
package com.bravetec.camv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravetec.camv.R;

/** A dialog with a title, a message and one OK button that calls onConfirm. */
public class OneButtonDialog extends Dialog {
    private OneButtonDialogListener listener;

    public interface OneButtonDialogListener {
        void onConfirm();
    }

    public OneButtonDialog(Context context, String title, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buttons);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        TextView messageView = findViewById(R.id.dialog_message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        findViewById(R.id.dialog_button_first).setVisibility(View.GONE);
        TextView ok = findViewById(R.id.dialog_button_second);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setListener is called; until then OK does nothing.
                if (listener != null) listener.onConfirm();
            }
        });
    }

    public void setListener(OneButtonDialogListener listener) {
        this.listener = listener;
    }
}
