/*
 * Checks that lesson progress is asked for with the stored login: with no DataPool.loginResponse
 * the call throws at once, and after a login against the test server the schedule request carries
 * that login's token.
 */
package com.example.network.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.example.h5plandemo.TestHost;
import com.example.network.DataPool;
import com.example.network.login.LoginApi;
import com.example.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonApiTest {

    @Test
    public void progressIsAskedWithTheLogin() {
        ApiServer server = TestHost.server();
        try {
            // The exception comes from the call itself, so no Observable is returned to subscribe
            // to.
            LessonApi.getInstance().requestLessonProgress();
            fail("progress without a login");
        } catch (NullPointerException e) {
            assertEquals("login null", e.getMessage());
        }

        TestHost.setDeviceId("progress-device-1");
        DataPool.loginResponse = LoginApi.getInstance().requestLogin(RuntimeEnvironment.getApplication())
                .blockingFirst().getData();
        assertNotNull(LessonApi.getInstance().requestLessonProgress().blockingFirst().getData());
        // The server keeps each path's last body, so this reads the token of the request just
        // made.
        assertEquals(DataPool.loginResponse.getToken(),
                server.lastRequest("datacollector/schedule").get("token").getAsString());
    }
}
