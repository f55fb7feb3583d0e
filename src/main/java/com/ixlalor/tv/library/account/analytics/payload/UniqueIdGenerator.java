package com.ixlalor.tv.library.account.analytics.payload;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique id generator.
 *
 */
public class UniqueIdGenerator {
    private static final AtomicLong sLastMillis = new AtomicLong();

    /**
     * Generates unique id.
     * @return an unique id
     */
    public static String generateId() {
        // Decimal pid followed by decimal millis, with no separator: pid 5000 at time 42 gives
        // "500042". A second id in the same millisecond takes the next one.
        long millis = sLastMillis.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        return String.valueOf(Process.myPid()) + String.valueOf(millis);
    }
}
