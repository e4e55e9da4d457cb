/*
 * On exit, when a context exists and ActivityCollector is ready, either clears saved data, or
 * starts a countdown of 10000 whose callback requests a type-1 upload and then runs the exit
 * upload.
 */
package com.welvilio.core;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.agent.android.util.CountdownTimer;
import com.welvilio.agent.android.util.NamedThread;

final class ShutdownThread extends NamedThread {
	final AgentBootstrap core;

	ShutdownThread(AgentBootstrap bootstrap, String name) {
		super(name);
		core = bootstrap;
	}

	@Override
	public final void run() {
		core.logger.verbose("Bye...");
		if (core.context != null && ActivityCollector.isReady()) {
			if (!core.configManager.canUploadOnExit()) {
				core.logger.verbose("Exit, clear saved datas and return");
				core.configManager.getDataManager().clearSavedData();
				// This return skips core.shutdown().
				return;
			}
			(new CountdownTimer(10000, new ShutdownCallback(this))).execute();
			core.configManager.uploadOnExit();
		}
		core.shutdown();
	}
}
