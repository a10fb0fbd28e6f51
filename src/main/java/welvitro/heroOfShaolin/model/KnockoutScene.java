/*
 * The contract for one knockout scene: four time points and the drawable ids of its first and last
 * mask frames.
 */
package welvitro.heroOfShaolin.model;

public interface KnockoutScene
{
    public int getTimeAtBeginningOfKnockout();
    public int getTimeToShowKnockoutMask();
    public int getTimeToPlayTryAgainMusic();
    public int getTimeToHideKnockoutMask();
    public int getFirstKnockoutMaskId();
    public int getLastKnockoutMaskId();
}
