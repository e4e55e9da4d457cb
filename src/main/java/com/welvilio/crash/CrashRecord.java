/*
 * Holds one crash's time, id and an optional log bean waiting to be taken. The constructor stamps
 * wall-clock time in microseconds and the agent's elapsed time, and the stored-crash loader
 * overwrites the time, id and bean through the setters.
 */
package com.welvilio.crash;

import com.welvilio.agent.android.comm.data.CrashLogBean;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;

import java.util.Random;
import java.util.UUID;

/**
 * 一个crash的记录
 */
public class CrashRecord {
    // crash的起因
    public String causedBy;
    
    // crash时间（微秒）
    public long crashTime;
    
    // 用于生成crash轨迹的时间
    public long sessionStart;
    
    // 和crash绑定的唯一ID
    private UUID crashId;
    
    // 待取出的crash日志
    private CrashLogBean pendingBean = null;
    
    /**
     * 使用系统当前时间构建
     */
    public CrashRecord() {
    	Random random = new Random();
    	crashId = new UUID(random.nextLong(), random.nextLong());
        crashTime = System.currentTimeMillis() * 1000;
        sessionStart = AgentConfig.getElapsedUs();
    }
    
    public final UUID getCrashId() {
        return crashId;
    }
    
    /**
     * Hands the bean over once: the field is cleared, so a second call returns null until
     * setPendingBean runs again.
     */
    public final CrashLogBean takePendingBean() {
        CrashLogBean bean = pendingBean;
        if (null != bean) {
            pendingBean = null;
            if (AgentConfig.getInstance().sendEnabled.get()) {
                LogManager.getLogger().debug(bean.toString());
            }
        }
        return bean;
    }
    
    /**
     * UUID.fromString throws IllegalArgumentException for text not in UUID form; the stored-crash
     * loader catches it and skips that entry.
     */
    public final void setCrashId(String uuidString) {
        crashId = UUID.fromString(uuidString);
    }
    
    public final void setPendingBean(CrashLogBean pendingBean) {
        this.pendingBean = pendingBean;
    }
}
