/*
 * Robolectric tests of EditingResultActivity, the screen that shows a saved status image and
 * shares it. setUp writes an 8x8 JPEG named 1.jpg into the external save folder, clears the ad
 * fields and FileProvider's cache, then opens the screen on that path as a result that is not new.
 * share() clicks a button, unwraps the chooser and checks the ACTION_SEND image intent whose
 * stream ends in 1.jpg. The tests then compare its target package, which is null for a share left
 * to the chooser.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.uma_activities.EditingResultActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.SampleImagePreviewActivity;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditingResultActivityTest {
    private Application app;
    private EditingResultActivity a;
    private String path;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdManager.interstitialAd = null;
        AdManager.nativeAd = null;
        // FileProvider caches its roots statically; each test has another external folder.
        java.lang.reflect.Field c = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        c.setAccessible(true);
        ((java.util.Map<?, ?>) c.get(null)).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), FolderConstants.folderName);
        // Makes the folder first so the file can be written on a fresh external storage directory.
        dir.mkdirs();
        File f = new File(dir, "1.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        path = f.getAbsolutePath();
        a = Robolectric.buildActivity(EditingResultActivity.class,
                new Intent(app, EditingResultActivity.class).putExtra(IntentKeys.dataKey, path)
                        .putExtra(IntentKeys.isNewKey, false)).setup().get();
        idle();
    }

    /** Clicks a share button and returns the intent inside the started chooser. */
    private Intent share(int id) {
        a.findViewById(id).performClick();
        idle();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("image/*", i.getType());
        // Only the end of the stream URI is checked, since its authority and path come from the
        // FileProvider setup.
        assertTrue(((Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/1.jpg"));
        return i;
    }

    /**
     * Registers a PackageInfo with only its name set, so the package manager reports that package
     * as installed.
     */
    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Test
    public void showsTheImageAndTapOpensPreview() throws Exception {
        ImageView im = a.findViewById(R.id.image);
        // The image arrives asynchronously, so the loop idles the looper and sleeps in turn, up to
        // 200 times (about 4 s), until a bitmap drawable appears.
        for (int i = 0; i < 200 && !(im.getDrawable() instanceof BitmapDrawable); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(im.getDrawable() instanceof BitmapDrawable);
        assertEquals(a.getString(R.string.repost), ((TextView) a.findViewById(R.id.repost)).getText().toString());
        im.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleImagePreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(path, i.getStringExtra(IntentKeys.dataKey));
    }

    @Test
    public void repostSendsTheImageToTheInstalledVariant() {
        // With no target package installed, repost leaves the package unset and the chooser
        // decides; once the package is installed, repost is sent to it.
        assertNull(share(R.id.repost).getPackage());
        install("com.whatsapp");
        assertEquals("com.whatsapp", share(R.id.repost).getPackage());
    }

    @Test
    public void sharesToNamedAppOrSaysItIsMissing() {
        assertEquals("com.instagram.android", share(R.id.share_insta).getPackage());
        assertEquals("com.facebook.katana", share(R.id.share_fb).getPackage());
        assertNull(share(R.id.share_more).getPackage());
        // checkActivities(true) makes starting an activity that nothing resolves fail, so the
        // share_snap button reports the missing app with a toast.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.share_snap).performClick();
        idle();
        assertEquals(a.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheAppAsTextAndHomeGoesToMain() {
        a.findViewById(R.id.share_app).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("text/plain", i.getType());
        assertEquals(a.getString(R.string.share_app_string), i.getStringExtra(Intent.EXTRA_TEXT));
        // Home starts MainActivity and finishes this screen.
        a.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
