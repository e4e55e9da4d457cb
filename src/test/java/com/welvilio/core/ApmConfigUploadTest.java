package com.welvilio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.WiseAPM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.ApmServer;

/**
 * The agent's config request and uploads against the APM stand-in. On SDK 35 WiseAPM.start stops at
 * its Android-version check (WiseApmStartTest), so each test runs that start and then makes the
 * call it makes once its checks pass, AgentBootstrap.start; from there the agent runs by itself
 * (worker messages 0, 4, 1, 3). The agent starts once per process (its worker thread is started
 * once), so each later test has a sandbox of its own. The keys are the stand-in's test keys
 * (stubs/data/apm.json), given to the agent here; the app ships none.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmConfigUploadTest {

    @Test
    public void activeKeyIsAcceptedAndTheTimerUploadArrives() {
        ApmServer apm = ApmServer.start();
        try {
            start("standin-active");
            assertTrue(waitFor(() -> apm.configRequests().size() == 1, 5000));
            ApmServer.Received config = apm.configRequests().get(0);
            assertEquals(ApmServer.ACCEPTED, config.code);
            // message 1 waits for the reply (polling every 10 s), then arms the 5 s upload timer
            assertTrue(waitFor(() -> !apm.uploads().isEmpty(), 20000));
            ApmServer.Received upload = apm.uploads().get(0);
            assertEquals(19, upload.code);
            assertEquals(config.statmainId, upload.statmainId);
            assertTrue(upload.body.getAsJsonObject("udr").getAsJsonArray("d").size() > 0);
        } finally {
            WiseAPM.stopSDK();
            apm.stop();
        }
    }

    @Test
    @Config(instrumentedPackages = "com.welvilio.") // own sandbox: a fresh process for the agent
    public void expiredKeyIsRefusedAndTheAgentStopsWithoutUploading() {
        ApmServer apm = ApmServer.start();
        try {
            start("standin-expired");
            assertTrue(waitFor(() -> apm.configRequests().size() == 1, 5000));
            assertEquals(24, apm.configRequests().get(0).code);
            assertFalse(Agent.isNullAgentImpl());
            // message 1 sees the refusal and stops the agent (message 10)
            assertTrue(waitFor(Agent::isNullAgentImpl, 20000));
            assertFalse(AgentConfig.getInstance().isUploadEnabled());
            assertTrue(apm.uploads().isEmpty());
        } finally {
            WiseAPM.stopSDK();
            apm.stop();
        }
    }

    @Test
    @Config(instrumentedPackages = "com.welvilio.crash.") // own sandbox, as above
    public void aCrashGoesOutInOneBeanOnly() throws InterruptedException {
        ApmServer apm = ApmServer.start();
        try {
            // the app's crash handler (Bugly) would end the test's JVM after the agent's report
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
            start("standin-active");
            // the first upload's reply makes the uploader ready for crashes
            assertTrue(waitFor(() -> !apm.uploads().isEmpty(), 20000));
            // the same crash is saved once in 5 minutes of uptime, counted from 0
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("a crash");
            });
            crashing.start();
            crashing.join();
            // the crash is sent 2 s later, with a fresh bean behind it
            assertTrue(waitFor(() -> apm.uploads().stream().anyMatch(u -> beansWithCrash(u) > 0), 10000));
            assertEquals(1, apm.uploads().stream().mapToInt(ApmConfigUploadTest::beansWithCrash).sum());
        } finally {
            WiseAPM.stopSDK();
            apm.stop();
        }
    }

    private static int beansWithCrash(ApmServer.Received upload) {
        int count = 0;
        for (JsonElement bean : upload.body.getAsJsonObject("udr").getAsJsonArray("d")) {
            count += bean.getAsJsonObject().has("cl") ? 1 : 0;
        }
        return count;
    }

    /** WiseAPM.start as SplashActivity calls it, then what it calls after its checks. */
    private static void start(String appKey) {
        // a device up for a while: message 4 then asks for the config instead of recovering
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        WiseAPM.withApplicationToken(appKey).start(RuntimeEnvironment.getApplication());
        AgentBootstrap.start(WiseAPM.getApplicationContext(), AgentConfig.getInstance());
    }

    private static boolean waitFor(BooleanSupplier done, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
