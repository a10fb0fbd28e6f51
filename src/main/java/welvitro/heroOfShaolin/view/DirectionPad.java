/*
 * Groups the six direction buttons of an activity's layout into an array indexed by Direction
 * ordinal and switches them between enabled, disabled and blinking states. initialize must run
 * before the enable and disable calls. The public enable and disable methods set the volatile
 * enabled_ flag at once and apply the view changes on the main looper, either through the small
 * Command runnables or directly when already on the UI thread. The blink variants show the pressed
 * image for 300 ms, and their delayed runnables check enabled_ so that a later state change takes
 * precedence.
 */
package welvitro.heroOfShaolin.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.ThreadUtil;

public class DirectionPad {
    private Logger logger_ = new Logger("DirectionPad");

    private static final int MILLISECOND_BLINK_DURATION = 300;
    private static final int BUTTON_COUNT = 6;

    private NorthWestButton northWestButton_;
    private WestButton westButton_;
    private SouthWestButton southWestButton_;

    private NorthEastButton northEastButton_;
    private EastButton eastButton_;
    private SouthEastButton southEastButton_;

    /**
     * Slot i holds the button whose Direction ordinal is i; the slots are null until initialize
     * fills them.
     */
    private DirectionPadButton[] buttons_ = new DirectionPadButton[BUTTON_COUNT];
    /**
     * Written by calling threads and read by UI-thread runnables, hence volatile; it holds the
     * last requested state even before the posted view change has run.
     */
    private volatile boolean enabled_ = false;
    /**
     * Attached to every button while the pad accepts input; setting a null listener is how input
     * is blocked.
     */
    private View.OnTouchListener onTouchListener_;
    private Handler uiHandler_;

    public DirectionPad(View.OnTouchListener onTouchListener) {
        onTouchListener_ = onTouchListener;
    }

    /**
     * The casts require the layout views with these ids to be the matching button classes.
     */
    public void initialize(Activity activity) {
        // Direction buttons
        northWestButton_ = (NorthWestButton) activity.findViewById(R.id.northWestButton);
        westButton_ = (WestButton) activity.findViewById(R.id.westButton);
        southWestButton_ = (SouthWestButton) activity.findViewById(R.id.southWestButton);

        northEastButton_ = (NorthEastButton) activity.findViewById(R.id.northEastButton);
        eastButton_ = (EastButton) activity.findViewById(R.id.eastButton);
        southEastButton_ = (SouthEastButton) activity.findViewById(R.id.southEastButton);

        // Keeps the mapping one-to-one: six enum values for six slots, each filled once below.
        Assert.isTrue(Direction.values().length == BUTTON_COUNT);

        buttons_[Direction.NORTH_WEST.ordinal()] = northWestButton_;
        buttons_[Direction.WEST.ordinal()] = westButton_;
        buttons_[Direction.SOUTH_WEST.ordinal()] = southWestButton_;

        buttons_[Direction.NORTH_EAST.ordinal()] = northEastButton_;
        buttons_[Direction.EAST.ordinal()] = eastButton_;
        buttons_[Direction.SOUTH_EAST.ordinal()] = southEastButton_;

        // Bound to the main looper, so posted commands run on the UI thread whichever thread posts
        // them.
        uiHandler_ = new Handler(Looper.getMainLooper());

        // Pad flags
        enabled_ = false;
    }

    public void releaseBitmaps() {
        // The null checks let this run before initialize has filled the array.
        if (buttons_ != null) {
            for (DirectionPadButton button : buttons_) {
                if (button != null) {
                    button.releaseBitmap();
                }
            }
        }
    }

    public DirectionPadButton getButton(Direction direction) {
        // Returns null before initialize.
        return buttons_[direction.ordinal()];
    }

    public Direction getDirection(View view) {
        Direction direction;

        // Views that are not pad buttons map to null; this includes a null view, since instanceof
        // is false for null.
        if (!(view instanceof DirectionPadButton)) {
            direction = null;
        } else {
            DirectionPadButton directionalPadButton = (DirectionPadButton) view;
            direction = directionalPadButton.getDirection();
        }

        return direction;
    }

