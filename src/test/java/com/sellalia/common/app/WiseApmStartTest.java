/*
 * Builds the splash screen, idles 500 ms of looper time and checks the monitoring agent's start
 * under broker id 31. The agent's token must stay empty and its log tag must carry the version
 * refusal. The agent must keep its null implementation, and the local ApmServer must receive no
 * configuration request. The server is stopped in a finally block, so it is shut down even when an
 * assertion fails.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.welvilio.agent.android.Agent;
import com.welvilio.core.AgentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stub.server.ApmServer;

/**
 * The splash screen starts the monitoring agent (broker 31) with trade_server.ini's AppKey; on
 * this SDK (35) the agent's Android-version check refuses, as written, and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WiseApmStartTest {

    @Test
    public void splashStartsAgentAndItsVersionCheckRefusesOnThisSdk() {
        ApmServer apm = ApmServer.start();
        try {
            ShadowLog.clear();
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            assertEquals(31, QlMobileApp.getInstance().mConfigInfo.getQsid());
            assertEquals("", AgentConfig.getInstance().getToken());
            assertTrue(ShadowLog.getLogsForTag("WiseAPM").stream()
                    .anyMatch(l -> l.msg.equals("not support android version " + Build.VERSION.SDK_INT)));
            assertTrue(Agent.isNullAgentImpl());
            assertTrue(apm.configRequests().isEmpty());
        } finally {
            apm.stop();
        }
    }
}
