/*
 * Hands out unique negative ids for client-only pets, counting down from FIRST and restarting
 * there once the counter overflows.
 */
package com.norvizo.spawn;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Allocates entity ids for client-only pets from a descending negative range, starting at
 * {@code FIRST}.
 */
public final class ClientEntityIds {

    private static final int FIRST = -1_000_000;
    private static final AtomicInteger NEXT = new AtomicInteger(FIRST);

    private ClientEntityIds() {}

    public static int next() {
        int id = NEXT.getAndDecrement();
        // After the call that returns Integer.MIN_VALUE, the counter holds Integer.MAX_VALUE,
        // which is greater than FIRST.
        if (id > FIRST) {
            // Counter wrapped past Integer.MIN_VALUE; restart the range from the top.
            NEXT.set(FIRST - 1);
            return FIRST;
        }
        return id;
    }
}
