/*
 * Bridges screens and the network layer. The request methods send through app.mMessageNet, and
 * handleEvent turns returned RecordSets into calls on whichever view interface the wrapped view
 * implements. One generic class serves the titles, detail, tabs and info-list screens. Every
 * branch checks the view type before casting, so a reply aimed at another screen's interface is
 * ignored. Screens call registerEvents before requesting and unregisterEvents when done.
 */
package com.sellalia.news;

import app.dataset.LoginRequests;
import app.dataset.RecordSet;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.EventSubscriber;
import com.sellalia.common.bean.ExtraInfo;
import com.sellalia.common.bean.Margins;

import java.util.ArrayList;
import java.util.List;

public class NewsPresenter<T> extends EventSubscriber {
    /**
     * Reused for every request 81 reply: it is cleared and refilled, then the same instance is
     * handed to showTitles.
     */
    private List<NewsItem> newsList = new ArrayList<NewsItem>();

    private QlMobileApp app = null;
    /**
     * Any screen object; the interfaces it implements decide which replies reach it.
     */
    private T view = null;

    public NewsPresenter(T view) {
        app = QlMobileApp.getInstance();
        this.view = view;
    }

    @Override
    public void handleEvent(int messageType, int error, int requestNo, Object event) {
        // Only messageType 0 is handled. Within it, error 100 leads to parsing by requestNo, and
        // 102 only notifies the titles view for request 81; other codes are dropped.
        if (messageType == 0) {
            switch (error) {
                case 100:
                    switch (requestNo) {
                        case 81:
                            if (view instanceof NewsTitlesView && (event instanceof RecordSet)) {
                                newsList.clear();
                                RecordSet recordSet = (RecordSet) event;
                                int rowCount = recordSet.getRowCount();
                                // Each row is selected with moveTo before its columns are read;
                                // columns 21, 22 and 23 fill date, code and title.
                                for (int i = 0; i < rowCount; i++) {
                                    recordSet.moveTo(i);
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.date = recordSet.getString(21);
                                    newsItem.code = recordSet.getString(22);
                                    newsItem.title = recordSet.getString(23);
                                    newsList.add(newsItem);
                                }
                                ((NewsTitlesView) view).showTitles(newsList);
                            }
                            break;
                        case 82:
                            if (view instanceof NewsDetailView && (event instanceof RecordSet)) {
                                // Reads column 24 as the body text without selecting a row.
                                RecordSet recordSet = (RecordSet) event;
                                ((NewsDetailView) view).showContent(recordSet.getString(24));
                            }
                            break;
                        case 114:
                            if (view instanceof TabsView && (event instanceof RecordSet)) {
                                RecordSet recordSet = (RecordSet) event;
                                List<ExtraInfo> items = new ArrayList<ExtraInfo>();
                                int rowCount = recordSet.getRowCount();
                                for (int i = 0; i < rowCount; i++) {
                                    recordSet.moveTo(i);
                                    ExtraInfo item = new ExtraInfo();
                                    // Column 32 gives the tab id later sent as the list request's
                                    // top field, and column 33 gives the label.
                                    item.id = recordSet.getInt(32);
                                    item.name = recordSet.getString(33);
                                    recordSet.getInt(74);
                                    items.add(item);
                                }
                                ((TabsView) view).setTabs(items);
                            }
                            break;
                        case 115:
                            if (view instanceof InfoListView && (event instanceof RecordSet)) {
                                RecordSet recordSet = (RecordSet) event;
                                List<ExtraInfo> items = new ArrayList<ExtraInfo>();
                                int rowCount = recordSet.getRowCount();
                                for (int i = 0; i < rowCount; i++) {
                                    recordSet.moveTo(i);
                                    ExtraInfo item = new ExtraInfo();
                                    // Columns 23, 24 and 73 map to title, url and date. The batch
                                    // goes to appendItems even when empty, so the view can end
                                    // paging.
                                    item.title = recordSet.getString(23);
                                    item.url = recordSet.getString(24);
                                    item.date = recordSet.getString(73);
                                    items.add(item);
                                }
                                ((InfoListView) view).appendItems(items);
                            }
                            break;
                    }
                    break;
                case 102:
                    switch (requestNo) {
                        case 81:
                            // Passes null, which NewsTitlesActivity treats like an empty result
                            // and ignores.
                            if (view instanceof NewsTitlesView) {
                                ((NewsTitlesView) view).showTitles(null);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    public void requestDetail(String code) {
        LoginRequests.sendNewsDetail(app.mMessageNet, code);
    }

    /**
     * Sends nothing unless the view supplies titles, returns a non-null request and the network
     * handle exists; in those cases no reply reaches showTitles.
     */
    public void requestTitles() {
        if (view instanceof NewsTitlesView) {
            NewsRequest request = ((NewsTitlesView) view).createRequest();
            if (request != null && app.mMessageNet != null) {
                LoginRequests.sendNewsTitles(app.mMessageNet, request);
            }
        }
    }

    /**
     * With no network handle the request is silently skipped, so setTabs is never called.
     */
    public void requestTabs(int funcCode) {
        if (app.mMessageNet == null) {
            return;
        }
        LoginRequests.sendNewsTabs(app.mMessageNet, funcCode);
    }

    /**
     * Same skip as requestTabs; the view then gets no appendItems call and its pull indicator is
     * not ended.
     */
    public void requestInfoList(Margins request) {
        if (app.mMessageNet == null) {
            return;
        }
        LoginRequests.sendNewsInfoList(app.mMessageNet, request);
    }
}
