/*
 * Launches the app from the manifest's launcher and checks the login against the local API. It
 * covers the request fields, the token passed on, the purchase flag set by a paid order, and a
 * failed login that keeps the splash with a toast.
 */
package com.example.h5plandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.example.network.DataPool;
import com.example.network.order.OrderApi;
import com.example.server.ApiServer;
import com.google.gson.JsonObject;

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
public class SplashActivityTest {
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

    @Test
    public void unpaidUserLogsInAndReachesHomeScene() {
        // The id goes into ANDROID_ID before the launch, and the login is expected to send it as
        // userId.
        TestHost.setDeviceId("splash-device-1");
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(host.waitFor(() -> host.front() instanceof MainActivity, 10000));
        JsonObject login = server.lastRequest("account/costumer/login");
        assertEquals("splash-device-1", login.get("userId").getAsString());
        assertEquals(Build.BRAND + " " + Build.MODEL, login.get("stbModel").getAsString());
        assertEquals("v2.1.0.3301", login.get("releaseVersion").getAsString());
        assertEquals("0001", login.get("channelCode").getAsString());
        assertEquals("logicalTrainel", login.get("productCode").getAsString());
        // The payment auth request must reuse the token that the login returned.
        assertEquals(DataPool.loginResponse.getToken(), server.lastRequest("payment/auth").get("token").getAsString());
        assertFalse(DataPool.isPurchase);
        // A depth of 1 means the splash finished once home opened.
        assertEquals(1, host.depth());
    }

    @Test
    public void userWhoPaidAnOrderIsMarkedAsPurchaser() {
        TestHost.setDeviceId("splash-device-2");
        host.launch();
        assertTrue(host.waitFor(() -> host.front() instanceof MainActivity, 10000));
        assertFalse(DataPool.isPurchase);
        server.pay(OrderApi.getInstance().createOrder().blockingFirst().getData().getOrderNo());
        host.closeAll();

        // Resets DataPool but keeps the same server, so the second login finds the order paid
        // above.
        TestHost.server();
        host.launch();
        assertTrue(host.waitFor(() -> host.front() instanceof MainActivity, 10000));
        assertTrue(DataPool.isPurchase);
    }

    @Test
    public void failedLoginLeavesTheSplash() {
        // A null ANDROID_ID is expected to make the login fail.
        TestHost.setDeviceId(null);
        Activity splash = host.launch();
        // run steps for the full two seconds, because its condition never holds.
        host.run(2000);
        assertSame(splash, host.front());
        assertEquals(1, host.depth());
        // A null loginResponse confirms that no login result was stored.
        assertNull(DataPool.loginResponse);
        assertFalse(splash.isFinishing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}
