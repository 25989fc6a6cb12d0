/*
 * Opens the order screen over the home screen and checks it against the test server: the pay
 * request it sends, the prices drawn from the tariff's cents, the spans on them, and a QR code
 * that decodes to the order's URL. The screen stays open while the order is unpaid and ends with
 * RESULT_OK once the server marks it paid. A second test checks that destroying the screen
 * disposes its subscriptions, and that a pay request with a token the server never issued gives a
 * toast and leaves the screen open.
 */
package com.example.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.h5plandemo.R;
import com.example.h5plandemo.TestHost;
import com.example.network.DataPool;
import com.example.network.bean.LoginResponse;
import com.example.server.ApiServer;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderActivityTest {
    private static final int ORDER_REQUEST = 7;
    private ApiServer server;
    private final TestHost host = new TestHost();

    @Before
    public void setUp() {
        server = TestHost.server();
    }

    @After
    public void tearDown() {
        // Tariff 100000 goes back to 1990 and 990 cents, the 19.9 and 9.9 the first test expects,
        // since that test ends by setting 50 and 5.
        server.setTariff("100000", 1990, 990);
        host.closeAll();
    }

    /** The home scene with its catalogue, then the order screen over it. */
    private OrderActivity order(String deviceId) {
        Activity home = host.home(deviceId);
        return (OrderActivity) host.open(new Intent(home, OrderActivity.class), ORDER_REQUEST);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orderScreenShowsTheOrderAndEndsWhenPaid() throws Exception {
        OrderActivity order = order("order-device-1");
        assertTrue(host.waitFor(() -> order.orderResponse != null
                && ((ImageView) order.findViewById(R.id.order_qrcode)).getDrawable() != null, 5000));
        assertEquals(DataPool.loginResponse.getToken(), server.lastRequest("payment/pay").get("token").getAsString());
        assertEquals("100000", server.lastRequest("payment/pay").get("tariffId").getAsString());
        assertEquals("5大单元(9)节课", text(order, R.id.order_title_introduce));
        // Cents become yuan with one decimal: 1990 shows as 19.9 and 990 as 9.9.
        assertEquals("原价 19.9元", text(order, R.id.order_original_price));
        assertEquals("现价 9.9元", text(order, R.id.order_current_price));
        Spanned original = (Spanned) ((TextView) order.findViewById(R.id.order_original_price)).getText();
        // The strike covers the space and the digits, not the label or the unit.
        StrikethroughSpan strike = original.getSpans(0, original.length(), StrikethroughSpan.class)[0];
        assertEquals(" 19.9", original.subSequence(original.getSpanStart(strike), original.getSpanEnd(strike)).toString());
        Spanned current = (Spanned) ((TextView) order.findViewById(R.id.order_current_price)).getText();
        AbsoluteSizeSpan size = current.getSpans(0, current.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(" 9.9", current.subSequence(current.getSpanStart(size), current.getSpanEnd(size)).toString());
        assertEquals(100, size.getSize());

        Bitmap qr = ((BitmapDrawable) ((ImageView) order.findViewById(R.id.order_qrcode)).getDrawable()).getBitmap();
        assertEquals(200, qr.getWidth());
        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // The bitmap's 200×200 ARGB pixels go to ZXing with PURE_BARCODE, which tells it the image
        // holds only the code.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals(order.orderResponse.getUrl(), decoded);
        // The server builds the URL from the order number, so the number must appear in the
        // decoded text.
        assertTrue(decoded.contains(order.orderResponse.getOrderNo()));

        // 2.5 s with the order unpaid must leave the screen open.
        host.run(2500);
        assertFalse(order.isFinishing());
        server.pay(order.orderResponse.getOrderNo());
        // After the server marks the order paid, the screen has up to 6 s to see it and finish.
        assertTrue(host.waitFor(order::isFinishing, 6000));
        assertTrue(DataPool.isPurchase);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(order).getResultCode());
        assertTrue(host.waitFor(() -> "订购成功".equals(ShadowToast.getTextOfLatestToast()), 2000));

        // prices of two digits and of one digit
        server.setTariff("100000", 50, 5);
        OrderActivity small = (OrderActivity) host.open(new Intent(order, OrderActivity.class), ORDER_REQUEST);
        assertTrue(host.waitFor(() -> small.orderResponse != null, 5000));
        assertEquals("原价 0.5元", text(small, R.id.order_original_price));
        // 5 cents shows as 0.1, not 0.05, since the price is kept to one decimal.
        assertEquals("现价 0.1元", text(small, R.id.order_current_price));
    }

    @Test
    public void refusedOrderToastsAndStays() {
        OrderActivity order = order("order-device-2");
        // destroyed without finish(): the polling ends too
        host.closeAll();
        assertTrue(order.mCompositeDisposable.isDisposed());
        // This is a token the server never issued, so its payment/pay answer is a 401 with null
        // data.
        DataPool.loginResponse = new Gson().fromJson("{\"token\":\"no-such-token\"}", LoginResponse.class);
        Activity refused = host.open(new Intent(order, OrderActivity.class), ORDER_REQUEST);
        assertTrue(host.waitFor(() -> "订单失败！！！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The centre key on the refused screen does not close it.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(refused, host.front());
        assertFalse(refused.isFinishing());
    }
}
