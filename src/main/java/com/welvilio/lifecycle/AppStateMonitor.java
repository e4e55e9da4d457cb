/*
 * Registers itself with the Application's activity lifecycle callbacks and counts started
 * activities. A change from 0 to 1 reports the app coming to the foreground, and a change to 0
 * reports it going to the background. Resume and pause are forwarded for every activity. Listeners
 * sit in a static copy-on-write list, so a listener can register or unregister during a callback
 * without disturbing the loop in progress. That list persists across start and stop.
 */
package com.welvilio.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the app's activities through the Application's lifecycle callbacks and tells the
 * registered listeners about resumes, pauses and foreground/background changes.
 */
public final class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppStateMonitor instance = new AppStateMonitor();
    private static final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();

    private volatile boolean active;
    private int startedCount;
    private boolean wasBackground;

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public static void register(AppStateListener listener) {
        if (listener != null) {
            // addIfAbsent keeps a listener from being called twice.
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregister(AppStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts watching; needs the Application (or a context whose application context is one).
     */
    public final synchronized void start(Context context) {
        // A second start while active is ignored, and so is a null context.
        if (active || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        // Falls back to the context itself when it is an Application but its application context
        // is not. If neither is one, nothing is registered and active stays false.
        if (!(app instanceof Application) && context instanceof Application) {
            app = context;
        }
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            active = true;
        }
    }

    public final synchronized void stop(Context context) {
        if (!active || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof Application) && context instanceof Application) {
            app = context;
        }
        if (app instanceof Application) {
            ((Application) app).unregisterActivityLifecycleCallbacks(this);
        }
        // Cleared even when no Application was found. The count restarts from zero on the next
        // start, but wasBackground is kept.
        active = false;
        startedCount = 0;
    }

    public final boolean isActive() {
        return active;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foregrounded;
        synchronized (this) {
            // Only the counter is updated under the lock; listeners are called outside it.
            startedCount++;
            // If activity A starts B, B's start takes the count to 2 before A stops, and A's stop
            // takes it back to 1. No event fires, because only reaching 1 counts as foreground.
            foregrounded = startedCount == 1;
        }
        if (foregrounded) {
            for (AppStateListener listener : listeners) {
                listener.onAppForegrounded();
                // False until the first background, so the first foreground fires only
                // onAppForegrounded. Every later foreground also fires onStateChange.
                if (wasBackground) {
                    listener.onStateChange();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean backgrounded;
        synchronized (this) {
            // Clamped at 0 so that a stop for an activity started before monitoring began does not
            // make the count negative.
            startedCount = Math.max(0, startedCount - 1);
            backgrounded = startedCount == 0;
        }
        if (backgrounded) {
            wasBackground = true;
            for (AppStateListener listener : listeners) {
                listener.onAppBackgrounded();
                listener.onStateIdle();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Sent for every resume, regardless of the started count.
        for (AppStateListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppStateListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
