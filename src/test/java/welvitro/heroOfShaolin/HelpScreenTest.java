/*
 * Checks how HelpScreen is left. OK, Back, or both each fade the layout out, start the intro
 * screen once and finish without asking for music, while leaving any other way ends the music with
 * a fade-out.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welvitro.heroOfShaolin.controller.HelpScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    @Test
    public void okAndBackFadeOutAndReturnToIntroWhileMusicGoesOn() {
        // OK, Back, and OK then Back before the fade-out ends.
        for (int leave = 0; leave < 3; leave++) {
            ActivityController<HelpScreen> controller = Player.startAbove(HelpScreen.class, null);
            HelpScreen help = controller.get();
            // leave 0 taps OK only, 1 presses Back only, and 2 does both.
            if (leave != 1) {
                Player.tap(help.findViewById(R.id.okButton));
            }
            if (leave != 0) {
                Player.pressBack(help);
            }

            // Up to 8 s is allowed for the fade-out before the intro intent appears.
            Intent next = Player.nextScreen(help, 8000);
            assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
            assertEquals(View.INVISIBLE, help.findViewById(R.id.helpLayout).getVisibility());
            assertTrue(Player.runUntil(help::isFinishing, 1000));
            if (leave == 2) {
                // A second fade-out would wait out the fade-in's 3 s first.
                Player.run(5000);
                assertNull(shadowOf(help).getNextStartedActivity());
            }
            controller.pause();
            // Returning to intro leaves the music alone, so pausing afterwards asks for nothing.
            assertEquals(Collections.emptyList(), Player.musicAsked());
        }
    }

    @Test
    public void leavingHelpOtherwiseEndsTheMusic() {
        // Pausing with neither OK nor Back pressed is the other way out.
        Player.startAbove(HelpScreen.class, null).pause();

        assertEquals(Arrays.asList("END_MUSIC_WITH_FADEOUT"), Player.musicAsked());
    }
}
