package com.welvilio.core;

import com.google.gson.reflect.TypeToken;
import com.welvilio.agent.android.comm.upload.UploadRequestEntry;

import java.util.List;

/**
 * Gson type of one line of the "exit_upload" file: the pending upload requests.
 */
final class ResponseListType extends TypeToken<List<UploadRequestEntry>> {
    ResponseListType(UploadHandler handler) {
    }
}
