package com.welvilio.agent.android.util;

import android.os.SystemClock;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * TCP ping: times a connect to each "ip:port" target once per interval on a background thread and
 * keeps the average of the latest samples. A failed connect counts as the timeout.
 */
public final class NativeTcpPing {
    private static final NativeTcpPing instance = new NativeTcpPing();

    private final LinkedList<Integer> samples = new LinkedList<Integer>();
    private volatile Thread worker;
    private volatile boolean available;
    private int sampleCount = 6;

    private NativeTcpPing() {
    }

    public static NativeTcpPing getInstance() {
        return instance;
    }

    /**
     * @param targets    "ip:port" addresses
     * @param timeoutMs  connect timeout, also the value of a failed ping
     * @param intervalMs pause between rounds
     * @param sampleCount number of latest rounds averaged
     * @param maxFailures rounds in a row without any answer after which the network counts as lost
     */
    public synchronized void startPing(final String[] targets, final int timeoutMs, final int intervalMs,
                                       int sampleCount, final int maxFailures) {
        stopPing();
        if (targets == null || targets.length == 0) {
            return;
        }
        this.sampleCount = Math.max(1, sampleCount);
        available = true;
        Thread thread = new NamedThread("BRSDK-TcpPing") {
            @Override
            public void run() {
                int failures = 0;
                while (worker == this) {
                    boolean answered = false;
                    for (String target : targets) {
                        int rtt = ping(target, timeoutMs);
                        addSample(rtt);
                        if (rtt < timeoutMs) {
                            answered = true;
                        }
                    }
                    failures = answered ? 0 : failures + 1;
                    available = failures < Math.max(1, maxFailures);
                    try {
                        Thread.sleep(Math.max(100, intervalMs));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        worker = thread;
        thread.start();
    }

    public synchronized void stopPing() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public int getPingAverage() {
        synchronized (samples) {
            if (samples.isEmpty()) {
                return 0;
            }
            long sum = 0;
            for (Integer s : samples) {
                sum += s;
            }
            return (int) (sum / samples.size());
        }
    }

    public boolean isNetAvailable() {
        return available;
    }

    private void addSample(int rtt) {
        synchronized (samples) {
            samples.addLast(rtt);
            while (samples.size() > sampleCount) {
                samples.removeFirst();
            }
        }
    }

    private static int ping(String target, int timeoutMs) {
        int colon = target.lastIndexOf(':');
        if (colon <= 0) {
            return timeoutMs;
        }
        Socket socket = new Socket();
        long start = SystemClock.elapsedRealtime();
        try {
            socket.connect(new InetSocketAddress(target.substring(0, colon),
                    Integer.parseInt(target.substring(colon + 1))), timeoutMs);
            return (int) Math.min(timeoutMs, SystemClock.elapsedRealtime() - start);
        } catch (Exception e) {
            return timeoutMs;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
