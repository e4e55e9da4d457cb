/*
 * One page of TimeRecord entries with a total, page id and request id; the instance initializer
 * always starts it with an empty records list.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class TimeRecordList {

	public int total;
	public List<TimeRecord> records;
	public byte pageId;
	public int requestId;
	
	{
		records = new ArrayList<TimeRecord>();
	}
}
