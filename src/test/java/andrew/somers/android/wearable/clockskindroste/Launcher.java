/*
 * Runs the app's launcher activity from the command line and prints what it produced. setEngine
 * sets up the engine package, and optionally its running service, before launch, because the
 * screen and notifications come out of the activity's startup. launch resolves the manifest's
 * launcher activity and builds it. start then prints the view tree, each active notification and,
 * after an optional tap, every activity the tap started. MainActivityTest reuses these helpers and
 * constants.
 */
package andrew.somers.android.wearable.clockskindroste;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The start. Robolectric stands in for the device, and the engine app exists only as device
 * state set here: -Dengine=installed or -Dengine=running (installed, its service running).
 * Launches the app as the home screen does, prints its screen and notifications, and with
 * -Dtap=<view id name> taps that view and prints what it started.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Package name under which setEngine installs a bare PackageInfo; the tests expect
     * notification content intents to target it.
     */
    static final String ENGINE = "andrew.somers.android.wearable.clockskin";
    /**
     * Service class reported as running in the "running" state, and the component the
     * live-wallpaper preview is expected to name.
     */
    static final String ENGINE_SERVICE = ENGINE + ".AncientFireService";

    /** Sets up the engine on the device: null for none, "installed" or "running". */
    static void setEngine(String state) {
        // A null state, as when -Dengine is unset, leaves the device with no engine package.
        if (state == null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo engine = new PackageInfo();
        engine.packageName = ENGINE;
        // Any non-null state installs the package, and only "running" also adds the service, so an
        // unrecognised value acts like "installed".
        shadowOf(context.getPackageManager()).installPackage(engine);
        if (state.equals("running")) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(ENGINE, ENGINE_SERVICE);
            // Replaces the shadow ActivityManager's running-service list with this single entry.
            shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        }
    }

    /** Starts the activity that the manifest's launcher intent names. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // This is the same intent the home screen fires, taken from the manifest's launcher entry;
        // the next line throws if the manifest declares none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and any startup notifications are posted before it returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Looks the id up by its resource entry name in the app's package, so callers pass names like
     * "button1" rather than R.id values.
     */
    static void tap(Activity activity, String idName) {
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void start() throws Exception {
        setEngine(System.getProperty("engine"));
        Activity activity = launch();
        print(activity.findViewById(android.R.id.content));
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            Drawable largeIcon = notification.getLargeIcon().loadDrawable(activity);
            // For the content intent, only the target package of the shadow PendingIntent's saved
            // intent is printed.
            System.out.printf("notification %d: title=%s text=%s largeIcon=%dx%d opens=%s autoCancel=%b%n",
                    posted.getId(),
                    notification.extras.getCharSequence(Notification.EXTRA_TITLE),
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT),
                    largeIcon.getIntrinsicWidth(), largeIcon.getIntrinsicHeight(),
                    shadowOf(notification.contentIntent).getSavedIntent().getPackage(),
                    (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }
        String idName = System.getProperty("tap");
        if (idName != null) {
            tap(activity, idName);
            // Drains the queue: each getNextStartedActivity call removes one intent and returns
            // null once none are left.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started + " extras=" + started.getExtras());
            }
            // Reports whether the tap also closed the activity.
            System.out.println(activity.getClass().getSimpleName() + " finished: " + activity.isFinishing());
        }
    }

    private static void print(View view) {
        // Unnamed views and the content root print nothing, but the recursion below still visits
        // their children, so named descendants appear in tree order.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("view " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
