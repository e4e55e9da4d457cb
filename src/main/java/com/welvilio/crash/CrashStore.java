/*
 * Persists crash logs in one private preferences file and records in a second file when each
 * distinct crash was last saved, so an equal crash is stored at most once per five minutes. Each
 * stored value is the Base64 of a gzipped JSON bean, a separator, then a timestamp, keyed by crash
 * id; loadSavedCrashes reverses that encoding and drops entries past the keep time. saveCrash and
 * saveNativeCrash both check the second file, keyed by a string of concatenated hash codes, before
 * writing. Every caller goes through the lazily created singleton.
 */
package com.welvilio.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import com.welvilio.activity.ActivityTracker;
import com.welvilio.agent.android.comm.data.ANRLogBean;
import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 从本地存储或读取 crash 信息。过滤，5分钟内不允许存储相同的 crash，也就是不允许在同一个地方连续 crash。
 * 所有的 crash 内容写入自己的存储文件
 */
public final class CrashStore {
    // 单例模式的唯一实例
    private static CrashStore instance;
    
    // 存储crash信息文件名
    private String storeName;
    // 保存存储crash的时间，使用crash的特征值保存，避免读写同一个文件。
    private String crashedStoreName;
    
    // 用于保存上次保存的 CrashLogBean
    private CrashLogBean lastBean;
    
    // 缓存日志记录器
    private Logger logger;
    
    // 应用上下文
    private Context context;
    /**
     * Read once when the singleton is built; later changes to that preference do not reach this
     * instance.
     */
    private int keepTimeSeconds;

    private static String tag = "BRSDK-CS";

    private CrashStore() {
        storeName = "WelvilioCrashStore";
        crashedStoreName = "WelvilioCrashedStore";
        logger = LogManager.getLogger();
        context = ProcessUtils.getContext();
        keepTimeSeconds = ActivityTracker.getSharedPreferencesInt(ProcessUtils.getContext(), "CrashKeepTime", "crashKeepTime");
    }

    /**
     * 此单例模式的唯一实例
     */
    public final static CrashStore getInstance() {
        // Created on first use, capturing the context and keep time at that moment.
        if (instance == null) {
            instance = new CrashStore();
        }
        return instance;
    }

    /**
     * 上次保存的crash日志对象，默认为空
     */
    public final CrashLogBean getLastBean() {
        return lastBean;
    }

    public final void clear() {
        lastBean = null;
    }

    /**
     * 从存储文件中加载crash日志
     */
    public final List<CrashRecord> loadSavedCrashes() {
        // Each entry is handled on its own: a failure at any step is logged and that entry
        // skipped, leaving it in the file.
        SharedPreferences store = this.context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        List<CrashRecord> records = new ArrayList<CrashRecord>();
        String sessionTime = null;
        byte[] content = null;
        
        Map<String, ?> all = store.getAll();
        for (String key : all.keySet()) {
            Object value = all.get(key);
            
            if (null == value || !(value instanceof String)) {
                continue;
            }
            
            try {
                // strs[0] is the Base64 payload and strs[1] the timestamp; a value without the
                // separator throws ArrayIndexOutOfBoundsException, caught below.
                String[] strs = ((String)value).split(StringUtils.SEPARATOR);
                sessionTime = strs[1];
                content = Base64.decode(strs[0], Base64.DEFAULT);
                
                long timeStamp = Long.parseLong(strs[1]);
                // Age in seconds is (now in ms minus the stored number) / 1000; entries at or past
                // keepTimeSeconds are deleted here and not returned.
                long timeDiff = (System.currentTimeMillis() - timeStamp) / 1000;
                if (timeDiff >= keepTimeSeconds) {
                    // 已保存的时间到期则删除
                    synchronized (this) {
                        SharedPreferences.Editor editor = this.context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
                        editor.remove(key);
                        editor.commit();
                    }
                } else {
                    // 将crash反序列化
                    byte[] bytesDecomp = ActivityTracker.gunzipBytes(content);
                    CrashLogBean bean = StringUtils.fromJson(bytesDecomp, CrashLogBean.class);
                    // The constructor stamps a fresh time and sessionStart; crashTime is then
                    // replaced by the stored stamp, while sessionStart keeps its load-time value.
                    CrashRecord record = new CrashRecord();
                    record.setPendingBean(bean);
                    record.crashTime = Long.parseLong(sessionTime);
                    // A key not in UUID form makes setCrashId throw, so that entry is logged and
                    // skipped but stays in the file.
                    record.setCrashId(key);
                    records.add(record);
                }
            } catch (Throwable ex) {
                logger.error("Exception encountered while deserializing crash", ex);
            }
        }

        return records;
    }
    
