/*
 * Holds a single DeviceStateInfo, created once when this holder class initializes.
 */
package com.welvilio.device;

final class DeviceStateHolder {
	// 不用写同步监视器调用，取得的是一个类的初始化，JVM会保证可以线程的安全性 说的简单一点就是不管谁调用这个方法，都会保证它对应的类初始化完成
	final static DeviceStateInfo instance = new DeviceStateInfo();

}
