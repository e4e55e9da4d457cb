package com.welvilio.agent.android.instrumentation;

import com.tencent.smtt.sdk.ValueCallback;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;

/**
 * Result of injecting the monitor script into an X5 WebView; only logged.
 */
final class JsEvaluateCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        if (AgentConfig.getInstance().sendEnabled.get()) {
            LogManager.getLogger().debug("5Xwebview inject js result: " + value);
        }
    }
}
