package com.welvilio.net;

import com.welvilio.agent.android.comm.data.NetResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Network requests seen by the network hooks of the native library, waiting for the next upload.
 */
public final class NetCollector {
    private final Queue<NetResultBean> results = new ConcurrentLinkedQueue<NetResultBean>();

    public final void addNetResult(NetResultBean result) {
        if (result != null) {
            results.offer(result);
        }
    }

    /**
     * Hands out and forgets what was collected.
     */
    public final List<NetResultBean> getNetResults() {
        List<NetResultBean> list = new ArrayList<NetResultBean>();
        NetResultBean result;
        while ((result = results.poll()) != null) {
            list.add(result);
        }
        return list;
    }
}
