/*
 * Exercises the intro menu's three buttons and Back; each one hides the layout after a fade-out,
 * and the test checks the screen started, the music requests and the finish. Flings on empty parts
 * of the menu toggle developer mode, which the test reads from the application's ghost-player flag
 * and from the layout background. A shared activity is set up for each test, while the quit test
 * builds its own for each pass.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welvitro.heroOfShaolin.controller.GameScreen;
import welvitro.heroOfShaolin.controller.HelpScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;
import welvitro.heroOfShaolin.model.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {
    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    private final ActivityController<IntroScreen> controller_ =
            Robolectric.buildActivity(IntroScreen.class).setup();
    private final IntroScreen intro_ = controller_.get();

    private View layout() {
        return intro_.findViewById(R.id.introScreenLayout);
    }

    @Test
    public void fightFadesOutEndsMusicAndStartsGame() {
        Player.tap(intro_.findViewById(R.id.fightButton));
        // Back during the fade-out neither quits nor ends the music again.
        Player.pressBack(intro_);

        // The game is started once, and the music requests are the intro's begin plus a single
        // fade-out end.
        Intent next = Player.nextScreen(intro_, 5000);
        assertEquals(GameScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(View.INVISIBLE, layout().getVisibility());
        assertTrue(Player.runUntil(intro_::isFinishing, 1000));
        assertEquals(Arrays.asList("BEGIN_INTRO_MUSIC", "END_MUSIC_WITH_FADEOUT"),
                Player.musicAsked());
    }

    @Test
    public void helpFadesOutAndStartsHelpWhileMusicGoesOn() {
        Player.tap(intro_.findViewById(R.id.helpButton));

        Intent next = Player.nextScreen(intro_, 5000);
        assertEquals(HelpScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(View.INVISIBLE, layout().getVisibility());
        controller_.pause();
        // Going to help keeps the music, so after pausing the setup's begin is still the only
        // request.
        assertEquals(Arrays.asList("BEGIN_INTRO_MUSIC"), Player.musicAsked());
    }

    @Test
    public void quitAndBackFadeOutEndMusicTrackRetriesAndFinish() {
        for (boolean byBack : new boolean[] {false, true}) {
            ActivityController<IntroScreen> controller =
                    Robolectric.buildActivity(IntroScreen.class).setup();
            IntroScreen intro = controller.get();
            // The returned list is dropped so that the check below covers only requests made by
            // leaving.
            Player.musicAsked();
            if (byBack) {
                Player.pressBack(intro);
            } else {
                Player.tap(intro.findViewById(R.id.quitButton));
            }

            // A second Back during the fade-out changes nothing: there is one end request and no
            // screen is started.
            Player.pressBack(intro);
            assertTrue(Player.runUntil(intro::isFinishing, 5000));
            controller.pause();
            assertEquals(Arrays.asList("END_MUSIC_WITH_FADEOUT"), Player.musicAsked());
            assertEquals(View.INVISIBLE,
                    intro.findViewById(R.id.introScreenLayout).getVisibility());
            assertNull(shadowOf(intro).getNextStartedActivity());
            // Leaving the menu sends a retries event with value 0.
            assertTrue(Player.dispatchedEvents().stream().anyMatch(e -> e.contains(" retries|0|")));
        }
    }

    /** A quick stroke across the menu, away from its buttons, as long as dx and dy say. */
    private void fling(float dx, float dy) {
        // Both coordinates start 10 px in and are shifted by the size of a negative stroke, so the
        // end point never goes below 10; for example, fling(-100, 0) runs x from 110 to 10.
        long start = SystemClock.uptimeMillis();
        float x = 10 + Math.max(0, -dx);
        float y = 10 + Math.max(0, -dy);
        intro_.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Three moves and then a release, each 10 ms apart and a quarter of the stroke further
            // on.
            int action = step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            intro_.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step, action,
                    x + dx * step / 4, y + dy * step / 4, 0));
        }
    }

    private boolean developerMode() {
        return ((MyApplication) intro_.getApplication()).getGhostPlayerEnabled();
    }

    private int background() {
        return shadowOf(layout().getBackground()).getCreatedFromResId();
    }

    @Test
    public void flingsUpRightDownLeftEnableDeveloperModeAndUpsDisableIt() {
        // A 20 px upward stroke between the first up and the right does not spoil the up, right,
        // down, left sequence.
        fling(0, -100);
        fling(0, -20);
        fling(100, 0);
        fling(0, 100);
        fling(-100, 0);
        assertTrue(developerMode());
        assertEquals(R.drawable.self_test_intro_screen, background());

        // Three ups in a row turn developer mode off; two are not enough.
        fling(0, -100);
        fling(0, -100);
        assertTrue(developerMode());
        fling(0, -100);
        assertFalse(developerMode());
        assertEquals(R.drawable.intro_screen, background());

        // A stray left after the up breaks the sequence, so the right, down and left that follow
        // do not enable it.
        fling(0, -100);
        fling(-100, 0);
        fling(100, 0);
        fling(0, 100);
        fling(-100, 0);
        assertFalse(developerMode());
    }

    @Test
    public void onlyTheFirstReleaseActs() {
        Player.tap(intro_.findViewById(R.id.helpButton));
        // Only help is started, and 300 ms later no second screen has followed.
        Player.tap(intro_.findViewById(R.id.fightButton));

        Intent next = Player.nextScreen(intro_, 5000);
        assertEquals(HelpScreen.class.getName(), next.getComponent().getClassName());
        Player.run(300);
        assertNull(shadowOf(intro_).getNextStartedActivity());
    }
}
