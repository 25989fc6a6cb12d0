/*
 * run starts TestHost's server, sets the device id, launches, and advances host time in fixed
 * steps, reporting after each one. Each word of the key list is either a page callback, sent to
 * the first XWalkView under the front activity, or a key code looked up by its name. report,
 * collectTexts and find each walk the front activity's decor view tree depth-first, and shot
 * numbers the screenshots in order through one run.
 */
package com.example.h5plandemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

/**
 * The start: runs the app as a TV runs it, from the manifest's launcher activity, against the API
 * stand-in. {@code mvn test -Dtest=AppLauncher -Dkeys=DPAD_RIGHT,DPAD_CENTER,...} plays the keys
 * (KeyEvent names, without KEYCODE_); the words onLoadFinish and onCloseGame stand for the lesson
 * page calling the javaBridge. After each step it prints the front activity, its texts and the
 * latest toast (and the lesson page's URL), and writes target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Host time run after each step, so page loads and animations can finish before the report.
     */
    private static final long STEP_MILLIS = 2500;
    private final TestHost host = new TestHost();
    /**
     * Next screenshot number; %02d pads 0 to 9 to two digits, so file names sort in step order up
     * to 99.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        TestHost.server();
        // Set before launch, so the app sees this id from its first start.
        TestHost.setDeviceId("8f14e45fceea167a");
        host.launch();
        // The first report comes 300 after launch and the second after one more full step.
        host.run(300);
        report("start");
        host.run(STEP_MILLIS);
        report("started");
        // With no keys property, the split yields one empty word that gets skipped, so only the
        // two start reports are made.
        String keys = System.getProperty("keys", "");
        try {
            for (String word : keys.split(",")) {
                word = word.trim();
                if (word.isEmpty()) {
                    continue;
                }
                // Looked up again for each word because the front activity may change between
                // steps; null when the front window holds no XWalkView.
                XWalkView webView = find(host.front().getWindow().getDecorView(), XWalkView.class);
                if (word.equals("onLoadFinish") || word.equals("onCloseGame")) {
                    if (webView == null) {
                        System.out.println("no lesson page in front for " + word);
                    } else {
                        TestHost.page(webView, word);
                    }
                } else {
                    // Accepts names with or without KEYCODE_, so DPAD_CENTER and
                    // KEYCODE_DPAD_CENTER both give 23; an unknown name ends the run with an
                    // exception.
                    int keyCode = KeyEvent.keyCodeFromString(word.startsWith("KEYCODE_") ? word : "KEYCODE_" + word);
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        throw new IllegalArgumentException("unknown key " + word);
                    }
                    host.key(keyCode);
                }
                host.run(STEP_MILLIS);
                report(word);
            }
        } finally {
            // Runs even when a key name is unknown or a report fails to write.
            host.closeAll();
        }
    }

    private void report(String step) throws IOException {
        Activity front = host.front();
        // With no front activity, the report still prints a line naming it none, but collects no
        // texts and takes no screenshot.
        String name = front == null ? "none" : front.getClass().getSimpleName();
        System.out.println("== " + step + ": " + name);
        if (front == null) {
            return;
        }
        View decor = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("   texts: " + texts);
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        XWalkView webView = find(decor, XWalkView.class);
        if (webView != null) {
            System.out.println("   page: " + webView.getUrl());
        }
        // The screenshot is the decor view drawn into a bitmap at its current size; a decor of
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, so a directory that already exists is fine.
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file);
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
