/*
 * Receives each batch of info items parsed by NewsPresenter for appending.
 */
package com.sellalia.news;

import com.sellalia.common.bean.ExtraInfo;

import java.util.List;

public interface InfoListView {
    void appendItems(List<ExtraInfo> items);
}
