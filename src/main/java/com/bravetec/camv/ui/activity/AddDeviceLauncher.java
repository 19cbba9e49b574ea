/*
 * Runs on the main looper, because ConfigCallback posts it and is created in onCreate, so it may
 * touch the image view. Clearing running, playing and counting ends the probe thread, the playback
 * loop and the countdown before AddDeviceActivity starts with request code 0 and a dev_tmptype of
 * 0.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;

// Stops the sound configuration and opens the add-device screen for the received uid.
class AddDeviceLauncher implements Runnable
{
	final SoundConfigActivity.ConfigCallback	owner;

	AddDeviceLauncher(final SoundConfigActivity.ConfigCallback callback)
	{
		owner = callback;
	}

	public void run()
	{
		owner.activity.running = false;
		owner.activity.playing = false;
		owner.activity.counting = false;
	 
		owner.activity.imageView.clearAnimation();

		if (owner.activity.soundSender != null)
		{
			owner.activity.soundSender.stopSending();
			owner.activity.soundSender.release();
			owner.activity.soundSender = null;

		}

		final Intent intent = new Intent(owner.activity, AddDeviceActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("uid", owner.activity.uid);
		bundle.putInt("dev_tmptype", 0);
		intent.putExtras(bundle);
		owner.activity.startActivityForResult(intent, 0);
	}
}
