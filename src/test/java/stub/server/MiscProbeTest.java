package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellalia.common.app.QLDataLoad;
import com.sellalia.common.app.SplashActivity;
import com.sellalia.testing.AppRunner;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiscProbeTest {
    @Test
    public void a1() throws Exception {
        new com.sellalia.main.activity.ImportantNoticeActivityTest().allTabListsTheSuspensionsTheServiceStored();
    }

    @Test
    public void b2() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("PROBE uncaught in " + t.getName()); e.printStackTrace(System.out); });
        com.sellalia.testing.ServerData.restartWith(d -> d.getAsJsonObject("messages").addProperty("updateUrl", "http://127.0.0.1:1/a.apk"));
        AppRunner.stopServers();
        StandInServer s = StandInServer.start(new File(System.getProperty("standin.data")), true);
        try {
            Field loader = QLDataLoad.class.getDeclaredField("mQLDataLoad");
            loader.setAccessible(true);
            loader.set(null, null);
            com.sellalia.common.app.QlMobileApp.getInstance().passport = "none";
            Object hq0 = com.sellalia.common.app.QlMobileApp.getInstance().mHqNet;
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            AppRunner.waitFor(() -> false, 5000);
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StringBuilder sb = new StringBuilder("PROBE thread " + e.getKey().getName() + " " + e.getKey().getState());
                for (int i = 0; i < Math.min(12, e.getValue().length); i++) sb.append("\n   ").append(e.getValue()[i]);
                System.out.println(sb);
            }
            System.out.println("PROBE passport=" + com.sellalia.common.app.QlMobileApp.getInstance().passport + " hqSame=" + (hq0 == com.sellalia.common.app.QlMobileApp.getInstance().mHqNet) + " certify=" + com.sellalia.common.app.QlMobileApp.getInstance().mCertifyNet);
            System.out.println("PROBE dialog=" + ShadowDialog.getLatestDialog() + " next=" + shadowOf(splash).getNextStartedActivity());
        } finally {
            s.stop();
            com.sellalia.testing.ServerData.restore();
        }
    }
}
