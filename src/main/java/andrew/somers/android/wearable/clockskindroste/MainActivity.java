/*
 * Decides at launch whether the external clock skin engine is installed and shows one of two
 * layouts. checkForEngine scans installed packages for the engine package named in the string
 * resources. If the engine is absent, an error screen is shown and tapping its link text closes
 * the activity. If it is present, a button is wired to setClockSkinClickListener, and one
 * notification is posted for each folder under the ClockSkin assets directory. Each notification
 * shows that folder's preview image, and tapping it launches an intent aimed at the engine
 * package.
 */
package andrew.somers.android.wearable.clockskindroste;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Set by checkForEngine to a context for the engine package when it is found; stays null if
     * the engine is missing or createPackageContext throws.
     */
    Context externClockSkinContext;
    private static final String TAG = "Droste";

    /**
     * Attached only to the link text on the error screen, so tapping that text closes the
     * activity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            System.out.printf("EXITING\n");
        }
    };

    /**
     * Opens the live wallpaper preview of the engine's face, or the engine if its service is already running.
     */
    View.OnClickListener setClockSkinClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The engine_app string is used as the service class name that Utils.isServiceRunning
            // compares against.
            if (!Utils.isServiceRunning(getApplicationContext(), getString(R.string.engine_app))) {
                // start the live wallpaper preview with the engine component preselected
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                // The component is written out here rather than read from the string resources, so
                // changing engine_name does not change what the chooser preselects.
                intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(
                                "andrew.somers.android.wearable.clockskin",
                                "andrew.somers.android.wearable.clockskin.AncientFireService"));
                MainActivity.this.startActivity(intent);
            } else {

                // The intent carries only a target package and no action or component, the same
                // form used for the notification intent in onCreate.
                Intent intent = new Intent();
                intent.setPackage(getString(R.string.engine_name));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
            // Runs after either branch, so this screen closes once the chooser or the engine has
            // been started.
            finish();
        }
    };

    /**
     * Notifications for ClockSkins already installed made at the start fetch these
     * to SET a ClockSkin as the activated face here
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; calling this afterwards makes
        // the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!checkForEngine(this)) {
            setContentView(R.layout.activity_display_error);
            // fixes in browser link
            TextView textView = findViewById(R.id.text_link);
            // LinkMovementMethod makes link spans in the text respond to taps and open their
            // targets.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            textView.setOnClickListener(clickListener);
        } else {
            setContentView(R.layout.activity_display);

            Button button1 = findViewById(R.id.button1);
            button1.setOnClickListener(setClockSkinClickListener);

            // All notifications share this one PendingIntent. FLAG_CANCEL_CURRENT cancels any
            // earlier one with request code 0 and an equal intent, so only the newest stays valid.
            Intent in = new Intent();
            in.setPackage(getString(R.string.engine_name));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent onClick = PendingIntent.getActivity(
                    this,
                    /** Request code */0,
                    in,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            final AssetManager am = this.getAssets();
            try {
                // Each entry under ClockSkin is treated as one skin folder, and each folder is
                // expected to contain clock_skin_model.png.
                String[] list = am.list("ClockSkin");
                Notification.Builder notificationBuilder;
                NotificationManager mNotificationManager;
                final String TAG = "ClockSkin";
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        String clockSkinName = list[i];
                        System.out.printf(TAG + " " + clockSkinName + " installed\n");
                        String notificationTitle = clockSkinName + "\n" + "Clock Skin Installed";

                        // If a folder lacks the preview file, open throws an IOException. That
                        // exception is caught outside the loop, so the remaining skins get no
                        // notification.
                        InputStream istr = getAssets().open("ClockSkin/" + clockSkinName + "/" + "clock_skin_model.png");
                        Bitmap icon = BitmapFactory.decodeStream(new BufferedInputStream(istr));
                        istr.close();
                        // Notification.Builder.setSmallIcon(Icon) exists only from API 23 (M), so
                        // the branch that uses it is limited to those devices.
                        if (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.M) {
                            Icon smallIcon = Icon.createWithResource(this, R.mipmap.ic_launcher); // resId is int id of icon;
                            notificationBuilder = new Notification.Builder(this)
                                    .setLargeIcon(icon)
                                    .setSmallIcon(smallIcon)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(getString(R.string.set_face_text))
                                    .setContentIntent(onClick);

                            Notification notification = notificationBuilder.build();
                            // Flag indicates that the notification should be canceled when the user clicks the panel.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;

                            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                            // Push the notification
                            mNotificationManager.notify(i, notification);
                        } else {

                            notificationBuilder = new Notification.Builder(this)
                                    .setLargeIcon(icon)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(getString(R.string.set_face_text))
                                    .setContentIntent(onClick);

                            Notification notification = notificationBuilder.build();
                            // Flag indicates that the notification should be canceled when the user clicks the panel.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;

                            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                            // Push the notification
                            mNotificationManager.notify(i, notification);
                        }
                    }
                }
            } catch (IOException ex) {
                // Only the exception text is printed; any notifications posted before the failure
                // stay in place.
                System.out.printf(ex.toString());
            }
        }
    }
    /**
     * Returns true at the first installed package whose name equals the engine_name string, and
     * false if none matches.
     */
    private Boolean checkForEngine(Context context) {
        Boolean ret = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packages) {
            String packageName = packageInfo.packageName;
            if (getString(R.string.engine_name)
                            .equals(packageName)) {
                ret = true;

                try {
                    // A failure here is only logged; ret is already true, so the method still
                    // reports the engine as installed.
                    externClockSkinContext = context.createPackageContext(
                            packageName,
                            CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, e.toString());
                }

                break;
            }
        }
        // For example, this prints "Clock Skin engine is NOT installed" when no package matched.
        System.out.printf("Clock Skin engine is%s installed\n", ret ? "" : " NOT");
        return ret;
    }
}
