/*
 * Throws AssertionError with the given message when a condition is false.
 */
package io.selrera.poiclib;

class Preconditions {
    public static void check(boolean condition, String msg) {
        if (!condition) {
            throw new AssertionError(msg);
        }
    }
}
