package com.bravetec.camv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one button that closes it. ConfigCallback is what the settings screens implement
 * to hear that their configuration step is over; each names its method after its own step.
 */
public class ConfigCallbacks extends AlertDialog {

	public interface ConfigCallback {
		default void onConfigResult(int result) {
		}

		default void onConfigClickOk(int result) {
		}

		default void onDialogClick(int which) {
		}

		default void onCloseRequested(int result) {
		}

		default void onExit(int result) {
		}

		default void onSearchStateChanged(int state) {
		}

		default void onResult(int result) {
		}
	}

	public ConfigCallbacks(Context context, String message, String buttonText) {
		super(context);
		setMessage(message);
		setButton(BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}
}
