package com.example.h5plandemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.network.DataPool;
import com.example.server.ApiServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xwalk.core.XWalkView;

/**
 * The host's part, shared by the tests and AppLauncher: the API stand-in on 127.0.0.1, the
 * device's ANDROID_ID, and an activity stack that starts what the front activity starts and hands
 * a finished activity's result to the one below. Keys reach the front window as a device sends
 * them, through its view root.
 */
public class TestHost {
    /** The screen: 1920 x 1080 pixels on a television. */
    public static final String TV = "w1920dp-h1080dp-land-television-mdpi";

    private static ApiServer server;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private long clock = System.currentTimeMillis();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    /**
     * The API stand-in, started once per JVM, and the app pointed at it; DataPool as at a fresh
     * start; the display's frames come with the clock, which moves with real time.
     */
    public static synchronized ApiServer server() {
        ShadowChoreographer.setPaused(true);
        if (server == null) {
            try {
                server = new ApiServer(0, "stubs/server/catalogue.json");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", server.baseUrl());
        }
        DataPool.isPurchase = false;
        DataPool.loginResponse = null;
        DataPool.seriesList = null;
        DataPool.chapterList = null;
        DataPool.currentChapterList = null;
        DataPool.themeIndex = 0;
        DataPool.lessonIndex = 0;
        DataPool.lessonThemeList.clear();
        return server;
    }

    public static void setDeviceId(String id) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the manifest's launcher activity, on a TV: no touch screen, so never in touch mode. */
    public Activity launch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        return open(intent, -1);
    }

    /** Starts the app on a device with this id and waits for the home scene with its catalogue. */
    public MainActivity home(String deviceId) {
        setDeviceId(deviceId);
        launch();
        if (!waitFor(() -> front() instanceof MainActivity && !DataPool.lessonThemeList.isEmpty(), 10000)) {
            throw new AssertionError("no home scene, front: " + front());
        }
        return (MainActivity) front();
    }

    /** Starts an activity as if another had started it (with a request code, or -1). */
    public Activity open(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.peek().windowFocusChanged(false).pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        requestCodes.push(requestCode);
        controller.setup();
        // the first frame attaches the window, then it gets the focus
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public int depth() {
        return stack.size();
    }

    /** Lets the looper and the network run once, then opens what was started and closes what finished. */
    public void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(100, now - clock))));
        clock = now;
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        // the front one hands its result below; one finished under another just goes
        Iterator<ActivityController<? extends Activity>> controllers = stack.iterator();
        Iterator<Integer> codes = requestCodes.iterator();
        boolean front = true;
        while (controllers.hasNext()) {
            ActivityController<? extends Activity> controller = controllers.next();
            int requestCode = codes.next();
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                controllers.remove();
                codes.remove();
                if (front) {
                    controller.windowFocusChanged(false).pause().stop();
                }
                controller.destroy();
                if (front && !stack.isEmpty()) {
                    returnTo(stack.peek(), requestCode, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                    controllers = stack.iterator();
                    codes = requestCodes.iterator();
                    continue;
                }
            }
            front = false;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnTo(ActivityController<? extends Activity> below, int requestCode, int resultCode,
                                 Intent data) {
        below.restart();
        if (requestCode >= 0) {
            ReflectionHelpers.callInstanceMethod(Activity.class, below.get(), "onActivityResult",
                    ClassParameter.from(int.class, requestCode),
                    ClassParameter.from(int.class, resultCode),
                    ClassParameter.from(Intent.class, data));
        }
        below.resume().windowFocusChanged(true);
    }

    /** Steps until the condition holds or the time is up; says whether it holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Steps for a while. */
    public void run(long millis) {
        waitFor(() -> false, millis);
    }

    /** A key press (down and up) to the front activity's window, as the device's input sends it; gives the down event. */
    public KeyEvent key(int keyCode) {
        View decor = front().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        decor.getViewRootImpl().dispatchInputEvent(down);
        step();
        // the key goes up in whichever window is in front by then
        front().getWindow().getDecorView().getViewRootImpl()
                .dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        step();
        return down;
    }

    /** Closes every activity still open, front first. */
    public void closeAll() {
        boolean front = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop();
            if (front) {
                controller.pause().stop();
                front = false;
            }
            controller.destroy();
        }
        requestCodes.clear();
    }

    /** What the lesson page does: calls a method of the object it has as javaBridge, from the runtime's thread. */
    public static void page(XWalkView webView, String method) throws Exception {
        Object bridge = webView.getJavascriptInterface("javaBridge");
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        thread.join();
    }
}
