/*
 * Shows a two-button confirmation dialog and passes the user's choice to a callback supplied by
 * the caller. Both overloads store the dialog in one shared field and attach a fresh listener on
 * each call, so only the most recent callback receives the result. The overload taking a resource
 * id builds its dialog only once and reuses it afterwards. The overload taking a string title
 * always builds a new dialog and replaces the field.
 */
package com.bravetec.camv.album;

import androidx.fragment.app.Fragment;

import com.bravetec.camv.dialog.TwoButtonDialog;

public class ConfirmDialogFragment extends Fragment {
    /**
     * Shared by both overloads; it stays null until the first showConfirmDialog call.
     */
    private TwoButtonDialog dialog = null;

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Construction is skipped once the field is set, so the texts from the first call stay on the
     * dialog and later calls here only swap the listener. If the string-title overload ran first,
     * its dialog and title are the ones reused.
     */
    protected void showConfirmDialog(int titleResId, int cancelResId, int confirmResId, final ConfirmCallback callback) {
        if (dialog == null) {
            String title = this.getText(titleResId).toString();
            String cancel = this.getText(cancelResId).toString();
            String approve = this.getText(confirmResId).toString();

            dialog = new TwoButtonDialog(getActivity(), title, cancel, approve, false);
        }

        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            // The second button shows the confirm text, the first the cancel text.
            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onConfirm();
            }

            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        dialog.show();
    }

    /**
     * Always builds a new dialog, so the caller's title is shown every time and the previous
     * instance in the field is replaced.
     */
    protected void showConfirmDialog(String title, int cancelResId, int confirmResId, final ConfirmCallback callback) {
        String cancel = this.getText(cancelResId).toString();
        String approve = this.getText(confirmResId).toString();

        dialog = new TwoButtonDialog(getActivity(), title, cancel, approve, false);

        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            // The second button shows the confirm text, the first the cancel text.
            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onConfirm();
            }

            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        dialog.show();
    }
}
