/*
 * Drives TryAgainScreen as a player would, tapping yes or no or pressing back, then checks which
 * screen it starts, whether it finishes, what the ad stub logs and what the tracker stub
 * dispatches. Every test gets its own screen, and the ThreadFailures rule fails it on any
 * exception from the app's threads.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appflood.AppFlood;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import welvitro.heroOfShaolin.controller.GameScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;
import welvitro.heroOfShaolin.controller.TryAgainScreen;
import welvitro.heroOfShaolin.model.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class TryAgainScreenTest {
    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    /**
     * JUnit makes a new instance per test, so this initializer starts a fresh screen each time,
     * not as the task root.
     */
    private final TryAgainScreen screen_ = Player.startAbove(TryAgainScreen.class, null).get();

    @After
    public void disconnectAds() {
        // The connected flag is static in the ad stub, so without this reset a connected state
        // would carry into later tests.
        AppFlood.setConnected(false);
    }

    @Test
    public void yesCountsRetryAndStartsGameAsRetry() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Taken before the tap so the check below is relative to it, not to zero.
        int retries = app.getRetries();
        Player.tap(screen_.findViewById(R.id.yesButton));

        // If no screen starts within 5000 ms this is null and the next line throws.
        Intent next = Player.nextScreen(screen_, 5000);
        assertEquals(GameScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("retryingGame", false));
        assertEquals(retries + 1, app.getRetries());
        assertTrue(Player.runUntil(screen_::isFinishing, 1000));
    }

    @Test
    public void noWithoutAdConnectionOnlyFinishes() {
        Player.tap(screen_.findViewById(R.id.noButton));

        assertTrue(Player.runUntil(screen_::isFinishing, 5000));
        assertNull(shadowOf(screen_).getNextStartedActivity());
        // The stub's showFullScreen logs a line with "full-screen", so none means no ad was asked
        // for.
        assertTrue(ShadowLog.getLogsForTag("AppFlood").stream()
                .noneMatch(item -> item.msg.contains("full-screen")));
    }

    @Test
    public void noWithAdConnectionTracksRetriesAndAsksForAd() {
        AppFlood.setConnected(true);
        Player.tap(screen_.findViewById(R.id.noButton));

        assertTrue(Player.runUntil(screen_::isFinishing, 5000));
        assertTrue(ShadowLog.getLogsForTag("AppFlood").stream()
                .anyMatch(item -> item.msg.contains("full-screen ad requested")));
        // Tracker lines read "package category|action|label|value", and a space comes only after
        // the package, so this matches a "retries" category.
        assertTrue(Player.trackedEvents().stream().anyMatch(e -> e.contains(" retries|")));
    }

    @Test
    public void backReturnsToIntroAndLaterInputIsIgnored() {
        Player.pressBack(screen_);
        Player.tap(screen_.findViewById(R.id.yesButton));

        Intent next = Player.nextScreen(screen_, 5000);
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
        // nextScreen already took the intro intent, so any intent still queued after this would
        // come from the later tap.
        Player.run(300);
        assertNull(shadowOf(screen_).getNextStartedActivity());
    }
}
