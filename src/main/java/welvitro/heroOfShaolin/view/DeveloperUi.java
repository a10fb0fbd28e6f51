/*
 * Turns swipe gestures on a background view into a switch for the application's ghost player flag,
 * and on the game view lets a click stop a running ghost player. The activity constructor builds a
 * gesture detector whose fling listener classifies each fling with identifyGesture and steps
 * through a short sequence kept in lastGesture_. The owner must forward touch events to
 * onTouchEvent for any of this to run. The background image is swapped whenever the flag is
 * changed, so the screen shows the current mode.
 */
package welvitro.heroOfShaolin.view;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.controller.GhostPlayer;
import welvitro.heroOfShaolin.model.MyApplication;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

public class DeveloperUi {
    private Logger logger_ = new Logger("DeveloperUi");
    /**
     * Flings shorter than 32 raw screen pixels along their dominant axis are classed as UNKNOWN.
     */
    private static final float MIN_VERTICAL_GESTURE_LENGTH = 32;
    private static final float MIN_HORIZONTAL_GESTURE_LENGTH = 32;
    private GestureDetectorCompat gestureDetector_;
    /**
     * Last matched step of the UP, RIGHT, DOWN, LEFT sequence, shared across fling callbacks;
     * UNKNOWN means no step is pending.
     */
    private Gesture lastGesture_ = Gesture.UNKNOWN;
    private MyApplication application_;
    private View view_;

    public DeveloperUi(Activity activity, View background) {
        // The cast on the next line depends on this check that the application is a MyApplication.
        Assert.isTrue(activity.getApplication() instanceof MyApplication);
        application_ = (MyApplication) activity.getApplication();

        // If the flag is already on, the self-test intro image is shown at once, so the screen
        // matches the stored state.
        if (application_.getGhostPlayerEnabled()) {
            background.setBackgroundResource(R.drawable.self_test_intro_screen);
        }

        gestureDetector_ = new GestureDetectorCompat(activity, new MyComplexGestureListener());
        view_ = background;
    }

    /**
     * Game-view variant: it sets no gesture detector and no application, so onTouchEvent ignores
     * every event for this instance.
     */
    public DeveloperUi(View gameView, GhostPlayer player) {
        view_ = gameView;
        gameView.setOnClickListener(new MyOnClickListener(player));
    }

    class MyOnClickListener implements View.OnClickListener {
        private GhostPlayer ghostPlayer_;

        public MyOnClickListener(GhostPlayer ghostPlayer) {
            ghostPlayer_ = ghostPlayer;
        }

        @Override
        public void onClick(View v) {
            // With a null player, clicks do nothing.
            if (ghostPlayer_ != null) {
                ghostPlayer_.stop();
            }
        }
    }

    /**
     * Must be called with each touch event; GestureDetectorCompat then calls onFling on the
     * listener when a fling completes.
     */
    public void onTouchEvent(MotionEvent event) {
        if (gestureDetector_ != null) {
            gestureDetector_.onTouchEvent(event);
        }
    }

    enum Gesture {
        UP,
        RIGHT,
        DOWN,
        LEFT,
        UNKNOWN
    }

    /**
     * Chooses the dominant axis from raw screen coordinates, where y grows downward. For example,
     * start (100,100) and end (110,40) give dx 10 and dy -60, so the move is vertical, 60 >= 32,
     * and the result is UP. A tie goes to the horizontal branch, and a move of (20,-10) is
     * horizontal but 20 < 32, so it gives UNKNOWN.
     */
    public Gesture identifyGesture(MotionEvent moveStart, MotionEvent moveEnd) {
        float yDistanceTraveled = moveEnd.getRawY() - moveStart.getRawY();
        float xDistanceTraveled = moveEnd.getRawX() - moveStart.getRawX();

        boolean mostlyVertical = Math.abs(yDistanceTraveled) > Math.abs(xDistanceTraveled);

        Gesture direction = Gesture.UNKNOWN;
        if (mostlyVertical) {
            if (!(Math.abs(yDistanceTraveled) < MIN_VERTICAL_GESTURE_LENGTH)) {
                if (yDistanceTraveled > 0) {
                    direction = Gesture.DOWN;
                } else {
                    direction = Gesture.UP;
                }
            }
        } else {
            if (Math.abs(xDistanceTraveled) < MIN_HORIZONTAL_GESTURE_LENGTH) {
                direction = Gesture.UNKNOWN;
            } else {
                if (xDistanceTraveled > 0) {
                    direction = Gesture.RIGHT;
                } else {
                    direction = Gesture.LEFT;
                }
            }
        }
        return direction;
    }

    class MyComplexGestureListener extends GestureDetector.SimpleOnGestureListener {
        // Flinging up, right, down, left enables the ghost player; flinging up twice disables it.
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Returned to the detector; true only when a LEFT fling completes the enabling
            // sequence.
            boolean success = false;
            Gesture gesture = identifyGesture(event1, event2);
            switch (gesture) {
                case UP:
                    // From the idle state, UP starts the sequence.
                    if (lastGesture_ == Gesture.UNKNOWN) {
                        lastGesture_ = Gesture.UP;
                    } else if (lastGesture_ == Gesture.UP) {
                        application_.setGhostPlayerEnabled(false);
                        view_.setBackgroundResource(R.drawable.intro_screen);
                    } else {
                        lastGesture_ = Gesture.UNKNOWN;
                    }
                    break;
                case RIGHT:
                    // RIGHT counts only right after UP; any other prior step restarts the
                    // sequence.
                    if (lastGesture_ == Gesture.UP) {
                        lastGesture_ = Gesture.RIGHT;
                    } else {
                        lastGesture_ = Gesture.UNKNOWN;
                    }
                    break;
                case DOWN:
                    if (lastGesture_ == Gesture.RIGHT) {
                        lastGesture_ = Gesture.DOWN;
                    } else {
                        lastGesture_ = Gesture.UNKNOWN;
                    }
                    break;
                case LEFT:
                    // DOWN followed by LEFT completes the sequence. lastGesture_ is left at DOWN,
                    // so another LEFT would enable again.
                    if (lastGesture_ == Gesture.DOWN) {
                        application_.setGhostPlayerEnabled(true);
                        view_.setBackgroundResource(R.drawable.self_test_intro_screen);
                        success = true;
                    } else {
                        lastGesture_ = Gesture.UNKNOWN;
                    }
                    break;
                // Only UNKNOWN (short flings) reaches here; lastGesture_ is untouched, so a short
                // fling does not break a sequence in progress.
                default:
                    logger_.logWarning("Unknown gesture detected");
                    break;
            }
            return success;
        }
    }
}
