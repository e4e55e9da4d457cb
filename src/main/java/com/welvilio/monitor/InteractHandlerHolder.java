package com.welvilio.monitor;

/**
 * 单例
 */
final class InteractHandlerHolder {

    /**
     * 单例
     */
    static final InteractHandler instance = new InteractHandler((byte) 0);
}
