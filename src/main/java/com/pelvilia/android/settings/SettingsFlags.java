/*
 * Holds one public, mutable static boolean that starts as true.
 */
package com.pelvilia.android.settings;

public class SettingsFlags {

    public static boolean enabled = true;
}
