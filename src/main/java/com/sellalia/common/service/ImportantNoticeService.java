/*
 * Service that reads the list of important-notice ids from the ini file returned by
 * getTradMIniFile, then pages through notice data over mApp.mHqNet in requests of 10 and hands
 * each page to NoticeManager. onCreate loads the ids. onStart restores the saved menu from
 * preferences when the in-memory one is empty, starts NoticeManager polling with that list and
 * requests the first page. Replies arrive on the handler: a full page of 10 triggers the next
 * request at the running offset, and a shorter page marks the last page and stops polling one
 * second later. A connection failure (-100) or timeout (102) restarts polling and paging from
 * offset 0.
 */
package com.sellalia.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.dataset.RequestBuilder;
import app.notice.NoticeManager;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HeaderInfo;
import com.sellalia.common.bean.StockList;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ImportantNoticeService extends Service {

	private String tag = "ImportantNoticeService";
	private QlMobileApp mApp;
	private List<Integer> noticeIds;
	/**
	 * Offset for the next page request: the number of items received since paging last restarted
	 * at position 0.
	 */
	private int totalCount = 0;
	private int pageCount;
	private boolean lastPage = false;
	private NoticeManager noticeManager;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logWarnWithTag(tag, "onCreate");
		mApp = QlMobileApp.getInstance();
		noticeIds = new ArrayList<Integer>();
		loadNoticeConfig();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logWarnWithTag(tag, "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.logWarnWithTag(tag, "onStart");
		if (intent != null) {
			StockSnapshotList savedMenu = null;
			// Falls back to the saved JSON only when the in-memory menu is empty, and adopts it
			// only if it parsed and has items; otherwise mTMenu is left unchanged.
			if (mApp.mTMenu.items.size() <= 0) {
				String menuTxbj = mApp.spUtils.getString("txbj_menu");
				Gson gson = new Gson();
				savedMenu = gson.fromJson(menuTxbj, StockSnapshotList.class);
			}
			if (savedMenu != null && savedMenu.items.size() > 0) {
                mApp.mTMenu = savedMenu;
			}

			// Each start re-attaches this service's handler, starts polling, hands over the
			// current security list and then requests the first page.
			noticeManager = NoticeManager.getInstance(this);
			noticeManager.setHandler(handler);
			noticeManager.startPolling();
			noticeManager.setSecurityList(mApp.mTMenu.items);

			requestNotices(0);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the count from key "cn", then keys "c1" up to "cn". From each comma-separated value,
	 * field 2 is parsed as an int id and field 1 is only logged. Ids are appended, so
	 * requestNotices reloads only when the list is empty; a non-numeric field throws
	 * NumberFormatException.
	 */
	private void loadNoticeConfig() {
		ConfigParser iniparser = mApp.getTradMIniFile();
		String field;
		String fieldExm;
		String section = "opt_重要通告查询";
		int count = iniparser.getInt(section, "cn", 0);
		for (int i = 0; i < count; i++) {
			field = iniparser.getString(section, "c" + (i + 1), "");
			fieldExm = StringUtils2.getField(field, 1, ',');
			field = StringUtils2.getField(field, 2, ',');
			LogUtil.logWarnWithTag(tag, section + ":" + fieldExm + "//" + field);
			noticeIds.add(Integer.parseInt(field));
		}
	}

	/**
	 * Asks for 10 entries starting at startPos; startPos 0 resets the running total. Example:
	 * pages of 10, 10 and 4 produce requests at 0, 10 and 20, and the short third page ends the
	 * run.
	 */
	public void requestNotices(int startPos) {
		if (startPos == 0) {
			totalCount = 0;
		}
		// Re-points mHqNet's handler at this service on every request so replies reach the handler
		// below.
		mApp.mHqNet.setHandler(handler);
		HeaderInfo netHeader = new HeaderInfo();
		netHeader.start = (short) startPos;
		netHeader.count = 10;
		// Reloads the ids if none were configured when the service was created; a null list is
		// left alone.
		if (noticeIds != null && noticeIds.size() == 0) {
			loadNoticeConfig();
		}
		RequestBuilder.sendRequest29(mApp.mHqNet, netHeader, noticeIds);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.logWarnWithTag(tag, "what:" + msg.what + " arg1:" + msg.arg1);
			switch (msg.what) {
				// A connection failure and a timeout (case 102) are handled the same way: stop the
				// worker, restart polling and page again from 0. Nothing happens if onStart has
				// not yet created noticeManager.
				case -100:
					LogUtil.logInfoWithTag(tag, "连接失败:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
					if (noticeManager != null) {
						noticeManager.stopWorker();
						noticeManager.startPolling();
						requestNotices(0);
					}
					break;

				case 102:
					LogUtil.logInfoWithTag(tag, "返回结果出错，超时:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
					if (noticeManager != null) {
						noticeManager.stopWorker();
						noticeManager.startPolling();
						requestNotices(0);
					}
					break;

				case 100:
					// Only replies to request 29 that carry a StockList are handled; other
					// successful replies are ignored.
					if (msg.arg1 == 29) {
						if (msg.obj instanceof StockList) {
							StockList stockList = (StockList)msg.obj;
							List<StockData> pageInfo = stockList.stocks;
							pageCount = stockList.pageCount;
							// totalCount is reset whenever paging restarts at 0, so later offsets
							// advance from the new run.
							totalCount += pageCount;
							LogUtil.logVerbose("29接口返回数据包的个数------>" + pageCount);
							// A full page of 10 means more may follow; anything shorter, including
							// 0, is treated as the last page.
							lastPage = pageCount == 10 ? false : true;
							noticeManager.addImportantNotices(pageInfo, lastPage);
							if (pageCount == 10) {
								requestNotices(totalCount);
							} else {
								// The last page schedules message 1001, which stops NoticeManager
								// polling one second later.
								handler.sendEmptyMessageDelayed(1001, 1000);
							}
						}
					}
					break;
				// Message 1000 ends the service through stopSelf, while 1001 only stops polling
				// and leaves the service running.
				case 1000:
					stopSelf();
					break;
				case 1001:
					noticeManager.stopPolling();
					break;

			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
