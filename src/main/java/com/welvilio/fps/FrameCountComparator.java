/*
 * Orders LagResultBean objects by ascending mFrameCount, so the sort in FpsLagMonitor.analyze puts
 * the lowest frame count first; equal counts compare as 0, and the constructor's monitor argument
 * is not kept.
 */
package com.welvilio.fps;

import com.welvilio.agent.android.comm.data.LagResultBean;

import java.util.Comparator;

final class FrameCountComparator implements Comparator {
    FrameCountComparator(FpsLagMonitor monitor) {
    }

    @Override
    public final int compare(Object first, Object second) {
        LagResultBean firstBean = (LagResultBean)first;
        LagResultBean secondBean = (LagResultBean)second;
        int firstCount = firstBean.mFrameCount;
        int secondCount = secondBean.mFrameCount;
        if (firstCount > secondCount)
            return 1;
        if (firstCount == secondCount)
            return 0;
        return -1;
    }
}
