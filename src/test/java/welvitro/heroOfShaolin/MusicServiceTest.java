/*
 * Runs MusicService the way the app drives it: a static helper sends an intent, and the test hands
 * that intent to a single service instance. The media player shadow is told about both songs, and
 * every player created is collected in order, so player 0 is the intro song and player 1 the
 * try-again song. The application's alive flag, set by the tests, keeps the service going; without
 * it the service stops itself. Fading out, repeated ends, thread cleanup on destroy and unknown
 * actions are covered.
 */
package welvitro.heroOfShaolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.view.MusicService;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public final ThreadFailures threadFailures_ = new ThreadFailures();

    private final MyApplication app_ = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Players may be added while a test reads the list, and a copy-on-write list tolerates that.
     */
    private final List<MediaPlayer> players_ = new CopyOnWriteArrayList<MediaPlayer>();

    @Before
    public void knowTheSongs() {
        // The host's media decoder: the two songs are known by their resource addresses.
        for (int song : new int[] {R.raw.intro_song, R.raw.try_again_song}) {
            // Each song gets a 10000 ms length and no preparation delay, so the shadow can prepare
            // and start it.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://welvitro.heroOfShaolin/" + song),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players_.add(player));
    }

    /** The service as Android runs it: created once, then given each intent the app sends. */
    private ServiceController<MusicService> startedBy(ServiceController<MusicService> service) {
        Intent intent = shadowOf(app_).getNextStartedService();
        // The first intent creates the service, and later intents go to that same instance, as
        // repeated startService calls do.
        return service == null
                ? Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1)
                : service.withIntent(intent).startCommand(0, 1);
    }

    private State stateOf(int player) {
        // Null when the player has not been created within 3 s.
        return Player.runUntil(() -> players_.size() > player, 3000)
                ? shadowOf(players_.get(player)).getState() : null;
    }

    @Test
    public void songsPlayAndFadeOut() {
        app_.setAlive(true);
        MusicService.beginIntroMusic(app_);
        ServiceController<MusicService> service = startedBy(null);
        assertTrue(Player.runUntil(() -> stateOf(0) == State.STARTED, 3000));
        MediaPlayer intro = players_.get(0);
        assertTrue(intro.isLooping());
        assertEquals(1.0f, shadowOf(intro).getLeftVolume(), 0.0f);

        // A screen is alive, so the song goes on past the second that would end it.
        Player.run(1500);
        assertEquals(State.STARTED, stateOf(0));

        MusicService.endMusicWithFadeout(app_);
        startedBy(service);
        assertTrue(Player.runUntil(() -> stateOf(0) == State.END, 3000));
        // The volume was lowered before the player ended, which shows a fade rather than a cut.
        assertTrue(shadowOf(intro).getLeftVolume() < 0.2f);

        MusicService.beginTryAgainMusic(app_);
        startedBy(service);
        assertTrue(Player.runUntil(() -> stateOf(1) == State.STARTED, 3000));
        assertFalse(players_.get(1).isLooping());

        // Two ends in a row: the second creates no player and does not stop the service.
        MusicService.endMusicWithFadeout(app_);
        startedBy(service);
        MusicService.endMusicWithFadeout(app_);
        startedBy(service);
        assertTrue(Player.runUntil(() -> stateOf(1) == State.END, 3000));
        Player.run(300);
        assertEquals(2, players_.size());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The alive flag is cleared so later tests see no living screen.
        app_.setAlive(false);
    }

    @Test
    public void songEndsWithTheServiceWhenNoScreenIsAlive() {
        MusicService.beginIntroMusic(app_);
        ServiceController<MusicService> service = startedBy(null);
        assertTrue(Player.runUntil(() -> stateOf(0) == State.STARTED, 3000));

        // With no screen alive, the service stops itself within 5 s and the song's player is
        // ended.
        assertTrue(Player.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 5000));
        assertEquals(State.END, stateOf(0));
    }

    @Test
    public void destroyingTheServiceEndsItsThreads() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        app_.setAlive(true);
        MusicService.beginIntroMusic(app_);
        ServiceController<MusicService> service = startedBy(null);
        assertTrue(Player.runUntil(() -> stateOf(0) == State.STARTED, 3000));
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        // Only threads that appeared after the song started are checked, which leaves out threads
        // from earlier tests or the runner.
        started.removeAll(before);

        service.destroy();
        for (Thread thread : started) {
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test(expected = RuntimeException.class)
    public void anUnknownActionAsserts() {
        // Any action the service does not know must fail with a RuntimeException.
        Robolectric.buildService(MusicService.class, new Intent("unknown")).create()
                .startCommand(0, 1);
    }
}
