/*
 * Checks what initialization sets up: agreement settings from the stub server, GameInfo fields
 * from the arguments, a repeatable device id, a single SDK instance, and success even when the
 * server is down.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obratix.android.api.ApiConfig;
import com.obratix.android.model.GameInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitializeTest extends SdkTestBase {

    @Test
    public void initializeLoadsConfigAndFillsGameInfo() throws Exception {
        assertEquals("http://127.0.0.1:" + com.obratix.stub.StubServer.DEFAULT_PORT + "/agreement", ApiConfig.getInstance().getAgreementUrl());
        assertTrue(ApiConfig.getInstance().isAgreementCloseEnabled());
        assertEquals("77", GameInfo.appId);
        assertEquals("77", GameInfo.gameId);
        assertEquals("m1", GameInfo.merchantId);
        assertEquals("3", GameInfo.channelId);
        assertEquals("game_77", GameInfo.gameTag);
        String deviceId = ObraTix.getSdkDeviceId(activity);
        assertEquals(deviceId, ObraTix.getSdkDeviceId(activity));
        // A second initialize with other arguments returns the same instance and leaves GameInfo
        // as it was.
        assertSame(sdk, ObraTix.initialize(false, activity, "x", "y", "z", "w", null, null));
        assertEquals("77", GameInfo.appId);
    }

    @Test
    public void initializeSucceedsOnceWhenServerIsDown() throws Exception {
        server.stop();
        setStatic(ObraTix.class, "instance", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        initialize(game);
        // Initialization still reports success, and the exit callback is not run.
        assertTrue(exits.isEmpty());
    }
}
