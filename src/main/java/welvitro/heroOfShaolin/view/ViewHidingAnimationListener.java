/*
 * Animation listener that makes the given view invisible when its animation ends, then hands off
 * to the end handling of SynchronizingAnimationListener.
 */
package welvitro.heroOfShaolin.view;

import android.view.View;
import android.view.animation.Animation;

import welvitro.heroOfShaolin.utilities.Logger;

public class ViewHidingAnimationListener extends SynchronizingAnimationListener {

	private Logger logger_ = new Logger("ViewHidingAnimationListener");
	private View view_;
	
	public ViewHidingAnimationListener(View view) {
		view_ = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {	
		// The view is hidden before calling super, so it is already invisible when the
		// superclass's end handling runs.
		view_.setVisibility(View.INVISIBLE);
		super.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

}
