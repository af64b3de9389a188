/*
 * Runs ThreadHelper inside a deployed container. It checks that a timer task repeats until it is
 * cancelled, and that a started thread runs and is named from its given prefix and its id.
 */
package com.galtefen.commons.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;

/** ThreadHelper on the container's managed scheduler and thread factory. */
@RunWith(Arquillian.class)
public class ThreadHelperIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(ThreadHelperIT.class);
    }

    @Test
    public void timerTaskRepeatsUntilCancelled() throws Exception {
        CountDownLatch runs = new CountDownLatch(3);
        // Zero initial delay and a 50 ms period: the latch of three opens after the third run,
        // well inside the five-second wait.
        ScheduledFuture<?> future = ThreadHelper.startTimerTask(runs::countDown, 0, 50, TimeUnit.MILLISECONDS);
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        // false lets a run already in progress finish rather than interrupting it.
        future.cancel(false);
        assertTrue(future.isCancelled());
    }

    @Test
    public void namedThreadRuns() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread t = ThreadHelper.startThread(ran::countDown, "worker");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("worker-" + t.getId(), t.getName());
    }
}
