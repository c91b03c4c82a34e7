/*
 * Serves two jobs: scheduling a runnable after a delay, or recording a failed upload together with
 * its next call time. The four fields hold different kinds of value depending on which constructor
 * built the object.
 */
package app.tasks;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import guard.SynchronizationGuard;
import scheduling.CompletingRunnable;
import scheduling.DelegatingScheduler;
import scheduling.ScheduledFutureHelper;
import storage.EventStore;
import transport.TransportContext;

public final class ScheduledTask implements SynchronizationGuard.CriticalSection, ScheduledFutureHelper.Scheduler {
    public final long delay;
    /**
     * Holds a TimeUnit for the scheduler constructor and a TransportContext for the uploader one;
     * each method casts it back.
     */
    public final Object unit;
    public final Object owner;
    public final Object payload;

    public ScheduledTask(DelegatingScheduler scheduler, Runnable runnable, long delay, TimeUnit unit) {
        this.owner = scheduler;
        this.payload = runnable;
        this.delay = delay;
        this.unit = unit;
    }

    public ScheduledTask(Uploader uploader, Iterable events, TransportContext transportContext, long time) {
        this.owner = uploader;
        this.payload = events;
        this.unit = transportContext;
        this.delay = time;
    }

    @Override
    public final ScheduledFuture schedule(ScheduledFutureHelper.Completer completer) {
        DelegatingScheduler scheduler = (DelegatingScheduler) this.owner;
        Runnable runnable = (Runnable) this.payload;
        TimeUnit timeUnit = (TimeUnit) this.unit;
        scheduler.getClass();
        // The runnable is wrapped with the completer and scheduled on the scheduler's executor
        // after delay, measured in that unit.
        CompletingRunnable task = new CompletingRunnable(scheduler, runnable, completer);
        return scheduler.scheduledExecutor.schedule(task, this.delay, timeUnit);
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.owner;
        Iterable events = (Iterable) this.payload;
        TransportContext transportContext = (TransportContext) this.unit;
        EventStore eventStore = uploader.eventStore;
        eventStore.recordFailure(events);
        // The failure is recorded first; the next call time is the clock time plus delay, so 1000
        // plus 500 gives 1500.
        long nextCallTime = uploader.clock.getTime() + this.delay;
        eventStore.recordNextCallTime(nextCallTime, transportContext);
        return null;
    }
}
