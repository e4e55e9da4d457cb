package com.sellalia.news;

/**
 * One news title row: date, code (the serial number that asks for the detail) and title.
 */
public class NewsItem {
    public String date;
    public String code;
    public String title;
}
