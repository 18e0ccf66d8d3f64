/*
 * Checks the launcher activity in each engine state the Launcher helpers can set up: none,
 * installed, and installed with its service running. Each test sets the state before launching,
 * because the screen and notifications are decided during setup. The assertions then read the view
 * tree, the shadow NotificationManager and the shadow activity's queue of started intents.
 */
package andrew.somers.android.wearable.clockskindroste;

import static andrew.somers.android.wearable.clockskindroste.Launcher.ENGINE;
import static andrew.somers.android.wearable.clockskindroste.Launcher.ENGINE_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutEngineTheErrorScreenShowsAndItsLinkCloses() throws Exception {
        Activity activity = Launcher.launch();

        // A missing button1 marks the error screen, and no notification is posted in that state.
        assertNull(activity.findViewById(R.id.button1));
        assertEquals(0, activity.getSystemService(NotificationManager.class).getActiveNotifications().length);
        Launcher.tap(activity, "text_link");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withEngineTheMainScreenPostsOneNotificationPerSkin() throws Exception {
        Launcher.setEngine("installed");
        Activity activity = Launcher.launch();

        assertNotNull(activity.findViewById(R.id.button1));
        StatusBarNotification[] posted = activity.getSystemService(NotificationManager.class).getActiveNotifications();
        // Exactly one notification is expected for the single skin; its title is the skin name and
        // a fixed label joined by a newline.
        assertEquals(1, posted.length);
        Notification notification = posted[0].getNotification();
        assertEquals("Droste\nClock Skin Installed", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.set_face_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        // The content intent targets the engine package, and the auto-cancel flag removes the
        // notification once it is tapped.
        assertEquals(ENGINE, shadowOf(notification.contentIntent).getSavedIntent().getPackage());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void buttonOpensTheEngineFacePreviewWhileTheEngineIsNotRunning() throws Exception {
        Launcher.setEngine("installed");
        Activity activity = Launcher.launch();

        Launcher.tap(activity, "button1");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // With the service not running, the button opens the live-wallpaper change screen with the
        // engine's service as the chosen component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(ENGINE, ENGINE_SERVICE),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // A second poll returns null, so the tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonOpensTheEngineWhileItsServiceRuns() throws Exception {
        Launcher.setEngine("running");
        Activity activity = Launcher.launch();

        Launcher.tap(activity, "button1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With the service running, the button opens the engine package itself with no action
        // instead of the wallpaper preview.
        assertEquals(ENGINE, started.getPackage());
        assertNull(started.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
