/*
 * Fixed timings for the third knockout scene, which uses its own pair of mask frames, unlike the
 * first two scenes.
 */
package welvitro.heroOfShaolin.model;

import welvitro.heroOfShaolin.R;

public class KnockoutScene3 implements KnockoutScene
{
    private final static int TIME_AT_BEGINNING_OF_KNOCKOUT = 138040;
    private final static int TIME_TO_SHOW_KNOCKOUT_MASK = 148710;
    /**
     * In time order: beginning (138040), hide mask (139330), music (148460), then show mask
     * (148710), so the music leads by only 250.
     */
    private final static int TIME_TO_PLAY_TRY_AGAIN_MUSIC = 148460;
    private final static int TIME_TO_HIDE_KNOCKOUT_MASK = 139330;
    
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
        return R.drawable.defeat_frame5;
    }
    public int getLastKnockoutMaskId()
    {
        return R.drawable.last_frame3;
    }
}
