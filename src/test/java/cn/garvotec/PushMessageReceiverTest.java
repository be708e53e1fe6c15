/*
 * Feeds push payloads to the app's receiver with push(...) while account 10001 is signed in, and
 * checks what ends up in MessageDB, RancentDB and the friends_notify and friends_name preferences.
 * In these payloads message_type 0 is a friend request, 1 a text and 2 a picture; a TBTag field
 * files the message under that group instead of the sender.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.garvotec.bean.Message;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PushMessageReceiverTest extends AppTest {
    SharedPreferences account;

    @Before
    public void signedIn() {
        // Signing in through login_notify alone is enough for the receiver to know the current
        // account.
        account = app.getSharedPreferences("login_notify", Context.MODE_PRIVATE);
        account.edit().putString("hyid", "10001").commit();
    }

    @Test
    public void chatMessageWithNoScreenOpenIsStoredAndRecordedUnread() {
        push("{\"HengYuCode\":\"10002\",\"message_type\":1,\"message\":\"在吗\"}");
        // A picture message sent to group1; its URL uses '#' where the stored copy must have '%'.
        push("{\"HengYuCode\":\"10002\",\"message_type\":2,\"message\":\"http://h/a#20b.png\",\"TBTag\":\"group1\"}");

        List<Message> fromFriend = new MessageDB(app).getMessageByUserId("10002", 0);
        assertEquals("在吗", fromFriend.get(0).getMessage());
        // Messages that arrive by push are stored as received.
        assertTrue(fromFriend.get(0).isIs_receiver());
        Message inGroup = new MessageDB(app).getMessageByUserId("group1", 0).get(0);
        assertEquals("http://h/a%20b.png", inGroup.getMessage());
        // In a group the sender is kept as the message's come field.
        assertEquals("10002", inGroup.getCome());

        // Each chat gets its own conversation under the signed-in account, unread ("0"); the
        // group's picture is shown as "[图片]".
        List<ZJBean> recent = new RancentDB(app).getRancents("10001");
        assertEquals(2, recent.size());
        for (ZJBean chat : recent) {
            assertEquals(chat.getUserId().equals("group1") ? "[图片]" : "在吗", chat.getMsg());
            assertEquals("0", chat.getIcon());
        }
    }

    @Test
    public void ownMessageComingBackIsIgnored() {
        // A push whose sender is the signed-in account is dropped and records no conversation.
        push("{\"HengYuCode\":\"10001\",\"message_type\":1,\"message\":\"我自己\"}");
        assertTrue(new RancentDB(app).getRancents("10001").isEmpty());
    }

    @Test
    public void friendRequestIsStoredWithItsName() {
        // A friend request is stored as pending ("0"), with the requester's name kept alongside
        // it.
        push("{\"HengYuCode\":\"10003\",\"message_type\":0,\"username\":\"王五\"}");
        assertEquals("0", app.getSharedPreferences("friends_notify", Context.MODE_PRIVATE).getString("10003", ""));
        assertEquals("王五", app.getSharedPreferences("friends_name", Context.MODE_PRIVATE).getString("10003", ""));
    }

    @Test
    public void connectivityChangeToastsAndRebindsPush() {
        // The broadcast is limited to this package; after the looper runs, the receiver shows the
        // toast and binds push again, which stores a fresh user_id.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("聊天网络连接成功", toast());
        assertFalse(account.getString("user_id", "").isEmpty());
    }
}
