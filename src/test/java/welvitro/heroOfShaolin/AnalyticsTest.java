/*
 * Checks that analytics events from the intro and try-again screens carry the install id saved to
 * shared preferences, and that an event whose value fails is not passed on. The first test clears
 * the static id by reflection, walks from intro to try-again, then compares a field of each
 * matching tracked event with the stored id.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.appflood.AppFlood;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welvitro.heroOfShaolin.controller.IntroScreen;
import welvitro.heroOfShaolin.controller.TryAgainScreen;
import welvitro.heroOfShaolin.utilities.Analytics;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    @After
    public void disconnectAds() {
        // AppFlood.setConnected is static, so the flag the first test sets is cleared here before
        // any other test runs.
        AppFlood.setConnected(false);
    }

    @Test
    public void eventsFromEveryScreenCarryTheIdKeptInPreferences() throws Exception {
        // A new install: no id is known to the process yet.
        Field uniqueId = Analytics.class.getDeclaredField("uniqueId");
        uniqueId.setAccessible(true);
        uniqueId.set(null, null);

        Robolectric.buildActivity(IntroScreen.class).setup();
        AppFlood.setConnected(true);
        TryAgainScreen tryAgain = Player.startAbove(TryAgainScreen.class, null).get();
        Player.tap(tryAgain.findViewById(R.id.noButton));
        assertTrue(Player.runUntil(tryAgain::isFinishing, 5000));

        String id = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE)
                .getString("PREF_UNIQUE_ID", null);
        assertNotNull(id);
        // Element 2 of a split event is the label, the field after the action and the value, as in
        // a " retries|0|" event.
        List<String> labels = Player.trackedEvents().stream()
                .filter(e -> e.contains(" screen size|") || e.contains(" retries|"))
                .map(e -> e.split("\\|")[2])
                .collect(Collectors.toList());
        // The filter admits only screen-size and retries events, and exactly two must pass it.
        assertEquals(2, labels.size());
        assertTrue(labels.stream().allMatch(id::equals));
    }

    @Test
    public void aFailingEventIsDroppedWithoutReachingThePlayer() {
        Analytics analytics = new Analytics();
        analytics.initialize(RuntimeEnvironment.getApplication());
        // A null Long is passed so the tracking call fails inside Analytics; the check below
        // confirms that no event with this action was recorded.
        analytics.trackValue("broken", (Long) null);

        assertTrue(Player.trackedEvents().stream().noneMatch(e -> e.contains(" broken|")));
    }
}
