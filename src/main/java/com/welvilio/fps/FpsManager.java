package com.welvilio.fps;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.welvilio.core.AgentConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Counts the frames the main thread draws with Choreographer and queues one FpsBean per second
 * (frames in that second, time in us on the agent clock). The queue is capped at the fps buffer
 * size of the settings.
 */
final class FpsManager implements Choreographer.FrameCallback {
    final Queue<FpsBean> fpsQueue = new ConcurrentLinkedQueue<FpsBean>();

    private volatile boolean running;
    private boolean callbackPosted;
    private long windowStartNanos;
    private int frames;

    FpsManager(byte marker) {
    }

    static FpsManager getInstance() {
        return FpsManagerHolder.instance;
    }

    /**
     * Frame callbacks are registered on the main thread.
     */
    static void startMonitoring() {
        final FpsManager manager = getInstance();
        if (manager.running) {
            return;
        }
        manager.running = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.windowStartNanos = 0L;
                manager.frames = 0;
                if (!manager.callbackPosted) {
                    manager.callbackPosted = true;
                    Choreographer.getInstance().postFrameCallback(manager);
                }
            }
        });
    }

    final boolean stopMonitoring() {
        boolean wasRunning = running;
        running = false;
        return wasRunning;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            callbackPosted = false;
            return;
        }
        if (windowStartNanos == 0L) {
            windowStartNanos = frameTimeNanos;
        }
        frames++;
        if (frameTimeNanos - windowStartNanos >= 1000000000L) {
            fpsQueue.offer(new FpsBean(AgentConfig.getElapsedUs(), frames));
            while (fpsQueue.size() > AgentConfig.getInstance().getFpsBufferSize()) {
                fpsQueue.poll();
            }
            windowStartNanos = frameTimeNanos;
            frames = 0;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
