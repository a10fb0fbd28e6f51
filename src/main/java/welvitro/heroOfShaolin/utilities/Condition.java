package welvitro.heroOfShaolin.utilities;

/**
 * A standard for condition checks
 * 
 * @see Poller
 */
public interface Condition
{
	/**
	 * Poller calls this repeatedly, every 50 ms, until it returns true or the poll times out.
	 */
	public boolean evaluate();
}
