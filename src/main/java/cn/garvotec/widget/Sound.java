/*
 * Plays a raw resource once: a new single-stream SoundPool on the notification stream loads it and
 * starts it at full volume from the load callback, since play can't run before loading completes.
 */
package cn.garvotec.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 播放一次提示音
 */
public class Sound {
	private Context context;

	public Sound(Context context) {
		this.context = context;
	}

	public void paly(int rawId) {
		SoundPool pool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
		pool.load(context, rawId, 1);
	}
}
