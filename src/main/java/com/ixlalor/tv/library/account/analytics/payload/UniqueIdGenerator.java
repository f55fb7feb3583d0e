package com.ixlalor.tv.library.account.analytics.payload;

import android.os.Process;

/**
 * Unique id generator.
 *
 */
public class UniqueIdGenerator {

    /**
     * Generates unique id.
     * @return an unique id
     */
    public static String generateId() {
        // Decimal pid followed by decimal millis, with no separator: pid 5000 at time 42 gives
        // "500042".
        return String.valueOf(Process.myPid()) + String.valueOf(System.currentTimeMillis());
    }
}
