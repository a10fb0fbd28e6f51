/*
 * Fixed timings for the second knockout scene, which uses the same mask frames as the first.
 */
package welvitro.heroOfShaolin.model;

import welvitro.heroOfShaolin.R;

public class KnockoutScene2 implements KnockoutScene
{
    private final static int TIME_AT_BEGINNING_OF_KNOCKOUT = 123500;
    private final static int TIME_TO_SHOW_KNOCKOUT_MASK = 137000;
    /**
     * In time order: beginning (123500), hide mask (124710), music (135540), then show mask
     * (137000), so the music leads the mask by 1460.
     */
    private final static int TIME_TO_PLAY_TRY_AGAIN_MUSIC = 135540;
    private final static int TIME_TO_HIDE_KNOCKOUT_MASK = 124710;
    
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
