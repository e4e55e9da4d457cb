package com.welvilio.lifecycle;

/**
 * Callbacks of the lifecycle monitor; a listener overrides the ones it needs.
 */
public interface AppStateListener {
    /**
     * The app came to the foreground (its first activity started).
     */
    default void onAppForegrounded() {
    }

    /**
     * The app went to the background (its last activity stopped).
     */
    default void onAppBackgrounded() {
    }

    /**
     * An activity was resumed.
     */
    default void onResume() {
    }

    /**
     * An activity was paused.
     */
    default void onPause() {
    }

    /**
     * The app came back from the background: a new visit starts.
     */
    default void onStateChange() {
    }

    /**
     * The app has no visible activity any more.
     */
    default void onStateIdle() {
    }
}
