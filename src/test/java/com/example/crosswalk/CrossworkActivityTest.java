/*
 * Robolectric tests that drive CrossworkActivity through TestHost on a TV configuration with
 * native graphics. They cover a lesson walk through pages, progress and the order screen; the web
 * view's resource client answering a script request from a raw resource; the game's jump and coin
 * report on a bitmap-backed surface; and a refused coin report. Every test opens the lesson along
 * the same path, the home scene and then the center key, each with its own device id, and tearDown
 * calls host.closeAll after each test. Two nested shadows replace SurfaceView's holder and
 * ValueAnimator's repeat count, and only the game test uses them.
 */
package com.example.crosswalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.common.widget.ProcessView;
import com.example.game_dragon_jump.ASurfaceView;
import com.example.game_dragon_jump.DragonJump;
import com.example.h5plandemo.MainActivity;
import com.example.h5plandemo.R;
import com.example.h5plandemo.TestHost;
import com.example.network.DataPool;
import com.example.network.bean.LoginResponse;
import com.example.order.OrderActivity;
import com.example.server.ApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkWebResourceRequest;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossworkActivityTest {
    /**
     * Prefix of every lesson page and script URL that the tests compare against.
     */
    private static final String LESSON = "http://h5.lesson.example/";
    /**
     * Set anew in setUp; lastRequest gives the JSON body last sent to a path, or null when
     * coinReportOf finds none.
     */
    private ApiServer server;
    /**
     * JUnit creates a new test instance for each test method, so no two tests share a host.
     */
    private final TestHost host = new TestHost();

    @Before
    public void setUp() {
        server = TestHost.server();
    }

    @After
    public void tearDown() {
        host.closeAll();
    }

    /** From the splash to the home scene, then OK on the focused first building (color). */
    private CrossworkActivity openLesson(String deviceId) {
        host.home(deviceId);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.front() instanceof CrossworkActivity, 5000));
        return (CrossworkActivity) host.front();
    }

    /**
     * Reads ProcessView's private mCurrentPercent by reflection, so renaming that field breaks
     * this helper at run time rather than at compile time.
     */
    private static int percent(ProcessView view) {
        return ReflectionHelpers.getField(view, "mCurrentPercent");
    }

    @Test
    public void lessonPlayerWalksAFreeSeriesThenAsksToOrder() throws Exception {
        CrossworkActivity lesson = openLesson("lesson-device-1");
        CrossWebView webView = lesson.findViewById(R.id.wv);
        ProcessView progress = lesson.findViewById(R.id.game_processView);
        ASurfaceView game = lesson.findViewById(R.id.dragonJump);
        // Before the page reports it has loaded, the first chapter of the color series is shown,
        // progress sits at 80 and the game view is visible.
        host.run(200);
        assertEquals(LESSON + "color/1/1/index.html", webView.getUrl());
        assertEquals(80, percent(progress));
        assertEquals(View.VISIBLE, game.getVisibility());

        // After the page's onLoadFinish call, progress must reach 100, the game must hide, the web
        // view must be raised to elevation 4, the last script must carry a key "i" event, and the
        // KeyEvent that host.key returns for the center key must have code KEYCODE_O.
        TestHost.page(webView, "onLoadFinish");
        host.run(100);
        assertEquals(100, percent(progress));
        assertEquals(View.INVISIBLE, game.getVisibility());
        assertEquals(4f, webView.getElevation(), 0f);
        assertTrue(webView.getLastScript().contains("e.key=\"i\""));
        assertEquals(KeyEvent.KEYCODE_O, host.key(KeyEvent.KEYCODE_DPAD_CENTER).getKeyCode());

        // onCloseGame on chapter 1-1 must move the page to color/1/2, and the last complete
        // request must carry the current login token, both codes and a non-negative costTime.
        TestHost.page(webView, "onCloseGame");
        assertTrue(host.waitFor(() -> webView.getUrl().endsWith("color/1/2/index.html"), 5000));
        JsonObject complete = server.lastRequest("datacollector/complete");
        assertEquals(DataPool.loginResponse.getToken(), complete.get("token").getAsString());
        assertEquals("color-1", complete.get("seriesCode").getAsString());
        assertEquals("color-1-1", complete.get("chapterCode").getAsString());
        assertTrue(complete.get("costTime").getAsLong() >= 0);
        // The game view must show again while the next chapter's page loads.
        host.run(100);
        assertEquals(View.VISIBLE, game.getVisibility());

        // the next series (limit, one chapter open), then its locked second chapter
        TestHost.page(webView, "onCloseGame");
        assertTrue(host.waitFor(() -> webView.getUrl().endsWith("color/2/1/index.html"), 5000));
        TestHost.page(webView, "onCloseGame");
        assertTrue(host.waitFor(() -> host.front() instanceof OrderActivity, 5000));
        // BACK from the order screen must lead to MainActivity, and by then the lesson activity
        // must be destroyed.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.front() instanceof MainActivity, 5000));

        assertTrue(lesson.isDestroyed());

        // Opening the lesson a second time and pressing BACK checks that BACK from the lesson
        // itself also returns home and destroys that second instance.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(() -> host.front() instanceof CrossworkActivity, 5000));
        lesson = (CrossworkActivity) host.front();
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(() -> host.front() instanceof MainActivity, 5000));
        assertTrue(lesson.isDestroyed());
    }

    @Test
    public void scratchLibraryIsAnsweredFromRawResource() throws IOException {
        CrossworkActivity lesson = openLesson("lesson-device-2");
        CrossWebView webView = lesson.findViewById(R.id.wv);
        // resourceClient is taken from the web view by reflection, and both
        // shouldInterceptLoadRequest overloads, String and request, are called on it directly.
        XWalkResourceClient client = ReflectionHelpers.getField(webView, "resourceClient");
        // The raw resource's bytes are the expected answer; asserting they are non-empty stops the
        // equality checks from passing on two empty bodies.
        byte[] expected = read(lesson.getResources().openRawResource(R.raw.scratch));
        assertTrue(expected.length > 0);
        assertEquals(new String(expected), new String(read(
                client.shouldInterceptLoadRequest(webView, LESSON + "lib/scratch.js").getData())));
        assertEquals(new String(expected), new String(read(client.shouldInterceptLoadRequest(webView,
                new XWalkWebResourceRequest(Uri.parse(LESSON + "lib/scratch.js?v=2"))).getData())));
        // Any other script must not be intercepted: both overloads return null.
        assertNull(client.shouldInterceptLoadRequest(webView, LESSON + "lib/other.js"));
        assertNull(client.shouldInterceptLoadRequest(webView,
                new XWalkWebResourceRequest(Uri.parse(LESSON + "lib/other.js"))));
    }

    /**
     * Copies a stream into a byte array in 4096-byte chunks and stops once read returns 0 or -1;
     * the stream is left open.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The device's part for the game's surface: it exists, and its canvas draws on a bitmap. */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, so every getHolder call returns the same object, and the
         * test can cast it to BitmapSurfaceHolder.
         */
        private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Extends Robolectric's fake holder so each lock hands out a canvas over a real 1920x1080
     * bitmap, and frames draw actual pixels.
     */
    public static class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Every canvas wraps this one bitmap, so each frame draws over the one before.
         */
        private final Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        /** Locks that get no canvas, as a device's may. */
        int missingCanvases;

        @Override
        public Canvas lockCanvas() {
            // Post-decrement: with missingCanvases at 1, the first lock returns null and drops the
            // count to 0, and every later lock gets a canvas as the count goes on below zero.
            return missingCanvases-- > 0 ? null : new Canvas(bitmap);
        }

        /** As a device's: only a canvas that was locked can be posted. */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            if (canvas == null) {
                throw new IllegalArgumentException("no canvas locked");
            }
        }
    }

    /** A device lets an endless animator repeat; Robolectric stops it after one repeat. */
    @Implements(ValueAnimator.class)
    public static class ShadowEndlessValueAnimator extends ShadowValueAnimator {
        /**
         * Robolectric injects the animator that this shadow belongs to.
         */
        @RealObject
        private ValueAnimator realAnimator;

        @Implementation
        @Override
        protected void setRepeatCount(int count) {
            // Reaches ValueAnimator's own setRepeatCount through the reflector, bypassing
            // ShadowValueAnimator's version, so an infinite count stays infinite.
            reflector(ValueAnimatorReflector.class, realAnimator).setRepeatCount(count);
        }
    }

    @ForType(ValueAnimator.class)
    interface ValueAnimatorReflector {
        @Direct
        void setRepeatCount(int count);
    }

    @Test
    @Config(shadows = {ShadowBitmapSurfaceView.class, ShadowEndlessValueAnimator.class})
    public void loadingGameJumpsCountsCoinsAndReportsThem() {
        CrossworkActivity lesson = openLesson("game-device-1");
        ASurfaceView game = lesson.findViewById(R.id.dragonJump);
        SurfaceHolder holder = game.getHolder();
        ((BitmapSurfaceHolder) holder).missingCanvases = 1;
        // Calling surfaceCreated on each registered callback does by hand what a real surface's
        // creation would trigger.
        for (SurfaceHolder.Callback callback : ((BitmapSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // a lock without a canvas is skipped, and drawing goes on
        assertTrue(host.waitFor(() -> (int) ReflectionHelpers.getField(game, "frameCount") > 0, 2000));
        // The lesson's own callback is kept and wrapped, so the real handling still runs while the
        // wrapper records whether onGameOver arrived on the main looper.
        DragonJump.Callback lessonCallback = ReflectionHelpers.getField(game, "mCallback");
        List<Boolean> overOnMainThread = new CopyOnWriteArrayList<>();
        game.setCallback(coin -> {
            overOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            lessonCallback.onGameOver(coin);
        });
        // The test keeps this Rect object and relies on the game updating it in place, so later
        // reads of dragon.top follow the jump.
        Rect dragon = ReflectionHelpers.getField(game, "dragonDstRect");
        int top = dragon.top;
        // the dragon's place on the surface while the jump runs
        int[] highest = {top};
        ValueAnimator jump = ReflectionHelpers.getField(game, "dragonJumpAnimator");
        // Each animator update records the smallest top seen; a top below the resting one means
        // the dragon rose.
        jump.addUpdateListener(animation -> highest[0] = Math.min(highest[0], dragon.top));
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.run(600);
        assertTrue(highest[0] < top);

        // 200 coins, 400 scene pixels apart, pass by in 20 rounds of 20 s; a frame or two each 0.5 s
        int coins = 0;
        // Up to 840 steps of 500 ms give 420 s of looper time, more than the 20 rounds × 20 s =
        // 400 s, and the loop ends as soon as onGameOver is recorded.
        for (int step = 0; step < 840 && overOnMainThread.isEmpty(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            int frames = ReflectionHelpers.getField(game, "frameCount");
            // After each looper advance the test yields for up to one second of wall-clock time
            // until frameCount has grown by 2, so every sample of mGetCoinCount follows fresh
            // frames; the highest sample is kept.
            long end = System.currentTimeMillis() + 1000;
            while ((int) ReflectionHelpers.getField(game, "frameCount") < frames + 2 && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            coins = Math.max(coins, (int) ReflectionHelpers.getField(game, "mGetCoinCount"));
        }
        // Samples are taken between frames, so the reported coin count may exceed the highest
        // sample but must never fall below it.
        assertTrue(coins > 0);
        assertTrue(host.waitFor(() -> coinReportOf(DataPool.loginResponse.getToken()) != null, 5000));
        assertTrue(coinReportOf(DataPool.loginResponse.getToken()).get("coin").getAsInt() >= coins);
        // Exactly one onGameOver, and it arrived on the main looper.
        assertEquals(List.of(true), overOnMainThread);

        // BACK after the game has ended reports nothing more
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(lesson::isDestroyed, 5000));
        assertEquals(List.of(true), overOnMainThread);

        // a frame with the last coin at the dragon is drawn whole
        for (SurfaceHolder.Callback callback : ((BitmapSurfaceHolder) holder).getCallbacks()) {
            // With the surface destroyed, drawMoveScene is called directly on a fresh canvas at
            // round 20, percent 0 and coinArrayStartIndex 199, the last of 200 coins; the check
            // passes if nothing is thrown.
            callback.surfaceDestroyed(holder);
        }
        ReflectionHelpers.setField(game, "needDraw", true);
        ReflectionHelpers.setField(game, "percent", 0);
        ReflectionHelpers.setField(game, "roundCount", 20);
        ReflectionHelpers.setField(game, "coinArrayStartIndex", 199);
        ReflectionHelpers.callInstanceMethod(game, "drawMoveScene",
                ReflectionHelpers.ClassParameter.from(Canvas.class, holder.lockCanvas()));
    }

    /** The last coin report, if it was this token's. */
    private JsonObject coinReportOf(String token) {
        JsonObject report = server.lastRequest("account/costumer/addCoin");
        // Returns null both when no addCoin request was sent and when the last one carried a
        // different token.
        return report != null && token.equals(report.get("token").getAsString()) ? report : null;
    }

    @Test
    public void refusedCoinReportIsNoCrash() throws Exception {
        // Errors that RxJava sends to its global handler are collected here, so an error from the
        // refused report shows up in the list instead of ending the run.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            CrossworkActivity lesson = openLesson("game-device-2");
            // The token is swapped after the lesson opened, so only requests sent from here on
            // carry no-such-token.
            DataPool.loginResponse = new Gson().fromJson("{\"token\":\"no-such-token\"}", LoginResponse.class);
            // the page is ready: the game ends and its report is refused
            TestHost.page(lesson.findViewById(R.id.wv), "onLoadFinish");
            assertTrue(host.waitFor(() -> coinReportOf("no-such-token") != null, 5000));
            // Extra host time lets any late error from the refused call reach the handler before
            // the list is checked to be empty.
            host.run(500);
            assertEquals(List.of(), errors);
        } finally {
            // Resetting to null in finally stops the collecting handler from staying in place for
            // later tests in the same JVM.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
