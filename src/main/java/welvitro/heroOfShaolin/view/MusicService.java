/*
 * Static helpers turn music requests into intents that start this service, and onStartCommand maps
 * each intent action to a message queued on the pump thread, where onMessage calls the methods
 * that create, fade and release a single MediaPlayer. Two scheduled tasks feed the same queue. One
 * is a five-minute idle check that stops the service when it has gone unused and no song is
 * playing. The other is a 300 ms poll of the application's alive flag, which runs while a song is
 * held and fades the music out and stops the service once the app has stayed not alive long
 * enough.
 */
package welvitro.heroOfShaolin.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.MessagePumpThread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays the intro or try-again song for the whole app. All music state is changed only from
 * onMessage on the message pump thread, and in onDestroy once that thread is stopped; the
 * scheduler threads and onStartCommand just queue messages.
 */
public class MusicService extends Service implements MessagePumpThread.Listener {
	
	/************
	 * Messages *
	 ************/
	
	private static final int BEGIN_INTRO_MUSIC = 2;
	private static final int BEGIN_TRY_AGAIN_MUSIC = 3;
	private static final int END_MUSIC_WITH_FADEOUT = 4;
	private static final int TIMEOUT = 5;
	private static final int CHECK_IF_APP_ALIVE = 6;
	private static final int DIE = 7;
	
	/**
	 * Intent actions accepted by onStartCommand; each maps one-to-one onto the BEGIN_INTRO_MUSIC,
	 * BEGIN_TRY_AGAIN_MUSIC or END_MUSIC_WITH_FADEOUT message.
	 */
	private static final String ACTION_PREFIX = "welvitro.heroOfShaolin.action.";
	private static final String BEGIN_INTRO_MUSIC_ACTION = ACTION_PREFIX + "BEGIN_INTRO_MUSIC";
	private static final String BEGIN_TRY_AGAIN_MUSIC_ACTION = ACTION_PREFIX + "BEGIN_TRY_AGAIN_MUSIC";
	private static final String END_MUSIC_WITH_FADEOUT_ACTION = ACTION_PREFIX + "END_MUSIC_WITH_FADEOUT";
	
	
	private static final float MAX_VOLUME = 1.0f;
	private static final float MAX_LEFT_VOLUME = MAX_VOLUME;
	private static final float MAX_RIGHT_VOLUME = MAX_VOLUME;
	
	/**
	 * The fadeout lowers the volume by a tenth of full per step, so going from 1.0 to silence
	 * takes about ten steps, each followed by a MILLISECOND_NAP sleep.
	 */
	private static final float VOLUME_STEP = MAX_VOLUME / 10.0f;
	
	private static final int MILLISECOND_NAP = 30;
	
	private static final Logger logger_ = new Logger("MusicService");
	
	private static final int MIN_THREAD_POOL_SIZE = 2;
	
	/**
	 * Idle check period of 300 seconds. The first tick after any music request only clears
	 * recentlyUsed_, so the service stops between five and ten minutes after the last request, and
	 * only if no song is playing then.
	 */
	private static final int SERVICE_TIMEOUT_IN_SECONDS = 5 * 60;
	private static final int APP_ALIVE_TIMEOUT_IN_MILLISECONDS = 300;
	/**
	 * With a 300 ms poll the not-alive total goes 300, 600, 900, then 1200 ms, so the fourth
	 * consecutive not-alive check crosses this threshold and the music ends about 1.2 s after the
	 * app stops being alive.
	 */
	private static final int MILLISECONDS_APP_MUST_REMAIN_UNALIVE_BEFORE_ENDING_MUSIC = 1000;
	
	/**
	 * Runs the idle-timeout task and the app-alive poll; each task only queues a message for the
	 * pump thread.
	 */
	private final ScheduledExecutorService threadScheduler_ = 
                                              Executors.newScheduledThreadPool(MIN_THREAD_POOL_SIZE);
	/**
	 * Built with this service as its listener, so every queued message is handled in onMessage on
	 * that thread.
	 */
	private MessagePumpThread messagePumpThread_ = new MessagePumpThread(this);
	
	/**
	 * The one song currently held, or null when none; it is created by a begin request and
	 * released by the fadeout or by onDestroy.
	 */
	private MediaPlayer songPlayer_;
	
	
	/**************************************
	 * Android Service interface methods. *
	 **************************************/
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The pump is started here because Android runs onCreate before any onStartCommand, so it
		// is running before the first message is sent.
		messagePumpThread_.lock();
		messagePumpThread_.start();
		messagePumpThread_.unlock();
		
