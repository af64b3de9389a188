package com.galtefen.commons.threads;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.enterprise.concurrent.ManagedThreadFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.validation.constraints.Null;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class ThreadHelper {

    /**
     * Start a thread.
     *
     * @param runnable the runnable
     */
    public static Thread startThread(Runnable runnable) {
        return startThread(runnable, null);
    }

    /**
     * Start a thread. When a non blank name is given, the thread is named after it with "-" and the thread id appended.
     *
     * @param runnable the runnable
     * @param name the name of the thread
     */
    public static Thread startThread(Runnable runnable , @Null String name) {
        return startThread(runnable, name, null);
    }

    /**
     * Start a timed task.
     *
     * @param command the method to be executed
     * @param initialDelay the task will start after the passed delay
     * @param period the period of the task (repeating rate)
     * @param unit the TimeUnit for delay and period
     */

    public static ScheduledFuture<?> startTimerTask(Runnable command, long initialDelay, long period, TimeUnit unit) {
        ScheduledExecutorService executorService = null;
        try {
            // The scheduler is looked up on every call. A naming failure surfaces as
            // IllegalStateException.
            executorService = (ScheduledExecutorService) InitialContext
                    .doLookup("java:jboss/ee/concurrency/scheduler/default");
            // Runs repeat at a fixed rate until cancelled through the returned future. Under
            // ScheduledExecutorService rules, a run that throws suppresses all later runs.
            return executorService.scheduleAtFixedRate(command, initialDelay, period, unit);
        } catch (NamingException e) {
            throw new IllegalStateException("Can't lookup ScheduledExecutorService.");
        }
    }

    /**
     * Start a thread. When a non blank name is given, the thread is named after it with "-" and the thread id appended.
     * When a priority is given, it is set on the thread.
     *
     * @param runnable the runnable
     * @param name the name
     * @param priority the priority
     */
    public static Thread startThread(Runnable runnable, @Null String name, @Null Integer priority) {
        Thread t = createThread(runnable);
        if (StringUtils.isNotBlank(name)) {
            // The thread id exists only once the thread is created, so the name is set afterwards.
            // For example, "worker" becomes "worker-42".
            t.setName(name + "-" + t.getId());
        }
        if (priority != null) {
            t.setPriority(priority);
        }
        // Name and priority must be set before start so the running thread already has them.
        t.start();
        return t;
    }

    /**
     * Create a thread from the managed thread factory, without starting it.
     *
     * @param runnable the runnable
     * @return the thread
     */
    public static Thread createThread(Runnable runnable) {
        // A null runnable fails here, before any JNDI lookup.
        Validate.notNull(runnable);

        try {
            ManagedThreadFactory managedThreadFactory = 
                    (ManagedThreadFactory) InitialContext
                    .doLookup("java:jboss/ee/concurrency/factory/default");

            Thread t = managedThreadFactory.newThread(runnable);

            // The managed factory may refuse to create a thread by returning null. That becomes an
            // exception so callers never receive null.
            if (t == null) {
                throw new IllegalStateException("Thread creation rejected from managed thread factory");
            }

            return t;
        } catch (NamingException e) {
            throw new IllegalStateException("Can't lookup ManagedThreadFactory.");
        }
    }
}
