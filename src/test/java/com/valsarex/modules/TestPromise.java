/*
 * Records how a bridge promise settled so a test can wait for it: resolve stores the value, reject
 * stores the code, and both release a single latch that await blocks on.
 */
package com.valsarex.modules;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The JS side of a promise: records how it settled. */
public class TestPromise implements Promise {
    /**
     * The latch starts at one, so the first resolve or reject releases every waiter; a later call
     * can't make it wait again.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    /**
     * Volatile because the module may settle the promise on another thread while the test thread
     * reads it.
     */
    public volatile Object value;
    public volatile String rejectCode;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    @Override
    public void reject(String code, String message) {
        rejectCode = code;
        settled.countDown();
    }

    /**
     * Non-blocking check: true once resolve or reject has run.
     */
    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    public Object await() throws InterruptedException {
        // Waits at most ten seconds; a reject also releases the wait, but then await returns
        // value, which stays null unless resolve ran too.
        if (!settled.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("promise not settled");
        }
        return value;
    }
}