		startTimeoutThread();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after killing it, and the restart
		// delivers a null intent; that case queues nothing.
		if(intent != null) {
			String action = intent.getAction();
			if(action.equals(BEGIN_INTRO_MUSIC_ACTION)) {
				
				messagePumpThread_.lock();
				messagePumpThread_.sendMessage(BEGIN_INTRO_MUSIC);
				messagePumpThread_.unlock();
				
			} else if(action.equals(BEGIN_TRY_AGAIN_MUSIC_ACTION)) {
				
				messagePumpThread_.lock();
				messagePumpThread_.sendMessage(BEGIN_TRY_AGAIN_MUSIC);
				messagePumpThread_.unlock();
				
			} else if(action.equals(END_MUSIC_WITH_FADEOUT_ACTION)) {
				
				messagePumpThread_.lock();
				messagePumpThread_.sendMessage(END_MUSIC_WITH_FADEOUT);
				messagePumpThread_.unlock();
				
			} else {
				logger_.logError("Undefined intent received: " + action);
				Assert.isTrue(false);
			}
		}
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scheduler is stopped before the pump, so no timer task can queue a message while the
		// pump is being stopped.
		threadScheduler_.shutdownNow();
		messagePumpThread_.lock();
		messagePumpThread_.stop();
		messagePumpThread_.unlock();
		// A try-again song that has played out is still held here.
		if(songPlayer_ != null) {
			songPlayer_.release();
			songPlayer_ = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; // No bind support.
	}
	
	
	/*****************
	 * MAIN THREAD   *
	 * Message Pump. *
	 *****************/
	
	@Override
	public boolean onMessage(Message message) {
		
		// Only the three music requests set recentlyUsed_; timer messages and DIE do not, so only
		// real use delays the idle stop.
		switch(message.what) {
			case TIMEOUT:
				timeout();
				break;
			case CHECK_IF_APP_ALIVE:
				endMusicWithFadeoutIfAppNotAlive();
				break;
			case DIE:
				die();
				break;
			case BEGIN_INTRO_MUSIC:
				beginIntroMusicNow();
				recentlyUsed_ = true;
				break;
			case BEGIN_TRY_AGAIN_MUSIC:
				beginTryAgainMusicNow();
				recentlyUsed_ = true;
				break;
			case END_MUSIC_WITH_FADEOUT:
				endMusicWithFadeoutNow();
				recentlyUsed_ = true;
				break;
			
			default:
				logger_.logWarning("Undefined message received");
				break;
		}
		
		return true;
	}
	
	
	/***********************************************************************
	 * Main entry for controling music from any class in the application.  *
	 ***********************************************************************/
	
	public static void beginIntroMusic(Context context) {
		// Starts the service if it is not running, and the request then reaches onStartCommand as
		// this action.
		Intent intent = new Intent(BEGIN_INTRO_MUSIC_ACTION);
		context.startService(intent);
	}
	
	public static void beginTryAgainMusic(Context context) {
		Intent intent = new Intent(BEGIN_TRY_AGAIN_MUSIC_ACTION);
		context.startService(intent);
	}
	
	public static void endMusicWithFadeout(Context context) {
		Intent intent = new Intent(END_MUSIC_WITH_FADEOUT_ACTION);
		context.startService(intent);
	}
	
	
	/****************************
	 * Private helper methods.  *
	 ****************************/
	
