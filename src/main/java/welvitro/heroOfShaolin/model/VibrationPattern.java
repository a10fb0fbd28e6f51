/*
 * Named constant arrays of durations for cues, each starting with 0 and having an even number of
 * entries. The arrays are public, static and not final, so they are shared by reference, and a
 * write through any holder such as an ActionCue changes them for every user.
 */
package welvitro.heroOfShaolin.model;

public class VibrationPattern
{
    /**
     * After the leading 0 the gaps double, 40, 80 then 160, and the entries sum to 330.
     */
    public static long[] BLOCK = {0, 20, 40, 10, 80, 10, 160, 10};
    public static long[] PARRIED_HAND_STRIKE = 
        {0, 16, 50, 8, 50, 8, 50, 8, 20, 60};
    public static long[] NONCONTACT_EVADE = 
        {0, 8, 50, 8, 45, 8, 40, 8, 35, 8, 30, 8};
    /**
     * Here the gaps halve instead: 80, 40, 20, 10.
     */
    public static long[] ONE_HANDED_STRIKE = {0, 8, 80, 8, 40, 8, 20, 8, 10, 20};
    public static long[] NONCONTACT_HAND_STRIKE = 
        {0, 8, 60, 8, 60, 8, 60, 8, 30, 8, 60, 8, 60, 8};
    public static long[] TRAP = {0, 16, 60, 8, 60, 8, 60, 8, 60, 16};
    public static long[] NONCONTACT_DOUBLE_HAND_STRIKE = 
        {0, 8, 80, 8, 60, 10, 40, 12, 200, 12};
    public static long[] PARRY = {0, 16, 40, 8, 40, 8, 40, 8, 80, 8, 100, 8};
    public static long[] NONCONTACT_KICK = 
        {0, 8, 90, 8, 90, 8, 90, 8, 40, 10, 40, 12, 90, 8};
    public static long[] NONCONTACT_JUMP_KICK = 
        {0, 16, 60, 8, 60, 8, 50, 8, 50, 8, 50, 20};
    public static long[] TRAPPED_HAND_STRIKE = 
        {0, 12, 40, 8, 60, 8, 80, 8, 100, 8, 30, 10};
    public static long[] BLOCKED_STRIKE = 
        {0, 16, 100, 8, 100, 8, 100, 8};
    public static long[] HAND_GRAPPLE = {0, 10, 80, 10, 40, 10, 80, 10, 40, 10};
    public static long[] PARRIED_STRIKE = 
        {0, 16, 50, 8, 50, 8, 50, 8, 20, 8};
    public static long[] DOUBLE_HAND_STRIKE = {0, 22, 80, 18, 80, 8, 80, 8, 80, 8};
    /**
     * These contents equal PARRIED_STRIKE, but the two are separate arrays, so changing one does
     * not change the other.
     */
    public static long[] HAND_STRIKE = {0, 16, 50, 8, 50, 8, 50, 8, 20, 8};
    public static long[] KICK = {0, 8, 80, 8, 80, 8, 80, 8, 40, 28, 40, 8,
        40, 14};
    public static long[] BLOCKED_DOUBLE_HAND_STRIKE = 
        {0, 8, 80, 8, 80, 16, 80, 18, 80, 8};
    public static long[] FLIP_THROW = {0, 8, 80, 8, 80, 20, 80, 8, 80, 20,
        80, 20};
}
