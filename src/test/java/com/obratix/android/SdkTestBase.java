/*
 * Shared setup for the SDK tests. Before each test a stub server is started, SDK and game statics
 * are cleared, and the SDK is initialized on a new activity; after each test the server is
 * stopped. The helpers wait for callbacks or conditions while running the main looper themselves,
 * since the SDK posts work there. Results records every listener callback as an Outcome in a
 * queue, and the sign-in helpers find the screen the SDK started and fill it in.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obratix.android.activity.LoginActivity;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.GameInfo;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.stub.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test is a game: its own activity, a fresh SDK start against a fresh server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity activity;
    protected ObraTix sdk;
    /**
     * Filled by the exit callback that every initialize passes, so tests can check whether the SDK
     * ended the game.
     */
    protected final BlockingQueue<String> exits = new LinkedBlockingQueue<>();

    @Before
    public void startGame() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Statics carry over between tests. Clearing the singleton makes initialize build a new
        // SDK, and the zone and device fields start empty.
        setStatic(ObraTix.class, "instance", null);
        GameInfo.serverId = GameInfo.zoneId = GameInfo.zoneRule = GameInfo.zoneExtend = GameInfo.sdkDeviceId = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = initialize(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ObraTix initialize(Activity game) {
        final BlockingQueue<String> inits = new LinkedBlockingQueue<>();
        // InitializeTest expects these values back in GameInfo: app and game id 77, merchant m1,
        // channel 3.
        ObraTix instance = ObraTix.initialize(false, game, "merchant-uid", "77", "m1", "3", new InitCallbackListener() {
            @Override
            public void onSuccess() {
                inits.add("success");
            }

            @Override
            public void onFailed() {
                inits.add("failed");
            }
        }, () -> exits.add("exit"));
        // A failed init, or no answer within ten seconds, fails the test here.
        assertEquals("success", await(inits));
        // Running the looper again lets any second listener call that was posted arrive before the
        // queue is checked to be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("init listener called once", inits.isEmpty());
        return instance;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on the given class only, not on its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for a callback while the main looper runs what the SDK posts to it. */
    public static <T> T await(BlockingQueue<T> queue) {
        // Returns the first item within ten seconds, running the looper before each poll so that
        // callbacks posted to the main thread can fire.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll();
            if (item != null) {
                return item;
            }
            try {
                // A short sleep lets background threads move on between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no callback in time");
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper run, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The next screen the SDK starts from the game's activity. */
    protected Intent nextScreen() {
        long end = System.currentTimeMillis() + 10000;
        // Unlike await, this loops without sleeping. getNextStartedActivity removes the intent it
        // returns, so each started screen is handed out once.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no screen started");
    }

    /** A listener's outcome: "success", "failed" or "error", with its bundle or error. */
    protected static class Outcome {
        public final String kind;
        public final Bundle bundle;
        public final ObraTixError error;
        /**
         * Set for order callbacks only: the game's order id, joined with | to the server's trade
         * number on success.
         */
        public final String id;

        Outcome(String kind, Bundle bundle, ObraTixError error, String id) {
            this.kind = kind;
            this.bundle = bundle;
            this.error = error;
            this.id = id;
        }
    }

    /**
     * Serves both listener kinds; each callback adds one Outcome, so replies are read in arrival
     * order.
     */
    protected static class Results implements CallbackListener, OrderCallbackListener {
        final BlockingQueue<Outcome> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(Bundle result) {
            queue.add(new Outcome("success", result, null, null));
        }

        @Override
        public void onFailed(ObraTixError error) {
            queue.add(new Outcome("failed", null, error, null));
        }

        @Override
        public void onError(ObraTixError error) {
            queue.add(new Outcome("error", null, error, null));
        }

        @Override
        public void onSuccess(String outTradeNo, String bsTradeNo) {
            queue.add(new Outcome("success", null, null, outTradeNo + "|" + bsTradeNo));
        }

        @Override
        public void onFailed(String outTradeNo, ObraTixError error) {
            queue.add(new Outcome("failed", null, error, outTradeNo));
        }

        @Override
        public void onError(String outTradeNo, ObraTixError error) {
            queue.add(new Outcome("error", null, error, outTradeNo));
        }

        public Outcome next() {
            // Fails the test if no callback comes within ten seconds.
            return await(queue);
        }

        public Bundle success() {
            Outcome outcome = next();
            if (!outcome.kind.equals("success")) {
                // Any other outcome fails the test with its kind and error.
                fail(outcome.kind + " " + outcome.error);
            }
            return outcome.bundle;
        }
    }

    /** The SDK's sign-in screen that a login or register call opened. */
    protected ActivityController<LoginActivity> openSignIn() {
        Intent intent = nextScreen();
        // Checks that the started screen is LoginActivity, then builds it from that same intent so
        // it gets what the SDK put there.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Fills the sign-in screen and presses its button. */
    protected void fillSignIn(String account, String password) {
        // Views are looked up by resource name through ResourceUtils.
        LoginActivity screen = openSignIn().get();
        ((EditText) screen.findViewById(ResourceUtils.getId(screen, "obratix_et_account"))).setText(account);
        ((EditText) screen.findViewById(ResourceUtils.getId(screen, "obratix_et_password"))).setText(password);
        // performClick returns true only when the submit button has a click listener.
        assertTrue(screen.findViewById(ResourceUtils.getId(screen, "obratix_b_submit")).performClick());
    }

    /** An account made on the stand-in and signed in on the screen. */
    protected Bundle signIn(String account, String password) {
        // The account is added on the server first, so the sign-in on the screen can succeed.
        server.addAccount(account, password);
        Results login = new Results();
        sdk.login(login);
        fillSignIn(account, password);
        return login.success();
    }
}
