/*
 * An account string with a NameItem list that starts as an empty list.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class StockGroup {
    public String account;
    public List<NameItem> items = new ArrayList<>();
}
