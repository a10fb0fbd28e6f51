/*
 * Shows the help layout with a fade-in, then waits for a release on OK or a back press. Either one
 * fades the screen out on a worker thread, starts the intro screen and finishes this one.
 * needToStopMusicService_ serves two purposes: onPause ends the music unless that exit has begun,
 * and the exit can run only once. The screen never outlives a pause, because onPause finishes it
 * if nothing else has.
 */
package welvitro.heroOfShaolin.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.view.FadeAnimator;
import welvitro.heroOfShaolin.view.MusicService;

public class HelpScreen extends MyActivity implements View.OnTouchListener {

    private ImageButton okButton_;
    private Logger logger_ = new Logger("HelpScreen");
    private FadeAnimator fadeAnimator_ = new FadeAnimator(this, R.id.helpLayout);
    private boolean needToStopMusicService_ = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When this screen is the task root, the helper has already finished it, so the layout is
        // not inflated and okButton_ stays null.
        if(!needToReturnToFixActivityOrderingBugFromOnCreate()) {
            setContentView(R.layout.help);
            initializeButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        fadeAnimator_.fadeIn();
        beginLife();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(needToStopMusicService_) {
            MusicService.endMusicWithFadeout(this);
        }
        releaseBitmaps();
        endLife();
        // Finishing on every pause keeps this screen out of the back stack; the check skips the
        // call when finish() has already run.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(
            View viewTouched,
            MotionEvent event)
    {
        final boolean areWeDoneProcessing;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (viewTouched == okButton_) {
                fadeOutAndThenFinish();
            } else {
                logger_.logWarning("Unknown view detected");
            }
            // The button still gets the event, so its pressed state ends normally, and its result
            // is what this listener returns.
            areWeDoneProcessing = viewTouched.onTouchEvent(event);
            // Only the first release is acted on, and the listener is removed.
            okButton_.setOnTouchListener(null);
        } else {
            areWeDoneProcessing = viewTouched.onTouchEvent(event);
        }
        return areWeDoneProcessing;
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event)
    {
        boolean processed;
        if((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getRepeatCount() == 0))
        {
            fadeOutAndThenFinish();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    private void initializeButton() {
        okButton_ = (ImageButton)findViewById(R.id.okButton);
        if(okButton_ == null) {
            throw new RuntimeException("Unable to find button");
        }
        okButton_.setOnTouchListener(this);
    }

    private void fadeOutAndThenFinish() {
        // A release of OK and a back press, or two back presses, fade out and return only once.
        if(!needToStopMusicService_) {
            return;
        }
        needToStopMusicService_ = false;
        new Thread() {
            public void run() {
                try {
                    // Waiting for the fade-in keeps the fade-out from starting while the screen is
                    // still fading in; a timeout is only logged and the fade-out goes ahead.
                    boolean succeeded = fadeAnimator_.waitForFadeInToEnd();
                    if(!succeeded) {
                        logger_.logWarning("timed out waiting for fade in to end");
                    }
                    fadeAnimator_.fadeOut();
                    if(!fadeAnimator_.waitForFadeOutToEnd()) {
                        logger_.logWarning("timed out waiting for fade out to end");
                    }
                } catch(InterruptedException e) {
                    logger_.logWarning("Interrupted waiting for fade out");
                }
                // This is reached after a timeout or an interrupt as well, so those cases still
                // return to the intro screen.
                hackToFixActivityStartStopProblem();
                Intent intent = new Intent(HelpScreen.this, IntroScreen.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    private void releaseBitmaps() {
        if(okButton_ != null) {
            // Dropping the backgrounds lets their images be collected; System.gc() below only
            // requests a collection.
            okButton_.setBackgroundResource(0);
        }
        View view = findViewById(R.id.helpLayout);
        if(view != null) {
            view.setBackgroundResource(0);
        }
        System.gc();
    }

}
