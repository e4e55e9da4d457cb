/*
 * Passes UI interaction hooks straight to the UserActionTracker singleton, together with their
 * view, position and page name. The hooks cover clicks, item clicks and selections, menu and
 * options items, and page selection. It keeps no state of its own, and its instance is reached
 * through getInstance.
 */
package com.welvilio.agent.android.harvest.crash;

import android.view.View;

import com.welvilio.trace.UserActionTracker;

public class CrashTrail {

    /**
     * Package-private constructor. The byte argument is unused and only separates it from the
     * private no-argument constructor it calls.
     */
    CrashTrail(byte ignored) {
        this();
    }

    private CrashTrail() {

    }

    public static CrashTrail getInstance() {
        return CrashTrailHolder.instance;
    }

    public void onClickEventEnter(View view, Object pageName) {
        UserActionTracker.getInstance().reportClicked(view, pageName);
    }

    public void onItemClickEnter(View parentView, int position, Object pageName) {
        UserActionTracker.getInstance().reportItemClicked(parentView, position, pageName);
    }

    public void onItemSelectedEnter(View parentView, int position, Object pageName) {
        UserActionTracker.getInstance().reportItemSelected(parentView, position, pageName);
    }

    public void onMenuItemClickEnter(Object item, Object pageName) {
        UserActionTracker.getInstance().reportMenuItemClick(item, pageName);
    }

    public void onOptionsItemSelectedEnter(Object item, Object pageName) {
        UserActionTracker.getInstance().reportOptionsItemSelected(item, pageName);
    }

    public void onPageSelectedEnter(int position, Object pageName) {
        UserActionTracker.getInstance().reportPageSelected(position, pageName);
    }
}
