/*
 * Sets up the app singleton: init with a context first, then turn logging off and the SDK on, then
 * load its config.
 */
package com.sellalia.common.app;

import android.content.Context;

public class AppInitializer {
    public static void initialize(Context context) {
        QlMobileApp.getInstance().init(context);
        QlMobileApp.getInstance().IsPrintLog(false);
        QlMobileApp.getInstance().SetOpenSdk(true);//是否要开启sdk
        QlMobileApp.getInstance().initQlmobileCfg();
    }
}
