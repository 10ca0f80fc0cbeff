/*
 * Throws IllegalArgumentException with the message when the expression is false.
 */
package com.altetra.insight;

final class Preconditions {

    static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
