/*
 * Titles screen contract: receives parsed titles and supplies the request.
 */
package com.sellalia.news;

import java.util.List;

public interface NewsTitlesView {
    void showTitles(List<NewsItem> data);
    NewsRequest createRequest();
}
