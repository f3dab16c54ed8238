package com.dalriria.soundboard.utilities;

/**
 * utility class to perform different actions with threads
 */
public class ThreadUtilities {

    private ThreadUtilities() {
    }

    /**
     * checks whether the current thread is interrupted
     *
     * @return true if the current thread is interrupted,
     * false otherwise.
     */
    public static boolean isInterrupted() {
        // Thread.interrupted() clears the flag, so it is set again to keep the interrupt visible
        // to later checks.
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            return true;
        } else {
            return false;
        }
    }

}