	private void startTimeoutThread() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				messagePumpThread_.lock();
				messagePumpThread_.sendMessage(TIMEOUT);
				messagePumpThread_.unlock();
			}
		};
		
		// The first run comes after one full period, and each later run comes one period after the
		// previous run ends.
		threadScheduler_.scheduleWithFixedDelay(runnable, SERVICE_TIMEOUT_IN_SECONDS, SERVICE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
	}
	
	private void timeout() {
		// One tick of grace: with a request at minute 1, the tick at minute 5 only clears the
		// flag, and the tick at minute 10 may stop the service.
		if(recentlyUsed_) {
			recentlyUsed_ = false;
		} else {
			boolean songPlayerInactive = songPlayer_ == null || !songPlayer_.isPlaying();
			if(songPlayerInactive) {
				stopSelf();
			}
		}
	}
	
	
	/**
	 * Handle of the running app-alive poll, or null when none runs; startAppAliveThread relies on
	 * it being null to start a new poll.
	 */
	ScheduledFuture<?> appAliveScheduledFuture_;
	/**
	 * Sum of consecutive not-alive checks, reset to zero when the app is seen alive or when the
	 * music is ended for being not alive.
	 */
	private int millisecondsAppHasBeenUnalive_;
	/**
	 * Set by each music request and cleared by the next timeout tick.
	 */
	private boolean recentlyUsed_;

	private void startAppAliveThread() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				messagePumpThread_.lock();
				messagePumpThread_.sendMessage(CHECK_IF_APP_ALIVE);
				messagePumpThread_.unlock();
			}
		};
		
		// Only one poll may run at a time; a second one would add to the not-alive total twice per
		// period.
		Assert.isTrue(appAliveScheduledFuture_ == null);
		
		appAliveScheduledFuture_ = 
		threadScheduler_.scheduleWithFixedDelay(
			runnable, APP_ALIVE_TIMEOUT_IN_MILLISECONDS, APP_ALIVE_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
	}
	
	private void stopAppAliveThread() {
		if(appAliveScheduledFuture_ == null) {
			logger_.logWarning("appAliveScheduledFuture_ unexpectedly null");
		} else {
			// cancel(false) does not interrupt a run in progress, and a CHECK_IF_APP_ALIVE already
			// queued still arrives but finds songPlayer_ null unless a new song has started.
			appAliveScheduledFuture_.cancel(false);
			appAliveScheduledFuture_ = null;
		}
	}
	
	private void die() {
		// Called right after the fadeout, so the player is normally gone by now. A player that is
		// still playing keeps the service alive.
		boolean songPlayerInactive = songPlayer_ == null || !songPlayer_.isPlaying();
		if(songPlayerInactive) {
			stopSelf();
		} else {
			logger_.logWarning("Tried to die by songPlayer unexpectedly active");
		}
	}
	
	private void beginIntroMusicNow() {
		// A begin-intro request while any player is held, intro or try-again, only logs and leaves
		// that song playing.
		if(songPlayer_ != null) {
			logger_.logWarning("Intro song started multiple times.");
		} else {
			// MediaPlayer.create returns a prepared player, so start can follow directly; it
			// returns null on failure.
			songPlayer_ = MediaPlayer.create(this, R.raw.intro_song);
			
			if(songPlayer_ == null) {
				throw new RuntimeException("Unable to create media player");
			}
			
			// The intro loops, so only the fadeout, reached by request or by the app-alive poll,
			// ends it.
			songPlayer_.setLooping(true);
			songPlayer_.setVolume(MAX_LEFT_VOLUME, MAX_RIGHT_VOLUME);
			songPlayer_.start();
			
			startAppAliveThread();
		}
	}
	
	private void beginTryAgainMusicNow() {
		// Does nothing while a player is held, so a try-again request during the intro leaves the
		// intro playing.
		if(songPlayer_ == null) {
			songPlayer_ = MediaPlayer.create(this, R.raw.try_again_song);
			// Not looping, so once it plays out the player stays held but not playing, which the
			// timeout and die count as inactive.
			songPlayer_.setLooping(false);
			songPlayer_.setVolume(MAX_LEFT_VOLUME, MAX_RIGHT_VOLUME);
			songPlayer_.start();
			
			startAppAliveThread();
		}
	}
	
	private void endMusicWithFadeoutNow() {
		if(songPlayer_ != null) {
			// The fade runs on the pump thread and sleeps between steps, so other queued messages
			// wait until it finishes, roughly a third of a second.
			for(float current = MAX_VOLUME; current > 0.0f; current -= VOLUME_STEP) {
				songPlayer_.setVolume(current, current);
				
				try {
					Thread.sleep(MILLISECOND_NAP);
				} catch(InterruptedException e) {
					logger_.logWarning("Volume faded too quickly due to sleep interruption.");
				}
			}
			
			// The player is stopped, then released, and the field is cleared so that a later begin
			// request creates a fresh player.
			songPlayer_.stop();
			songPlayer_.release();
			songPlayer_ = null;
			
			stopAppAliveThread();
		} else {
			logger_.logWarning("Intro song already ended.");
		}
	}
	
	private void endMusicWithFadeoutIfAppNotAlive() {
		// With no player held there is nothing to end, and the not-alive total is left as it is.
		if(songPlayer_ != null) {
			Assert.isTrue(getApplication() instanceof MyApplication);
			MyApplication myApplication = (MyApplication)getApplication();
			
			// Any check that finds the app alive resets the total, so only consecutive not-alive
			// checks add up.
			if(myApplication.getAlive()) {
				millisecondsAppHasBeenUnalive_ = 0;
			} else {
				millisecondsAppHasBeenUnalive_ += APP_ALIVE_TIMEOUT_IN_MILLISECONDS;
				
				if(millisecondsAppHasBeenUnalive_ >= MILLISECONDS_APP_MUST_REMAIN_UNALIVE_BEFORE_ENDING_MUSIC) {
					
					// Both run here on the pump thread, in this order, so that die sees the player
					// already released.
					endMusicWithFadeoutNow();
					die();
					
					millisecondsAppHasBeenUnalive_ = 0;
				}
			}
		}
	}
}
