/*
 * Stand-in for the Cobub analytics helper: the Cobub service and its SDK can't be had here.
 * It only logs each page's resume and pause, with the time spent on the page; nothing is sent.
 */
package com.example.cobub;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CobubHelper {
    private static final Map<String, Long> RESUME_TIMES = new HashMap<>();

    public static void init(Context context) {
        Log.d("msgd", "Cobub init: " + context.getPackageName());
    }

    public static void onResume(Context context) {
        String page = context.getClass().getSimpleName();
        RESUME_TIMES.put(page, System.currentTimeMillis());
        Log.d("msgd", "Cobub onResume: " + page);
    }

    public static void onPause(Context context) {
        String page = context.getClass().getSimpleName();
        Long resumeTime = RESUME_TIMES.remove(page);
        long spent = resumeTime == null ? 0 : System.currentTimeMillis() - resumeTime;
        Log.d("msgd", "Cobub onPause: " + page + " " + spent + "ms");
    }
}
