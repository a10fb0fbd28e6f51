/*
 * Contract DirectionPad relies on for each button: three drawing states, touch listener, direction
 * lookup and bitmap release.
 */
package welvitro.heroOfShaolin.view;

import android.view.MotionEvent;
import android.view.View;

import welvitro.heroOfShaolin.model.Direction;

public interface DirectionPadButton {
    void drawAsEnabled();

    void drawAsDisabled();

    void drawAsPressed();

    void setOnTouchListener(View.OnTouchListener l);

    boolean dispatchTouchEvent(MotionEvent event);

    Direction getDirection();

    void releaseBitmap();
}
