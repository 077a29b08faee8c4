/*
 * Blank checks in which null and whitespace-only strings both count as empty.
 */
package com.gallanix.util;

public class Validate {
    public static boolean isNotNull(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean isNull(String s) {
        return !isNotNull(s);
    }
}
