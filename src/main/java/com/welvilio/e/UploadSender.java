package com.welvilio.e;

import com.welvilio.agent.android.comm.transfer.SDKResponseBean;
import com.welvilio.agent.android.comm.upload.UploadRequestEntry;
import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.http.HttpClient;
import com.welvilio.http.HttpResponse;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;

/**
 * POSTs each request body to the upload url of the config reply. A request is tried up to the
 * retry limit; the first one that still fails ends the round, so the order is kept.
 */
public final class UploadSender {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ConfigSession session;
    private final Logger logger = LogManager.getLogger();
    private volatile int maxRetry = 1;

    UploadSender(ConfigSession session) {
        this.session = session;
    }

    public final void setMaxRetry(int maxRetry) {
        this.maxRetry = Math.max(1, maxRetry);
    }

    /**
     * Returns the reply to the last request sent, or null when nothing could be sent. Requests
     * answered with 19 or 80 are taken out of the collection.
     */
    public final SDKResponseBean send(Collection<UploadRequestEntry> requests) {
        String url = session.getServerAddress();
        if (StringUtils.isEmpty(url)) {
            logger.warn("no upload url");
            return null;
        }
        SDKResponseBean last = null;
        Iterator<UploadRequestEntry> iterator = requests.iterator();
        while (iterator.hasNext()) {
            UploadRequestEntry entry = iterator.next();
            SDKResponseBean response = post(url, entry);
            if (response == null) {
                break;
            }
            last = response;
            int code = response.mUploadDataResponse == null ? -1 : response.mUploadDataResponse.mResponseCode;
            if (code == 19 || code == 80) {
                iterator.remove();
            } else {
                break;
            }
        }
        return last;
    }

    private SDKResponseBean post(String url, UploadRequestEntry entry) {
        for (int attempt = 0; attempt < maxRetry; attempt++) {
            try {
                HttpResponse response = HttpClient.getInstance().post(url, entry.getData(), "application/json; charset=utf-8");
                if (response.statusCode == 200) {
                    return JsonUtils.fromJson(new String(response.body, UTF8), SDKResponseBean.class);
                }
                logger.warn("upload answered " + response.statusCode);
            } catch (Exception e) {
                logger.error("upload failed", e);
            }
        }
        return null;
    }
}
