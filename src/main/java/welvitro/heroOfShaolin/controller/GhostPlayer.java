/*
 * Plays the game automatically. A background thread posts a heartbeat every 150 ms to a Handler
 * created on the UI thread. Each heartbeat first releases any press left from the previous one.
 * Then, if the model says the current action cue is due at the video's position, it presses the
 * pad button for that cue's direction. The down event is sent at once and the up event waits in
 * delayedButtonUpEvent_ until the next heartbeat, so a press lasts about one heartbeat. The model,
 * pad and video player must be set before start().
 */
package welvitro.heroOfShaolin.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import welvitro.heroOfShaolin.model.ActionCue;
import welvitro.heroOfShaolin.model.Direction;
import welvitro.heroOfShaolin.model.GameModel;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.ThreadUtil;
import welvitro.heroOfShaolin.view.DirectionPad;
import welvitro.heroOfShaolin.view.DirectionPadButton;
import welvitro.heroOfShaolin.view.VideoPlayer;

public class GhostPlayer {

    private static final int HEARTBEAT = 0;
    private static final int MILLISECONDS_PER_HEARTBEAT = 150;
    private static final int NO_META = 0;
    private static final float X_ORIGIN = 0;
    private static final float Y_ORIGIN = 0;

    private GameModel gameModel_;
    private DirectionPad directionPad_;
    private VideoPlayer videoPlayer_;

    private HeartbeatThread heartbeatThread_;
    /**
     * Written on the UI thread and read by the heartbeat thread, hence volatile; start() sets it
     * before launching the thread, so the first post never sees null.
     */
    private volatile MyHandler handler_;
    private volatile Logger logger_ = new Logger("GhostPlayer");
    /**
     * Loop condition for the heartbeat thread; it must be true before the thread starts, or run()
     * would exit at once.
     */
    private volatile boolean running_ = false;

    private DirectionPadButton targetButton_;
    private MotionEvent delayedButtonUpEvent_;

    public void setGameModel(GameModel gameModel) {
        gameModel_ = gameModel;
    }

    public void setDirectionPad(DirectionPad directionPad) {
        directionPad_ = directionPad;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        videoPlayer_ = videoPlayer;
    }

    public synchronized void start() {
        // A Handler binds to the looper of the thread that creates it, so creating it here runs
        // every heartbeat on the UI thread, where view touches are dispatched.
        Assert.isTrue(ThreadUtil.isUiThread());
        handler_ = new MyHandler();
        heartbeatThread_ = new HeartbeatThread();
        running_ = true;
        heartbeatThread_.start();
    }

    public synchronized void stop() {
        if(running_) {
            running_ = false;
            // The interrupt wakes the thread from its sleep, so join() waits only for one more
            // loop check rather than a full heartbeat.
            heartbeatThread_.interrupt();
            try {
                heartbeatThread_.join();
            } catch (InterruptedException e) {
                logger_.logWarning("join() was interrupted");
            }
            // The thread has exited by here, so no late post can refill the queue after it is
            // cleared below.
            heartbeatThread_ = null;
            // A heartbeat still queued would press after the stop; a press in progress is released.
            handler_.removeMessages(HEARTBEAT);
            if(queuedButtonUpEvent()) {
                dispatchPendingButtonUpEvent();
            }
            handler_ = null;
        }
    }

    private class HeartbeatThread extends Thread {

        @Override
        public void run() {
            while (running_) {
                handler_.sendEmptyMessage(HEARTBEAT);
                try {
                    Thread.sleep(MILLISECONDS_PER_HEARTBEAT);
                } catch(InterruptedException e) {
                    /* do nothing */
                }
            }
        }
    }

    private boolean queuedButtonUpEvent() {
        return delayedButtonUpEvent_ != null;
    }

    /**
     * Sends the held release to the button that got the press, recycles the event this object
     * obtained, and clears both fields so the release goes out only once.
     */
    private void dispatchPendingButtonUpEvent() {
        Assert.isNotNull(delayedButtonUpEvent_);
        targetButton_.dispatchTouchEvent(delayedButtonUpEvent_);
        delayedButtonUpEvent_.recycle();
        delayedButtonUpEvent_ = null;
        targetButton_ = null;
    }

    /**
     * Builds an event at (0, 0) with equal down and event times and no meta keys; on API 12 and
     * later its source is set to the pointer class, and the lint suppression covers that guarded
     * call.
     */
    @SuppressLint("NewApi")
    private MotionEvent makeEvent(int action) {
        MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                action,
                X_ORIGIN, Y_ORIGIN,
                NO_META);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            event.setSource(InputDevice.SOURCE_CLASS_POINTER);
        }
        return event;
    }

    private MotionEvent makeButtonUpEvent() {
        return makeEvent(MotionEvent.ACTION_UP);
    }

    private MotionEvent makeButtonDownEvent() {
        return makeEvent(MotionEvent.ACTION_DOWN);
    }

    /**
     * Keeps the looked-up button in targetButton_ so the later release reaches the same view; the
     * down event is recycled right after dispatch.
     */
    private void dispatchButtonDownEventForCurrentActionCue() {
        Direction expectedDirection = gameModel_.getDirectionOfCurrentActionCue();
        targetButton_ = directionPad_.getButton(expectedDirection);
        MotionEvent buttonDown = makeButtonDownEvent();
        targetButton_.dispatchTouchEvent(buttonDown);
        buttonDown.recycle();
    }

    private void queueButtonUpEventForCurrentActionCue() {
        MotionEvent buttonUp = makeButtonUpEvent();
        // the button up event is dispatched on the next heartbeat
        delayedButtonUpEvent_ = buttonUp;
    }

    // ensures that only one event is queued for a given just in time action cue
    private class MyHandler extends Handler {
        /**
         * justInTime can hold across several heartbeats, and this identity check gives each cue
         * one press: if it held for 400 ms of video, about three 150 ms heartbeats would see it,
         * but only the first presses.
         */
        private ActionCue lastActionCueHandled_;

        @Override
        public void handleMessage(Message dontCare) {
            // The release comes first, so a press from the previous heartbeat ends before a new
            // one can begin.
            if(queuedButtonUpEvent()) {
                dispatchPendingButtonUpEvent();
            }

            if(!gameModel_.noMoreActionCues()) {
                int now = videoPlayer_.getCurrentPosition();
                if(gameModel_.justInTime(now)) {
                    if(lastActionCueHandled_ != gameModel_.getCurrentActionCue()) {
                        lastActionCueHandled_ = gameModel_.getCurrentActionCue();
                        dispatchButtonDownEventForCurrentActionCue();
                        queueButtonUpEventForCurrentActionCue();
                    }
                }
            }
        }
    }

}
