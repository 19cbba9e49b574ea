/*
 * Receives a dialog's result code and optional payload on button press.
 */
package app.dialog;

/**
 * 對話盒回傳
 *
 */
public interface DialogCallback
{
	public void onResult(int result, Object payload);
}
