/*
 * North-east pad button: each draw method swaps its background among three drawables for the
 * enabled, disabled and pressed looks.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.util.AttributeSet;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.utilities.Logger;

public class NorthEastButton extends MyDirectionalPadButton {
	
	private Logger logger_ = new Logger("NorthEastButton");
	
	public NorthEastButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void drawAsEnabled() {
		// Each call replaces the whole background, so the last draw method called decides the look
		// until releaseBitmap clears it.
		this.setBackgroundResource(R.drawable.north_east_button_selector);
	}
	
	@Override
	public void drawAsDisabled() {
		this.setBackgroundResource(R.drawable.north_east_button_disabled);
	}
	
	@Override
	public void drawAsPressed() {
		this.setBackgroundResource(R.drawable.north_east_button_pressed);
	}
	
	@Override
	public Direction getDirection() {
		// A fixed value, the only thing besides the artwork that sets this button apart from the
		// other pad buttons.
		return Direction.NORTH_EAST;
	}
}
