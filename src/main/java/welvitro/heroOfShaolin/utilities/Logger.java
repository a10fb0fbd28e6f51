package welvitro.heroOfShaolin.utilities;

import android.util.Log;

public class Logger
{
///////////////////////////////////////////////////////////////////////////////
//
//	Constructors
//
////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * constructs a new logger for the tag name
	 * 
	 * @param tagName must not be NULL; this is the name of the tag to log under
	 */
	public Logger(String tagName)
	{
		tag_ = tagName;
	}
		
///////////////////////////////////////////////////////////////////////////////
//
//	Public Methods
//
////////////////////////////////////////////////////////////////////////////////
	
	
	// Logs an error
	public void logError(String errormsg)
	{
		if ( errorLoggingEnabled_ )
			Log.e(tag_, errormsg);
	}	
	
	// Logs a warning
	public void logWarning(String warningmsg)
	{
		if ( warningLoggingEnabled_ )
			Log.w(tag_, warningmsg);
	}

	public void logDebug(String msg)
	{
		if ( debugLoggingEnabled_ )
			Log.d(tag_, msg);
	}
	
	/**
	 * For example, logEntry("start") logs "ENTRY : start()".
	 */
	public void logEntry(String function)
	{
		if ( debugLoggingEnabled_ )
			Log.d(tag_, "ENTRY :" + " " + function + "()");
	}
	
	public void logExit(String function)
	{
		if ( debugLoggingEnabled_ )
			Log.d(tag_, "EXIT  :" + " " + function + "()");
	}	

	/**
	 * With verbose_ false these do nothing. When enabled they still need debug logging, because
	 * they delegate to logEntry/logExit.
	 */
	public void logVerboseEntry(String function)
	{
		if ( verbose_ )
			logEntry(function);
	}
	
	public void logVerboseExit(String function)
	{
		if ( verbose_ )
			logExit(function);
	}	
	
	public void logReturnValue(boolean retv)
	{
		if ( debugLoggingEnabled_ )
			Log.d(tag_, "return value = " + retv);
	}
	
///////////////////////////////////////////////////////////////////////////////
//
//	Private Member Data
//
////////////////////////////////////////////////////////////////////////////////
	
	private String tag_;
	
	/**
	 * The flags have no setters, so every Logger logs errors, warnings and debug output unless
	 * these values change.
	 */
	private boolean errorLoggingEnabled_ = true;
	
	private boolean warningLoggingEnabled_ = true;
	
	private boolean debugLoggingEnabled_ = true;
	
	private boolean verbose_ = false;
}
