package support;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

public class Await {
    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }
}
