/*
 * Exercises the two database stores without any screen: MessageDB for the messages of one chat,
 * and RancentDB for the recent-conversation list of each signed-in account. Every call makes a
 * fresh helper on the same app context, so the tests also show that rows outlive the instance that
 * wrote them.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garvotec.bean.Message;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DbTest extends AppTest {

    /**
     * Joins the texts with commas so one assertEquals checks both which messages came back and
     * their order.
     */
    static String texts(List<Message> messages) {
        List<String> texts = new ArrayList<>();
        for (Message m : messages) {
            texts.add(m.getMessage());
        }
        return String.join(",", texts);
    }

    @Test
    public void messagesPageByTheNewestTenInOrder() {
        for (int i = 1; i <= 12; i++) {
            new MessageDB(app).saveMessage("10002",
                    new Message(Message.MESSAGE_TYPE_TEXT, "10002", i, "m" + i, "头像", true, 0));
        }
        // Page 0 holds the newest ten, oldest first, so m1 and m2 drop out.
        assertEquals("m3,m4,m5,m6,m7,m8,m9,m10,m11,m12", texts(new MessageDB(app).getMessageByUserId("10002", 0)));
        // Page 1 returns all twelve, so a higher page widens the window back in time rather than
        // giving only the next ten.
        assertEquals(12, new MessageDB(app).getMessageByUserId("10002", 1).size());
        // A user with no messages gives an empty list, not null.
        assertTrue(new MessageDB(app).getMessageByUserId("10003", 0).isEmpty());
    }

    /**
     * Builds the recent row of account my for a chat with with, which serves as both the user id
     * and the name.
     */
    static ZJBean chat(String my, String with, String msg, long time) {
        ZJBean bean = new ZJBean();
        bean.setMy(my);
        bean.setUserId(with);
        bean.setName(with);
        bean.setMsg(msg);
        bean.setTime(time);
        return bean;
    }

    @Test
    public void conversationsKeepOneRowEachPerAccount() {
        new RancentDB(app).saveRancet(chat("10001", "10002", "早", 1000), false);
        new RancentDB(app).saveRancet(chat("10001", "10003", "午", 2000), true);
        // This row belongs to account 10004 and must not appear in 10001's list.
        new RancentDB(app).saveRancet(chat("10004", "10002", "别人的", 3000), false);
        List<ZJBean> mine = new RancentDB(app).getRancents("10001");
        // Rows come newest first, and the boolean passed to saveRancet is stored as icon "1" for
        // true and "0" for false.
        assertEquals("10003", mine.get(0).getUserId());
        assertEquals("1", mine.get(0).getIcon());
        assertEquals("0", mine.get(1).getIcon());

        // Saving again for a pair that already has a row replaces that row: the count stays at 2
        // and the row takes the new text, time and icon.
        new RancentDB(app).saveRancet(chat("10001", "10002", "晚", 3000), true);
        mine = new RancentDB(app).getRancents("10001");
        assertEquals(2, mine.size());
        assertEquals("晚", mine.get(0).getMsg());
        assertEquals("1", mine.get(0).getIcon());

        new RancentDB(app).saveRancet(chat("10001", "10002", "又来", 4000), false);
        // Saving with false reset the icon to "0"; click sets it back to "1".
        new RancentDB(app).click("10001", "10002");
        assertEquals("1", new RancentDB(app).getRancents("10001").get(0).getIcon());

        // delete takes only the other user's code, and here it removes 10003 from 10001's list.
        new RancentDB(app).delete("10003");
        assertEquals(1, new RancentDB(app).getRancents("10001").size());
    }
}
