package com.welvilio.agent.android.comm.upload;

import com.welvilio.agent.android.comm.transfer.UploadDataResponseBean;

/**
 * Keeps the outcome of the last upload: its code and whether the server still wants data.
 */
public final class UploadResultHandler {
    private final UploadExecutor executor;
    private volatile boolean hasResult = false;
    private volatile boolean enabled = true;
    private volatile int resultCode = -1;

    public UploadResultHandler(UploadExecutor executor) {
        this.executor = executor;
    }

    public final void handleResponse(UploadDataResponseBean response) {
        if (response == null) {
            resultCode = -1;
            return;
        }
        resultCode = response.mResponseCode;
        enabled = response.mEnable;
        hasResult = true;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final boolean hasResult() {
        return hasResult;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Lets uploads run again after the server turned them off.
     */
    public final void recover() {
        enabled = true;
    }
}
