package andrew.somers.android.wearable.clockskindroste;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Test stand-in fix for Robolectric: its AssetManager.list names the files inside each folder
 * (Droste/clock_skin_model.png); Android names each entry once (Droste), as this answers.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowClockSkinAssetManager extends ShadowArscAssetManager14 {
    /**
     * This applies only from SDK 34; lower SDKs keep Robolectric's own listing.
     */
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // Keeps the first-seen order and drops repeats, so Droste/a.png and Droste/b.png give a
        // single Droste.
        Set<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // A name without a slash is returned unchanged.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
