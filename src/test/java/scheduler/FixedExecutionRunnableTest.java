/*
 * Checks that FixedExecutionRunnable, started now with a period of 1 and a stop date 2.5 s ahead,
 * runs its task a bounded number of times and then no more.
 */
package scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FixedExecutionRunnableTest {

    @Test
    public void taskRunsAtItsPeriodUntilTheStopDate() throws Exception {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        AtomicInteger runs = new AtomicInteger();
        Date now = new Date();
        // With a one-second period, runs near 0, 1 and 2 s come before the stop date, so after 4 s
        // either 2 or 3 runs are accepted to absorb timing.
        new FixedExecutionRunnable(runs::incrementAndGet, new Date(now.getTime() + 2500)).runAtAFixedPeriod(executor, now, 1);

        Thread.sleep(4000);
        int done = runs.get();
        assertTrue("runs: " + done, done >= 2 && done <= 3);
        Thread.sleep(1500);
        // 1.5 s later the count must be unchanged, because nothing may run past the stop date.
        assertEquals(done, runs.get());
        executor.shutdownNow();
    }
}
