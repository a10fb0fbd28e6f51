/*
 * Wraps the system vibrator to play one-shot patterns; vibrate does nothing until initialize
 * obtains the service.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.os.Vibrator;

import welvitro.heroOfShaolin.utilities.Logger;

public class Haptic {
    private Vibrator vibrator_;

    private Logger logger_ = new Logger("Haptic");
    /**
     * A repeat index of -1 makes Vibrator play the pattern once.
     */
    private static final int DONT_REPEAT = -1;

    public void initialize(Context context) {
        vibrator_ = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(long[] pattern) {
        if (vibrator_ != null) {
            vibrator_.vibrate(pattern, DONT_REPEAT);
        }
    }
}
