/*
 * Runs when the crash report delay ends: reaches the uploader through the reporter's monitor
 * environment, flushes pending uploads, then sets its maximum retry count to five.
 */
package com.welvilio.crash;

import com.welvilio.agent.android.util.Callback2;
import com.welvilio.core.BaseMonitor;

final class ReportTask implements Callback2 {
	private CrashReporter reporter;
	
	ReportTask(CrashReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public final Object call() {
		BaseMonitor monitor = this.reporter.environment.getMonitor();
		monitor.environment.getUploadManager().getUploader().flushPending();
		monitor.environment.getUploadManager().getUploader().setMaxRetry(5);
		return null;
	}

}
