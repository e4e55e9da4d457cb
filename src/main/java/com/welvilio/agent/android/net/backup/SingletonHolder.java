package com.welvilio.agent.android.net.backup;

final class SingletonHolder {
    /**
     * Created on first use of NetBackupManager.getInstance.
     */
    static final NetBackupManager INSTANCE = new NetBackupManager();
}