    /**
     * 删除存储文件中所有的Crash数据
     */
    public final void removeAllCrashes() {
        // Only the main file is cleared; the last-saved times in crashedStoreName remain, so equal
        // crashes within five minutes are still rejected.
        synchronized (this) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }
    }
    
    /**
     * 根据crash的内容生成一个hash码，用于防止短时间内重复记录的crash的一致性。<br>
     * null字符串传入一定不会生成有效的hash，而空字符串则生成hash码为0
     * @param str 要生成hash码的字符串
     * @return hash码，0表示不能生成
     */
    private static int hashOrZero(String str) {
        // A non-empty string whose hashCode is 0 also yields 0 and is treated as absent.
        if (StringUtils.isEmpty(str)) {
            return 0;
        } else {
            return str.hashCode();
        }
    }

    /**
     * 保存CrashRecord信息
     */
    final boolean saveCrash(CrashRecord record) {
        synchronized (this) {
            boolean result = false;
            // Taking the bean clears it on the record; it is kept as lastBean even when the save
            // later fails.
            CrashLogBean bean = record.takePendingBean();
            lastBean = bean;

            StringBuilder builder = new StringBuilder();
            // A record without a bean returns false and touches no file.
            if (null == bean) {
            	return result;
            }
            
            try {
                String hashCode = null;
                // 获取关键字以唯一确定crash
                String causeBy = bean.mCausedBy;
                String errName = bean.mErrorName;
                String errDump = bean.mErrorDump;
                int hashCause = hashOrZero(causeBy);
                int hashErrName = hashOrZero(errName);
                int hashErrDump = hashOrZero(errDump);

                // 拼接字符串，尽量保持一致性
                if (hashCause + hashErrName + hashErrDump != 0) {
                    if (hashCause != 0) {
                        builder.append(hashCause);
                    }
                    if (hashErrName != 0) {
                        builder.append(hashErrName);
                    }
                    if (hashErrDump != 0) {
                        builder.append(hashErrDump);
                    }
                    hashCode = builder.toString();
                } else {
                	// 并非普通性crash，可能是ANR类型的crash
                    ANRLogBean anr = bean.mAnrLog;

                    if (null != anr) {
                        causeBy = anr.mCausedBy;
                        String anrThread = anr.mAnrThread;
                        String anrTrace = anr.mAnrTrace;
                        String anrMessage = anr.mAnrMessage;
                        String anrType = anr.mAnrType;
                        String anrPart = anr.mAnrPart;
                        hashCause = hashOrZero(causeBy);
                        int hashAnrThread = hashOrZero(anrThread);
                        int hashAnrTrace = hashOrZero(anrTrace);
                        int hashAnrMessage = hashOrZero(anrMessage);
                        int hashAnrType = hashOrZero(anrType);
                        int hashAnrPart = hashOrZero(anrPart);

                        if (hashCause + hashAnrThread + hashAnrTrace + hashAnrMessage + hashAnrType + hashAnrPart != 0) {
                            if (hashCause != 0) {
                                builder.append(hashCause);
                            }
                            if (hashAnrThread != 0) {
                                builder.append(hashAnrThread);
                            }
                            if (hashAnrTrace != 0) {
                                builder.append(hashAnrTrace);
                            }
                            if (hashAnrMessage != 0) {
                                builder.append(hashAnrMessage);
                            }
                            if (hashAnrType != 0) {
                                builder.append(hashAnrType);
                            }
                            if (hashAnrPart != 0) {
                                builder.append(hashAnrPart);
                            }

                            hashCode = builder.toString();
                        }
                    }
                }

                if (null != hashCode) {
                    // 5分钟内相同的crash只保存一次
                    SharedPreferences lastTimeSaved = this.context.getSharedPreferences(crashedStoreName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = lastTimeSaved.edit();
                    // With no prior entry lastTime is 0, so the first save needs uptime of at
                    // least 300000 ms; e.g. at uptime 120000 the difference is 120000 and nothing
                    // is saved.
                    long lastTime = lastTimeSaved.getLong(hashCode, 0);
                    // Uptime restarts at boot. A time stored before a reboot can be larger than
                    // the current one, and such a crash is saved as a new one.
                    long currentTime = SystemClock.uptimeMillis();

                    // Example: last 1000000, now 1200000 gives 200000, below 300000, so the crash
                    // is skipped; at 1300000 it is saved and the stamp moves on.
                    if (currentTime - lastTime >= 300000L || currentTime < lastTime) {
                        // The stamp is committed before the payload is written, so if writing the
                        // payload throws, the same crash is still blocked for five minutes.
                        editor.putLong(hashCode, currentTime);
                        editor.commit();
                        result = true;
                    }else{
                    	result = false;
                        if (AgentConfig.getInstance().sendEnabled.get()) {
                            logger.warn("no need save the crash because it has the same crash in 5 minutes");
                        }
                    }
                } else {
                	result = false;
                }

                if (result) {
                    // 缓存crash日志原始文本，并保存crash实际记载的时间
                    CrashDumper.dump(bean);
                    SharedPreferences store = this.context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = store.edit();
                    byte[] bytesContent = StringUtils.toJson(bean);
                    byte[] bytesComp = ActivityTracker.gzipBytes(bytesContent);
                    String text = Base64.encodeToString(bytesComp, Base64.DEFAULT);
                    text += StringUtils.SEPARATOR;
                    // The suffix is record.crashTime, which loadSavedCrashes reads back as the
                    // record's time and for the expiry check.
                    text += record.crashTime;
                    // Keyed by the record's crashId, so loadSavedCrashes restores the same id
                    // through setCrashId.
                    editor.putString(record.getCrashId().toString(), text);
                    editor.commit();
                    if (AgentConfig.getInstance().sendEnabled.get()) {
                        logger.debug("save crash key : " + record.getCrashId().toString());
                        logger.debug("Save crash success.");
                    }
                } else if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.warn("no need save crash in crashstore!");
                }
            } catch (Exception e) {
                logger.error("save crash exception", e);
                result = false;
            }
            return result;
        }
    }
    
    /**
     * 缓存Native崩溃
     */
    public final boolean saveNativeCrash(Map<String, Object> json) {
        // Unlike saveCrash this does not lock on the instance; a missing "ed", "en" or "av" value
        // throws NullPointerException, caught below as a false result.
        boolean result = false;
        try {
            // 获取native异常的key
            SharedPreferences lastTimeSaved = this.context.getSharedPreferences(crashedStoreName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = lastTimeSaved.edit();
            String errorDump = (String) json.get("ed");
            String errorName = (String) json.get("en");
            Object appVersion = json.get("av");
            
            // Including the app version's hash makes the same native crash under a new version
            // count as new.
            String hashCode = new StringBuffer().append(errorDump.hashCode()).append(errorName.hashCode()).append(appVersion.hashCode()).toString();
            long lastTime = lastTimeSaved.getLong(hashCode, 0);
            // Uses wall-clock time and a strict greater-than, while saveCrash uses uptime and
            // greater-or-equal; both write their stamps into the same crashedStoreName file.
            long currentTime = System.currentTimeMillis();

            // crash过滤，5分钟内相同的native crash只保存一次
            if (currentTime - lastTime > 300000L) {
                editor.putLong(hashCode, currentTime);
                editor.commit();
                result = true;
            } else {
                result = false;
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.debug("filter native crash");
                }
            }

            if (result) {
                SharedPreferences store = this.context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
                SharedPreferences.Editor storeEditor = store.edit();
                // Stored under the "cg" value, with the current wall-clock millis as the timestamp
                // suffix rather than a crash time.
                String key = (String) json.get("cg");
                byte[] bytesContent = StringUtils.toJson(json);
                byte[] bytesComp = ActivityTracker.gzipBytes(bytesContent);
                String text = Base64.encodeToString(bytesComp, Base64.DEFAULT);
                text += StringUtils.SEPARATOR;
                text += System.currentTimeMillis();
                storeEditor.putString(key, text);
                storeEditor.commit();
                if (AgentConfig.getInstance().sendEnabled.get()) {
                    logger.debug("save crash key : " + key);
                    logger.debug("Save crash success.");
                }
            }
        } catch (Exception e) {
            logger.error(tag, e);
            result = false;
        }
        return result;
    }
}
