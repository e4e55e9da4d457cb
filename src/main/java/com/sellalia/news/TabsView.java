/*
 * Receives the tab list NewsPresenter parses from request 114.
 */
package com.sellalia.news;

import com.sellalia.common.bean.ExtraInfo;

import java.util.List;

public interface TabsView {
    void setTabs(List<ExtraInfo> items);
}
