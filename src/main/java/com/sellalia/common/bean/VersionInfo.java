/*
 * Version description with channel, platform, region, language, build numbers and a display name.
 */
package com.sellalia.common.bean;

public class VersionInfo {
    public int channel;
    public int majorVersion;
    public String suffix;
    public int buildDate;
    public int buildTime;
    public String versionName;
    public int patchLevel;
    public int hotfixLevel;
    public String remark;
    public int appId;
    public int platform;
    public int major;
    public int minor;
    public int region;
    public int language;
    public int flags;
    public int build;
    public String codeList;

    /**
     * Defaults describe a fixed build: buildDate as yyyymmdd (20150720) and buildTime as hhmmss
     * (131400); channel stays 0.
     */
    public VersionInfo() {
        // majorVersion starts at 2. versionName is a fixed string not built from the numeric
        // fields, so changing buildDate does not update it. major, minor, build, appId and the
        // other unset fields start at 0.
        this.majorVersion = 0x2;
        this.suffix = "";
        this.buildDate = 20150720;
        this.buildTime = 131400;
        this.versionName  = "V1.29 B001(20150720)";
        this.patchLevel = 0;
        this.hotfixLevel = 0;
        this.remark = "";
    }
}
