/*
 * Checks that a TimeoutThread reports a Message carrying its what code to the listener no sooner
 * than a second after start. It also checks that cancelling right after start ends the thread with
 * no report. The latch lets the test block on the callback and time it, and the atomic integers
 * carry its values back.
 */
package com.bravetec.camv.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeoutThreadTest {

    @Test
    public void reportsItsWhatAfterTheTimeoutUnlessCancelled() throws Exception {
        final CountDownLatch fired = new CountDownLatch(1);
        final AtomicInteger what = new AtomicInteger();
        TimeoutThread timer = new TimeoutThread(RuntimeEnvironment.getApplication(), 61441, 1);
        timer.setMessageListener(new TimeoutThread.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                what.set(msg.what);
                fired.countDown();
            }
        });
        long start = System.nanoTime();
        timer.start();
        // Nothing may arrive in the first half second; after that the report must come within five
        // more seconds.
        assertFalse(fired.await(500, TimeUnit.MILLISECONDS));
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        // The time is measured from just before start, so this proves a delay of at least 1000 ms
        // for a timeout argument of 1.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000));
        assertEquals(61441, what.get());

        final AtomicInteger late = new AtomicInteger();
        TimeoutThread cancelled = new TimeoutThread(RuntimeEnvironment.getApplication(), 0xf001, 1);
        cancelled.setMessageListener(new TimeoutThread.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                late.incrementAndGet();
            }
        });
        cancelled.start();
        // Cancelled before its timeout, the thread must end within the three-second join and must
        // never call onMessage.
        cancelled.cancel();
        cancelled.join(3000);
        assertFalse(cancelled.isAlive());
        assertEquals(0, late.get());
    }
}
