/*
 * Resolves the launcher activity from the manifest and starts it as Android would, then checks
 * what a launch sets up: ACRA's ErrorReporter as the default uncaught-exception handler, visible
 * menu buttons, the intro music service request and a screen-size event. A tablet-sized
 * configuration is tracked as an alert, and each screen other than intro finishes at once when
 * started with nothing before it.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.Arrays;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import welvitro.heroOfShaolin.controller.GameScreen;
import welvitro.heroOfShaolin.controller.HelpScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;
import welvitro.heroOfShaolin.controller.TryAgainScreen;
import welvitro.heroOfShaolin.model.MyApplication;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity opens the intro menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensIntroMenuWithCrashReportsAndMusic() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity in this package that answers MAIN with the LAUNCHER category is the
        // one the launcher opens.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity intro = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        for (int id : new int[] {R.id.fightButton, R.id.helpButton, R.id.quitButton}) {
            assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());
        }
        // The intro asks for music by starting the service with this action.
        assertEquals("welvitro.heroOfShaolin.action.BEGIN_INTRO_MUSIC",
                shadowOf(app).getNextStartedService().getAction());
        assertTrue(Player.trackedEvents().stream().anyMatch(e -> e.contains(" screen size|")));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void aTabletIsTrackedAsAnAlert() {
        Robolectric.buildActivity(IntroScreen.class).setup();

        assertTrue(Player.trackedEvents().stream()
                .anyMatch(e -> e.contains(" alert|tablet detected|")));
    }

    @Test
    public void screensStartedAsTaskRootFinishAtOnce() {
        for (Class<? extends Activity> screen :
                Arrays.asList(HelpScreen.class, GameScreen.class, TryAgainScreen.class)) {
            // Built alone, with no screen started before them, these screens are already finishing
            // right after creation.
            assertTrue(Robolectric.buildActivity(screen).create().get().isFinishing());
        }
    }
}
