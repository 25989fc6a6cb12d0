/*
 * Checks that launching through the manifest gives the TV configuration a screen 960 dp wide.
 * TestHost.server() resets the shared data before the launch, and tearDown closes every opened
 * activity.
 */
package com.example.h5plandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    private final TestHost host = new TestHost();

    @After
    public void tearDown() {
        host.closeAll();
    }

    @Test
    public void manifestAppMakesTheScreen960DpWide() {
        // Called so DataPool is reset and the app points at the local API before the launch.
        TestHost.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        DisplayMetrics metrics = host.launch().getResources().getDisplayMetrics();
        assertEquals(1920, metrics.widthPixels);
        // At 1920 pixels, a width of 960 dp means a density of 2, not the 1 that the mdpi
        // qualifier alone gives.
        assertEquals(960f, metrics.widthPixels / metrics.density, 0.01f);
    }
}
