/*
 * Prepares what uploads need around the ConfigSession shared with ConfigExecutor.
 * createRequestBean fills identity fields from AgentConfig, the session and the bootstrap's device
 * collector, and serialize turns the bean into bytes. upload hands a queue to the UploadSender
 * built in the constructor, which reads its url from the same session. getTrafficUsage reports the
 * counters that requestConfig adds to.
 */
package com.welvilio.e;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.comm.data.TrafficUsageBean;
import com.welvilio.agent.android.comm.transfer.SDKRequestBean;
import com.welvilio.agent.android.comm.transfer.SDKResponseBean;
import com.welvilio.agent.android.comm.upload.UploadRequestEntry;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.device.DeviceInfoCollector;

import java.util.Queue;

/**
 * Builds and serialises upload requests (JSON, UTF-8) and hands them to the sender.
 */
public final class UploadTransport {
    private final AgentBootstrap core;
    private final ConfigSession session;
    private final UploadSender sender;

    UploadTransport(AgentBootstrap core, ConfigSession session) {
        this.core = core;
        this.session = session;
        // The sender receives the same session, so it reads the upload url at send time rather
        // than at construction.
        this.sender = new UploadSender(session);
    }

    /**
     * A request carrying who sends it; the caller adds the data.
     */
    public final SDKRequestBean createRequestBean() {
        AgentConfig settings = AgentConfig.getInstance();
        SDKRequestBean request = new SDKRequestBean();
        request.mToken = settings.getToken();
        request.mAppKey = settings.getAppKey();
        request.mSdkVersion = Agent.getAgentVersion();
        request.mAppVersion = AgentBootstrap.getAppVersion();
        request.mPlatform = "android";
        // Read when the bean is built. Before any reply it is the session's initial "".
        request.mStatmainId = session.getStatmainId();
        // With a null core, the channel and device fields stay at their defaults.
        if (core != null) {
            request.mChannelId = settings.getChannelId(core.getContext());
            DeviceInfoCollector device = core.getDeviceCollector();
            request.mDeviceId = device.getDeviceId();
            request.mDeviceInfo = device.getDeviceInfo();
        }
        return request;
    }

    public final byte[] serialize(SDKRequestBean request) {
        try {
            // A serialisation error returns null instead of throwing, so callers must check for
            // it.
            return StringUtils.toJson(request);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the pending requests in order; accepted ones leave the queue.
     */
    public final SDKResponseBean upload(Queue<UploadRequestEntry> requests) {
        // The sender itself removes accepted entries from the queue. It returns null when there is
        // no url or the first request got no reply.
        return sender.send(requests);
    }

    public final ConfigSession getServerConfig() {
        return session;
    }

    public final UploadSender getSender() {
        return sender;
    }

    /**
     * The agent's own traffic since the last upload.
     */
    public final TrafficUsageBean getTrafficUsage() {
        AgentConfig settings = AgentConfig.getInstance();
        TrafficUsageBean usage = new TrafficUsageBean();
        // These are the running totals held in AgentConfig; reading them here does not reset them.
        usage.mUploadBytes = settings.getLastUploadBytes();
        usage.mDownloadBytes = settings.getLastDownloadBytes();
        usage.mUploadCount = settings.getLastUploadCount();
        return usage;
    }
}
