/*
 * Wraps a task so that it runs at a fixed period from a start date and cancels its own schedule
 * once a stop date has passed. runAtAFixedPeriod must be called to schedule it, and run() checks
 * the clock on each tick before delegating.
 */
package scheduler;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FixedExecutionRunnable implements Runnable {

    private final Runnable delegate;
    private volatile ScheduledFuture<?> self;
    private final Date Stop;

    public FixedExecutionRunnable(Runnable delegate, Date stop) {
        this.delegate = delegate;
        this.Stop = stop;
    }

    @Override
    public void run() {

        Date now = new Date();
        if (now.after(Stop)) {
            self.cancel(false);
        } else {
            delegate.run();
        }
    }

    public void runAtAFixedPeriod(ScheduledExecutorService executor, Date start, long period) {
        Date now = new Date();
        // The delay is in whole seconds, with the milliseconds truncated.
        long initialdelay = (start.getTime() - now.getTime()) / 1000;
        self = executor.scheduleAtFixedRate(this, initialdelay, period, TimeUnit.SECONDS);
    }
}
