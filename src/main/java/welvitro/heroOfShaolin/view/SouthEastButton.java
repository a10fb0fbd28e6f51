/*
 * A direction-pad button that sets its south-east background drawable for each state: a selector
 * when enabled, and fixed images when disabled or pressed. getDirection always reports SOUTH_EAST,
 * whatever state the button is drawn in.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.util.AttributeSet;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.utilities.Logger;

public class SouthEastButton extends MyDirectionalPadButton {

   private Logger logger_ = new Logger("SouthEastButton");

   public SouthEastButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public void drawAsEnabled() {
      this.setBackgroundResource(R.drawable.south_east_button_selector);
   }

   @Override
   public void drawAsDisabled() {
      this.setBackgroundResource(R.drawable.south_east_button_disabled);
   }

   @Override
   public void drawAsPressed() {
      this.setBackgroundResource(R.drawable.south_east_button_pressed);
   }

   @Override
   public Direction getDirection() {
      return Direction.SOUTH_EAST;
   }
}
