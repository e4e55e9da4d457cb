package com.welvilio.monitor;

/**
 * 单例holder
 */
final class NetAddressHolder {

    /**
     * 单例
     */
    static final NetAddressHandler instance = new NetAddressHandler((byte) 0);
}
