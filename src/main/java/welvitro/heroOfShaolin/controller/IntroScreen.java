/*
 * Runs the title menu: it fades in, plays the intro music and offers fight, help and quit buttons.
 * Each button fades the screen out, then a pooled worker thread waits for the fade to end before
 * starting the game or help activity, or simply finishing. noNeedToEndMusic_ records that an exit
 * has begun; it tells onPause whether to end the music and makes back presses do nothing.
 * finishOnce() is called from onPause and from the worker tasks, and its lock and flag limit
 * finish() to one call.
 */
package welvitro.heroOfShaolin.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.view.DeveloperUi;
import welvitro.heroOfShaolin.view.FadeAnimator;
import welvitro.heroOfShaolin.view.MusicService;

import com.appflood.AppFlood;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntroScreen extends MyActivity implements View.OnTouchListener {

    private static final int MIN_THREAD_POOL_SIZE = 3;
    private static final int ON_DESTROY_MILLISECOND_TIMEOUT = 200;

    private ImageButton fightButton_;
    private ImageButton helpButton_;
    private ImageButton quitButton_;
    private volatile Logger logger_ = new Logger("IntroScreen");
    private volatile FadeAnimator fadeAnimator_ = new FadeAnimator(this, R.id.introScreenLayout);
    /**
     * The fade-out waits run on this pool so the UI thread never blocks on them; it is shut down
     * in onDestroy.
     */
    private volatile ScheduledExecutorService threadScheduler_ =
            Executors.newScheduledThreadPool(MIN_THREAD_POOL_SIZE);
    private DeveloperUi developerUi_;
    /**
     * Set by each button handler; onPause resets it after reading it.
     */
    private boolean noNeedToEndMusic_ = false;
    private boolean finished_ = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.intro);
        initializeButtonListeners();
        developerUi_ = new DeveloperUi(this, findViewById(R.id.introScreenLayout));
        try {
            AppFlood.initialize(this, "YOUR_APPFLOOD_APP_KEY", "YOUR_APPFLOOD_SECRET_KEY", 4);
        } catch(Exception e) {
            /* initialization failures are ignored */
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        beginLife();
        MyApplication app = (MyApplication)getApplication();
        // analytics_ is inherited from MyActivity, and its onCreate and onStart have already
        // initialized and started it.
        app.trackScreenSize(analytics_);
        if(app.isTablet()) {
            trackAlert("tablet detected");
        }
        fadeAnimator_.fadeIn();
        MusicService.beginIntroMusic(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // For help the music carries on into the next screen; fight and quit have already started
        // its fade-out themselves.
        if(noNeedToEndMusic_) {
            noNeedToEndMusic_ = false;
        } else {
            MusicService.endMusicWithFadeout(this);
        }
        releaseBitmaps();
        endLife();
        // The intro finishes on every pause, whatever the exit, so it is not kept behind the
        // screen it started.
        finishOnce();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts any task still waiting for a fade, and the wait below gives them
        // up to 200 ms to end before the references are dropped.
        threadScheduler_.shutdownNow();
        try {
            threadScheduler_.awaitTermination(ON_DESTROY_MILLISECOND_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch(InterruptedException e) {
            logger_.logWarning("Unable to cleanly terminate threads");
        }
        threadScheduler_ = null;
        fightButton_.setOnClickListener(null);
        helpButton_.setOnClickListener(null);
        quitButton_.setOnClickListener(null);
        fightButton_ = null;
        helpButton_ = null;
        quitButton_ = null;
        fadeAnimator_ = null;
        developerUi_ = null;
    }

    @Override
    public boolean onTouch(
            View view,
            MotionEvent event)
    {
        final boolean isFinishedProcessing;
        // Only a release chooses an action; other events go straight to the view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Assert.isNotNull(fightButton_);
            Assert.isNotNull(helpButton_);
            Assert.isNotNull(quitButton_);
            if (view == fightButton_) {
                handleFightButtonClick();
            } else if (view == helpButton_) {
                handleHelpButtonClick();
            } else if (view == quitButton_) {
                handleQuitButtonClick();
            } else {
                logger_.logError("Click notification from unknown view");
            }
            // Removing all three listeners after the first release stops a second button from
            // starting another exit: releasing help and then fight runs only the help path.
            fightButton_.setOnTouchListener(null);
            helpButton_.setOnTouchListener(null);
            quitButton_.setOnTouchListener(null);
            isFinishedProcessing = view.onTouchEvent(event);
        } else {
            isFinishedProcessing = view.onTouchEvent(event);
        }
        return isFinishedProcessing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach here, and the developer UI sees them before
        // the default handling.
        developerUi_.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event)
    {
        boolean processed;
        boolean keyBackPressAndHandled = (event.getRepeatCount() == 0) &&
                (keyCode == KeyEvent.KEYCODE_BACK);
        if(keyBackPressAndHandled) {
            // A back press during an exit is consumed without further action; otherwise it acts
            // like quit.
            if(!noNeedToEndMusic_) {
                handleQuitButtonClick();
            }
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    private void showScreenNotSupportedToast() {
        CharSequence text = "Oh no! This screen size is not supported.";
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void releaseBitmaps() {
        if(fightButton_ != null) {
            fightButton_.setBackgroundResource(0);
        }
        if(helpButton_ != null) {
            helpButton_.setBackgroundResource(0);
        }
        if(quitButton_ != null) {
            quitButton_.setBackgroundResource(0);
        }
        View view = findViewById(R.id.introScreenLayout);
        if(view != null) {
            view.setBackgroundResource(0);
        }
    }

    private void initializeButtonListeners() {
        fightButton_ = (ImageButton)findViewById(R.id.fightButton);
        helpButton_ = (ImageButton)findViewById(R.id.helpButton);
        quitButton_ = (ImageButton)findViewById(R.id.quitButton);
        fightButton_.setOnTouchListener(this);
        helpButton_.setOnTouchListener(this);
        quitButton_.setOnTouchListener(this);
    }

    /**
     * A private overload that builds an explicit intent from this activity to the given class.
     */
    private void startActivity(Class<?> activity) {
        Assert.isNotNull(activity);
        Intent intent = new Intent(IntroScreen.this, activity);
        startActivity(intent);
    }

    private void startActivityAfterFadeOutEnds(final Class<?> activity) {
        Assert.isNotNull(activity);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread. The next activity starts and this one finishes only
                    // after the fade-out ends. A timeout throws inside the task, so neither
                    // happens from here, and an interrupt, such as one from onDestroy, is only
                    // logged.
                    boolean fadeOutEnded = fadeAnimator_.waitForFadeOutToEnd();
                    if(fadeOutEnded) {
                        startActivity(activity);
                        finishOnce();
                    } else {
                        throw new RuntimeException("Timeout on fade out");
                    }
                } catch(InterruptedException e) {
                    logger_.logWarning("Interrupted waiting for fade out");
                }
            }
        };
        threadScheduler_.execute(r);
    }

    private void handleFightButtonClick() {
        fadeAnimator_.fadeOut();
        MusicService.endMusicWithFadeout(this);
        // As after help, the coming onPause leaves the music alone and a back press does nothing.
        noNeedToEndMusic_ = true;
        startActivityAfterFadeOutEnds(GameScreen.class);
    }

    /**
     * Unlike fight and quit, help does not end the music, so it keeps playing into the help
     * screen.
     */
    private void handleHelpButtonClick() {
        noNeedToEndMusic_ = true;
        fadeAnimator_.fadeOut();
        startActivityAfterFadeOutEnds(HelpScreen.class);
    }

    private void handleQuitButtonClick() {
        fadeAnimator_.fadeOut();
        MusicService.endMusicWithFadeout(this);
        finishMeAfterFadeOutEnds();
        noNeedToEndMusic_ = true;
    }

    private void finishMeAfterFadeOutEnds() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MyApplication app = (MyApplication)getApplication();
                // Recorded and dispatched before waiting, so it is sent even if the wait fails.
                trackValue("retries", Long.valueOf(app.getRetries()));
                commitTracking();
                // An interrupt, such as one from shutdownNow in onDestroy, still finishes the
                // screen, while a timeout throws and leaves finishing to other callers.
                try {
                    boolean fadeOutEnded = fadeAnimator_.waitForFadeOutToEnd();
                    if(fadeOutEnded) {
                        finishOnce();
                    } else {
                        throw new RuntimeException("Timeout on fade out");
                    }
                } catch(InterruptedException e) {
                    logger_.logWarning("Interrupted waiting for fade out");
                    finishOnce();
                }
            }
        };
        threadScheduler_.execute(r);
    }

    /**
     * Synchronized because onPause calls it on the UI thread and the tasks call it from pool
     * threads; finished_ turns every call after the first into a no-op.
     */
    synchronized public void finishOnce() {
        if(!finished_) {
            finish();
            finished_ = true;
        }
    }

}
