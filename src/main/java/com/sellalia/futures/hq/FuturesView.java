/*
 * Screen operations FuturesPresenter calls to show loading and its three bars of items.
 */
package com.sellalia.futures.hq;

import com.sellalia.stockmarket.MarketItem;

import java.util.ArrayList;

public interface FuturesView {
	void showLoading();
	void showBottomItems(ArrayList<MarketItem> bottomItems);
	void showTitles(ArrayList<MarketItem> titles);
	void showPushItems(ArrayList<MarketItem> items);
}
