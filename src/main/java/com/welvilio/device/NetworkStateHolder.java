/*
 * Holds the single NetworkState, created when this holder class is first initialised.
 */
package com.welvilio.device;

final class NetworkStateHolder {
	// 类初始化时创建，JVM保证线程安全
	static final NetworkState instance = new NetworkState();
}
