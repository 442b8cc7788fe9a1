/*
 * Checks that each screen, dialog and bottom sheet can be built and shown under both the light and
 * the dark theme setting. For each theme it saves the dark-mode flag and builds every activity
 * through setup(), giving the ones that read an extra the data they need. It then shows each
 * dialog and sheet on a main-screen host. A screen passes when its content view has a child, a
 * dialog when it reports showing, and a sheet when its view exists.
 */
package com.lanvelin.statussaver.downloadstatus;

import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lanvelin.statussaver.downloadstatus.dialogs.*;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.uma_activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen, dialog and sheet inflates its layout on the light and on the dark theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Test
    public void everyScreenAndDialogInflatesOnBothThemes() {
        for (boolean dark : new boolean[]{false, true}) {
            // This is saved before any screen in this pass is built, so every screen below reads
            // the theme being checked.
            put(s -> s.setDarkMode(dark));
            // One status file whose path need not exist; it feeds the list extra, the single-file
            // extra and the info sheet.
            StatusFile file = new StatusFile();
            file.setFilePath("/none/a.jpg");
            List<StatusFile> files = new ArrayList<>(Arrays.asList(file));
            Intent withData = new Intent().putExtra(IntentKeys.dataKey, new StatusFileList(files));
            for (Class<? extends Activity> c : Arrays.asList(SplashActivity.class, MainActivity.class,
                    AccessibilityInfoActivity.class, AudioStatusMakerActivity.class, ConfigActivity.class,
                    CopyActivity.class, DirectWhatsChatActivity.class, EditTextActivity.class,
                    GetPremiumActivity.class, HelpActivity.class, HelpToAccessibilityActivity.class,
                    InfoActivity.class, LoadWebs.class, SampleImagePreviewActivity.class)) {
                // These screens are started with no extras at all.
                assertShown(Robolectric.buildActivity(c).setup().get());
            }
            // Screens that read IntentKeys.dataKey each get the type they take: a file list here
            // and on the next line, a single StatusFile for the video screen, and a path string
            // for the editing result.
            assertShown(Robolectric.buildActivity(MultiRepostActivity.class, withData).setup().get());
            assertShown(Robolectric.buildActivity(StatusPreviewActivity.class, withData).setup().get());
            assertShown(Robolectric.buildActivity(VideoActivity.class,
                    new Intent().putExtra(IntentKeys.dataKey, file)).setup().get());
            assertShown(Robolectric.buildActivity(EditingResultActivity.class,
                    new Intent().putExtra(IntentKeys.dataKey, "/none/a.jpg")).setup().get());

            AppCompatActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (Dialog d : Arrays.asList(new AccessibilityDialog(host), new RateDialog(host),
                    new FeedbackDialog(host), new TopToastDialog(host), new FreeEndDialog(host),
                    new GetPremiumDialog(host), new HelpDialog(host), new ProgressDialog(host, R.string.deleting))) {
                d.show();
                assertTrue(d.isShowing());
                d.dismiss();
            }
            for (DialogFragment f : Arrays.asList(InfoBottomSheet.newInstance(file),
                    NativeAdBottomSheet.newInstance(() -> { }, null),
                    PremiumRequestBottomSheet.newInstance("locked", option -> { }))) {
                // Fragment transactions run on the main looper, so idle() is needed before the
                // sheet's view exists.
                f.show(host.getSupportFragmentManager(), null);
                idle();
                assertNotNull(f.getView());
                f.dismiss();
            }
        }
    }

    private static void assertShown(Activity a) {
        // A layout set by setContentView is added under android.R.id.content, so a child count
        // above zero shows it was inflated; the class name labels a failure.
        idle();
        View content = a.findViewById(android.R.id.content);
        assertTrue(a.getClass().getSimpleName(), ((android.view.ViewGroup) content).getChildCount() > 0);
    }
}
