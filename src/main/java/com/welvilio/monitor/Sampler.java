/*
 * Takes periodic memory/CPU snapshots into a concurrent queue and decides when the sampling loop
 * should stop. Each sample() step compares the current uptime with two references: its own
 * lastTimestamp, set by lifecycle hooks, and MetaMethod's shared timestamp of the latest activity
 * from nonzero-kind events. InteractHandler drives the steps and state changes, and
 * InteractCollector drains the queue.
 */
package com.welvilio.monitor;

import android.os.SystemClock;

import com.welvilio.core.AgentConfig;
import com.welvilio.device.DeviceInfoCollector;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 采样
 */
final class Sampler {
    /**
     * 0 is initial, 1 paused, 2 running, and 3 stopped by a quiet or timeout check; only 2 keeps
     * the loop going.
     */
    private char state = '\0';

    /**
     * 采样超时时长(毫秒)
     */
    private long timeoutMs = 60000L;

    private Logger logger = null;

    /**
     * 是否启用采样
     */
    boolean enabled = false;

    /**
     * 采样数据队列
     */
    private Queue<Sample> samples;

    /**
     * 上次时间戳
     */
    long lastTimestamp;

    /**
     * 获得采样超时时长(微秒)
     */
    public final long getTimeoutUs() {
        return timeoutMs * 1000;
    }

    Sampler() {
        logger = LogManager.getLogger();
        samples = new ConcurrentLinkedQueue();
    }

    public final Queue<Sample> getQueue() {
        return samples;
    }

    /**
     * 进行采样
     *
     * @return 是否继续采样
     */
    public final boolean sample() {
        if (this.enabled) {
            long stamp = MetaMethod.getLastTimestamp();
            long nowTime = SystemClock.uptimeMillis();
            // No sample is taken until a nonzero-kind event has set the shared timestamp.
            if (stamp > 0) {
                // When the lifecycle reference is newer, the step only stops after 500 ms of quiet
                // and adds no sample.
                if (lastTimestamp > stamp) {
                    long diff = nowTime - lastTimestamp;
                    if (diff >  500) {
                        logger.warn("current - PTstamp > 500");
                        state = 3;
                    }
                } else {
                    // For example, shared stamp 10,200, lastTimestamp 10,000 and now 10,500 give a
                    // gap of 300, within both 500 ms and 60 s, so a sample is added; at 10,800 the
                    // gap is 600 and sampling stops.
                    long diff = nowTime - stamp;
                    if (diff > 500) {
                        logger.warn("current - MTstamp > 500");
                        state = 3;
                    } else {
                        // Also stops when more than timeoutMs (60 s) has passed since the
                        // reference time.
                        if (nowTime - lastTimestamp > timeoutMs) {
                            logger.warn("current - PTstamp > " + timeoutMs);
                            state = 3;
                        } else {
                            Sample sample = createSample(SystemClock.uptimeMillis());
                            samples.add(sample);
                            state = 2;
                        }
                    }
                }
            }
        }
        return state == 2;
    }

    public final boolean isRunning() {
        return state == 2;
    }

    public final void start() {
        this.state = 2;
    }

    public final void resume() {
        this.state = 2;
    }

    public final void pause() {
        this.state = 1;
    }


    /**
     * 创建采样对象，这是一个采样点
     *
     * @return sample对象
     */
    private Sample createSample(long time) {
        Sample entity = new Sample(this);
        entity.cpuUsage = DeviceInfoCollector.getCpuUsage();
        entity.memoryUsage = DeviceInfoCollector.getMemoryUsage();
        entity.startTimeUs = AgentConfig.toUptimeUs(time);
        return entity;
    }

    public final void addSample(long timestamp) {
        // Used for lifecycle begins; it ignores both enabled and state.
        Sample sample = createSample(timestamp);
        samples.add(sample);
    }
}
