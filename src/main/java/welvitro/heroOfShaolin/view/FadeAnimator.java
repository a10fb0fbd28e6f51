/*
 * Fades an activity's view, found by id, in or out using animation resources, and lets another
 * thread block until the fade ends. fadeIn and fadeOut look the view up again, load a fresh
 * animation with a new listener, and post its start to uiHandler_. The wait methods return the
 * result of that listener's waitForEndOfAnimation, so each wait method must follow its matching
 * fade call.
 */
package welvitro.heroOfShaolin.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

public class FadeAnimator {

    private Logger logger_ = new Logger("FadeAnimator");
    private View viewToFade_;
    private Activity activityToFade_;
    private int idOfViewToFade_;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the animation
     * starts run on that thread.
     */
    private Handler uiHandler_ = new Handler();
    private ViewHidingAnimationListener fadeOutListener_;
    private SynchronizingAnimationListener fadeInListener_;

    public FadeAnimator(Activity activity, int idOfViewToFade) {
        Assert.isNotNull(activity);
        activityToFade_ = activity;
        idOfViewToFade_ = idOfViewToFade;
    }

    public void fadeIn() {
        cacheViewToFade();
        // Set to visible before the fade-in is posted, on the calling thread.
        viewToFade_.setVisibility(View.VISIBLE);
        fadeInListener_ = new SynchronizingAnimationListener();
        fade(R.anim.fadein, fadeInListener_);
    }

    public void fadeOut() {
        cacheViewToFade();
        fadeOutListener_ = new ViewHidingAnimationListener(viewToFade_);
        fade(R.anim.fadeout, fadeOutListener_);
    }

    public boolean waitForFadeInToEnd() throws InterruptedException {
        // Valid only after fadeIn has created fadeInListener_.
        return fadeInListener_.waitForEndOfAnimation();
    }

    public boolean waitForFadeOutToEnd() throws InterruptedException {
        return fadeOutListener_.waitForEndOfAnimation();
    }

    private void cacheViewToFade() {
        // Looked up on every fade, so a view replaced since the previous call is picked up; an
        // unknown id throws.
        viewToFade_ = activityToFade_.findViewById(idOfViewToFade_);
        if (viewToFade_ == null) {
            throw new RuntimeException("Unable to find view to fade");
        }
    }

    private void fade(int animationId, Animation.AnimationListener listener) {
        Animation fadeAnimation = createFadeAnimation(animationId, listener);
        // The animation is built on the calling thread, but it starts only when uiHandler_ runs
        // this runnable.
        uiHandler_.post(new Runnable() {
            @Override
            public void run() {
                startAnimation(fadeAnimation);
            }
        });
    }

    private void startAnimation(Animation fadeAnimation) {
        // Looks the view up again at run time instead of using viewToFade_.
        View layout = activityToFade_.findViewById(idOfViewToFade_);
        if (layout == null) {
            throw new RuntimeException("Missing layout");
        }
        Assert.isNotNull(fadeAnimation);
        layout.startAnimation(fadeAnimation);
    }

    private Animation createFadeAnimation(int animationId, Animation.AnimationListener animList) {
        Animation fadeAnimation = AnimationUtils.loadAnimation(activityToFade_, animationId);
        // loadAnimation returns a new instance; these checks confirm it has not run yet.
        Assert.isFalse(fadeAnimation.hasStarted());
        Assert.isFalse(fadeAnimation.hasEnded());
        fadeAnimation.setAnimationListener(animList);
        return fadeAnimation;
    }

}
