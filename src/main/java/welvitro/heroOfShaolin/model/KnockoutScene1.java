/*
 * Fixed timings and mask frames for the first knockout scene, each getter returning a constant.
 */
package welvitro.heroOfShaolin.model;

import welvitro.heroOfShaolin.R;

public class KnockoutScene1 implements KnockoutScene
{
    private final static int TIME_AT_BEGINNING_OF_KNOCKOUT = 113830;
    private final static int TIME_TO_SHOW_KNOCKOUT_MASK = 122420;
    /**
     * In time order the steps run beginning (113830), hide mask (115080), try-again music
     * (121420), then show mask (122420), with the music starting 1000 before the mask shows.
     */
    private final static int TIME_TO_PLAY_TRY_AGAIN_MUSIC = 121420;
    private final static int TIME_TO_HIDE_KNOCKOUT_MASK = 115080;
    
    public int getTimeAtBeginningOfKnockout()
    {
        return TIME_AT_BEGINNING_OF_KNOCKOUT;
    }
    public int getTimeToShowKnockoutMask()
    {
        return TIME_TO_SHOW_KNOCKOUT_MASK;
    }
    public int getTimeToPlayTryAgainMusic()
    {
        return TIME_TO_PLAY_TRY_AGAIN_MUSIC;
    }
    public int getTimeToHideKnockoutMask()
    {
        return TIME_TO_HIDE_KNOCKOUT_MASK;
    }
    public int getFirstKnockoutMaskId()
    {
        return R.drawable.defeat_frame;
    }
    public int getLastKnockoutMaskId()
    {
        return R.drawable.last_frame;
    }
}
