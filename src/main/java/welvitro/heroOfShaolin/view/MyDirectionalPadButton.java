/*
 * Base image button for the direction pad: subclasses supply the artwork and the direction, and
 * releaseBitmap drops the current background by setting resource 0.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import welvitro.heroOfShaolin.utilities.Logger;

public abstract class MyDirectionalPadButton extends ImageButton implements DirectionPadButton {
	
	private Logger logger_ = new Logger("MyDirectionalPadButton");
	
	
	public MyDirectionalPadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		super.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Forwards unchanged to ImageButton, as does setOnTouchListener above.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void releaseBitmap() {
		this.setBackgroundResource(0);
	}
}
