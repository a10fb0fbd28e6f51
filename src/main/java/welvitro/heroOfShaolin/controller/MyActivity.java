/*
 * Base activity for the screens. It ties an Analytics instance to the lifecycle: it initializes it
 * in onCreate, starts it in onStart and stops it in onStop. Its tracking helpers log a warning
 * instead of calling analytics when the field is null. It also sets the application's alive flag
 * through beginLife and endLife, finishes a task-root screen on request, and offers short
 * interruptible sleeps.
 */
package welvitro.heroOfShaolin.controller;

import android.app.Activity;
import android.os.Bundle;

import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Analytics;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

public class MyActivity extends Activity {
    /**
     * Protected so subclasses can pass it on, as IntroScreen does for screen-size tracking.
     */
    protected Analytics analytics_ = new Analytics();
    private Logger logger_ = new Logger("MyActivity");

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        analytics_.initialize(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        analytics_.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        analytics_.stop(this);
    }

    protected void trackValue(String name, Long value) {
        if(analytics_ == null) {
            logger_.logWarning("analytics missing");
        } else {
            analytics_.trackValue(name, value);
        }
    }

    protected void trackAlert(String alert) {
        if(analytics_ == null) {
            logger_.logWarning("analytics missing");
        } else {
            // Alerts are stored under the fixed name "alert", with the text as a string value.
            analytics_.trackValue("alert", alert);
        }
    }

    protected void trackValue(String name, String value) {
        if(analytics_ == null) {
            logger_.logWarning("analytics missing");
        } else {
            analytics_.trackValue(name, value);
        }
    }

    protected void commitTracking() {
        if(analytics_ == null) {
            logger_.logWarning("analytics missing");
        } else {
            analytics_.commit();
        }
    }

    protected void beginLife() {
        // The cast needs the application object to be MyApplication; the assert checks that before
        // the flag is set.
        Assert.isTrue(getApplication() instanceof MyApplication);
        ((MyApplication)getApplication()).setAlive(true);
    }

    protected void endLife() {
        Assert.isTrue(getApplication() instanceof MyApplication);
        ((MyApplication)getApplication()).setAlive(false);
    }

    // Finishes this activity when it is the task root.
    // Returns true if the caller should return from onCreate() right away.
    protected boolean needToReturnToFixActivityOrderingBugFromOnCreate() {
        boolean excellentThisAppWillBeHaveReturnToStartMenu;
        // The finish() call here is why the caller must skip the rest of its setup when this
        // returns true.
        if(isTaskRoot()) {
            finish();
            excellentThisAppWillBeHaveReturnToStartMenu = true;
        } else {
            excellentThisAppWillBeHaveReturnToStartMenu = false;
        }
        return excellentThisAppWillBeHaveReturnToStartMenu;
    }

    protected void sleepInterruptibly(int milliSeconds) {
        // An interrupt ends the sleep early and is swallowed, so callers cannot tell a short sleep
        // from a full one.
        try {
            Thread.sleep(milliSeconds);
        } catch(InterruptedException e) {
            /* do nothing */
        }
    }

    // Pauses briefly before the next activity is started and this one finishes.
    protected void hackToFixActivityStartStopProblem() {
        sleepInterruptibly(75);
    }

}
