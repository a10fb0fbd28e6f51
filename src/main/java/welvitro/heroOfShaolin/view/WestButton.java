/*
 * Directional-pad button for the west direction; it switches among three drawable backgrounds for
 * the enabled, disabled and pressed states and reports Direction.WEST.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.util.AttributeSet;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.utilities.Logger;

public class WestButton extends MyDirectionalPadButton  {

	private Logger logger_ = new Logger("WestButton");

	public WestButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each draw method replaces the whole background with a single drawable resource, so whichever
	 * state was drawn last stays on screen.
	 */
	@Override
	public void drawAsEnabled() {
		setBackgroundResource(R.drawable.west_button_selector);
	}

	@Override
	public void drawAsDisabled() {
		setBackgroundResource(R.drawable.west_button_disabled);
	}

	@Override
	public void drawAsPressed() {
		setBackgroundResource(R.drawable.west_button_pressed);
	}

	@Override
	public Direction getDirection() {
		return Direction.WEST;
	}

}
