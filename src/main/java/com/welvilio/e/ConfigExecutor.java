/*
 * Sends the agent's identity and a device description to the config server, then writes the reply
 * into the global AgentConfig and into the ConfigSession it shares with the upload transport.
 * requestConfig builds the body with buildRequest, posts it and adds the traffic to the
 * AgentConfig counters. apply then reads the reply and ends by calling core.refresh. On failure
 * only a negative state goes into the session, and fail ignores even that once a reply has been
 * received. requestAsync runs the same request on a daemon thread. Because requestConfig is
 * synchronized, concurrent calls on one executor run one after another.
 */
package com.welvilio.e;

import android.content.Context;
import android.os.Build;

import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.util.JsonUtils;
import com.welvilio.agent.android.util.NamedThread;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.config.ConfigManager;
import com.welvilio.core.AgentBootstrap;
import com.welvilio.core.AgentConfig;
import com.welvilio.core.AgentUploader;
import com.welvilio.device.DeviceInfoCollector;
import com.welvilio.http.HttpClient;
import com.welvilio.http.HttpResponse;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;
import com.welvilio.monitor.InteractCollector;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Asks the config server whether and how to collect. POST of a JSON body to the config url; the
 * reply's "code" is the server's verdict on the app key and sampling (see
 * ActivityTracker.logResponseCode). Only the codes in ACCEPTED_CODES let data be collected; all
 * others, among them the app key states 20-27 (not enabled, expired, frozen, blacklisted, old
 * sdk), turn collection off.
 */
