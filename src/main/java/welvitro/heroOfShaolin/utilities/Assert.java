/*
 * Guard checks that log "Assert failed" and then throw an unchecked RuntimeException when a
 * condition does not hold, so callers need no throws clause.
 */
package welvitro.heroOfShaolin.utilities;

public class Assert
{
///////////////////////////////////////////////////////////////////////////////
//
//	Private Member Data
//
////////////////////////////////////////////////////////////////////////////////
	
	private static Logger logger_ = new Logger("Assert");
	
///////////////////////////////////////////////////////////////////////////////
//
//	Public Methods
//
////////////////////////////////////////////////////////////////////////////////
		
	public static void isTrue(boolean condition)
	{
		if ( !condition )
		{
			logger_.logError("Assert failed");
			
			// The error is logged before the throw, so it stays recorded even when a caller
			// catches the exception.
			throw new RuntimeException("assert failed");
		}
	}

	public static void isNotNull(Object o)
	{
		if ( o == null )
		{
			logger_.logError("Assert failed");
			
			throw new RuntimeException("assert failed");
		}
	}
			
	public static void isFalse(boolean condition)
	{
		if ( condition )
		{
			logger_.logError("Assert failed");
			
			throw new RuntimeException("assert failed");
		}
	}
}
