package welvitro.heroOfShaolin.utilities;

/**
 * one shot polling with timeout
 * 
 */
public class Poller
{
///////////////////////////////////////////////////////////////////////////////
//
//	Private Constants
//
////////////////////////////////////////////////////////////////////////////////
	
	private static final int WAIT_INTERVAL_IN_MILLISECONDS = 50;
	
	/**
	 * With 50 ms steps this allows 60 sleeps, and the condition is evaluated at most 60 times.
	 */
	private static final int TIMEOUT_IN_MILLISECONDS = 3000;
	
	public enum Result { TIMEOUT, INTERRUPTED, OK }

///////////////////////////////////////////////////////////////////////////////
//
//	Private Member Data
//
////////////////////////////////////////////////////////////////////////////////
	
	private static Logger logger_ = new Logger("Poller");

///////////////////////////////////////////////////////////////////////////////
//
//	Public Methods
//
////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Polls until a condition returns true, but only for a finite amount of time. 
	 * 
	 * @param condition an interface that you can use to change based on whatever (such as sending a message to a handler)
	 * 
	 * @return TIMEOUT if the condition was not fulfilled prior to the timeout
	 * @return INTERRUPTED to indicate that the poller was interrupted
	 * @return OK if the condition was fulfilled
	 */
	public static Result pollUntilTrueOrTimeout(Condition condition)
	{
		if ( condition == null )
			throw new RuntimeException("Missing condition interface");
		
		int totalMillisecondsWaitedSoFar = 0;

		// A do-while evaluates at least once, so a condition that is already true returns OK
		// without sleeping.
		do
		{
			if ( condition.evaluate() )
			{
				return Result.OK;
			}
			
			try
			{
				Thread.sleep(WAIT_INTERVAL_IN_MILLISECONDS);
			}
			
			catch (InterruptedException e)
			{
				// The interrupt flag is left cleared once sleep throws. Callers only see
				// INTERRUPTED.
				return Result.INTERRUPTED;
			}
			
			// Only sleep time is counted, so slow evaluate() calls stretch the real wait past 3000
			// ms. There is no final check after the last sleep.
			totalMillisecondsWaitedSoFar += WAIT_INTERVAL_IN_MILLISECONDS;
		}
		while ( totalMillisecondsWaitedSoFar < TIMEOUT_IN_MILLISECONDS );
		
		logger_.logError("Timed out waiting for condition");
		
		return Result.TIMEOUT;
	}
}
