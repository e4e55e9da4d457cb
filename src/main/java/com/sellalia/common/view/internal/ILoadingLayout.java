/*
 * Setters for the hint area's last-updated text, its icon and the labels shown while pulling, when
 * ready to release and while refreshing.
 */
package com.sellalia.common.view.internal;

import android.graphics.drawable.Drawable;

/**
 * 下拉 / 上拉提示区的文字和图标。
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
