/*
 * Reports whether any service known to the ActivityManager has a class name exactly equal to the
 * given string.
 */
package andrew.somers.android.wearable.clockskindroste;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {
    // Custom method to determine whether a service is running
    public static boolean isServiceRunning(Context context, String serviceClassName){
        // Integer.MAX_VALUE asks for as many running services as the system will return.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        boolean isRunning = false;

        // Every entry is checked without breaking early, and a single match is enough to return
        // true.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                isRunning = true;
            }
        }
        return isRunning;
    }
}
