package com.bravetec.camv.pickerview;

/**
 * Listener for items change
 */
public interface ItemSelectListener {
	/**
	 * Callers here use index directly as the hour or minute value.
	 */
	void onItemSelected(int index);
}
