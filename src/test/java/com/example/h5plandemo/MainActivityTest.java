/*
 * Drives the home scene with D-pad keys through TestHost. It checks where the focus lands, how the
 * dragon walks the roads of MainSceneGroup, and which screen OK opens for each building. Private
 * fields are read by reflection, so renaming focusIndex, isOnFirstRoad, isOnThirdRoad,
 * mPathMeasure, mRoadProgress or orderResponse breaks these tests. Every test starts from a
 * DataPool reset in setUp and ends with all activities closed in tearDown. The one test that edits
 * the server's catalogue restores it in a finally block.
 */
package com.example.h5plandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PathMeasure;
import android.view.KeyEvent;

import com.example.crosswalk.CrossworkActivity;
import com.example.h5plandemo.widget.MainSceneGroup;
import com.example.network.DataPool;
import com.example.network.bean.OrderResponse;
import com.example.order.OrderActivity;
import com.example.server.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The same server object for every test in the JVM, since TestHost starts it only once.
     */
    private ApiServer server;
    private final TestHost host = new TestHost();

    @Before
    public void setUp() {
        server = TestHost.server();
    }

    @After
    public void tearDown() {
        host.closeAll();
    }

    /**
     * The string must match MainActivity's private field name, or the reflective read fails.
     */
    private static int focusIndex(MainActivity home) {
        return ReflectionHelpers.getField(home, "focusIndex");
    }

    @Test
    public void dpadWalksTheDragonAndOkOpensWhatTheBuildingHolds() throws Exception {
        MainActivity home = host.home("home-device-1");
        // home() already waited for the catalogue, so the theme list is filled here. These counts
        // follow from stubs/server/catalogue.json.
        assertEquals(5, DataPool.lessonThemeList.size());
        assertEquals("color", DataPool.lessonThemeList.get(0).getName());
        assertEquals(2, DataPool.lessonThemeList.get(0).getSeriesList().size());
        MainSceneGroup scene = home.findViewById(R.id.scene_view);

        // from the first building right: the nearest that way is building 2, and the dragon walks there
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, focusIndex(home));
        // The walk is animated, so waitFor keeps stepping the looper with real time until the
        // dragon has left the first road, for up to six seconds.
        assertTrue(host.waitFor(() -> !(boolean) ReflectionHelpers.getField(scene, "isOnFirstRoad"), 6000));
        float roadLength = ((PathMeasure) ReflectionHelpers.getField(scene, "mPathMeasure")).getLength();
        // The progress is expected at 0.348 of the path length, within one pixel. For a 1000-pixel
        // path, that is 348 ± 1.
        assertEquals(0.348f * roadLength, (float) ReflectionHelpers.getField(scene, "mRoadProgress"), 1f);

        // Up from building 2 reaches building 5, which is expected to hold nothing. OK then only
        // toasts, and home stays in front.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(5, focusIndex(home));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("建设中...", ShadowToast.getTextOfLatestToast());
        assertSame(home, host.front());

        // building 2 holds a paid series: the order screen, and a purchase there opens the lessons
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, focusIndex(home));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The order screen gets its order asynchronously, so the wait lasts until orderResponse is
        // set, because its order number is needed to pay.
        assertTrue(host.waitFor(() -> host.front() instanceof OrderActivity
                && ReflectionHelpers.getField(host.front(), "orderResponse") != null, 5000));
        OrderActivity order = (OrderActivity) host.front();
        // Marks that order as paid on the server side. The order screen is then expected to give
        // way to the lesson screen.
        server.pay(((OrderResponse) ReflectionHelpers.getField(order, "orderResponse")).getOrderNo());
        assertTrue(host.waitFor(() -> host.front() instanceof CrossworkActivity, 8000));
        // A depth of 2 means home plus the lesson screen, so the order activity has already
        // finished and been popped.
        assertEquals(2, host.depth());
        assertEquals("food", DataPool.lessonThemeList.get(DataPool.themeIndex).getName());

        // a home scene whose catalogue has not arrived yet
        host.closeAll();
        TestHost.server();
        // The test holds the server object's lock while a fresh home scene opens. Within this
        // block, the catalogue is expected not to have arrived, so OK toasts and no screen opens.
        synchronized (server) {
            // The request code -1 means no result is handed back when this activity finishes.
            Activity waiting = host.open(new Intent(home, MainActivity.class), -1);
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            assertSame(waiting, host.front());
        }
        // Once the lock is released, the catalogue is expected to load and fill the theme list.
        assertTrue(host.waitFor(() -> !DataPool.lessonThemeList.isEmpty(), 5000));
    }

    @Test
    public void walkOnTheFirstRoadIsNotCutByTheThirdRoad() {
        MainActivity home = host.home("home-device-3");
        MainSceneGroup scene = home.findViewById(R.id.scene_view);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> !(boolean) ReflectionHelpers.getField(scene, "isOnFirstRoad"), 6000));
        // left to building 6 along the first road, then down to building 0 while walking
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down is pressed before the walk to building 6 ends. The dragon must not switch to the
        // third road, and must go on to building 0.
        assertFalse(ReflectionHelpers.getField(scene, "isOnThirdRoad"));
        assertTrue(host.waitFor(() -> !(boolean) ReflectionHelpers.getField(scene, "isOnFirstRoad"), 6000));
        assertEquals(0, focusIndex(home));
    }

    @Test
    public void buildingWithoutLessonsIsUnderConstruction() {
        // The server is shared across tests, so the edited series array must be put back in
        // finally, or later tests would see the shortened catalogue.
        JsonObject catalogue = ReflectionHelpers.getField(server, "catalogue");
        JsonArray series = catalogue.getAsJsonArray("series");
        try {
            // no puzzle series: building 6 has no theme
            JsonArray noPuzzle = new JsonArray();
            // Series are tied to buildings through their remark, so dropping the puzzle series
            // leaves four themes and building 6 empty.
            series.forEach(item -> {
                if (!"puzzle".equals(item.getAsJsonObject().get("remark").getAsString())) {
                    noPuzzle.add(item);
                }
            });
            catalogue.add("series", noPuzzle);
            MainActivity home = host.home("home-device-4");
            assertEquals(4, DataPool.lessonThemeList.size());
            host.key(KeyEvent.KEYCODE_DPAD_UP);
            assertEquals(6, focusIndex(home));
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("建设中...", ShadowToast.getTextOfLatestToast());
            assertSame(home, host.front());

            // series of no building: no theme at all, and the indices still start over
            host.closeAll();
            TestHost.server();
            ShadowToast.reset();
            // deepCopy leaves the original series object untouched inside the saved array that
            // finally restores.
            JsonObject other = series.get(0).getAsJsonObject().deepCopy();
            other.addProperty("remark", "other");
            JsonArray otherOnly = new JsonArray();
            otherOnly.add(other);
            catalogue.add("series", otherOnly);
            // A stale lessonIndex of 1 is set on purpose. Loading a catalogue with no matching
            // theme must still reset it to 0.
            DataPool.lessonIndex = 1;
            // home only serves as the Context for the intent, since closeAll has already destroyed
            // it.
            Activity empty = host.open(new Intent(home, MainActivity.class), -1);
            assertTrue(host.waitFor(() -> DataPool.lessonIndex == 0, 5000));
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("建设中...", ShadowToast.getTextOfLatestToast());
            assertSame(empty, host.front());
        } finally {
            catalogue.add("series", series);
        }
    }

    @Test
    public void firstSeriesChargeTypeDecidesLessonOrOrder() {
        MainActivity home = host.home("home-device-2");
        MainSceneGroup scene = home.findViewById(R.id.scene_view);
        // building: 0 color free with 2 open chapters, 1 toy limit with 2, 2 food paid,
        // 3 game limit with none open, 6 puzzle free with none open
        int[] buildings = {0, 1, 2, 3, 6};
        Class<?>[] opens = {CrossworkActivity.class, CrossworkActivity.class, OrderActivity.class,
                OrderActivity.class, OrderActivity.class};
        // Each round focuses one building and presses OK. It then finishes whatever opened and
        // waits for home to return before the next building.
        for (int i = 0; i < buildings.length; i++) {
            scene.focusNextRect(buildings[i]);
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            // Copied into a local variable so the lambda captures a value that is effectively
            // final.
            Class<?> expected = opens[i];
            assertTrue("building " + buildings[i], host.waitFor(() -> expected.isInstance(host.front()), 3000));
            // Finishing the front activity lets the next step pop it and resume home.
            host.front().finish();
            assertTrue(host.waitFor(() -> host.front() == home, 3000));
        }
        // No round paid anything, so the purchase flag must still be false.
        assertFalse(DataPool.isPurchase);
    }
}
