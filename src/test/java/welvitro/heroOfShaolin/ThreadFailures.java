package welvitro.heroOfShaolin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * Takes the place of ACRA's crash reporter, which MyApplication makes the default handler, while
 * a test runs: an exception on any of the app's threads fails the test instead of being reported.
 */
public class ThreadFailures extends ExternalResource {
    private final List<Throwable> caught_ = new CopyOnWriteArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler previous_;

    @Override
    protected void before() {
        previous_ = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught_.add(e));
    }

    @Override
    protected void after() {
        Thread.setDefaultUncaughtExceptionHandler(previous_);
        if (!caught_.isEmpty()) {
            throw new AssertionError("thrown on an app thread", caught_.get(0));
        }
    }
}
