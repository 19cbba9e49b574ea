/*
 * Finishes at once. super.onCreate has already pushed this instance, so a stack size of 1 means
 * nothing else is open, and only then is Start_Activity launched.
 */
package com.ixrelor.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.bravetec.camv.Start_Activity;

public class Notify_Activity extends Base_Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activityStack.size() == 1) {
			Intent intent = new Intent();
			intent.setClass(this, Start_Activity.class);
			startActivity(intent);
		}
		finish();
	}
}
