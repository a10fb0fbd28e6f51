/*
 * Supplies the EAST pad button: its direction, and one background drawable for each of the
 * enabled, disabled and pressed states that DirectionPad switches between. The two-argument
 * constructor is the one Android calls when inflating the view from a layout.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.util.AttributeSet;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.utilities.Logger;

public class EastButton extends MyDirectionalPadButton {
    private Logger logger_ = new Logger("EastButton");

    public EastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawAsEnabled() {
        setBackgroundResource(R.drawable.east_button_selector);
    }

    @Override
    public void drawAsDisabled() {
        setBackgroundResource(R.drawable.east_button_disabled);
    }

    @Override
    public void drawAsPressed() {
        setBackgroundResource(R.drawable.east_button_pressed);
    }

    @Override
    public Direction getDirection() {
        return Direction.EAST;
    }
}
