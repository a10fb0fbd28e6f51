/*
 * Drives GameModel directly on a bare Robolectric activity, with no screen or video. It checks how
 * reset advances the application's random count and picks the knockout scene and masks from it,
 * where the first cue's window opens and closes, that cues follow the video's order, and how
 * progress is read from video time or from answered cues.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welvitro.heroOfShaolin.model.ActionCue;
import welvitro.heroOfShaolin.model.GameModel;
import welvitro.heroOfShaolin.model.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class GameModelTest {
    private final Activity activity_ = Robolectric.buildActivity(Activity.class).create().get();
    private final MyApplication app_ = (MyApplication) activity_.getApplication();
    private final GameModel model_ = new GameModel(activity_);

    @Test
    public void eachGameMovesOnThroughTheKnockoutShuffle() {
        app_.setInitiallyRandomCount(16);
        int[] scenes = {123500, 113830, 123500, 138040};
        int[] retryMasks = {R.drawable.middle_frame2, R.drawable.middle_frame,
            R.drawable.middle_frame2, R.drawable.middle_frame3};
        for (int game = 0; game < scenes.length; game++) {
            model_.reset();
            // Each reset advances the count by one modulo 18, so starting from 16 the four games
            // see 17, 0, 1 and 2, and the scene and mask checked are those picked for that count.
            assertEquals((17 + game) % 18, app_.getInitiallyRandomCount());
            assertEquals(scenes[game], model_.getTimeAtBeginningOfKnockout());
            assertEquals(retryMasks[game], model_.getRetryMaskId());
        }
        // The knockout masks are checked only after the last reset, whose count is 2.
        assertEquals(R.drawable.defeat_frame5, model_.getFirstKnockoutMaskId());
        assertEquals(R.drawable.last_frame3, model_.getLastKnockoutMaskId());
    }

    @Test
    public void aCueWindowRunsFromItsStartTo150AfterItsStop() {
        model_.reset();
        // For the first cue, 21250 is the first time inside the window and 22530 the last; one
        // millisecond later justInTime turns false and tooLate true.
        assertFalse(model_.justInTime(21249));
        assertTrue(model_.justInTime(21250));
        assertTrue(model_.justInTime(22530));
        assertFalse(model_.tooLate(22530));
        assertFalse(model_.justInTime(22531));
        assertTrue(model_.tooLate(22531));
    }

    @Test
    public void cueWindowsOpenAndCloseInTheVideosOrder() {
        model_.reset();
        ActionCue previous = model_.getCurrentActionCue();
        // The first cue is read before the loop, so each pass compares a cue with the one consumed
        // before it.
        for (model_.consumeCurrentActionCue(); !model_.noMoreActionCues();
                model_.consumeCurrentActionCue()) {
            ActionCue cue = model_.getCurrentActionCue();
            String at = "cue at " + cue.millisecondStartTime_;
            assertTrue(at, cue.millisecondStartTime_ > previous.millisecondStartTime_);
            // A missed cue is found before the next one's window has closed.
            assertTrue(at, previous.millisecondStopTime_ < cue.millisecondStopTime_);
            previous = cue;
        }
        // With every cue answered, the model still names the last one.
        assertSame(previous, model_.getCurrentActionCue());
        assertEquals(previous.direction_, model_.getDirectionOfCurrentActionCue());
    }

    @Test
    public void progressFollowsVideoTimeAndAnsweredCues() {
        // Time-based progress: 54395 ms is exactly half, and 100000 ms already reads as 1.0.
        assertEquals(0.5, model_.getPercentOfGameComplete(54395), 1e-9);
        assertEquals(1.0, model_.getPercentOfGameComplete(100000), 1e-9);
        for (int cue = 0; cue < 40; cue++) {
            model_.consumeCurrentActionCue();
        }
        // The no-argument form counts answered cues instead: after 40 it reports 50.
        assertEquals(Long.valueOf(50), model_.getPercentOfGameComplete());
    }
}
