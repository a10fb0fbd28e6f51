/*
 * Application-wide state that outlives single screens: crash reporting started in onCreate,
 * ghost-player and retry flags, a retry counter, a count of live screens, and a random starting
 * number, plus helpers that measure the display in inches.
 */
package welvitro.heroOfShaolin.model;

import android.app.Application;
import android.util.DisplayMetrics;

import welvitro.heroOfShaolin.utilities.Analytics;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

import java.util.Random;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate.
 */
@ReportsCrashes(
    formKey = "",
    formUri = "http://www.crashreports.example/gdform.php"
)
public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The following line triggers the initialization of Crash Reports
        ACRA.init(this);
    }
    
    public boolean getGhostPlayerEnabled()
    {
        return ghostPlayerEnabled_;
    }

    public void setGhostPlayerEnabled(boolean value)
    {
        ghostPlayerEnabled_ = value;
    }

    /**
     * retries_ goes up on every call whatever the value, so passing false also counts as a retry.
     */
    public void setRetryGame(boolean value)
    {
        retryGame_ = value;
        retries_++;
    }

    public boolean getRetryGame()
    {
        return retryGame_;
    }

    public int getRetries()
    {
        return retries_;
    }
    
    /**
     * A counter rather than a flag, so two overlapping screens (one starting before the other
     * ends) keep getAlive true. More false calls than true calls make the count negative and trip
     * the assertion.
     */
    public void setAlive(boolean value)
    {
        if(value)
            aliveCount_++;
        else
            aliveCount_--;
        Assert.isTrue(aliveCount_ >= 0);
    }
    
    public boolean getAlive()
    {
        return aliveCount_ > 0;
    }

    public int getInitiallyRandomCount()
    {
        return initiallyRandomCount_;
    }

    public void setInitiallyRandomCount(int value)
    {
        initiallyRandomCount_ = value;
    }

    public void trackScreenSize(Analytics analytics)
    {
        if(analytics == null)
            logger_.logWarning("missing analytics");
        else
        {
            DisplayMetrics dm = 
                getApplicationContext().getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives inches, for example 1080 / 432 = 2.5. The
            // diagonal is then found with Pythagoras, and the long casts below truncate, so 2.5 is
            // tracked as 2.
            float width = dm.widthPixels / dm.xdpi;
            float height = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
            analytics.trackValue("screen width", (long)width);
            analytics.trackValue("screen height", (long)height);
            analytics.trackValue("screen size", (long)size);
        }
    }

    public boolean isTablet()
    {
        boolean isTablet = false;
        DisplayMetrics dm = 
            getApplicationContext().getResources().getDisplayMetrics();
        float width = dm.widthPixels / dm.xdpi;
        float height = dm.heightPixels / dm.ydpi;
        double size = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        // For example, a 4 by 5.3 inch display has a diagonal of about 6.64, which is at least
        // 6.5, so it counts as a tablet.
        if(size >= MIN_TABLET_SIZE_IN_INCHES)
            isTablet = true;
        return isTablet;
    }

    /**
     * Negation overflows for Integer.MIN_VALUE, so -2147483648 is returned unchanged.
     */
    public int calculateAbsoluteValue(int valueToGetAbsoluteValueOf)
    {
        int absoluteValue = valueToGetAbsoluteValueOf;
        if(absoluteValue < 0)
        {
            absoluteValue *= -1;
        }
        return absoluteValue;
    }

    
    private static float MIN_TABLET_SIZE_IN_INCHES = 6.5f;
    private boolean ghostPlayerEnabled_ = false;
    private Logger logger_ = new Logger("MyApplication");
    private boolean retryGame_ = false;
    private volatile int aliveCount_;
    private Random randomizer_ = new Random();
    /**
     * Set once when the application object is built, from the absolute value of a random int.
     */
    private int initiallyRandomCount_ =
        calculateAbsoluteValue(randomizer_.nextInt());
    /**
     * The count starts at 0 and is incremented only through setRetryGame.
     */
    private int retries_; // We'll passively keep track of the first try, 0 for
        // first try, 1 for first retry, etc
}