public final class ConfigExecutor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Any code outside this set counts as a refusal, including the -1 that apply uses when the
     * reply has no "code".
     */
    private static final Set<Integer> ACCEPTED_CODES = new HashSet<Integer>(Arrays.asList(13, 40, 41, 42, 43, 60, 61, 62, 63, 64));

    private final AgentBootstrap core;
    /**
     * One session instance is handed to the transport, so the uploads read the statmain id and
     * upload url that the latest reply wrote here.
     */
    private final ConfigSession session = new ConfigSession();
    private final UploadTransport transport;
    private final Logger logger = LogManager.getLogger();

    public ConfigExecutor(AgentBootstrap core) {
        this.core = core;
        this.transport = new UploadTransport(core, session);
    }

    public final ConfigSession getSession() {
        return session;
    }

    public final ConfigSession getRequestState() {
        return session;
    }

    public final UploadTransport getTransport() {
        return transport;
    }

    /**
     * True only after session.accept has run, which sets state 0. A later failed request leaves it
     * true, because fail changes nothing once a reply was received.
     */
    public final boolean hasConfig() {
        return session.isConfigReceived() && session.getState() >= 0;
    }

    /**
     * Other code may change this public flag after the reply; recoverResponseState sets it back to
     * the reply's verdict.
     */
    public final boolean isEnabled() {
        return session.enabled;
    }

    public final void requestAsync() {
        // The result code is dropped, so the outcome can only be seen through the session and the
        // settings.
        NamedThread thread = new NamedThread("BRSDK-Config") {
            @Override
            public void run() {
                requestConfig();
            }
        };
        // A daemon thread, so a request still waiting on HttpClient's 15 s timeouts does not keep
        // the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns 0 when a reply was applied, -1 without config url, -2 for an unreadable reply and
     * -3 when the server could not be reached or answered with an HTTP error.
     */
    public final synchronized int requestConfig() {
        AgentConfig settings = AgentConfig.getInstance();
        String url = settings.getConfigUrl();
        // Without a url nothing is sent, and the session records -1 only if no reply was received
        // earlier.
        if (StringUtils.isEmpty(url)) {
            logger.warn("config url not set, no config request");
            session.fail(-1);
            return -1;
        }
        // Serialised once, so the same byte count feeds the upload counter below.
        byte[] body = buildRequest().toString().getBytes(UTF8);
        HttpResponse response;
        try {
            // Malformed urls, connect failures and timeouts all end up here as -3.
            response = HttpClient.getInstance().post(url, body, "application/json; charset=utf-8");
        } catch (Exception e) {
            logger.error("config request failed", e);
            session.fail(-3);
            return -3;
        }
        // The counters grow whenever an answer arrived, even a non-200 one. For example, a
        // 300-byte request with a 120-byte reply adds 300, 120 and 1. response.body is never null,
        // because HttpResponse replaces null with an empty array.
        settings.setLastUploadBytes(settings.getLastUploadBytes() + body.length);
        settings.setLastDownloadBytes(settings.getLastDownloadBytes() + response.body.length);
        settings.setLastUploadCount(settings.getLastUploadCount() + 1);
        if (response.statusCode != 200) {
            logger.warn("config request answered " + response.statusCode);
            session.fail(-3);
            return -3;
        }
        try {
            // An exception from parsing or from inside apply gives -2. Settings that apply had
            // already written stay as written.
            apply(new JSONObject(new String(response.body, UTF8)));
            return 0;
        } catch (Exception e) {
            logger.error("config reply unreadable", e);
            session.fail(-2);
            return -2;
        }
    }

    /**
     * If a put throws, the fields put before it are kept and the request is still sent. The device
     * info is turned into a JSON string and parsed again, so it nests as an object rather than as
     * a string.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        AgentConfig settings = AgentConfig.getInstance();
        Context context = core.getContext();
        DeviceInfoCollector device = core.getDeviceCollector();
        try {
            request.put("token", settings.getToken());
            request.put("sdkVersion", Agent.getAgentVersion());
            request.put("appVersion", AgentBootstrap.getAppVersion());
            request.put("packageName", context.getPackageName());
            request.put("channelId", settings.getChannelId(context));
            request.put("platform", "android");
            request.put("osVersion", Build.VERSION.RELEASE);
            request.put("deviceId", device.getDeviceId());
            request.put("device", new JSONObject(JsonUtils.toJson(device.getDeviceInfo())));
        } catch (Exception e) {
            logger.error("build config request", e);
        }
        return request;
    }

    private void apply(JSONObject reply) {
        AgentConfig settings = AgentConfig.getInstance();
        Context context = core.getContext();
        // A reply without "code" gets -1, which is not accepted.
        int code = reply.optInt("code", -1);
        boolean accepted = ACCEPTED_CODES.contains(code);
        // The server time and the config pause are applied whether or not the code was accepted.
        ConfigClock.setServerTime(reply.optLong("serverTime", 0L));
        ConfigManager.setConfigPause(context, reply.optLong("configPause", 0L));

        // On refusal the switches keep their earlier values, but uploading is turned off further
        // down.
        if (accepted) {
            // Each switch defaults to its current value, so a key missing from the reply keeps the
            // setting unchanged while still saving it.
            settings.setCrashEnabled(flag(reply, "crash", "configResponseCrash", settings.isCrashEnabled()));
            settings.setInteractEnabled(flag(reply, "interact", "configResponseInteract", settings.isInteractEnabled()));
            settings.setWebViewEnabled(flag(reply, "webview", "configResponseWebView", settings.isWebViewEnabled()));
            settings.setAnrEnabled(flag(reply, "anr", "configResponseANR", settings.isAnrEnabled()));
            settings.setLoadSoEnabled(flag(reply, "net", "configResponseNet", settings.isLoadSoEnabled()));
            settings.setFpsEnabled(flag(reply, "lag", "configResponseLag", settings.isFpsEnabled()));
            settings.setSessionReportEnabled(flag(reply, "session", "configResponseSession", settings.isSessionReportEnabled()));
            settings.setActivityEnabled(flag(reply, "activity", "configResponseActivity", settings.isActivityEnabled()));
            settings.setActionActivityEnabled(flag(reply, "actionActivity", "configResponseActionActivity", settings.isActionActivityEnabled()));
            // Without "appKey" the token is used as the app key.
            settings.setAppKey(reply.optString("appKey", settings.getToken()));
            settings.setAdv(reply.optString("adv", ""));
            settings.setMaxCacheSizeKb(reply.optInt("cacheSize", settings.getMaxCacheSizeKb()));
            // Missing rates are written as 0 and overwrite the stored ones. The startTime below
            // records when they were stored.
            ActivityTracker.putSharedPreferencesInt(context, "configuration", "rateOfLaunch", reply.optInt("rateOfLaunch", 0));
            ActivityTracker.putSharedPreferencesInt(context, "configuration", "rateOfLaunchValidTime", reply.optInt("rateOfLaunchValidTime", 0));
            ActivityTracker.putSharedPreferencesLong(context, "configuration", "startTime", System.currentTimeMillis());
            // Written only when present, so an earlier keep time survives replies that lack it.
            if (reply.has("crashKeepTime")) {
                ActivityTracker.putSharedPreferencesInt(context, "CrashKeepTime", "crashKeepTime", reply.optInt("crashKeepTime"));
            }
        }

        String uploadUrl = reply.optString("uploadUrl", "");
        if (accepted && uploadUrl.length() > 0) {
            settings.resolveAddresses(uploadUrl, 1, true);
        }
        // Uploads are on only for an accepted code together with a non-empty upload url.
        settings.setUploadEnabled(accepted && uploadUrl.length() > 0);
        String statmainId = reply.optString("statmainId", "");
        // A reply without an id gets one made locally, so the session never holds an empty id
        // after a reply.
        if (statmainId.length() == 0) {
            statmainId = InteractCollector.createSessionId();
        }
        // The interval arrives in seconds: 30 becomes 30000 ms. A value of 0, or a missing one,
        // leaves the session's previous interval (initially 60000).
        session.accept(accepted, statmainId, uploadUrl, reply.optString("crashUrl", ""), reply.optLong("interval", 0L) * 1000L);
        ActivityTracker.logResponseCode(accepted, code);
        // Called last, once the settings and the session hold the new state.
        core.refresh();
    }

    /**
     * The reply's switch, kept in the preferences for the next start (AgentConfig.loadConfiguration).
     */
    private static boolean flag(JSONObject reply, String key, String prefKey, boolean def) {
        // optBoolean also accepts the strings "true" and "false"; any other value falls back to
        // def.
        boolean value = reply.optBoolean(key, def);
        AgentUploader.saveBoolean(prefKey, value);
        return value;
    }
}
