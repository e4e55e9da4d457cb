package com.welvilio.agent.android.comm.upload;

/**
 * One serialised upload request waiting to be sent, keyed by app/device and by session/time.
 */
public final class UploadRequestEntry {
    private String cacheKey;
    private String requestKey;
    private byte[] data;

    public UploadRequestEntry(String cacheKey, String requestKey, byte[] data) {
        this.cacheKey = cacheKey;
        this.requestKey = requestKey;
        this.data = data;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final String getRequestKey() {
        return requestKey;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getDataLength() {
        return data == null ? 0 : data.length;
    }
}
