/*
 * Callback with one method for the confirm button and one for cancel.
 */
package com.sellalia.common.app;

/**
 * 对话框按钮回调：确定 / 取消。
 */
public interface IClickCallBack {

    void onClickOk();

    void onClickCancel();
}
