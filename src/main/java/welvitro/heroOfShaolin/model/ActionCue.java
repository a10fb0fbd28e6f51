/*
 * A plain holder for one timed cue: a start and stop time in milliseconds, a Direction, and a
 * vibration pattern array stored by reference as passed.
 */
package welvitro.heroOfShaolin.model;

public class ActionCue
{
    public ActionCue(long startTime, long stopTime, Direction direction,
        long[] vibrationPattern)
    {
        millisecondStartTime_ = startTime;
        millisecondStopTime_ = stopTime;
        direction_ = direction;
        vibrationPattern_ = vibrationPattern;
    }

    public long millisecondStartTime_;
    public long millisecondStopTime_;
    public Direction direction_;
    public long[] vibrationPattern_;
}
