/*
 * The test plays the player against ExampleGame. It clears the SDK's static singleton so the
 * game's initialize starts fresh, then waits for the init line. Next it idles the main looper
 * until the SDK has started its login screen, and builds that screen with the intent. The
 * credentials typed in are the ones the game registered on the stub server, and the expected login
 * line follows from that server's first uid.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkTestBase;
import com.obratix.android.activity.LoginActivity;
import com.obratix.android.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game; the test plays the player, who signs in on the SDK's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    @Test
    public void gameInitializesThenLogsIn() throws Exception {
        // Without this reset an SDK left by an earlier test could be reused and this game's
        // initialize and callbacks would not run as expected.
        SdkTestBase.setStatic(ObraTix.class, "instance", null);
        ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
        try {
            assertEquals("init: success", SdkTestBase.await(ExampleGame.printed));
            Intent intent = null;
            // The login screen is started by queued main-thread work, so the loop idles the looper
            // and checks for a started activity until one appears.
            while (intent == null) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(controller.get()).getNextStartedActivity();
            }
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            ((EditText) screen.findViewById(ResourceUtils.getId(screen, "obratix_et_account"))).setText("player1");
            ((EditText) screen.findViewById(ResourceUtils.getId(screen, "obratix_et_password"))).setText("secret");
            screen.findViewById(ResourceUtils.getId(screen, "obratix_b_submit")).performClick();
            String login = SdkTestBase.await(ExampleGame.printed);
            // uid 100001 is the first value the stub's uid counter hands out, and player1 is the
            // only account added. The nickname equals the account name because addAccount copies
            // it.
            assertEquals("login: success uid=100001 nickname=player1", login);
        } finally {
            // Destroying in finally runs onDestroy even when an assertion fails, which stops the
            // server and frees the fixed port for other tests.
            controller.destroy();
        }
    }
}
