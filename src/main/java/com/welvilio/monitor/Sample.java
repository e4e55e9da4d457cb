/*
 * Plain mutable holder whose fields are assigned directly, since the constructor sets none of
 * them.
 */
package com.welvilio.monitor;

/**
 * 一个采样点：应用cpu(%)、内存(MB)及采样时间(微秒)
 */
final class Sample {
    float cpuUsage;
    float memoryUsage;
    long startTimeUs;

    Sample(Sampler sampler) {
    }
}
