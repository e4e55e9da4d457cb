/*
 * When the exit countdown fires, asks the config manager for a type-1 upload and returns null.
 */
package com.welvilio.core;

import com.welvilio.agent.android.util.Callback2;

/**
 * 程序关闭时类之间的回调类
 */
final class ShutdownCallback implements Callback2 {
	private ShutdownThread owner;
	/**
	 * 类构造方法
	 * @param shutdownthread
	 */
	ShutdownCallback(ShutdownThread shutdownthread) {
		owner = shutdownthread;
	}
	/**
	 * 关闭时执行回调方法
	 */
	@Override
	public final Object call() {
		owner.core.configManager.upload(1);
		return null;
	}
}
