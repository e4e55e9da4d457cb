/*
 * Reports how a startup load ended: onLoadFinish, onLoadFail with a code and message, or
 * onSignFail.
 */
package com.sellalia.common.app;

/**
 * 启动数据加载结果
 */
public interface OnDataLoadFinishListener {
    void onLoadFinish();

    void onLoadFail(int code, String message);

    void onSignFail();
}
