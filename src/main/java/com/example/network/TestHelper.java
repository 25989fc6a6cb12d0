/*
 * Supplies the debug switch; getDebugMode always returns false, so DataPool.isDebug stays false.
 */
package com.example.network;

public class TestHelper {
    public static boolean getDebugMode(){
        return false;
    }
}
