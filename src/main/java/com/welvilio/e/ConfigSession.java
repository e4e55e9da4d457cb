package com.welvilio.e;

/**
 * What the last config reply said: the session id for uploads, where to upload, how often, and
 * whether data is wanted at all.
 */
public final class ConfigSession {
    /**
     * Whether the server wants data now; an upload reply can turn it off until recovered.
     */
    public volatile boolean enabled;

    private volatile boolean configEnabled;
    private volatile boolean received;
    private volatile int state = -1;
    private volatile String statmainId = "";
    private volatile String serverAddress = "";
    private volatile String crashUploadUrl = "";
    private volatile long uploadIntervalMs = 60000L;

    final synchronized void accept(boolean enabled, String statmainId, String serverAddress, String crashUploadUrl,
                                   long uploadIntervalMs) {
        this.configEnabled = enabled;
        this.enabled = enabled;
        this.statmainId = statmainId;
        this.serverAddress = serverAddress;
        this.crashUploadUrl = crashUploadUrl;
        if (uploadIntervalMs > 0L) {
            this.uploadIntervalMs = uploadIntervalMs;
        }
        this.state = 0;
        this.received = true;
    }

    /**
     * A failed request; a reply received earlier stays in force.
     */
    final synchronized void fail(int state) {
        if (!received) {
            this.state = state;
        }
    }

    public final boolean isConfigReceived() {
        return received;
    }

    public final int getState() {
        return state;
    }

    public final String getStatmainId() {
        return statmainId;
    }

    public final String getServerAddress() {
        return serverAddress;
    }

    public final String getCrashUploadUrl() {
        return crashUploadUrl;
    }

    public final long getUploadIntervalMs() {
        return uploadIntervalMs;
    }

    /**
     * Back to what the config reply allowed.
     */
    public final void recoverResponseState() {
        enabled = configEnabled;
    }
}
