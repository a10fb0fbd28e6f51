/*
 * Runs the screen shown after a lost round, where the player picks yes to play again, no to leave,
 * or Back to return to the intro. Each choice goes through fadeOutAndFinish, which starts the fade
 * and the music fadeout and then, on a new thread, waits for the fade to end before running a
 * Runnable that opens the next screen or an ad and finishes this one. The touch and key handlers
 * share inputEnabled_, so after the first accepted choice later ones fall through to default
 * handling until onResume sets it again. Leaving the foreground always finishes the screen,
 * because onPause calls finish.
 */
package welvitro.heroOfShaolin.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.view.FadeAnimator;
import welvitro.heroOfShaolin.view.MusicService;

import com.appflood.AppFlood;

import org.json.JSONObject;

public class TryAgainScreen extends MyActivity implements View.OnTouchListener
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the inherited check returns true, none of the layout, buttons or ad delegate is set
        // up, which is why releaseBitmaps checks the buttons for null.
        if(!needToReturnToFixActivityOrderingBugFromOnCreate())
        {
            setContentView(R.layout.tryagain);
            initializeButtons();
            try
            {
                // The delegate only logs entry and exit of each ad callback, and any exception
                // raised while installing it is swallowed so the screen still shows.
                AppFlood.setEventDelegate(new AppFlood.AFEventDelegate() {
                    private Logger logger_ = new Logger("AfEventDelegate");
                    public void onFinished(boolean haveAd, int type)
                    {
                        logger_.logEntry("onFinished");
                        logger_.logExit("onFinished");
                    }

                    public void onClick(JSONObject params)
                    {
                        logger_.logEntry("onClick");
                        logger_.logExit("onClick");
                    }

                    public void onClose(JSONObject params)
                    {
                        logger_.logEntry("onClose");
                        logger_.logExit("onClose");
                    }
                });
            }
            catch(Exception e)
            {
                // AppFlood errors are ignored.
            }
        }
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onResume()
    {
        super.onResume();
        // inputEnabled_ is reset here so a screen that comes back to the foreground accepts a
        // choice again.
        fadeAnimator_.fadeIn();
        beginLife();
        
        inputEnabled_ = true;
    }

    public void onPause()
    {
        super.onPause();
        // The music fadeout, endLife and finish run on every pause, so this screen never stays in
        // the back stack, and endLife pairs with the beginLife call in onResume.
        MusicService.endMusicWithFadeout(this);

        endLife();
        finish();
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        // Explicitly release the bitmaps held by the views.
        super.onDestroy();
        releaseBitmaps();
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        // Buttons only act when the touch is released.
        boolean eventHandled = true; 
        // Presses and moves go to the button itself so its pressed look still draws; only the
        // release picks a choice.
        if(event.getAction() != MotionEvent.ACTION_UP)
            eventHandled = view.onTouchEvent(event);
        else
        {
            // Once a choice is made, later releases get default handling and choose nothing.
            if(!inputEnabled_)
                eventHandled = view.onTouchEvent(event);
            else
            {
                if(view == yesButton_)
                    handleYesButtonPressed();
                else if(view == noButton_)
                    handleNoButtonPressed();
                else
                    logger_.logWarning("Unexpected view touched");

                // Ignore further touches while fading out.
                disableInput(); 
                // The release is still handed to the button so its pressed state is cleared.
                eventHandled = view.onTouchEvent(event);
            }
        }

        return eventHandled;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean eventHandled = true;
        // Auto-repeated Back events (repeat count above zero) are left to the default handler.
        boolean onBackKeyDown =
            (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0);
        if(onBackKeyDown)
        {
            if(!inputEnabled_)
                eventHandled = super.onKeyDown(keyCode, event);
            else
            {
                // Back while input is enabled fades out to the intro screen, and disableInput then
                // blocks the buttons.
                fadeOutAndFinish(new LaunchIntroScreen());
                disableInput();
            }
        }
        else
            eventHandled = super.onKeyDown(keyCode, event);
        return eventHandled;
    }
    
    /**
     * Runs on the fade-out thread: it records the retry count, then shows the full-screen ad and
     * finishes this screen.
     */
    private class LaunchAd implements Runnable
    {
        private Logger logger_ = new Logger("LaunchAd");

        public void run()
        {
            // Track the number of retries before the ad is shown.
            MyApplication application = (MyApplication)getApplication();
            trackValue("retries", (long)application.getRetries());
            AppFlood.showFullScreen(TryAgainScreen.this);
            finish();
        }
    }

    private class LaunchIntroScreen implements Runnable
    {
        private Logger logger_ = new Logger("LaunchIntroScreen");

        public void run()
        {
            Intent intent = new Intent(TryAgainScreen.this, IntroScreen.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the game with the retryingGame extra set to true, then finishes this screen.
     */
    private class LaunchGameScreen implements Runnable
    {
        private Logger logger_ = new Logger("LaunchGameScreen");

        public void run()
        {
            Intent intent = new Intent(TryAgainScreen.this, GameScreen.class);
            intent.putExtra("retryingGame", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Used when no ad can be shown, so choosing no just closes the screen.
     */
    private class FinishTryAgainScreen implements Runnable
    {
        public void run()
        {
            finish();
        }
    }

    private void initializeButtons()
    {
        yesButton_ = (ImageButton)findViewById(R.id.yesButton);
        noButton_ = (ImageButton)findViewById(R.id.noButton);
        yesButton_.setOnTouchListener(this);
        noButton_.setOnTouchListener(this);
    }

    /**
     * setRetryGame also increments the application's retry count, so each yes adds one before the
     * count is read by LaunchAd on a later no.
     */
    private void handleYesButtonPressed()
    {
        MyApplication application = (MyApplication)getApplication();
        application.setRetryGame(true);
        fadeOutAndFinish(new LaunchGameScreen());
    }

    private void handleNoButtonPressed()
    {
        // The ad is only attempted when the ad service reports a connection.
        if(AppFlood.isConnected())
        {
            fadeOutAndFinish(new LaunchAd());
        }
        else
        {
            fadeOutAndFinish(new FinishTryAgainScreen());
        }
    }

    /**
     * The caller gets control back at once. If waitForFadeOutToEnd returns false, the thread logs
     * and returns without running preFinishAction, so nothing is launched and the screen is not
     * finished. An interrupt is logged and the action still runs, and the action runs on this new
     * thread, not the UI thread.
     */
    private void fadeOutAndFinish(final Runnable preFinishAction)
    {
        fadeAnimator_.fadeOut();
        MusicService.endMusicWithFadeout(this);
        
        (new Thread()
        {
            public void run()
            {
                try
                {
                    boolean succeeded = fadeAnimator_.waitForFadeOutToEnd();
                    if(!succeeded)
                    {
                        logger_.logError("timed out waiting for fade out");
                        return;
                    }
                }
                catch(InterruptedException e)
                {
                    logger_.logWarning("Interrupted waiting for fade out");
                }

                hackToFixActivityStartStopProblem();
                preFinishAction.run();
            }
        }).start();
    }
    
    /**
     * Setting resource 0 removes each background drawable, and System.gc then asks the runtime to
     * collect what was released.
     */
    private void releaseBitmaps()
    {
        if(yesButton_ != null)
            yesButton_.setBackgroundResource(0);
        if(noButton_ != null)
            noButton_.setBackgroundResource(0);
        View tryAgainLayout = findViewById(R.id.tryAgainLayout);
        if(tryAgainLayout != null)
            tryAgainLayout.setBackgroundResource(0);
        
        System.gc();
    }
    
    /**
     * Requires initializeButtons to have run, since it dereferences both buttons without a null
     * check.
     */
    private void disableInput()
    {
        yesButton_.setOnTouchListener(null);
        noButton_.setOnTouchListener(null);
        inputEnabled_ = false;
    }
    
    /**
     * True while a button release or Back may pick a choice. It is cleared by disableInput and set
     * again in onResume.
     */
    private boolean inputEnabled_ = true;
    private ImageButton yesButton_;
    private ImageButton noButton_;
    private Logger logger_ = new Logger("TryAgainScreen");
    /**
     * Built during field initialization with the activity and the root layout id, so it acts on
     * tryAgainLayout once the content view is set.
     */
    private FadeAnimator fadeAnimator_ = new FadeAnimator(this,
        R.id.tryAgainLayout);
}
