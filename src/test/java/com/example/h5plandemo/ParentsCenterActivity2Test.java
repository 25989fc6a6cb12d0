/*
 * Opens the parents center over the home scene. It checks the rounded panels, the account text,
 * the pulsing hand, the circular avatar and the way the hand follows the focus. It then pays an
 * order and reopens the screen to find the VIP logo. Finally, it checks that closing the screen
 * stops the pulse.
 */
package com.example.h5plandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.network.DataPool;
import com.example.network.order.OrderApi;
import com.example.server.ApiServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentsCenterActivity2Test {
    private final TestHost host = new TestHost();

    @After
    public void tearDown() {
        host.closeAll();
    }

    /**
     * The home activity is passed to start as the starter. One step then opens the started
     * activity on TestHost's stack, so front() returns it.
     */
    private ParentsCenterActivity2 open(String deviceId) {
        ParentsCenterActivity2.start(host.home(deviceId));
        host.step();
        return (ParentsCenterActivity2) host.front();
    }

    /**
     * The radius is expected at twice the dp value because the density is 2. For example, 31 dp
     * must give 62 pixels, within one.
     */
    private static void assertRound(View view, float radiusDp, String color) {
        GradientDrawable background = (GradientDrawable) view.getBackground();
        assertEquals(radiusDp * 2, background.getCornerRadius(), 1f);
        assertEquals(Color.parseColor(color), background.getColor().getDefaultColor());
    }

    @Test
    public void parentsCenterShowsTheAccountAndFollowsTheFocus() {
        ApiServer server = TestHost.server();
        ParentsCenterActivity2 center = open("parents-device-1");
        assertRound(center.findViewById(R.id.center_top_message_layout), 31, "#3D6BFF");
        assertRound(center.findViewById(R.id.center_account_module_board), 10, "#73ACFE");
        assertRound(center.findViewById(R.id.center_wechat_group_module), 10, "#B373FE");
        // This colour has eight hex digits, so the first byte is parsed as alpha.
        assertRound(center.findViewById(R.id.center_user_protocol), 19.5f, "#993D6BFF");
        assertEquals("30", ((TextView) center.findViewById(R.id.center_top_message_score)).getText().toString());
        assertEquals("宝宝", ((TextView) center.findViewById(R.id.center_account_module_name)).getText().toString());
        assertEquals("ID:10000000000", ((TextView) center.findViewById(R.id.center_account_module_id)).getText().toString());
        assertNull(((ImageView) center.findViewById(R.id.center_account_module_vip_logo)).getDrawable());

        ImageView hand = center.findViewById(R.id.hand);
        // Samples the hand's scale every 25 ms over 300 ms. At least one frame must show the pulse
        // above 1.1.
        float largest = 1f;
        for (int frame = 0; frame < 12; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            largest = Math.max(largest, hand.getScaleX());
        }
        assertTrue(largest > 1.1f);

        ImageView head = center.findViewById(R.id.center_account_module_header);
        // The avatar arrives asynchronously. A BitmapDrawable marks that the processed picture is
        // in place.
        assertTrue(host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap round = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // A transparent corner and the expected colour at the centre show that the picture was
        // clipped to a circle.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.parseColor("#FFCC80"), round.getPixel(round.getWidth() / 2, round.getHeight() / 2));

        View focused = center.getWindow().getDecorView().findFocus();
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        View moved = center.getWindow().getDecorView().findFocus();
        assertNotSame(focused, moved);
        // After the focus moves, the hand's top-left corner must sit exactly on the focused view's
        // bottom-right corner, with zero tolerance.
        assertEquals(moved.getRight() - hand.getLeft(), hand.getTranslationX(), 0f);
        assertEquals(moved.getBottom() - hand.getTop(), hand.getTranslationY(), 0f);

        // a purchaser sees the VIP logo
        server.pay(OrderApi.getInstance().createOrder().blockingFirst().getData().getOrderNo());
        host.closeAll();
        // DataPool is cleared but the server keeps its paid order, so the purchase flag can only
        // come from the new login.
        TestHost.server();
        center = open("parents-device-1");
        assertTrue(DataPool.isPurchase);
        assertNotNull(((ImageView) center.findViewById(R.id.center_account_module_vip_logo)).getDrawable());

        // leaving the screen stops the pulse
        ObjectAnimator pulse = ReflectionHelpers.getField(center, "handAnimator");
        assertTrue(pulse.isRunning());
        host.closeAll();
        assertFalse(pulse.isRunning());
    }
}
