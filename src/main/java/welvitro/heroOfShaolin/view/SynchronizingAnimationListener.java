/*
 * Lets a thread block until an animation this listener is attached to reports its end.
 * onAnimationEnd sets a volatile flag, and waitForEndOfAnimation polls that flag through Poller.
 * On success the flag is reset, so the same listener can wait for the next run.
 */
package welvitro.heroOfShaolin.view;

import android.view.animation.Animation;

import welvitro.heroOfShaolin.utilities.Condition;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.Poller;

public class SynchronizingAnimationListener implements Animation.AnimationListener {

	private Logger logger_ = new Logger("SynchronizingAnimationListener");
	private volatile boolean animationEnded_;

	@Override
	public void onAnimationEnd(Animation animation) {
		animationEnded_ = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// no op
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// no op
	}

	public boolean waitForEndOfAnimation()
   throws InterruptedException {
		Poller.Result result = Poller.pollUntilTrueOrTimeout(new Condition() {
			@Override
			public boolean evaluate() {
				return animationEnded_;
			}
		});
		boolean success = false;
		switch (result) {
			// An interrupted wait is reported as success and clears the flag just like a normal
			// end. Only TIMEOUT returns false, and it leaves the flag as it was.
			case INTERRUPTED:
			case OK:
				animationEnded_ = false;
				success = true;
				break;
			case TIMEOUT:
				break;
			default:
				throw new RuntimeException("Unexpected return value");
		}
		return success;
	}
}
