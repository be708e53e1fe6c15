/*
 * Opens the chat screen for account 10002 as account 10001, with one stored message, and checks
 * sending, receiving and voice playback against the message database and the list view.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.garvotec.activity.GarvoTecActivity;
import cn.garvotec.bean.Message;
import cn.garvotec.bean.User;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;
import cn.garvotec.utils.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends AppTest {
    GarvoTecActivity chat;
    ListView messages;

    @Before
    public void openChatWithLiSi() {
        // The own id and the contact's title are seeded into the same preference files the
        // activity reads, before it is created.
        app.getSharedPreferences("login_notify", Context.MODE_PRIVATE).edit().putString("hyid", "10001").commit();
        app.getSharedPreferences("contacts_notify", Context.MODE_PRIVATE).edit().putString("10002", "李四").commit();
        // One received message in history, so the list starts with one row.
        new MessageDB(app).saveMessage("10002",
                new Message(Message.MESSAGE_TYPE_TEXT, "10002", 1000, "早", "头像", true, 0));
        User user = new User();
        user.setUserId("10002");
        user.setName("李四");
        chat = Robolectric.buildActivity(GarvoTecActivity.class,
                new Intent(app, GarvoTecActivity.class).putExtra("user", user)).setup().get();
        messages = chat.findViewById(R.id.msg_listView);
    }

    @Test
    public void historyShownAndSentTextShownStoredAndRecorded() {
        assertEquals(0, Config.CURRENT);
        assertEquals(1, messages.getCount());
        EditText input = chat.findViewById(R.id.msg_et);
        // Clicking with empty input must add no row.
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(1, messages.getCount());

        input.setText("晚上好");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(2, messages.getCount());
        assertEquals("", input.getText().toString());
        // The sent text follows the seeded message at index 1 and is stored as not received; the
        // recent record is looked up by the own id 10001.
        List<Message> stored = new MessageDB(app).getMessageByUserId("10002", 0);
        assertEquals("晚上好", stored.get(1).getMessage());
        assertFalse(stored.get(1).isIs_receiver());
        ZJBean recent = new RancentDB(app).getRancents("10001").get(0);
        assertEquals("晚上好", recent.getMsg());
        assertEquals("1", recent.getIcon());
    }

    @Test
    public void incomingMessagesStoredAndShownOnlyInTheirChat() {
        // The message from 10002 joins the open chat's list, while the one from 10005 is only
        // stored, under 10005.
        push("{\"HengYuCode\":\"10002\",\"message_type\":1,\"message\":\"在吗\"}");
        push("{\"HengYuCode\":\"10005\",\"message_type\":1,\"message\":\"你好\"}");
        assertEquals(2, messages.getCount());
        assertEquals(2, new MessageDB(app).getMessageByUserId("10002", 0).size());
        assertEquals("你好", new MessageDB(app).getMessageByUserId("10005", 0).get(0).getMessage());
    }

    @Test
    public void voiceTapDownloadsOnceAndPlays() throws Exception {
        List<String> played = new ArrayList<>();
        // Records each data source MediaPlayer is given instead of playing it, and reports a 100
        // ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // The voice URL's last segment is 10002.png, so the cache file is downloadFile plus that
        // string's hash code, the same name the chat's handler builds; it is deleted first so the
        // first tap must download.
        String voice = server.url() + "avatar/10002.png";
        push("{\"HengYuCode\":\"10002\",\"message_type\":3,\"message\":\"" + voice + "\"}");
        File cached = new File(Config.downloadFile + "10002.png".hashCode());
        cached.delete();

        // Row 1 is the pushed voice message, after the seeded text.
        shadowOf(messages).populateItems();
        messages.getChildAt(1).findViewById(R.id.voice_tip).performClick();
        waitFor(() -> played.size() == 1);
        assertTrue(cached.length() > 0);
        // Overwriting the cache with one byte shows whether the second tap downloads again: the
        // length must stay 1, and both plays use the cached path.
        Files.write(cached.toPath(), new byte[] {7});
        messages.getChildAt(1).findViewById(R.id.voice_tip).performClick();
        waitFor(() -> played.size() == 2);
        assertEquals(1, cached.length());
        assertEquals(List.of(DataSource.toDataSource(cached.getPath()).toString(),
                DataSource.toDataSource(cached.getPath()).toString()), played);
    }
}
