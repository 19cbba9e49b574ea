/*
 * Plays the shutter sound through one shared instance. Each play releases any previous SoundPool,
 * then creates one with a single stream, loads the raw resource and starts playback from the
 * load-complete callback.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bravetec.camv.R;

public class SoundPlayer {

	private static SoundPlayer instance = null;

	private Context context = null;
	private SoundPool soundPool = null;
	private int soundId = -1;
	private int streamId = -1;

	public SoundPlayer(Context context) {

		this.context = context;
	}

	public static synchronized SoundPlayer getInstance(Context context) {
		
		// The first context passed is kept for the instance's lifetime; contexts passed later are
		// ignored.
		if (instance == null) 
			instance = new SoundPlayer(context);
		
		return instance;
	}
	
	public void playShutterSound() {

		if (this.soundPool != null)
			this.soundPool.release();
		final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.soundPool = soundPool;
		soundPool.load(context, R.raw.takepic, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool sp, int sampleId, int status) {
				sp.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
			}
		});
	}
}
