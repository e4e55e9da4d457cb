/*
 * Mutable holder for one configuration value, with defaults for both flags and for the version,
 * date and level limits.
 */
package com.sellalia.common.bean;

public class ConfigBean {

	public byte flagA = 1;
	public byte flagB = 1;
    public byte kind;
    public String value;
    public int minVersion = 0;
    public int maxDate = 20481231;
    public short maxLevel = 240;
}
