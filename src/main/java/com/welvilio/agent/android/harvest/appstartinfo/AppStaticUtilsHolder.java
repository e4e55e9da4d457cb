/*
 * Holds the lone AppStaticUtils instance whose appContext field the static accessors share.
 */
package com.welvilio.agent.android.harvest.appstartinfo;

final class AppStaticUtilsHolder {
    static final AppStaticUtils instance = new AppStaticUtils();

}