    public void enableNormally() {
        // Skips posting when already enabled, so repeated calls do not queue duplicate work.
        if (!enabled_) {
            uiHandler_.post(new EnableNormallyCommand());
            enabled_ = true;
        }
    }

    public void enableWithBlink() {
        // Posts even when already enabled, so each call blinks again.
        uiHandler_.post(new EnableWithBlinkCommand());
        enabled_ = true;
    }

    public void disableNormally() {
        if (enabled_) {
            // On the UI thread the listeners are removed before this returns; from other threads
            // the change waits for the handler.
            if (ThreadUtil.isUiThread()) {
                disableNormally_();
            } else {
                uiHandler_.post(new DisableNormallyCommand());
            }
            enabled_ = false;
        }
    }

    public void disableWithBlink() {
        // Unlike disableNormally, this has no enabled_ check, so every call blinks.
        if (ThreadUtil.isUiThread()) {
            disableWithBlinkOnUiThread();
        } else {
            uiHandler_.post(new DisableWithBlinkCommand());
        }
        enabled_ = false;
    }

    public boolean isNorthWestButton(View view) {
        return view == northWestButton_;
    }

    public boolean isWestButton(View view) {
        return view == westButton_;
    }

    public boolean isSouthWestButton(View view) {
        return view == southWestButton_;
    }

    public boolean isNorthEastButton(View view) {
        return view == northEastButton_;
    }

    public boolean isEastButton(View view) {
        return view == eastButton_;
    }

    public boolean isSouthEastButton(View view) {
        return view == southEastButton_;
    }

    public boolean isEnabled() {
        return enabled_;
    }

    private void enableNormally_() {
        // Reached only through EnableNormallyCommand, which uiHandler_ runs on the main thread.
        Assert.isTrue(ThreadUtil.isUiThread());
        for (DirectionPadButton button : buttons_) {
            button.setOnTouchListener(onTouchListener_);
            button.drawAsEnabled();
        }
    }

    /**
     * Listeners are removed first, so touches are ignored while the pressed image shows. The
     * delayed runnable restores them after 300 ms, unless the pad has been disabled since.
     */
    private void enableWithBlink_() {
        for (DirectionPadButton button : buttons_) {
            button.setOnTouchListener(null);
        }
        for (DirectionPadButton button : buttons_) {
            button.drawAsPressed();
        }

        uiHandler_.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!enabled_) {
                            return;
                        }
                        for (DirectionPadButton button : buttons_) {
                            button.setOnTouchListener(onTouchListener_);
                            button.drawAsEnabled();
                        }
                    }
                }, MILLISECOND_BLINK_DURATION);
    }

    /**
     * Called directly from the UI thread or through DisableNormallyCommand.
     */
    private void disableNormally_() {
        for (DirectionPadButton button : buttons_) {
            button.setOnTouchListener(null);
            button.drawAsDisabled();
        }
    }

    /**
     * Input stops at once. The pressed image shows for 300 ms before the disabled image, unless
     * the pad has been enabled since.
     */
    private void disableWithBlinkOnUiThread() {
        Assert.isTrue(ThreadUtil.isUiThread());
        for (DirectionPadButton button : buttons_) {
            button.setOnTouchListener(null);
            button.drawAsPressed();
        }

        uiHandler_.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (enabled_) {
                            return;
                        }
                        for (DirectionPadButton button : buttons_) {
                            button.drawAsDisabled();
                        }
                    }
                }, MILLISECOND_BLINK_DURATION);
    }

    /**
     * These four commands only wrap the private methods as Runnables for uiHandler_.post.
     */
    private class EnableNormallyCommand implements Runnable {
        @Override
        public void run() {
            enableNormally_();
        }
    }

    private class EnableWithBlinkCommand implements Runnable {
        @Override
        public void run() {
            enableWithBlink_();
        }
    }

    private class DisableNormallyCommand implements Runnable {
        @Override
        public void run() {
            disableNormally_();
        }
    }

    private class DisableWithBlinkCommand implements Runnable {
        @Override
        public void run() {
            disableWithBlinkOnUiThread();
        }
    }
}
