/*
 * Global switch read by every logger; it stays false unless assigned.
 */
package com.pelvilia.android.logging;

public class DebugConfig {
    public static boolean debug;
}
