package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import localnet.LocalInternet;

/** Does Android's part for the tests and the start command: runs the main looper, starts and binds services. */
public final class AppHost {
    private static int proxyPort;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<ServiceController<? extends Service>> created = new HashSet<>();

    /** Points the JVM's HTTP proxy at the local internet stand-in, started once per JVM. */
    public static void useLocalInternet() throws Exception {
        if (proxyPort == 0) proxyPort = new LocalInternet().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    /** Lets the main looper and the app's own threads run for about that many milliseconds. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            serveServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity the app started last, as Android would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("not started: " + type.getName() + " but " + intent);
        return open(type, intent);
    }

    /** Creates and resumes an activity, with the manifest's services ready to be started and bound. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        services.clear();
        created.clear();
        try {
            for (ServiceInfo info : application().getPackageManager().getPackageInfo(
                    application().getPackageName(), PackageManager.GET_SERVICES).services) {
                ServiceController<? extends Service> controller =
                        Robolectric.buildService((Class<? extends Service>) Class.forName(info.name));
                // Robolectric hands bindService the binder registered before the call.
                shadowOf(application()).setComponentNameAndServiceForBindService(
                        new ComponentName(application(), info.name), controller.get().onBind(null));
                services.put(info.name, controller);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /** Creates each service the app starts, once, and delivers its start command. */
    private static void serveServices() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (created.add(controller)) controller.create();
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
