package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welvitro.heroOfShaolin.controller.GameScreen;
import welvitro.heroOfShaolin.controller.HelpScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {
    private final ActivityController<IntroScreen> controller_ =
            Robolectric.buildActivity(IntroScreen.class).setup();
    private final IntroScreen intro_ = controller_.get();

    private View layout() {
        return intro_.findViewById(R.id.introScreenLayout);
    }

    @Test
    public void fightFadesOutEndsMusicAndStartsGame() {
        Player.tap(intro_.findViewById(R.id.fightButton));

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
        assertEquals(Arrays.asList("BEGIN_INTRO_MUSIC"), Player.musicAsked());
    }

    @Test
    public void quitAndBackFadeOutEndMusicTrackRetriesAndFinish() {
        for (boolean byBack : new boolean[] {false, true}) {
            ActivityController<IntroScreen> controller =
                    Robolectric.buildActivity(IntroScreen.class).setup();
            IntroScreen intro = controller.get();
            Player.musicAsked();
            if (byBack) {
                Player.pressBack(intro);
            } else {
                Player.tap(intro.findViewById(R.id.quitButton));
            }

            Player.pressBack(intro);
            assertTrue(Player.runUntil(intro::isFinishing, 5000));
            controller.pause();
            assertEquals(Arrays.asList("END_MUSIC_WITH_FADEOUT"), Player.musicAsked());
            assertEquals(View.INVISIBLE,
                    intro.findViewById(R.id.introScreenLayout).getVisibility());
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertTrue(Player.dispatchedEvents().stream().anyMatch(e -> e.contains(" retries|0|")));
        }
    }

    @Test
    public void onlyTheFirstReleaseActs() {
        Player.tap(intro_.findViewById(R.id.helpButton));
        Player.tap(intro_.findViewById(R.id.fightButton));

        Intent next = Player.nextScreen(intro_, 5000);
        assertEquals(HelpScreen.class.getName(), next.getComponent().getClassName());
        Player.run(300);
        assertNull(shadowOf(intro_).getNextStartedActivity());
    }
}
