package welvitro.heroOfShaolin.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.ActionCue;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.model.GameModel;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.MessagePumpThread;
import welvitro.heroOfShaolin.view.DeveloperUi;
import welvitro.heroOfShaolin.view.DirectionPad;
import welvitro.heroOfShaolin.view.FadeAnimator;
import welvitro.heroOfShaolin.view.Haptic;
import welvitro.heroOfShaolin.view.MusicService;
import welvitro.heroOfShaolin.view.ProgressBar;
import welvitro.heroOfShaolin.view.VideoPlayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * GameScreen is the Activity within which the game is played. In general,
 * different threads operate on different objects within this application:
 *  (1) A video thread plays the video
 *  (2) A scheduled executor service runs threads to monitor the video's progress
 *      against the pre-set sequence of actions the user must perform.
 *  (3) A message thread listens for and responds to events like the UI thread
 *      sending messages. Since GameScreen can be paused/resumed/destroyed by the
 *      system, the message thread needs to be robust (e.g., it needs to check
 *      if data members like the VideoPlayer are still valid before operating
 *      on them).
 */
public class GameScreen extends MyActivity
    implements View.OnTouchListener, VideoPlayer.ReadyListener, MessagePumpThread.Listener
{

  // ======================
  // Public methods
  // ======================

  @Override public final void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    if (needToReturnToFixActivityOrderingBugFromOnCreate())
    {
      needToReturnToFixActivityOrderBug_ = true;
      return;
    }

    setContentView(R.layout.main);
    haptic_.initialize(this);
    directionPad_.initialize(this);

    initializeVideo();
    initializeDeveloperUi();

    // The thread is started only while holding its lock; if the lock cannot be taken, no messages
    // will ever be handled.
    if (messageThread_.lock())
    {
      try
      {
        messageThread_.start();
      }
      finally
      {
        messageThread_.unlock();
      }
    }
    else
    {
      logger_.logWarning("unable to lock message thread");
    }
    return;
  }

  @Override public void onStart()
  {
    super.onStart();
  }

  @Override public void onResume()
  {
    super.onResume();
    beginLife();

    if (videoNotSupported())
    {
      showVideoNotSupportedToast();
      finish();
      return;
    }

    // The model starts fresh on every resume.
    gameModel_.reset();
    // On a retry the mask covers the video until StartRetryOfGame hides it.
    if (retryingGame()) videoPlayer_.showVideoMask(gameModel_.getRetryMaskId());
    fadeAnimator_.fadeIn();
    gameModel_.trackVideoCapabilities(analytics_);
    return;
  }

  @Override public void onUserLeaveHint()
  {
    super.onUserLeaveHint();
    haltAllPendingEvents();
    return;
  }

  @Override public void onPause()
  {
    super.onPause();
    messageThread_.sendMessage(PAUSE_VIDEO);
    releaseBitmaps();
    // The Activity always finishes on pause, so onResume never runs twice on the same instance;
    // releaseBitmaps depends on that.
    endLife();
    finish();
    return;
  }

  @Override public void onStop()
  {
    super.onStop();
  }

  @Override public void onDestroy()
  {
    super.onDestroy();
    // onCreate returned before starting threads or the video, so there is nothing to shut down.
    if (needToReturnToFixActivityOrderBug_) return;

    // Fields are cleared only when the threads are stopped, so a background thread is never left
    // holding a nulled reference.
    if (shutdownBackgroundThreads())
    {
      cleanupGhostPlayer();
      videoPlayer_ = null;
      haptic_ = null;
      realtimeCheckGenerator_ = null;
      realtimeCheckGeneratorLock_ = null;
      developerUi_ = null;
    }
    return;
  }

  // Called by the video player when it is ready to play.
  @Override public void readyToPlayVideo()
  {
    if (retryingGame())
      startRetryOfGame();
    else
      startGame();
    return;
  }

  // Called when a touch event occurs on a view.
  @Override public boolean onTouch(View viewTouched, MotionEvent event)
  {
    if (event.getAction() != MotionEvent.ACTION_DOWN)
      return viewTouched.onTouchEvent(event);

    // Needed before the timing check, which asserts that a cue exists.
    if (gameModel_.noMoreActionCues())
      return viewTouched.onTouchEvent(event);
    // Both a touch outside the cue's time window and a wrong direction count as a wrong action;
    // timing is tested first.
    if (!isUserActionInTimeForCurrentActionCue())
    {
      if (messageThread_.lock())
      {
        try
        {
          messageThread_.sendMessage(USER_DID_WRONG_ACTION);
        }
        finally
        {
          messageThread_.unlock();
        }
      }
      return viewTouched.onTouchEvent(event);
    }

    Direction userDirection = directionPad_.getDirection(viewTouched);
    if (doesDirectionMatchCurrentActionCue(userDirection))
      consumeCurrentActionCue();
    else if (messageThread_.lock())
    {
      try
      {
        messageThread_.sendMessage(USER_DID_WRONG_ACTION);
      }
      finally
      {
        messageThread_.unlock();
      }
    }
    // Every path hands the event on to the view, so its own touch handling still runs.
    return viewTouched.onTouchEvent(event);
  }

  // Called on the message thread when there is a message waiting.
  // Returns true to keep looping; false otherwise.
  @Override public boolean onMessage(Message message) throws InterruptedException
  {
    boolean stopLooping = false;
    try
    {
      switch (message.what)
      {
      case REALTIME_CHECK:
        // A false result from the check ends the loop, so no further realtime checks are handled
        // after a win or a defeat.
        stopLooping = !handleRealtimeCheck();
        break;
      case USER_DID_WRONG_ACTION:
        handleWrongUserAction();
        // A wrong action always ends the loop, even when the knockout sequence is cut short by a
        // cancel below.
        stopLooping = true;
        break;
      case PAUSE_VIDEO:
        if (videoPlayer_ != null) videoPlayer_.pause();
        break;
      case USER_PRESSED_BACK_BUTTON:
        fadeOutAndFinish(R.drawable.back_frame);
        stopLooping = true;
        break;
      default:
        logger_.logWarning("Unknown message received");
        break;
      }
    }
    catch (VideoPlayer.CanceledException exception)
    {
      // The video player has been canceled; keep looping.
    }
    return !stopLooping;
  }

  // Handles the back button; other keys go to the default handling.
  @Override public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean eventHandled = true;
    // Only the first back press is handled; key repeats fall through to default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    {
      // Stops the checks and cancels the player before the fade-out, so no realtime check can
      // start a knockout mid-fade.
      haltAllPendingEvents();
      if (messageThread_.lock())
      {
        try
        {
          messageThread_.sendMessage(USER_PRESSED_BACK_BUTTON);
        }
        finally
        {
          messageThread_.unlock();
        }
      }
      else
        eventHandled = super.onKeyDown(keyCode, event);
    }
    else
      eventHandled = super.onKeyDown(keyCode, event);
    return eventHandled;
  }


  // ======================
  // Package methods
  // ======================

  // Releases the bitmaps that are being used by this Activity. After calling
  // this method, make sure to call finish(); never allow the user to return
  // to this Activity.
  void releaseBitmaps()
  {
    if (directionPad_ != null) directionPad_.releaseBitmaps();
    View gameScreenLayout = findViewById(R.id.gameScreenLayout);
    if (gameScreenLayout != null)
      gameScreenLayout.setBackgroundResource(0);
    // Only a request; bitmap memory is reclaimed when the collector chooses.
    System.gc();
    return;
  }


  // ======================
  // Private methods
  // ======================

  // Returns false if playback was interrupted or canceled; true otherwise.
  private boolean enableButtonsJustBeforeFightBegins()
  {
    try
    {
      videoPlayer_.playUntil(GameModel.TIME_TO_BLINK_BUTTONS_PRECEDING_FIGHT);
    }
    catch (InterruptedException exception)
    {
      // Interrupted; allow control to return to the main loop.
      return false;
    }
    catch (VideoPlayer.CanceledException exception)
    {
      // Cleanup operations have begun so prevent access to the direction pad.
      return false;
    }
    // Reached only when playback reached 20500 ms; a cancel leaves the pad untouched.
    directionPad_.enableNormally();
    return true;
  }

  private void initializeVideo()
  {
    Uri videoUri = gameModel_.getVideoUri();
    // A null URI leaves the player uninitialized; onResume then shows the toast and finishes.
    if (videoUri == null)
    {
      logger_.logError("Video not supported on this platform");
      return;
    }
    videoPlayer_.initialize(this, videoUri);
    videoPlayer_.setReadyListener(this);
    return;
  }

  private void initializeDeveloperUi()
  {
    initializeGhostPlayer();
    if (ghostPlayer_ != null)
      developerUi_ = new DeveloperUi(findViewById(R.id.gameScreenLayout),
        ghostPlayer_);
    return;
  }

  private void initializeGhostPlayer()
  {
    Assert.isTrue(getApplication() instanceof MyApplication);
    MyApplication application = (MyApplication) getApplication();
    // The ghost player and developer UI exist only when the application enables them; both stay
    // null otherwise.
    if (application.getGhostPlayerEnabled())
    {
      ghostPlayer_ = new GhostPlayer();
      ghostPlayer_.setVideoPlayer(videoPlayer_);
      ghostPlayer_.setDirectionPad(directionPad_);
      ghostPlayer_.setGameModel(gameModel_);
      ghostPlayer_.start();
    }
    return;
  }

  private boolean shutdownBackgroundThreads()
  {
    // Indicate that we are shutting down, so we don't access
    // any of the resources we are about to terminate.
    boolean success = false;
    if (messageThread_.lock())
    {
      try
      {
        messageThread_.stop();
      }
      finally
      {
        messageThread_.unlock();
      }

      // Force all tasks to stop.
      threadScheduler_.shutdownNow();
      try
      {
        // shutdownNow interrupts tasks blocked in the video player; this waits up to 1000 ms for
        // them to exit.
        success = threadScheduler_.awaitTermination(ON_DESTROY_MILLISECOND_TIMEOUT,
          TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException exception)
      {
        logger_.logWarning("Unable to cleanly terminate threads");
      }
    }
    return success;
  }

  private void cleanupGhostPlayer()
  {
    if (ghostPlayer_ != null)
    {
      ghostPlayer_.stop();
      ghostPlayer_ = null;
    }
    return;
  }

  private boolean retryingGame()
  {
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // Without extras or without the flag this is a normal first game.
    return (extras != null) ? extras.getBoolean("retryingGame", false) : false;
  }

  // Returns whether the user performed the requested action at the proper time.
  private boolean isUserActionInTimeForCurrentActionCue()
  {
    // Callers must first check noMoreActionCues.
    Assert.isFalse(gameModel_.noMoreActionCues());
    int userTouchTime = videoPlayer_.getCurrentPosition();
    return gameModel_.justInTime(userTouchTime);
  }

  private boolean doesDirectionMatchCurrentActionCue(Direction direction)
  {
    ActionCue actionCue = gameModel_.getCurrentActionCue();
    // The direction pad must map every touched view to a direction.
    Assert.isNotNull(direction);
    return (actionCue.direction_ == direction);

  }

  // Consumes the current action cue and vibrates the phone.
  private void consumeCurrentActionCue()
  {
    ActionCue actionCue = gameModel_.getCurrentActionCue();
    haptic_.vibrate(actionCue.vibrationPattern_);
    gameModel_.consumeCurrentActionCue();
  }

  private void handleWrongUserAction()
    throws InterruptedException, VideoPlayer.CanceledException
  {
    directionPad_.disableWithBlink();
    // The mask is shown and waited for while the video is still running, so the cut to the
    // knockout is hidden behind a still frame.
    videoPlayer_.showVideoMask(gameModel_.getFirstKnockoutMaskId());
    videoPlayer_.waitForVideoMask();
    videoPlayer_.pause();

    videoPlayer_.playStartingAt(gameModel_.getTimeAtBeginningOfKnockout());
    videoPlayer_.setContentDescription(GameModel.KNOCKOUT_SCENE);
    trackValue(DEFEAT_REASON, DEFEAT_REASON_WRONG_BUTTON);

    videoPlayer_.playUntil(gameModel_.getTimeToHideKnockoutMask());
    videoPlayer_.hideVideoMask();
    waitUntilItsTimeToStartTryAgainMusic();
    promptUserToTryAgain();
    return;
  }

  // Returns true if the user has reached the end of the video; false otherwise.
  private boolean completeVictoryHandling()
  {
    videoPlayer_.setContentDescription(GameModel.VICTORY_SCENE);
    // Called on every check after the last cue; the isEnabled test makes the pad blink only once.
    if (directionPad_.isEnabled()) directionPad_.disableWithBlink();
    if (isEndOfVideo())
    {
      endGame();
      return true;
    }
    return false;
  }

  private boolean playingIntermissionVideo()
  {
    final int currentMS = videoPlayer_.getCurrentPosition();
    // Half-open window: 55960 is inside the intermission, 63580 is not.
    return ((currentMS >= GameModel.TIME_AT_BEGINNING_OF_INTERMISSION)
      && (currentMS < GameModel.TIME_AT_END_OF_INTERMISSION));
  }

  // If we are currently in an intermission section of the video, disable
  // the direction pad. Otherwise, enable the direction pad.
  private void updateDirectionPadForIntermission()
  {
    // One-way state machine: the pad is disabled once on entering the window and re-enabled once
    // on leaving it. Re-entering the window after ENDED trips the assertion.
    if (playingIntermissionVideo())
    {
      if (intermission_ == Intermission.NOT_STARTED)
      {
        directionPad_.disableNormally();
        intermission_ = Intermission.IN_PROGRESS;
      }
      Assert.isFalse(intermission_ == Intermission.ENDED);
    }
    else if (intermission_ == Intermission.IN_PROGRESS)
    {
      directionPad_.enableNormally();
      intermission_ = Intermission.ENDED;
    }
    return;
  }

  // Returns false if we should stop checking in real-time, because e.g. the game is over.
  private boolean handleRealtimeCheck()
    throws InterruptedException, VideoPlayer.CanceledException
  {
    updateProgressBar();
    if (gameModel_.noMoreActionCues())
      return !completeVictoryHandling();
    updateDirectionPadForIntermission();
    if (wasUserTooLate())
    {
      playDefeatVideoUntilItsTimeToStartTryAgainMusic();
      promptUserToTryAgain();
      trackValue(DEFEAT_REASON, DEFEAT_REASON_TOO_SLOW);
      return false;
    }
    return true;
  }

  private void updateProgressBar()
  {
    int currentMS = videoPlayer_.getCurrentPosition();
    double percentComplete = gameModel_.getPercentOfGameComplete(currentMS);
    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.updatePercentProgress(percentComplete);
    return;
  }

  // Monitors the progress of the video.
  private void startRealTimeMonitoringOfVideoProgress()
  {
    // Skips scheduling once the game has been canceled.
    realtimeCheckGeneratorLock_.lock();
    // After haltAllPendingEvents has run, no new checks are scheduled.
    if (!gameModel_.getCanceled())
      realtimeCheckGenerator_ = threadScheduler_.scheduleWithFixedDelay(
        new RealtimeCheckGenerator(),
        MILLISECONDS_BETWEEN_REALTIME_CHECKS,
        MILLISECONDS_BETWEEN_REALTIME_CHECKS,
        TimeUnit.MILLISECONDS);
    realtimeCheckGeneratorLock_.unlock();
    return;
  }

  // Starts the game by creating an instance of the StartGame class and running it.
  private void startGame()
  {
    Runnable startGame = new StartGame();
    threadScheduler_.execute(startGame);
    return;
  }

  // Starts a retry at the game by creating an instance of the StartRetryOfGame class
  // and running it.
  private void startRetryOfGame()
  {
    Runnable startRetryOfGame = new StartRetryOfGame();
    threadScheduler_.execute(startRetryOfGame);
    return;
  }

  private boolean isEndOfVideo()
  {
    // Strictly after 112300 ms; a position of exactly 112300 is not the end.
    return (videoPlayer_.getCurrentPosition() > GameModel.TIME_AT_END_OF_GAME);
  }

  private boolean wasUserTooLate()
  {
    long currentMS = videoPlayer_.getCurrentPosition();
    return gameModel_.tooLate(currentMS);
  }

  // Plays the defeat (knockout) video until it is time for the music.
  private void playDefeatVideoUntilItsTimeToStartTryAgainMusic()
    throws InterruptedException, VideoPlayer.CanceledException
  {
    videoPlayer_.setContentDescription(GameModel.KNOCKOUT_SCENE);
    // The wait is for the knockout cue being missed, so the video is paused first and then masked,
    // unlike the wrong-button path.
    videoPlayer_.pause();

    videoPlayer_.showVideoMask(gameModel_.getFirstKnockoutMaskId());
    videoPlayer_.waitForVideoMask();
    directionPad_.disableWithBlink();
    videoPlayer_.playSegment(gameModel_.getTimeAtBeginningOfKnockout(),
      gameModel_.getTimeToHideKnockoutMask());
    videoPlayer_.hideVideoMask();
    videoPlayer_.playUntil(gameModel_.getTimeToPlayTryAgainMusic());
    return;
  }

  private void waitUntilItsTimeToStartTryAgainMusic()
    throws InterruptedException, VideoPlayer.CanceledException
  {
    videoPlayer_.playUntil(gameModel_.getTimeToPlayTryAgainMusic());
    return;
  }

  private void endGame()
  {
    fadeOutAndFinish(R.drawable.victory_frame);
    return;
  }

  private void promptUserToTryAgain()
    throws InterruptedException, VideoPlayer.CanceledException
  {
    // Play the try again music.
    MusicService.beginTryAgainMusic(this);

    // Play until it is time to show the final knockout mask.
    videoPlayer_.playUntil(gameModel_.getTimeToShowKnockoutMask());
    videoPlayer_.pause();
    videoPlayer_.showVideoMask(gameModel_.getLastKnockoutMaskId());
    trackValue(PERCENT_OF_GAME_COMPLETED, gameModel_.getPercentOfGameComplete());

    fadeAnimator_.fadeOut();
    boolean succeeded = fadeAnimator_.waitForFadeOutToEnd();
    // If the fade-out times out, TryAgainScreen is not started.
    if (!succeeded)
    {
      logger_.logWarning("fade out timed out");
      return;
    }

    Intent intent = new Intent(this, TryAgainScreen.class);
    startActivity(intent);
    return;
  }

  private void fadeOutAndFinish(int stillFrameResourceId)
  {
    View layout = findViewById(R.id.gameScreenLayout);
    // Does nothing unless the layout is visible.
    if (layout.getVisibility() != View.VISIBLE) return;

    directionPad_.disableNormally();
    videoPlayer_.showVideoMask(stillFrameResourceId);
    videoPlayer_.waitForVideoMask();
    videoPlayer_.pause();
    fadeAnimator_.fadeOut();
    try
    {
      boolean succeeded = fadeAnimator_.waitForFadeOutToEnd();
      if (!succeeded)
      {
        logger_.logWarning("unable to wait for fade out to end");
        // On a fade timeout the Activity finishes without starting the intro screen.
        finish();
        return;
      }
    }
    catch (InterruptedException exception)
    {
      logger_.logWarning("Interrupted");
    }
    Intent intent = new Intent(this, IntroScreen.class);
    startActivity(intent);
    finish();
    return;
  }

  private boolean videoNotSupported()
  {
    return (gameModel_.getVideoUri() == null);
  }

  private void showVideoNotSupportedToast()
  {
    CharSequence text = "Oh no! This device does not meet the minimum system requirements";
    Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
    return;
  }

  // Halt all events immediately, so as to minimize asynchronous
  // operations occurring while this Activity is stopped.
  private void haltAllPendingEvents()
  {
    Assert.isNotNull(realtimeCheckGeneratorLock_);
    // Cancelling the future and setting the canceled flag share one lock with
    // startRealTimeMonitoringOfVideoProgress, so a start task running concurrently either
    // schedules before this and is cancelled here, or sees the flag and never schedules.
    realtimeCheckGeneratorLock_.lock();
    if (realtimeCheckGenerator_ != null)
      realtimeCheckGenerator_.cancel(false);
    gameModel_.setCanceled(true);
    realtimeCheckGeneratorLock_.unlock();
    if (!messageThread_.lock())
    {
      logger_.logWarning("unable to cleanup safely; aborting");
      return;
    }
    try
    {
      messageThread_.drain();
    }
    finally
    {
      messageThread_.unlock();
    }
    // Runs after the queue is drained, so a message handler blocked inside the player gets a
    // CanceledException instead of waiting out its segment.
    videoPlayer_.cancel();
    return;
  }


  // ==================================
  // Private member variables
  // ==================================

  // Keys for analytics.
  private static final String DEFEAT_REASON = "reason for defeat";
  private static final String DEFEAT_REASON_TOO_SLOW = "too slow";
  private static final String DEFEAT_REASON_WRONG_BUTTON = "wrong button pressed";
  private static final String PERCENT_OF_GAME_COMPLETED = "percent complete";

  // Message thread handler ids.
  private static final int REALTIME_CHECK = 2;
  private static final int USER_DID_WRONG_ACTION = 3;
  private static final int USER_PRESSED_BACK_BUTTON = 4;
  private static final int PAUSE_VIDEO = 5;

  /**
   * At least two threads are needed: StartGame stays blocked in playUntil(20500) after it
   * schedules the realtime checks, and those checks need a second pool thread to fire.
   */
  private static final int MIN_THREAD_POOL_SIZE = 2;
  /**
   * Fixed delay rather than fixed rate, so a slow check pushes the next one back instead of
   * queueing a burst; at most 20 checks per second.
   */
  private static final int MILLISECONDS_BETWEEN_REALTIME_CHECKS = 50;
  private static final int ON_DESTROY_MILLISECOND_TIMEOUT = 1000;

  private boolean needToReturnToFixActivityOrderBug_;

  private volatile Logger logger_ = new Logger("GameScreen");

  private volatile FadeAnimator fadeAnimator_ = new FadeAnimator(this, R.id.gameScreenLayout);

  private volatile GameModel gameModel_ = new GameModel(this);
  private volatile DirectionPad directionPad_ = new DirectionPad(this);

  private volatile ScheduledExecutorService threadScheduler_ =
    Executors.newScheduledThreadPool(MIN_THREAD_POOL_SIZE);

  // Set to null when the Activity is destroyed.
  private volatile VideoPlayer videoPlayer_ = new VideoPlayer();

  private volatile MessagePumpThread messageThread_ = new MessagePumpThread(this);

  private GhostPlayer ghostPlayer_;
  private Haptic haptic_ = new Haptic();
  private volatile ScheduledFuture<?> realtimeCheckGenerator_;
  private volatile Lock realtimeCheckGeneratorLock_ = new ReentrantLock();
  private Intermission intermission_ = Intermission.NOT_STARTED;
  private DeveloperUi developerUi_;


  // ======================
  // Private classes
  // ======================

  private class RealtimeCheckGenerator extends Thread
  {
    private Logger logger_ = new Logger("RealtimeCheckGenerator");

    /**
     * Only posts a message; the check itself runs on the message thread, serialized with the other
     * messages.
     */
    @Override public void run()
    {
      if (!messageThread_.lock())
      {
        logger_.logWarning("cannot get message thread lock");
        return;
      }
      try
      {
        messageThread_.sendMessage(REALTIME_CHECK);
      }
      finally
      {
        messageThread_.unlock();
      }
      return;
    }
  }

  private class StartGame implements Runnable
  {
    private Logger logger_ = new Logger("StartGame");

    StartGame()
    {
    }

    public void run()
    {
      videoPlayer_.setContentDescription(GameModel.INTRO_SCENE);
      try
      {
        // If the fade-in does not finish, the game never starts: no monitoring and no pad.
        boolean succeeded = fadeAnimator_.waitForFadeInToEnd();
        if (!succeeded)
        {
          logger_.logWarning("unable to wait for fadeout to end");
          return;
        }
        videoPlayer_.waitForVideoMask();
        // A short intro segment plays behind the mask before it is hidden.
        videoPlayer_.playSegment(GameModel.TIME_AT_BEGINNING_OF_VIDEO,
          GameModel.TIME_TO_HIDE_INTRO_MASK);
      }
      catch (InterruptedException exception)
      {
        // Interrupted; no need to continue.
        return;
      }
      catch (VideoPlayer.CanceledException exception)
      {
        // The video player has been canceled; no need to continue.
        return;
      }
      videoPlayer_.hideVideoMask();
      startRealTimeMonitoringOfVideoProgress();
      // The content description changes only if playback reached the fight start without being
      // interrupted or canceled.
      if (enableButtonsJustBeforeFightBegins())
        videoPlayer_.setContentDescription(GameModel.FIGHT_SCENE);
      return;
    }
  }

  private class StartRetryOfGame implements Runnable
  {
    private Logger logger_ = new Logger("StartRetryOfGame");
    StartRetryOfGame()
    {
    }
    public void run()
    {
      try
      {
        boolean succeeded = fadeAnimator_.waitForFadeInToEnd();
        if (!succeeded)
        {
          logger_.logWarning("unable to wait for fade out to end");
          return;
        }
        videoPlayer_.waitForVideoMask();
        // A retry skips straight to a segment just before the fight, unlike StartGame's intro.
        videoPlayer_.playSegment(GameModel.TIME_AT_BEGINNING_OF_FIGHT,
          GameModel.TIME_TO_HIDE_FIGHT_MASK);
      }
      catch (InterruptedException exception)
      {
        // Interrupted; no need to continue.
        return;
      }
      catch (VideoPlayer.CanceledException exception)
      {
        // The video player has been canceled; no need to continue.
        return;
      }
      videoPlayer_.hideVideoMask();
      startRealTimeMonitoringOfVideoProgress();
      if (enableButtonsJustBeforeFightBegins())
        videoPlayer_.setContentDescription(GameModel.FIGHT_SCENE);
      return;
    }

  }

  // Tracks the intermission section of the video, during which the
  // direction pad is disabled.
  private enum Intermission
  {
    NOT_STARTED,
    IN_PROGRESS,
    ENDED
  }

}


// vim: et ts=2 sw=2
