/*
 * The app starts the stub server on the fixed default port and registers one account. It then
 * initializes the SDK and calls login only from inside the init success callback, so a login is
 * never requested before init succeeded. Every callback outcome goes through print, which writes
 * to standard output and to a static queue that a test can read in order. onDestroy stops the
 * server so the port is released.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.stub.StubServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The README's example: a game that starts the server stand-in on loopback, initializes the SDK,
 * then logs in, printing what each callback gives.
 */
public class ExampleGame extends Activity {
    /**
     * Static, so a test can read the lines without holding the activity. The queue is unbounded,
     * so print never blocks.
     */
    static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private StubServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The fixed port means a second game started while another server still holds the port
            // fails to bind. That IOException is rethrown unchecked, so onCreate fails.
            server = StubServer.start(StubServer.DEFAULT_PORT);
            // the player's account on the stand-in
            server.addAccount("player1", "secret");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ObraTix.initialize(false, this, "merchant-uid", "77", "m1", "1", new InitCallbackListener() {
            @Override
            public void onSuccess() {
                print("init: success");
                // The login call sits in the init success callback, so if init fails the only line
                // printed is "init: failed".
                ObraTix.getInstance().login(new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle result) {
                        print("login: success uid=" + result.getString("uid") + " nickname=" + result.getString("nickname"));
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        print("login: failed " + error);
                    }

                    @Override
                    public void onError(ObraTixError error) {
                        print("login: error " + error);
                    }
                });
            }

            @Override
            public void onFailed() {
                print("init: failed");
            }
        }, new ExitCallbackListener() {
            @Override
            public void onExit() {
                print("exit");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server at once so a later run can bind the same port again.
        server.stop();
    }

    static void print(String line) {
        System.out.println(line);
        printed.add(line);
    }
}
