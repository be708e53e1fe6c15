/*
 * Base of the screens: on creation it starts the shared image loader once with default settings,
 * pushes itself onto AppManager's stack and registers as a push event handler; on destruction it
 * only unregisters from the push handlers.
 */
package cn.garvotec.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.garvotec.client.PushMessageReceiver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有界面的基类：登记到AppManager，并接收推送的事件
 */
public abstract class BaseActivity extends Activity implements
		PushMessageReceiver.EventHandler {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
		}
		AppManager.getAppManager().addActivity(this);
		PushMessageReceiver.handlers.add(this);
	}

	@Override
	protected void onDestroy() {
		PushMessageReceiver.handlers.remove(this);
		super.onDestroy();
	}
}
