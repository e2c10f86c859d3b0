/*
 * Checks the pay flows from the game's side. pay and payV2 place orders on the stub server only
 * after sign-in and notifyZone, and they report refused or offline orders through the matching
 * listener method. getOrderResume reports whether an order is paid. The exit dialog ends the game
 * only when confirmed. Dialogs are found as Robolectric's latest alert dialog, and order outcomes
 * carry the game's order id, joined to the server's trade number on success.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderTest extends SdkTestBase {

    /**
     * Pay needs a signed-in user and a zone, so the zone report is awaited before any payment.
     */
    private void signInAndNotifyZone() {
        signIn("payer", "pw");
        sdk.notifyZone("s1", "z1", "", "rule1");
        waitFor(() -> server.zones.size() == 1);
    }

    /** The SDK's newest dialog other than its loading dialog and the one given. */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != previous && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payBeforeNotifyZoneFailsAtOnceAndLogsBothEvents() {
        Results pay = new Results();
        sdk.pay(600, "payer", "r1", "", 600, 60, "o1", "gems", "hero", "S1", "1", "rule1", pay);
        Outcome outcome = pay.next();
        assertEquals("error", outcome.kind);
        // Without notifyZone the order is rejected before any order request, through onError with
        // 8001 and the game's order id.
        assertEquals(8001, outcome.error.getErrorCode());
        assertEquals("o1", outcome.id);
        // Two logs still go out: the startPay entry with code 9999, then the failure reason with
        // 8001.
        waitFor(() -> server.logs.size() == 2);
        assertEquals("9999", server.logs.get(0).get("code"));
        assertEquals("startPay", server.logs.get(0).get("message"));
        assertEquals("8001", server.logs.get(1).get("code"));
        assertEquals("not_notify_zone", server.logs.get(1).get("message"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void payAndPayV2PlaceOrdersOnTheServer() {
        signInAndNotifyZone();
        Results pay = new Results();
        sdk.pay(600, "payer", "r1", "extra", 600, 60, "o1", "gems", "hero", "S1", "3", "rule1", pay);
        Outcome placed = pay.next();
        assertEquals("success", placed.kind);
        // The success id joins the game's order id and the server's trade number with |, so the
        // prefix is cut off to look up the order.
        String tradeNo = placed.id.substring("o1|".length());
        Map<String, String> order = server.orders.get(tradeNo);
        assertEquals("600", order.get("money"));
        assertEquals("r1", order.get("role"));
        assertEquals("gems", order.get("subject"));
        assertEquals("hero", order.get("role_name"));
        // server_id comes from the zone given to notifyZone, not from the S1 passed to pay.
        assertEquals("s1", order.get("server_id"));

        Results payV2 = new Results();
        sdk.payV2(300, "payer", "r1", "", "p9", payV2);
        Outcome v2 = payV2.next();
        assertEquals("success", v2.kind);
        Map<String, String> orderV2 = server.orders.get(v2.id.substring("p9|".length()));
        assertEquals("p9", orderV2.get("product_id"));
        assertEquals("300", orderV2.get("money"));
        // For payV2 the stored money is the amount passed and total_fee is 0.
        assertEquals("0", orderV2.get("total_fee"));
    }

    @Test
    public void orderTheServerRefusesFailsWithItsCode() {
        signInAndNotifyZone();
        Results pay = new Results();
        // An amount of 0 is refused by the server and reaches onFailed with 10001 and the product
        // id as the order id.
        sdk.payV2(0, "payer", "r1", "", "p9", pay);
        Outcome outcome = pay.next();
        assertEquals("failed", outcome.kind);
        assertEquals(10001, outcome.error.getErrorCode());
        assertEquals("p9", outcome.id);
    }

    @Test
    public void payWithoutNetworkShowsTheDialogAndReports2002() {
        signInAndNotifyZone();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK shows a dialog instead of ordering, and its positive
        // button ends the call with 2002.
        shadowOf(manager).setActiveNetworkInfo(null);
        Results pay = new Results();
        sdk.pay(600, "payer", "r1", "", 600, 60, "o1", "gems", "hero", "S1", "1", "rule1", pay);
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Outcome outcome = pay.next();
        assertEquals("error", outcome.kind);
        assertEquals(2002, outcome.error.getErrorCode());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void orderResumeGivesTheServersStatus() {
        signInAndNotifyZone();
        Results pay = new Results();
        sdk.pay(600, "payer", "r1", "", 600, 60, "o1", "gems", "hero", "S1", "1", "rule1", pay);
        String tradeNo = pay.next().id.substring("o1|".length());

        Results unpaid = new Results();
        // The order reads unpaid until markPaid, and an unknown trade number fails with 10005.
        sdk.getOrderResume(tradeNo, "", unpaid);
        assertEquals("unpaid", unpaid.success().getString("result"));
        server.markPaid(tradeNo);
        Results paid = new Results();
        sdk.getOrderResume(tradeNo, "", paid);
        assertEquals("paid", paid.success().getString("result"));
        Results unknown = new Results();
        sdk.getOrderResume("nope", "", unknown);
        Outcome outcome = unknown.next();
        assertEquals("failed", outcome.kind);
        assertEquals(10005, outcome.error.getErrorCode());
    }

    @Test
    public void exitConfirmEndsTheGameAndCancelDoesNot() throws Exception {
        sdk.exit(() -> exits.add("exit"));
        AlertDialog first = dialogAfter(null);
        // Cancelling must not call the exit callback; the pause gives a wrongly scheduled exit
        // time to appear.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(exits.isEmpty());

        sdk.exit(() -> exits.add("exit"));
        // The second dialog is found by excluding the first, and confirming it runs the callback.
        dialogAfter(first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("exit", await(exits));
    }
}
