package com.sellalia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.SplashActivity;
import com.sellalia.main.activity.QLMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Test helper: runs the app from its launcher against the stand-in servers, as a user would. */
public final class AppRunner {
    private static StandInServer server;

    private AppRunner() {
    }

    /** Starts the stand-in servers once for the test JVM. */
    public static synchronized void startServers() {
        if (server == null) {
            server = StandInServer.start();
        }
    }

    /** The running stand-in servers (after startServers). */
    public static synchronized StandInServer server() {
        return server;
    }

    /** Stops the stand-in servers (the next startServers starts them again). */
    public static synchronized void stopServers() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Launches SplashActivity, lets it load from the stand-ins and returns the main screen. */
    public static QLMainActivity startToMain() {
        return startMain().get();
    }

    /** As startToMain, with the main screen's controller (to pause it while another screen is in front). */
    public static ActivityController<QLMainActivity> startMain() {
        startServers();
        freshEventBus();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = awaitStarted(splash.get(), 20000);
        if (next == null) {
            throw new AssertionError("main screen not started");
        }
        ActivityController<QLMainActivity> main = Robolectric.buildActivity(QLMainActivity.class, next).setup();
        // the splash finished on starting the main screen: destroyed, as on a device, it leaves the
        // event bus, which else hands it every quote reply (a late login reply reloads the T-menu)
        splash.pause().stop().destroy();
        return main;
    }

    /**
     * A new default EventBus. The bus outlives a test: a main-thread post whose looper message the
     * last test dropped leaves its poster waiting for good, and no later MAIN event is delivered.
     */
    public static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the activity starts another screen; null on timeout. */
    public static Intent awaitStarted(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep();
        }
        return null;
    }

    /** Starts the screen an intent names, through its whole life up to resumed. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (replies from the stand-ins arrive on it) until done is true. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /**
     * Ends the app's trade sessions (sockets and heartbeat timers) and lets their last replies land,
     * so no late reply reaches the next test's start, where a screen of this test would lay out.
     */
    public static void closeConnections() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app == null) {
            return;
        }
        app.isTradeLogin = false;
        app.isGpLogin = false;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.closeConnect();
        }
        if (app.mTradegpNet != null) {
            app.mTradegpNet.closeConnect();
        }
        waitFor(() -> false, 500);
    }

    /** Fails unless a user can see the view (shown, with height, a text view with its word); returns it. */
    public static <T extends View> T shown(T view) {
        shadowOf(Looper.getMainLooper()).idle();
        boolean word = !(view instanceof TextView) || ((TextView) view).getText().length() > 0;
        if (!view.isShown() || view.getHeight() <= 0 || !word) {
            throw new AssertionError(view.getResources().getResourceEntryName(view.getId()) + " not shown");
        }
        return view;
    }

    /** The text of every shown TextView under view, one per line. */
    public static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
