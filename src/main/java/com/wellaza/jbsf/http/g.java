/*
 * Runs each request on a fixed thread pool and schedules a watchdog that cancels it after the
 * request timeout. A per-request Job stored on the channel tracks whether its task has started,
 * finished or been cancelled. Every change to a Job happens under that job's own lock, so the
 * timeout and a client disconnect cancel it at most once, and only before it finishes. Cancelled
 * tasks whose thread was already running are counted until they end.
 */
package com.wellaza.jbsf.http;

import com.wellaza.jbsf.JbsfRequestContext;
import com.wellaza.jbsf.e;
import com.wellaza.jbsf.errors.JbsfException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a pool of worker threads, with a request timeout.
 */
public class g {

    private static final AttributeKey<Job> ATT_JOB = AttributeKey.valueOf("Wellaza-Pooled-Job");

    private final ExecutorService pool;
    private final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger stuckThreads = new AtomicInteger();
    private volatile int requestTimeoutSeconds;

    private static class Job {
        Future<?> future;
        boolean running;
        boolean done;
        boolean cancelled;
    }

    public g(int threadCount, int requestTimeoutSeconds) {
        // A count of zero or less uses one thread per available processor.
        this.pool = Executors.newFixedThreadPool(threadCount > 0 ? threadCount : Runtime.getRuntime().availableProcessors());
        this.requestTimeoutSeconds = requestTimeoutSeconds;
    }

    public void a(int requestTimeoutSeconds) {
        this.requestTimeoutSeconds = requestTimeoutSeconds;
    }

    /**
     * @return the number of cancelled jobs whose worker thread still runs
     */
    public int a() {
        return stuckThreads.get();
    }

    public void a(final ChannelHandlerContext ctx, final e req, final DataWrapper dataWrapper) {
        // The cast requires the channel's handler to implement f.
        final f handler = (f) ctx.handler();
        final Job job = new Job();
        ctx.attr(ATT_JOB).set(job);
        // The job is on the channel before submit, so holding its lock until future is assigned
        // makes a concurrent disconnect cancel wait instead of seeing a null future.
        synchronized (job) {
            job.future = pool.submit(() -> {
                synchronized (job) {
                    // A job cancelled before a thread picked it up never runs the handler.
                    if (job.cancelled) {
                        return;
                    }
                    job.running = true;
                }
                try {
                    handler.initContext(req, ctx);
                    handler.handleRequest(ctx, req, dataWrapper);
                } catch (Throwable th) {
                    handler.exceptionCaught(ctx, th);
                } finally {
                    JbsfRequestContext.clear();
                    synchronized (job) {
                        job.done = true;
                        // cancel counted this task as stuck because it was running, so finishing
                        // removes it from the count.
                        if (job.cancelled) {
                            stuckThreads.decrementAndGet();
                        }
                    }
                }
            });
        }
        // The timeout is read at this point, so a changed timeout applies only to later requests;
        // the timeout error is sent only if this call did the cancelling.
        watchdog.schedule(() -> {
            if (cancel(job)) {
                handler.exceptionCaught(ctx, new JbsfException(new TimeoutException("Request timed out")));
            }
        }, requestTimeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Cancels the job of a channel whose client disconnected.
     */
    public boolean a(ChannelHandlerContext ctx) {
        Job job = ctx.attr(ATT_JOB).get();
        return (job != null) && cancel(job);
    }

    /**
     * @return whether the job of the channel was cancelled
     */
    public boolean b(ChannelHandlerContext ctx) {
        Job job = ctx.attr(ATT_JOB).get();
        if (job == null) {
            return false;
        }
        synchronized (job) {
            return job.cancelled;
        }
    }

    public void b() {
        pool.shutdownNow();
        watchdog.shutdownNow();
    }

    private boolean cancel(Job job) {
        synchronized (job) {
            // Returns false for finished or already cancelled jobs, so each job is cancelled and
            // reported at most once.
            if (job.done || job.cancelled) {
                return false;
            }
            job.cancelled = true;
            if (job.running) {
                stuckThreads.incrementAndGet();
            }
            // Interrupts a running worker; a handler that ignores the interrupt keeps running and
            // stays counted in stuckThreads.
            job.future.cancel(true);
            return true;
        }
    }
}
