/*
 * Tells whether the caller runs on the main looper's thread; threads without a looper give false.
 */
package welvitro.heroOfShaolin.utilities;

import android.os.Looper;

public class ThreadUtil
{
	private static Logger logger_ = new Logger("ThreadUtil");
	
	public static boolean isUiThread()
	{
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
}
