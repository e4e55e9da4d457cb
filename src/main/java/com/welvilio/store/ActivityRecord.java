package com.welvilio.store;

/**
 * One page activity in the ActivityStore; reported marks it as already sent.
 */
final class ActivityRecord {
	String activityId;
	String activityName;
	long startTimeUs;
	long endTimeUs;
	boolean reported;

	ActivityRecord(ActivityStore store) {
	}
}
