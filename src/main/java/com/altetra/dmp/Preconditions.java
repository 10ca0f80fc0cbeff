/*
 * Argument checks that throw IllegalArgumentException with the given message when the map or
 * collection is null or has no entries.
 */
package com.altetra.dmp;

import java.util.Collection;
import java.util.Map;

final class Preconditions {

    static void checkNotEmpty(Map<?, ?> map, String message) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    static void checkNotEmpty(Collection<?> collection, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
