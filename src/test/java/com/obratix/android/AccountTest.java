/*
 * Drives the SDK's account calls the way a game would and checks each listener outcome against
 * what the stub server records. Login and register open the sign-in screen, which fillSignIn
 * completes, and later logins reuse the stored session whether or not the server is running. The
 * tests also cover session refusal, logout, user info, real-name status, many overlapping
 * requests, and zone and role reports that go out only after sign-in.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.obratix.android.model.GameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends SdkTestBase {

    @Test
    public void registerThenSignInOnTheScreen() throws Exception {
        Results register = new Results();
        sdk.register(register);
        fillSignIn("alice", "pw1");
        // Register reports its reply as a JSON string under result, and its uid is kept to compare
        // with the later login.
        JSONObject reply = new JSONObject(register.success().getString("result"));
        assertEquals("alice", reply.getString("nickname"));

        Results again = new Results();
        sdk.register(again);
        fillSignIn("alice", "other");
        // Registering a name that already exists must end in onFailed with the code 10002.
        Outcome twice = again.next();
        assertEquals("failed", twice.kind);
        assertEquals(10002, twice.error.getErrorCode());

        Results login = new Results();
        sdk.login(login);
        fillSignIn("alice", "pw1");
        Bundle user = login.success();
        assertEquals(reply.getString("uid"), user.getString("uid"));
        assertEquals("alice", user.getString("nickname"));
        assertEquals("alice", user.getString("username"));
        // The token handed to the game must be one of the server's live sessions, which logout
        // later removes.
        assertTrue(server.sessions.containsKey(user.getString("access_token")));
    }

    @Test
    public void wrongPasswordFailsWithTheServersCode() {
        server.addAccount("bob", "right");
        Results login = new Results();
        sdk.login(login);
        fillSignIn("bob", "wrong");
        Outcome outcome = login.next();
        assertEquals("failed", outcome.kind);
        assertEquals(10003, outcome.error.getErrorCode());
        // The code and message of the server's reply are expected to reach the listener.
        assertEquals("账号或密码错误", outcome.error.getErrorMessage());
    }

    @Test
    public void closingTheSignInScreenEndsTheLoginWithAFailure() {
        Results login = new Results();
        sdk.login(login);
        // Leaving the screen through pause, stop and destroy without pressing submit must still
        // end the pending login, here with 2004.
        openSignIn().pause().stop().destroy();
        Outcome outcome = login.next();
        assertEquals("failed", outcome.kind);
        assertEquals(2004, outcome.error.getErrorCode());
    }

    @Test
    public void storedSessionLogsInAgainWithoutScreenAndOfflineFromCache() {
        Bundle first = signIn("carol", "pw");
        Results again = new Results();
        // A second login after signIn gets the same uid and token without any sign-in screen.
        sdk.login(again);
        Bundle second = again.success();
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertEquals(first.getString("access_token"), second.getString("access_token"));

        // With the server down, login still succeeds with the cached uid.
        server.stop();
        Results offline = new Results();
        sdk.login(offline);
        assertEquals(first.getString("uid"), offline.success().getString("uid"));
        // getNextStartedActivity removes each intent it returns, and signIn already took the first
        // one, so null shows that neither later login opened a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedStoredSessionIsDroppedAndTheGameTold() {
        signIn("dave", "pw");
        LinkedBlockingQueue<String> accountEvents = new LinkedBlockingQueue<>();
        sdk.setAccountListener(() -> accountEvents.add("invalid"));
        // Clearing the server's sessions makes the stored token unknown, so the next login is
        // refused with 10004.
        server.sessions.clear();
        Results login = new Results();
        sdk.login(login);
        Outcome outcome = login.next();
        assertEquals("failed", outcome.kind);
        assertEquals(10004, outcome.error.getErrorCode());
        // The refusal also reaches the account listener and leaves isLogin false.
        assertEquals("invalid", await(accountEvents));
        Results isLogin = new Results();
        sdk.isLogin(isLogin);
        assertFalse(isLogin.success().getBoolean("logined"));
    }

    @Test
    public void isLoginFollowsLoginAndLogout() {
        Bundle user = signIn("erin", "pw");
        Results isLogin = new Results();
        sdk.isLogin(isLogin);
        assertTrue(isLogin.success().getBoolean("logined"));

        Results logout = new Results();
        sdk.logout(logout);
        assertEquals("注销成功", logout.success().getString("tips"));
        // Logout ends the session on the server too, and a second logout with nobody signed in
        // fails with 2003.
        assertFalse(server.sessions.containsKey(user.getString("access_token")));
        Results after = new Results();
        sdk.isLogin(after);
        assertFalse(after.success().getBoolean("logined"));
        Results logoutAgain = new Results();
        sdk.logout(logoutAgain);
        assertEquals(2003, logoutAgain.next().error.getErrorCode());
    }

    @Test
    public void userInfoAndRealNameComeFromTheServer() {
        Bundle user = signIn("frank", "pw");
        Results info = new Results();
        sdk.getUserInfo(info);
        Bundle fields = info.success();
        assertEquals(user.getString("uid"), fields.getString("uid"));
        assertEquals("frank", fields.getString("username"));
        assertEquals(user.getString("access_token"), fields.getString("access_token"));
        // Only the end of the avatar path is known to the test, so it checks that the path ends in
        // the uid.
        assertTrue(fields.getString("avatar").endsWith(user.getString("uid") + ".png"));

        Results realName = new Results();
        sdk.isRealNameAuth(realName);
        assertFalse(realName.success().getBoolean("isRealNameAuth"));
        // Real-name status follows the server on each call, so changing it there flips the next
        // answer.
        server.setRealName(Long.parseLong(user.getString("uid")), true);
        Results verified = new Results();
        sdk.isRealNameAuth(verified);
        assertTrue(verified.success().getBoolean("isRealNameAuth"));
    }

    @Test
    public void requestsRunningTogetherEachGetTheirOwnReply() throws Exception {
        Bundle user = signIn("hana", "pw");
        List<Results> infos = new ArrayList<>();
        // All 500 info requests go out before any reply is read, so their handling overlaps.
        for (int i = 0; i < 500; i++) {
            infos.add(new Results());
            sdk.getUserInfo(infos.get(i));
        }
        Queue<Results> logins = new ConcurrentLinkedQueue<>();
        long end = System.currentTimeMillis() + 10000;
        // Meanwhile another thread keeps calling isLogin until every info request has an answer or
        // ten seconds pass.
        Thread game = new Thread(() -> {
            while (infos.stream().anyMatch(info -> info.queue.isEmpty()) && System.currentTimeMillis() < end) {
                Results isLogin = new Results();
                sdk.isLogin(isLogin);
                logins.add(isLogin);
            }
        });
        game.start();
        game.join();
        // Each Results keeps its own queue, so a reply given to the wrong listener would leave one
        // empty and time out in success().
        for (Results info : infos) {
            assertEquals(user.getString("uid"), info.success().getString("uid"));
        }
        for (Results isLogin : logins) {
            assertTrue(isLogin.success().getBoolean("logined"));
        }
    }

    @Test
    public void notifyZoneAndCreateRoleReachTheServerOnlyWhenSignedIn() throws Exception {
        sdk.notifyZone("s1", "z1", "ext", "rule");
        sdk.createRole("hero", "{}");
        // Before sign-in nothing may reach the server; the pause gives a stray request time to
        // arrive before the emptiness checks.
        Thread.sleep(300);
        assertTrue(server.zones.isEmpty());
        assertTrue(server.roles.isEmpty());
        assertNull(GameInfo.zoneRule);

        Bundle user = signIn("gina", "pw");
        sdk.notifyZone("s1", "z1", "ext", "rule");
        waitFor(() -> server.zones.size() == 1);
        // The zone report carries the signed-in uid and the ids passed in, and the server id and
        // rule are kept in GameInfo.
        Map<String, String> zone = server.zones.get(0);
        assertEquals(user.getString("uid"), zone.get("uid"));
        assertEquals("s1", zone.get("server_id"));
        assertEquals("z1", zone.get("zone_id"));
        assertEquals("s1", GameInfo.serverId);
        assertEquals("rule", GameInfo.zoneRule);

        sdk.createRole("hero", "{}");
        waitFor(() -> server.roles.size() == 1);
        assertEquals("hero", server.roles.get(0).get("role_name"));
        assertEquals(user.getString("uid"), server.roles.get(0).get("uid"));
        // game_tag matches GameInfo.gameTag, which InitializeTest shows to be game_77 for app id
        // 77.
        assertEquals("game_77", server.roles.get(0).get("game_tag"));
    }
}
