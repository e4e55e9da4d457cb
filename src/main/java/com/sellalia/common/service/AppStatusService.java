/*
 * Started service that, 500 ms after each start command, checks whether the process named by the
 * "pageName" extra is in the foreground and, if not, tells the user the app has gone to the
 * background. The "className" extra names the activity that the status-bar notification reopens.
 * On Android O and later only a Toast is shown; below O a notification is posted and the message
 * is shown through ToastUtils. onStartCommand hands every start to onStart and returns
 * START_STICKY.
 */
package com.sellalia.common.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.utils.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppStatusService extends Service {

	private String pageName;
	private Timer timer;
	private String className;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The intent and its extras may both be null; then className and pageName keep whatever
		// values this instance already holds.
		Bundle bundle = null;
		try {
			if(intent != null) {
				bundle = intent.getExtras();
			}
			if (bundle != null) {
				className = bundle.getString("className");
				pageName = bundle.getString("pageName");
			}
			// new Handler() binds to the calling thread's looper, the main thread for
			// onStartCommand, so the delayed check and the Toast run there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAppInForeground()) {// 在后台运行
						// On O and later only the Toast is shown; earlier versions also post a
						// notification that opens className.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							Toast.makeText(getApplicationContext(), String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"), Toast.LENGTH_SHORT).show();
						} else {
							showNotification();
							ToastUtils.showToast(getApplicationContext(), String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"));
						}
					}
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_STICKY lets the system recreate the service after it is killed; that restart
		// delivers a null intent, which onStart tolerates.
		return START_STICKY;
	}

	/**
	 * Returns true only for a process whose name equals pageName and whose importance is exactly
	 * IMPORTANCE_FOREGROUND; a null process list, a null pageName or a visible but not foreground
	 * process all give false.
	 */
	private boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						appProcess.processName.equals(pageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Bound to the main looper so work posted from a timer thread can show Toasts and
	 * notifications.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs the same background check as onStart; a TimerTask runs on the timer's own thread, so
	 * the UI work is posted to the main-looper handler.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (!isAppInForeground()) {// 在后台运行
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							Toast.makeText(getApplicationContext(), String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"), Toast.LENGTH_SHORT).show();
						} else {
							ToastUtils.showToast(getApplicationContext(), String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"));
							showNotification();
						}
						timer.cancel();
					}
				});
			}
		}
	};

	/**
	 * Loads className by reflection; if that fails, including for a null name, the exception is
	 * caught and the notification is posted without a content intent.
	 */
	private void showNotification() {
		Intent intent = null;
		try {
			intent = new Intent(this, Class.forName(className));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes every posting reuse one PendingIntent and
		// refresh its intent.
		PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification.Builder builder = new Notification.Builder(
				AppStatusService.this);
		builder.setSmallIcon(R.mipmap.appicon).setAutoCancel(true)
				.setContentTitle("提示").setContentIntent(contentIntent)
				.setContentText(String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"));

		// Fixed id 0 makes each posting replace the previous notification from this service
		// instead of adding another.
		nm.notify(0, builder.build());
	}



}
