/*
 * Plays GameScreen against a VideoDevice wrapped around the screen. Each test opens the screen
 * with or without the retry extra, brings the video to the fight, then drives taps, back presses
 * or video time while watching the direction pad, the mask image, the next started screen, tracked
 * events and music requests. Helpers treat the pad as on when its first button has a touch
 * listener, and wait on the device through runUntil. A win, both kinds of knockout, back, retry,
 * the ghost player, the choice of video by camcorder profile and DirectionPad's blink ordering are
 * covered.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import welvitro.heroOfShaolin.controller.GameScreen;
import welvitro.heroOfShaolin.controller.IntroScreen;
import welvitro.heroOfShaolin.controller.TryAgainScreen;
import welvitro.heroOfShaolin.model.ActionCue;
import welvitro.heroOfShaolin.model.GameModel;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.view.DirectionPad;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * playAndWin presses PAD[direction.ordinal()], so this order has to follow the direction enum.
     */
    private static final int[] PAD = {R.id.northWestButton, R.id.westButton,
        R.id.southWestButton, R.id.northEastButton, R.id.eastButton, R.id.southEastButton};
    // Knockout scene 1, which the game after count 17 plays.
    private static final int KNOCKOUT = 113830;
    private static final int LAST_KNOCKOUT_MASK = 122420;

    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    private final MyApplication app_ = (MyApplication) RuntimeEnvironment.getApplication();
    private ActivityController<GameScreen> controller_;
    private GameScreen game_;
    private VideoDevice device_;

    @After
    public void closeGame() {
        if (controller_ != null) {
            // Tearing the activity down ends its game between tests; a test that closes its games
            // itself sets controller_ to null so this does not run twice.
            controller_.pause().stop().destroy();
        }
    }

    private ActivityController<GameScreen> open(boolean retrying) {
        Intent intent = new Intent(app_, GameScreen.class).putExtra("retryingGame", retrying);
        controller_ = Player.startAbove(GameScreen.class, intent);
        game_ = controller_.get();
        return controller_;
    }

    /** Starts a game and plays it to the fight, where the pad comes on. */
    private void startFight(boolean retrying) throws Exception {
        // Count 17 wraps to 0 on reset, which plays the knockout scene at KNOCKOUT and the
        // middle_frame retry mask, as in GameModelTest's second game.
        app_.setInitiallyRandomCount(17);
        open(retrying);
        device_ = new VideoDevice(game_);
        // Scripts the device's two seeks, the opening one (200, or the fight's start on a retry)
        // and the knockout one; tests later look them up in seeks_ and maskedAtSeek_ by index.
        device_.afterSeek(retrying ? GameModel.TIME_AT_BEGINNING_OF_FIGHT : 200, 20500);
        device_.afterSeek(KNOCKOUT, LAST_KNOCKOUT_MASK);
        assertTrue(device_.runUntil(() -> "fight scene".equals(device_.scene()) && padOn(), 5000));
        // Once the pad is on, the mask must be hidden.
        assertEquals(View.INVISIBLE, mask().getVisibility());
    }

    private View button(int direction) {
        return game_.findViewById(PAD[direction]);
    }

    private boolean padOn() {
        // DirectionPad removes the touch listener when it disables, so a listener on the first
        // button marks the pad as on.
        return shadowOf(button(0)).getOnTouchListener() != null;
    }

    private View mask() {
        return game_.findViewById(R.id.videoMask);
    }

    private int maskImage() {
        return shadowOf(mask().getBackground()).getCreatedFromResId();
    }

    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it finds; if none starts within 5 s
        // the result is null.
        device_.runUntil(() -> (next[0] = shadowOf(game_).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    private boolean tracked(String event) {
        return device_.runUntil(
                () -> Player.trackedEvents().stream().anyMatch(e -> e.contains(event)), 2000);
    }

    private void assertKnockedOut(String reason) {
        Intent next = nextScreen();
        assertEquals(TryAgainScreen.class.getName(), next.getComponent().getClassName());
        // The knockout seek is found by its index in seeks_, and the mask must have been up at
        // that seek.
        int knockout = device_.seeks_.indexOf(KNOCKOUT);
        assertTrue(device_.maskedAtSeek_.get(knockout));
        assertEquals(R.drawable.last_frame, maskImage());
        assertTrue(Player.musicAsked().contains("BEGIN_TRY_AGAIN_MUSIC"));
        assertTrue(tracked(" reason for defeat|" + reason + "|"));
        assertTrue(tracked(" percent complete|"));
    }

    @Test
    public void playAndWin() throws Exception {
        startFight(false);
        assertEquals(Integer.valueOf(200), device_.seeks_.get(0));
        assertTrue(device_.maskedAtSeek_.get(0));

        Vibrator vibrator = (Vibrator) app_.getSystemService(Context.VIBRATOR_SERVICE);
        GameModel cues = new GameModel(game_);
        while (!cues.noMoreActionCues()) {
            ActionCue cue = cues.getCurrentActionCue();
            // A cue is answered at its start, or at once when the video is already past that
            // start.
            int at = Math.max(device_.position(), (int) cue.millisecondStartTime_);
            // When answering would cross into the intermission, the video first goes just past the
            // intermission's start, and the pad must turn off there.
            if (at > GameModel.TIME_AT_BEGINNING_OF_INTERMISSION
                    && device_.position() < GameModel.TIME_AT_BEGINNING_OF_INTERMISSION) {
                device_.moveTo(GameModel.TIME_AT_BEGINNING_OF_INTERMISSION + 40);
                assertTrue(device_.runUntil(() -> !padOn(), 1000));
            }
            // 54395 is the time GameModelTest reads as exactly half, and the tap there still lands
            // in this cue's window, so the progress bar's middle image is checked at that moment.
            if (at == 54380) {
                // Half the fight: the progress bar shows its middle frame.
                at = 54395;
                device_.moveTo(at);
                assertTrue(device_.runUntil(() -> shadowOf(game_.findViewById(R.id.progressBar)
                        .getBackground()).getCreatedFromResId() == R.drawable.progress_bar125,
                        1000));
            }
            device_.moveTo(at);
            assertTrue(device_.runUntil(this::padOn, 1000));
            Player.tap(button(cue.direction_.ordinal()));
            assertArrayEquals(cue.vibrationPattern_, shadowOf(vibrator).getPattern());
            cues.consumeCurrentActionCue();
        }

        // Past the game's end the screen returns to intro behind the victory mask, with the pad
        // off and the layout hidden.
        device_.moveTo(GameModel.TIME_AT_END_OF_GAME + 100);
        Intent next = nextScreen();
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.victory_frame, maskImage());
        assertFalse(padOn());
        assertEquals(View.INVISIBLE, game_.findViewById(R.id.gameScreenLayout).getVisibility());
        assertTrue(game_.isFinishing());
    }

    @Test
    public void wrongDirectionOrTouchOutsideTheWindowKnocksOut() throws Exception {
        // 21300 is inside the first cue's window and button 1 is not its direction; 21000 is
        // before the window opens at 21250. Both are tracked as a wrong button.
        for (int at : new int[] {21300, 21000}) {
            startFight(false);
            device_.moveTo(at);
            Player.tap(button(at == 21300 ? 1 : 3));
            assertKnockedOut("wrong button pressed");
            // Each pass closes its own game, and controller_ is cleared after the loop so the
            // @After method does not tear it down again.
            closeGame();
        }
        controller_ = null;
    }

    @Test
    public void missedCueKnocksOutTooSlow() throws Exception {
        startFight(false);
        // 22600 is past the first window, which closes after 22530, so the defeat comes without
        // any tap.
        device_.moveTo(22600);

        assertKnockedOut("too slow");
    }

    @Test
    public void backStopsTheGameAndReturnsToIntro() throws Exception {
        startFight(false);
        Player.pressBack(game_);

        Intent next = nextScreen();
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.back_frame, maskImage());
        assertEquals(View.INVISIBLE, game_.findViewById(R.id.gameScreenLayout).getVisibility());
        // nextScreen has already taken the intro intent, so any knockout screen started after
        // moving past the first window would show up here.
        device_.moveTo(22600);
        device_.run(300);
        assertNull(shadowOf(game_).getNextStartedActivity());
    }

    @Test
    public void aBlinkDoesNotUndoThePadChangeThatFollowsIt() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(R.layout.main);
        DirectionPad pad = new DirectionPad((view, event) -> false);
        pad.initialize(screen);
        View east = screen.findViewById(R.id.eastButton);

        // A blinking enable is started and the looper idled, then a plain disable follows; 400 ms
        // later the blink's later steps must not have put the listener back.
        pad.enableWithBlink();
        shadowOf(Looper.getMainLooper()).idle();
        pad.disableNormally();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(east).getOnTouchListener());

        pad.disableWithBlink();
        // The mirror case: a plain enable right after a blinking disable must leave the pad
        // enabled, with the button's normal selector.
        pad.enableNormally();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(shadowOf(east).getOnTouchListener());
        assertEquals(R.drawable.east_button_selector,
                shadowOf(east.getBackground()).getCreatedFromResId());
    }

    @Test
    public void retryStartsBehindTheRetryMaskJustBeforeTheFight() throws Exception {
        app_.setInitiallyRandomCount(17);
        open(true);
        // A retry shows its middle_frame mask as soon as the screen opens, before the fight is
        // reached.
        assertEquals(R.drawable.middle_frame, maskImage());
        controller_.pause().stop().destroy();

        startFight(true);
        // A retry's first seek goes straight to the fight's start, with the mask up.
        assertEquals(Integer.valueOf(GameModel.TIME_AT_BEGINNING_OF_FIGHT), device_.seeks_.get(0));
        assertTrue(device_.maskedAtSeek_.get(0));
    }

    @Test
    public void ghostPlayerPressesEachCueUntilTheScreenIsTapped() throws Exception {
        app_.setGhostPlayerEnabled(true);
        startFight(false);
        Vibrator vibrator = (Vibrator) app_.getSystemService(Context.VIBRATOR_SERVICE);
        GameModel cues = new GameModel(game_);
        for (int i = 0; i < 2; i++) {
            ActionCue cue = cues.getCurrentActionCue();
            // The ghost player answers 50 ms into each window, and the vibrator showing the cue's
            // pattern is the sign of its tap.
            device_.moveTo((int) cue.millisecondStartTime_ + 50);
            assertTrue(device_.runUntil(
                    () -> Arrays.equals(shadowOf(vibrator).getPattern(), cue.vibrationPattern_), 2000));
            cues.consumeCurrentActionCue();
        }

        // A tap on the layout stops the ghost player: the third cue gets no vibration with its
        // pattern, and 650 ms into its window the game is still in the fight scene.
        Player.tap(game_.findViewById(R.id.gameScreenLayout));
        device_.run(100);
        device_.moveTo((int) cues.getCurrentActionCue().millisecondStartTime_ + 50);
        device_.run(600);
        assertEquals("fight scene", device_.scene());
        assertFalse(Arrays.equals(shadowOf(vibrator).getPattern(),
                cues.getCurrentActionCue().vibrationPattern_));
        app_.setGhostPlayerEnabled(false);
    }

    @Test
    public void videoFollowsTheDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Each row fills the high-quality profile's audio bit rate, audio sample rate, video bit
        // rate and frame rate. The lowest is refused, the middle gets the low-resolution video,
        // and the highest gets the full one.
        int[][] profiles = {{12200, 8000, 128000, 20}, {64000, 22050, 512000, 24},
            {128000, 48000, 2000000, 30}};
        String[] videos = {null, "/raw/fight_low_res", "/raw/fight"};
        for (int i = 0; i < profiles.length; i++) {
            int[] p = profiles[i];
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2,
                            p[2], p[3], 640, 480, 3, p[0], p[1], 1));
            open(false);
            if (videos[i] == null) {
                assertEquals("Oh no! This device does not meet the minimum system requirements",
                        ShadowToast.getTextOfLatestToast());
                assertTrue(game_.isFinishing());
            } else {
                assertVideo(videos[i]);
            }
            closeGame();
        }
        // With the last profile still registered, a w1280dp-h800dp screen also gets the full
        // video.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        open(false);
        assertVideo("/raw/fight");
    }

    private void assertVideo(String video) {
        assertFalse(game_.isFinishing());
        assertTrue(shadowOf((VideoView) game_.findViewById(R.id.fightView))
                .getVideoURIString().endsWith(video));
    }
}
