/*
 * Checks delay against the shared service: unblockDelays releases a pending delay, and a request
 * timeout shorter than the delay ends it with a 580 Timeout error.
 */
package com.wellaza.jbsf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DelayTest extends ServiceTest {

    @Test
    void unblockDelaysReleasesAWaitingDelay() throws Exception {
        // Runs on another thread, since call blocks until the delay is answered.
        CompletableFuture<Reply> delay = CompletableFuture.supplyAsync(() -> call("delay", "{\"seconds\":60}"));
        Thread.sleep(1000);
        assertEquals(false, delay.isDone());
        assertEquals(200, call("unblockDelays", "{}").status);
        Reply reply = delay.get(10, TimeUnit.SECONDS);
        assertEquals(200, reply.status);
        assertEquals("", reply.body);
    }

    @Test
    void aDelayLongerThanTheRequestTimeoutIsAnsweredWithAnError() {
        assertEquals(200, call("setRequestTimeout", "{\"seconds\":1}").status);
        try {
            long start = System.currentTimeMillis();
            Reply reply = call("delay", "{\"seconds\":60}");
            assertEquals(580, reply.status);
            assertEquals("Timeout", reply.errorCode());
            assertEquals(true, System.currentTimeMillis() - start < 10000);
        } finally {
            // Restores the timeout and releases the still-waiting delay, so later tests on the
            // same service are not held up.
            call("setRequestTimeout", "{\"seconds\":300}");
            call("unblockDelays", "{}");
        }
    }
}
