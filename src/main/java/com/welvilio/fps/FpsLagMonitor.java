/*
 * Samples frame rate while the app is in the foreground and reduces the samples for one activity
 * to a lag result. start and stop drive FpsManager and register with ActivityTracker, whose resume
 * and pause callbacks restart or stop sampling while isFpsEnabled is on; below API 16 both return
 * false and do nothing but log.
 */
package com.welvilio.fps;

import android.os.Build;

import com.welvilio.agent.android.comm.data.ActivityResultBean;
import com.welvilio.agent.android.comm.data.LagResultBean;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.BaseMonitor;
import com.welvilio.activity.ActivityTracker;
import com.welvilio.lifecycle.AppStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FpsLagMonitor extends BaseMonitor implements AppStateListener
{
    private Comparator<LagResultBean> lagComparator = new FrameCountComparator(this);

    public FpsLagMonitor(AgentBootstrap agentBootstrap) {
        super(agentBootstrap);
    }

    /**
     * Does not call the base start, so BaseMonitor's enabled flag keeps its value.
     */
    public final boolean start() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            this.logger.info("FpsLag started...");
        }

        if (Build.VERSION.SDK_INT >= 16) {
            FpsManager.getInstance();
            FpsManager.startMonitoring();

            ActivityTracker.register(this);
            return true;
        }

        return false;
    }

    public final boolean stop() {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            this.logger.info("FpsLag stopped...");
        }

        if (Build.VERSION.SDK_INT >= 16) {
            ActivityTracker.unregister(this);
            return FpsManager.getInstance().stopMonitoring();
        }
        return false;
    }

    @Override
    public final void onResume() {
        // Sampling follows the app: a resume restarts it and a pause stops it, but only while
        // isFpsEnabled is on.
        if (AgentConfig.getInstance().isFpsEnabled()) {
            start();
        }
    }

    @Override
    public final void onPause() {
        if (AgentConfig.getInstance().isFpsEnabled()) {
            stop();
        }
    }

    /**
     * With an activity from 1000 to 5000 us and samples at 500, 2000 and 6000, the first is
     * dropped, the second becomes a result and the third stays queued for a later activity.
     */
    public final List<LagResultBean> analyze(ActivityResultBean activityReportBean) {
        List results = new ArrayList();
        // The queue size read at entry bounds the loop, so each sample is examined at most once
        // even if more arrive meanwhile.
        for (int i = FpsManager.getInstance().fpsQueue.size(); i > 0 && !FpsManager.getInstance().fpsQueue.isEmpty(); i--) {
            FpsBean fpsBean = FpsManager.getInstance().fpsQueue.peek();
            // samples before the activity started are dropped, samples after it ended stay queued
            if (activityReportBean.mStartTimeUs <= fpsBean.occurTimeUs) {
                if (fpsBean.occurTimeUs > activityReportBean.mEndTimeUs) {
                    break;
                }
                LagResultBean lagResult = new LagResultBean();
                lagResult.mFrameCount = fpsBean.fpsValue;

                // Adds the time source's base time, turned from milliseconds into microseconds, to
                // the sample's offset; a sample with no frames or a non-positive time is consumed
                // but not reported.
                lagResult.mStartTime = this.environment.getTimeSource().getBaseTimeMs() * 1000L + fpsBean.occurTimeUs;
                if ((lagResult.mFrameCount > 0) && (lagResult.mStartTime > 0L)) {
                    results.add(lagResult);
                }
            }
            FpsManager.getInstance().fpsQueue.poll();
        }
        if (results.size() > 0) {
            // Sorted by ascending frame count, so only the lowest-fps sample in the window is
            // returned; an empty window yields an empty list.
            Collections.sort(results, this.lagComparator);
            LagResultBean lagResult = (LagResultBean)results.get(0);
            results.clear();
            results.add(lagResult);
        }
        return results;
    }
}
