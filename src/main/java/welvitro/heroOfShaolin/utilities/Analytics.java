package welvitro.heroOfShaolin.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.UUID;

/**
 * Google analytics helper class.  This is a very important class.
 * It is vital that errors in this class do not cause any problems to user experience.
 * 
 */
public class Analytics
{
///////////////////////////////////////////////////////////////////////////////
//
//	Private Constants
//
////////////////////////////////////////////////////////////////////////////////
	
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

///////////////////////////////////////////////////////////////////////////////
//
//	Private Member Data
//
////////////////////////////////////////////////////////////////////////////////
	
	private static String uniqueId = null;
	private Logger logger_ = new Logger("Analytics");
	private Context context_;
	
///////////////////////////////////////////////////////////////////////////////
//
//	Public Methods
//
////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initialize a tracker and in our case we really need it to be global.
	 * 
	 * @param context
	 */	
	public void initialize(Context context)
	{
		// Stored before the try so that id() can build an ID even if tracker setup throws.
		context_ = context;
		
		try
		{			
			// Every public method catches Exception, so analytics failures only log and never
			// reach the caller.
			EasyTracker easyTracker = EasyTracker.getInstance();

			// Logger error
			if ( easyTracker == null )
				logger_.logError("unable to get EasyTracker instance");
			// set the context (activity the events are tied to)
			else
				easyTracker.setContext(context);
		}
		
		catch (Exception e)
		{
			logger_.logWarning("Analytics.initialize failed");
		}
	}
	
	/**
	 * Starts a session; this should be tied to the beginning of an activity
	 * 
	 * @param activity
	 */	
	public void start(final Activity activity)
	{
		try
		{
			EasyTracker easyTracker = EasyTracker.getInstance();
			
			// Logger error
			if ( easyTracker == null )
				logger_.logError("unable to get EasyTracker instance");
			// Provide easy tracker with the current activity
			else
				easyTracker.activityStart(activity);
		}
		
		catch ( Exception e )
		{
			logger_.logWarning("Analytics.start failed");
		}
	}

	/**
	 * Stops a session; this should be tied to the end of an activity
	 * 
	 * @param activity
	 */
	public void stop(final Activity activity)
	{
		try
		{
			EasyTracker easyTracker = EasyTracker.getInstance();
			
			// Logger warning
			if ( easyTracker == null )
				logger_.logWarning("unable to get EasyTracker");
			// Stop the tracked activity
			else
				easyTracker.activityStop(activity);
		}
		
		catch ( Exception e )
		{
			logger_.logWarning("Analytics.stop failed");
		}		
	}
	
	/**
	 * The event value is fixed at 1. A null value throws inside the try, so the event is dropped
	 * with a warning.
	 */
	public void trackValue(String componentName, Long value)
	{
		// A null category is sent as the literal text "null" rather than skipping the event.
		componentName = componentName != null ? componentName : "null";
		
		try
		{
			Tracker t = EasyTracker.getTracker();
			
			// Logger warning
			if ( t == null )
				logger_.logWarning("unable to get tracker");
			// Send the event
			else
				t.sendEvent(componentName, value.toString(), id(), 1l);			
		}
		
		catch ( Exception e )
		{
			logger_.logWarning("Analytics.trackEvent failed");
		}
	}
	
	/**
	 * tracks causes and effects
	 * 
	 * @param componentName This is the event category
	 * @param eventValue this is the event action
	 */
	public void trackValue(String componentName, String eventValue)
	{
		componentName = componentName != null ? componentName : "null";
		eventValue = eventValue != null ? eventValue : "null";
		
		try
		{
			Tracker t = EasyTracker.getTracker();
			
			// Logger warning
			if ( t == null )
				logger_.logWarning("unable to get tracker");
			// Send the event
			else
				t.sendEvent(componentName, eventValue, id(), null);			
		}
		
		catch ( Exception e )
		{
			logger_.logWarning("Analytics.trackEvent failed");
		}
	}

	/**
	 * Dispatches queued events
	 */
	public void commit()
	{
		try
		{
			EasyTracker easyTracker = EasyTracker.getInstance();
			
			// Logger error
			if ( easyTracker == null )
				logger_.logError("unable to get EasyTracker instance");
			// Dispatch queued events
			else
				easyTracker.dispatch();
		}
		
		catch (Exception e)
		{
			logger_.logWarning("Analytics.commit failed");
		}
	}
	
	/**
	 * Generates a unique identifier for analytics 
	 * 
	 * @return an identifier for "user" that is "fairly" invariant; may return "ID unavailable" if context is not initialized
	 */
	public synchronized String id()
	{
		// Without initialize() the label becomes "ID unavailable", so events still go out, just
		// without a per-user ID.
		if ( context_ != null )
		{
			// uniqueId is static, so once read or created it is shared by every instance for the
			// life of the process.
			if ( uniqueId == null )
			{
		        SharedPreferences sharedPrefs = context_.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
		        // A stored ID is reused, so the same ID survives restarts until the app's
		        // preferences are cleared.
		        uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);
		        
		        if (uniqueId == null)
		        {
		            uniqueId = UUID.randomUUID().toString();
		            final SharedPreferences.Editor editor = sharedPrefs.edit();
		            editor.putString(PREF_UNIQUE_ID, uniqueId);
		            // commit() writes synchronously, so the new ID is stored before it is first
		            // returned.
		            editor.commit();
		        }
			}
			
			return uniqueId;
		}
		else
		{
			logger_.logWarning("cannot generate id");
			return "ID unavailable";
		}
	}
}
