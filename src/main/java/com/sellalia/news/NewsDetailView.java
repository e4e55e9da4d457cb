package com.sellalia.news;

/**
 * showContent receives the text of one news item.
 */
public interface NewsDetailView {
    void showContent(String text);
}
