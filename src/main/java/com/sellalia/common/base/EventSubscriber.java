/*
 * Connects subclasses to the default EventBus. Call registerEvents to start and unregisterEvents
 * to stop. Each MessageArgs event is delivered on the main thread, unpacked and passed to
 * handleEvent.
 */
package com.sellalia.common.base;

import com.sellalia.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EventSubscriber {

	private static final String TAG = "a";

	public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

	public void registerEvents() {
		// The isRegistered check stops a second register call from trying to register the same
		// object twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this); // 注册接收事件
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageArgs args) {
		final int what = args.getWhat();
		final int arg1 = args.getArg1();
		final int arg3 = args.getArg3();
		final Object obj = args.getObj();
		LogUtil.logWarnWithTag(TAG, "onEvent--->" + "type:" + what + "--->[" + arg1 + "," + arg3 + "]");
		handleEvent(what, arg1, arg3, obj);
	}

	public abstract void handleEvent(int what, int arg1, int arg3, Object obj);

}
