/*
 * Checks the SDK's device and channel lookups and its reporting and float-window calls against a
 * fresh SDK and stub server. Several tests reset static fields through setStatic or read them
 * through getStatic, because singletons and cached values outlive a single test. The device id
 * test rebuilds both singletons to show that the id survives a restart. The channel test packages
 * a real APK with an asset. The reporting tests wait until the server has counted the expected
 * requests.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obratix.android.buvid.DeviceIdProvider;
import com.obratix.android.model.GameInfo;
import com.obratix.android.utils.DeviceSerialUtils;
import com.obratix.android.utils.FloatWindowManager;
import com.obratix.floatwindow.FloatModule;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

public class DeviceAndReportsTest extends SdkTestBase {

    /** A game packaged with its own assets. */
    public static class PackagedGame extends Activity {
        /**
         * Static because Robolectric creates the activity itself; getAssets hands the SDK the
         * assets of the APK that the channel test builds.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Reads a private static field; used here to reach the float window manager's module.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void deviceIdIsStableAndAStoredIdWinsUnlessEmptyMarker() throws Exception {
        // This environment supplies none of the four parts, so initialize leaves the marker and
        // the provider's id is used instead.
        assertEquals("|||", GameInfo.sdkDeviceId);
        // the provider of an earlier test kept its id; this test's device starts without one
        setStatic(DeviceIdProvider.class, "instance", null);
        String deviceId = ObraTix.getSdkDeviceId(activity);
        assertEquals(DeviceIdProvider.getInstance(activity).deviceId, deviceId);
        assertEquals(deviceId, ObraTix.getSdkDeviceId(activity));
        // Clearing both singletons and initializing on a new activity acts as a restart, and the
        // id must come back unchanged.
        setStatic(DeviceIdProvider.class, "instance", null);
        setStatic(ObraTix.class, "instance", null);
        initialize(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(deviceId, ObraTix.getSdkDeviceId(activity));
        // Once GameInfo holds a real joined id, that id is returned instead of the provider's.
        GameInfo.sdkDeviceId = "serial|android|imei|mac";
        assertEquals("serial|android|imei|mac", ObraTix.getSdkDeviceId(activity));
        assertEquals("2", ObraTix.getSdkType());
        assertEquals("1.0.0", sdk.sdkVersion());
    }

    @Test
    public void serialIsTheFirstVariedValue() throws Exception {
        // cachedSerial is cleared before each read so that the overridden properties are read
        // again.
        setStatic(DeviceSerialUtils.class, "cachedSerial", null);
        ShadowSystemProperties.override("ro.serialno", "0000");
        ShadowSystemProperties.override("ro.boot.serialno", " AB12 ");
        // 0000 in ro.serialno is passed over, and the spaces around the ro.boot.serialno value are
        // trimmed.
        assertEquals("AB12", DeviceSerialUtils.getSerial());
        setStatic(DeviceSerialUtils.class, "cachedSerial", null);
        ShadowSystemProperties.override("ro.boot.serialno", "7");
        // With 7 in its place neither property is accepted, so the result is null.
        assertNull(DeviceSerialUtils.getSerial());
    }

    @Test
    public void channelIdComesFromDistributorFileElseOne() throws Exception {
        // Without a distributor file the channel is 1, even though initialize was given 3 for
        // GameInfo.channelId.
        assertEquals("1", ObraTix.getChannelId(activity));
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry puts distributor.txt in the APK's assets folder; its trailing newline must
            // not reach the result.
            out.putNextEntry(new ZipEntry("assets/distributor.txt"));
            out.write("42\n".getBytes("UTF-8"));
        }
        // AssetManager's constructor and addAssetPath are hidden from the public SDK, so both are
        // reached by reflection.
        PackagedGame.assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(PackagedGame.assets, apk.getPath());
        assertEquals("42", ObraTix.getChannelId(Robolectric.buildActivity(PackagedGame.class).get()));
    }

    @Test
    public void reportLogPostsTheParamsToTheUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "level_up");
        params.put("level", 3);
        sdk.reportLog("http://127.0.0.1:" + com.obratix.stub.StubServer.DEFAULT_PORT + "/log", params);
        waitFor(() -> server.logs.size() == 1);
        assertEquals("level_up", server.logs.get(0).get("event"));
        // The integer 3 reaches the server as the string 3.
        assertEquals("3", server.logs.get(0).get("level"));
    }

    @Test
    public void freeUrlForAGoodTokenAndErrorsOtherwise() throws Exception {
        // freeUrlFetched is static and may still be set by an earlier test, so it is reset first.
        setStatic(ObraTix.class, "freeUrlFetched", false);
        String token = signIn("flow", "pw").getString("access_token");
        Results good = new Results();
        ObraTix.getFreeUrl(activity, "probe7", token, "x y", good);
        Bundle url = good.success();
        assertEquals(1, url.getInt("result"));
        // The extend argument is URL-encoded, so the space in x y becomes +.
        assertEquals("http://127.0.0.1:18733/free/probe7?extend=x+y", url.getString("target_url"));
        Results bad = new Results();
        ObraTix.getFreeUrl(activity, "probe7", "wrong", "", bad);
        Outcome refused = bad.next();
        assertEquals("failed", refused.kind);
        assertEquals(10004, refused.error.getErrorCode());
        // After the good call and the refused one, the server has recorded one device.
        assertEquals(1, server.freeFlowDevices.size());
        server.stop();
        Results down = new Results();
        ObraTix.getFreeUrl(activity, "probe7", token, "", down);
        // With the server down the same call fails with 2001.
        assertEquals(2001, down.next().error.getErrorCode());
    }

    @Test
    public void dataCollectionReportsForTheSignedInPlayerAndCanForceExit() {
        sdk.notifyZone("s1", "z1", "", "r");
        String uid = signIn("dc", "pw").getString("uid");
        // Signing in sends a login event tagged with the uid, the app and merchant ids and the
        // server's data-collection key.
        waitFor(() -> server.events.size() == 1);
        Map<String, String> login = server.events.get(0);
        assertEquals("login", login.get("event"));
        assertEquals(uid, login.get("uid"));
        assertEquals("77", login.get("app_id"));
        assertEquals("m1", login.get("merchant_id"));
        assertEquals(server.dataCollectKey, login.get("key"));
        sdk.start(activity);
        sdk.stop(activity);
        ObraTix.appOnline(activity);
        ObraTix.appOffline(activity);
        // start, stop, online and offline each add one event in call order, which makes five with
        // the login event.
        waitFor(() -> server.events.size() == 5);
        String[] names = {"start", "stop", "online", "offline"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], server.events.get(i + 1).get("event"));
            assertEquals(uid, server.events.get(i + 1).get("uid"));
        }
        assertTrue(exits.isEmpty());
        // With forceExit set, appDestroy ends in the exit callback given to initialize, and
        // destroy is the sixth recorded event.
        server.forceExit = true;
        ObraTix.appDestroy(activity);
        assertEquals("exit", await(exits));
        assertEquals("destroy", server.events.get(5).get("event"));
    }

    @Test
    public void floatWindowAppearsHidesAndGoesAway() throws Exception {
        ObraTix.initFloat(activity);
        FloatModule module = (FloatModule) getStatic(FloatWindowManager.class, "module");
        assertTrue(module.registered);
        Bundle user = signIn("floaty", "pw");
        // Signing in hands the new token and uid to the registered module.
        assertEquals(user.getString("access_token"), module.accessToken);
        assertEquals(user.getString("uid"), module.uid);

        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        ObraTix.floatShow(activity);
        // floatShow adds the button as the next child of the content view.
        Button button = (Button) content.getChildAt(before);
        assertEquals(View.VISIBLE, button.getVisibility());
        ObraTix.floatHide(activity);
        assertEquals(View.GONE, button.getVisibility());
        ObraTix.floatVersion(activity);
        ObraTix.floatDestroy(activity);
        // floatDestroy removes the button again, and floatLogout then clears the module's token
        // and uid.
        assertEquals(before, content.getChildCount());
        ObraTix.floatLogout(activity);
        assertNull(module.accessToken);
        assertFalse(module.uid != null);
    }
}
