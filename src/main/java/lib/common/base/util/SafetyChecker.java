/*
 * Answers three yes/no questions about the device: is it rooted, is Xposed present, and is it
 * running under QEMU. Each check is a set of cheap local probes that returns at the first hit.
 * File probes only test whether a path exists, so false just means none of the listed signs was
 * found. Of the three Context parameters, only checkXposed uses its Context, to reach the
 * PackageManager.
 */
package lib.common.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * 运行环境安全检查：root、Xposed 框架、模拟器（QEMU）
 */
public class SafetyChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"};

    private static final String[] XPOSED_PACKAGES = {
            "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager"};

    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};

    /**
     * 设备已root：系统是测试签名，或常见位置有 su
     */
    public static boolean checkRoot(Context context) {
        // A build tagged with test-keys counts as rooted before any su path is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // One existing entry is enough, and that includes a Superuser.apk file as well as the su
        // binaries.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 装有 Xposed：已安装其管理器，或本进程能加载到 XposedBridge
     */
    public static boolean checkXposed(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : XPOSED_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // Reaching this return therefore means the package is installed.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        try {
            // This passes when XposedBridge can be loaded through the system class loader.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 运行在 QEMU 模拟器上：有模拟器专用的设备文件，或硬件名为 goldfish/ranchu
     */
    public static boolean checkQms(Context context) {
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Build.HARDWARE is replaced by the empty string when null, so the substring tests cannot
        // throw.
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
