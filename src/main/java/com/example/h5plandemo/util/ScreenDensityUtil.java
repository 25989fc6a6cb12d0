/*
 * init computes one density and one scaledDensity from the application's metrics and writes them
 * into those metrics at once. It then registers lifecycle callbacks, where only onActivityCreated
 * does anything, writing the same captured values into each new activity's metrics. The values are
 * fixed at the moment init runs; any activity created before that keeps its own metrics.
 */
package com.example.h5plandemo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 按设计稿宽度适配屏幕：把 density 改为 屏幕宽度像素 / 设计宽度，应用和之后创建的每个 Activity 都用它。
 */
public class ScreenDensityUtil {

    public static void init(Application application, final float designWidth) {
        final DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // E.g. a screen 1920 pixels wide with designWidth 960 gives density 2, so 1dp draws as 2
        // pixels.
        final float density = appMetrics.widthPixels / designWidth;
        // 字体跟随系统字体缩放
        final float scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        // The old scaledDensity divided by density is the font scale, so sp stays that multiple of
        // dp under the new density.
        apply(appMetrics, density, scaledDensity);
        // Each activity's resources hold their own DisplayMetrics, so the captured values are
        // written again as each activity is created.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        // densityDpi follows density at 160 dpi per 1.0 of density; e.g. density 2 gives 320.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
