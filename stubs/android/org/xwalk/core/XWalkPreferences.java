/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

public class XWalkPreferences {
    public static void setValue(String key, boolean enabled) {
    }
}
