/*
 * An ImageView whose background can be switched by resource ID, with the victory frame decoded
 * once at construction and reused. It also keeps a volatile dirty flag: setDirty raises it, each
 * onDraw clears it after drawing, and the isDirty override reports it.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Logger;

public class VideoMask extends ImageView {

   Logger logger_ = new Logger("VideoMask");
   private BitmapDrawable backBitmap_;
   private BitmapDrawable defeatBitmap_;
   private BitmapDrawable victoryBitmap_;
   private volatile boolean dirty_;
   
   public VideoMask(Context context, AttributeSet attrs) {
      super(context, attrs);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 
            R.drawable.victory_frame);
      victoryBitmap_ = new BitmapDrawable(bitmap);
   }

   @Override
   public boolean isDirty() {
      return dirty_;
   }
   
   public void setDirty(boolean dirty) {
      dirty_ = dirty;
   }
   
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Cleared after the superclass has drawn, so isDirty stays false until setDirty(true) is
      // called again.
      dirty_ = false;
   }

   public void setImage(int resourceId) {
      switch(resourceId) {
         // The victory frame uses the bitmap decoded in the constructor instead of loading the
         // resource again.
         case R.drawable.victory_frame:
            this.setBackgroundDrawable(victoryBitmap_);
            break;
         default:
            this.setBackgroundResource(resourceId);
            break;
      }
      
      this.setBackgroundResource(resourceId);
   }
}
