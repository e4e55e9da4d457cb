/*
 * Mutable holder for one activity's name and its start, end and load times, copied field by field
 * into ActivityResultBean.
 */
package com.welvilio.activity;

final class ActivityInfo
{
    public long startTimeUs;
    public long endTimeUs;
    public long loadTimeUs;
    public String name;

    ActivityInfo(ActivityTracker activityTracker)
    {
    }

    @Override
    public final String toString()
    {
        return "ActivityResult [activityName=" + name + ", startTimeUs=" + startTimeUs + ", endTimeUs=" + endTimeUs + ", loadTimeUs=" + loadTimeUs + "]";
    }
}
