/*
 * Handles activity messages on a given looper; each message's bundle supplies an activity name
 * under acName and a time under acTimeMs. Codes 8 and 9 go to the tracker's resume and pause
 * handlers, code 10 waits and then calls schedule(1) on the bootstrap's scheduler, and every
 * message is then passed on to LooperHandler.
 */
package com.welvilio.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.welvilio.agent.android.util.LooperHandler;

final class ActivityMessageHandler
        extends LooperHandler
{
    private ActivityTracker tracker;

    ActivityMessageHandler(ActivityTracker activityTracker, Looper looper)
    {
        super(looper);
        this.tracker = activityTracker;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Messages are ignored until the tracker has a bootstrap.
        if (this.tracker.bootstrap == null) {
            return;
        }
        Bundle data = message.getData();
        // Bundle returns null and 0 for missing keys, and those values are passed on as they are.
        String activityName = data.getString("acName");
        long timeUs = data.getLong("acTimeMs");
        switch (message.what)
        {
            case 8:
                ActivityTracker.handleResume(this.tracker, activityName, timeUs);
                break;
            case 9:
                ActivityTracker.handlePause(this.tracker, activityName, timeUs);
                break;
            case 10:
                // The 500 ms sleep blocks this looper thread, so queued messages wait behind it.
                SystemClock.sleep(500L);
                this.tracker.bootstrap.getScheduler().schedule(1);
        }

        super.handleMessage(message);
    }
}
