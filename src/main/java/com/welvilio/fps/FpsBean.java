/*
 * One frame-rate sample, a frame count and the time it occurred in microseconds, as held in
 * FpsManager's fpsQueue and read by FpsLagMonitor.analyze.
 */
package com.welvilio.fps;

final class FpsBean {

    public int fpsValue;

    public long occurTimeUs;

    public FpsBean(long occurTimeUs, int fpsValue) {
        this.occurTimeUs = occurTimeUs;
        this.fpsValue = fpsValue;
    }
    @Override
    public final String toString() {
        return "FpsBean [mOccurTimeUs=" + this.occurTimeUs + ", mFpsValue=" + this.fpsValue + "]";
    }
}
