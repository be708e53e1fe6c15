/*
 * Tests LoginActivity: a successful sign-in that replaces the previous account's stored data, a
 * refusal from the server, an empty account caught before anything is sent, and a start with no
 * extras.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.garvotec.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginBindsSignsInAndOpensContacts() throws Exception {
        SharedPreferences account = app.getSharedPreferences("login_notify", Context.MODE_PRIVATE);
        account.edit().putString("hyid", "10001").commit();
        // Seeds a previous account and one of its pending friend requests, so the test can check
        // that signing in as 10002 replaces both.
        app.getSharedPreferences("friends_notify", Context.MODE_PRIVATE).edit().putString("10003", "0").commit();

        login("10002");
        assertEquals("10002", account.getString("hyid", ""));
        assertFalse(account.getAll().containsValue("123456"));
        // The previous account's friend requests are wiped on sign-in.
        assertTrue(app.getSharedPreferences("friends_notify", Context.MODE_PRIVATE).getAll().isEmpty());
        // the push bind's ids, stored by the receiver, reached the server with the sign-in
        assertEquals(server.accounts.get("10002").userId, account.getString("user_id", ""));
        assertEquals(server.accounts.get("10002").channelId, account.getString("channel_id", ""));
    }

    @Test
    public void wrongPasswordToastsTheServersMessage() {
        // The server's reason for refusing is shown as the toast, and no screen is started.
        Robolectric.buildActivity(LoginActivity.class, loginIntent("10001", "wrong")).setup();
        waitFor(() -> "密码错误".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyAccountIsNotSent() {
        Robolectric.buildActivity(LoginActivity.class, loginIntent("", "")).setup();
        // An empty account is refused locally, so idling the main looper is enough and no wait on
        // the server is needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("检查账号", toast());
    }

    @Test
    public void openedWithoutExtrasTheAppCloses() {
        // With no extras the activity finishes at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
    }
}
