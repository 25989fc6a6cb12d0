/*
 * Drives a RotateShowGroup of three children with D-pad keys and a click, stepping the main looper
 * by hand so each turn's animations finish before the next check. It checks the centred child's
 * scale and x, the order of the callback's turn and click reports, and that release() clears the
 * target of each of the six animators read by field name.
 */
package com.example.h5plandemo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RotateShowGroupTest {

    /** A key as the focused view gets it. */
    private static void press(View view, int keyCode) {
        // Calls the view's key handlers directly instead of dispatching the events, so focus and
        // the window play no part.
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void turn() {
        // This is 600 ms of looper time; each check after a call assumes the turn has ended by
        // then.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void dpadRotatesChildrenAndReleaseLetsThemGo() {
        // With the choreographer paused, animation frames run only as turn() advances the looper
        // clock, so the test decides when they run.
        ShadowChoreographer.setPaused(true);
        RotateShowGroup group = new RotateShowGroup(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 3; id++) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setId(id);
            group.addView(child, new ViewGroup.MarginLayoutParams(200, 100));
        }
        group.ready();
        List<String> calls = new ArrayList<>();
        group.setCallback(new RotateShowGroup.Callback() {
            @Override
            public void onTurnStart(View view, int pos) {
                calls.add("start " + pos);
            }

            @Override
            public void onClick(int pos) {
                calls.add("click " + pos);
            }

            @Override
            public void onTurnEnd(View curView, int pos) {
                calls.add("end " + pos);
            }
        });
        group.setPadding(30, 0, 0, 0);
        group.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        group.layout(0, 0, 1000, 120);
        assertEquals(1.2f, group.getChildAt(1).getScaleX(), 0f);

        // Only one turn comes of these two presses, reported as start 1 then end 2, so the left
        // press that arrives while that turn runs starts none; the later left press gives the
        // second pair.
        press(group, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(group, KeyEvent.KEYCODE_DPAD_LEFT);
        turn();
        assertEquals(1.2f, group.getChildAt(2).getScaleX(), 0.001f);
        // the centre slot as laid out: padding 30, child 200, gap (1000 - 630) / 2
        assertEquals(415f, group.getChildAt(2).getX(), 0.5f);
        press(group, KeyEvent.KEYCODE_DPAD_LEFT);
        turn();
        group.performClick();
        assertEquals(List.of("start 1", "end 2", "start 2", "end 1", "click 1"), calls);

        group.release();
        for (String name : new String[]{"preAnimator", "curAnimator", "nextAnimator",
                "preAnimatorL", "curAnimatorL", "nextAnimatorL"}) {
            ObjectAnimator animator = org.robolectric.util.ReflectionHelpers.getField(group, name);
            assertNull(name, animator.getTarget());
        }
    }
}
