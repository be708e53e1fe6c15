/*
 * Drives ContactsActivity under Robolectric against the chat server held in server, covering its
 * three pages (recent chats, friends, friend requests), the add menu, the friend detail screen and
 * the update offer. The static helpers pager, list, text and title reach views by child position,
 * so they depend on the layout shape; GroupTest and FriendAdaptersTest reuse them. Answers from
 * the server arrive asynchronously, so tests poll with waitFor, and they take each newly started
 * screen with follow().
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garvotec.activity.ContactsActivity;
import cn.garvotec.activity.FriendsDetail;
import cn.garvotec.activity.GarvoTecActivity;
import cn.garvotec.db.RancentDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ContactsActivityTest extends AppTest {

    /**
     * Walks contacts_view, then its first child, then that child's first child, which must be the
     * ViewPager; a layout that puts another view ahead of either one breaks the cast with a
     * ClassCastException.
     */
    static ViewPager pager(ContactsActivity contacts) {
        ViewGroup content = (ViewGroup) ((ViewGroup) contacts.findViewById(R.id.contacts_view)).getChildAt(0);
        return (ViewPager) content.getChildAt(0);
    }

    /** The list on page 0, 1 or 2, rows laid out. */
    static ListView list(ContactsActivity contacts, int page) {
        // The page is picked by child index, which matches the page number only while the pager
        // holds all three pages as children in order; the list is the last child of the page.
        ViewGroup detail = (ViewGroup) pager(contacts).getChildAt(page);
        ListView list = (ListView) detail.getChildAt(detail.getChildCount() - 1);
        // Lays out the rows so getChildAt returns row views. Because this runs on every call, a
        // waitFor condition that calls list sees rows added since the previous poll.
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String title(ContactsActivity contacts) {
        // Searches the whole decor view for R.id.name, so the first view with that id wins.
        return text(contacts.getWindow().getDecorView(), R.id.name);
    }

    @Test
    public void tabsAndSwipesKeepPageTitleAndTabInStep() throws Exception {
        // The account is seeded straight into login_notify rather than through login, so this test
        // can build ContactsActivity itself with the index extra of 2, which must open on the
        // requests page.
        app.getSharedPreferences("login_notify", Context.MODE_PRIVATE).edit().putString("hyid", "10001").commit();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(app, ContactsActivity.class).putExtra("index", 2)).setup().get();
        assertEquals(2, pager(contacts).getCurrentItem());
        assertEquals("新的朋友", title(contacts));

        contacts.findViewById(R.id.contacts_check_1).performClick();
        assertEquals(1, pager(contacts).getCurrentItem());
        assertEquals("联系人", title(contacts));

        // This is the reverse direction: moving the pager must check the matching radio button, so
        // tab and page are kept in step from both sides.
        pager(contacts).setCurrentItem(0);
        assertTrue(((RadioButton) contacts.findViewById(R.id.contacts_check_0)).isChecked());
        assertEquals("聊天记录", title(contacts));
    }

    @Test
    public void backReopensContacts() throws Exception {
        ContactsActivity contacts = login("10001");
        // A key other than back is not consumed, so onKeyDown returns false.
        assertFalse(contacts.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back finishes this screen and starts a new ContactsActivity, which follow() must return.
        contacts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(contacts.isFinishing());
        assertTrue(follow() instanceof ContactsActivity);
    }

    @Test
    public void friendsListedAndOneDeleted() throws Exception {
        ContactsActivity contacts = login("10004");
        // Account 10004 has a single friend on the server, so the friends page settles at one row.
        waitFor(() -> list(contacts, 1).getChildCount() == 1);
        assertEquals("钱七", text(list(contacts, 1).getChildAt(0), R.id.item_name));

        ListView friends = list(contacts, 1);
        // The listener is called directly with a null view and position 0, so it must work from
        // the position alone.
        friends.getOnItemLongClickListener().onItemLongClick(friends, null, 0, 0);
        // Confirms the delete in the dialog that the long press opened; the toast and the empty
        // list then show the server's answer was applied.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> "已删除好友".equals(toast()));
        assertEquals(0, list(contacts, 1).getCount());
    }

    @Test
    public void recentChatShowsPushedMessageOpensAndDeletes() throws Exception {
        ContactsActivity contacts = login("10001");
        waitFor(() -> list(contacts, 1).getCount() == 1);
        // message_type 1 is a text chat from 10002; its row must show the sender's name, the text,
        // and the visible unread icon.
        push("{\"HengYuCode\":\"10002\",\"message_type\":1,\"message\":\"你好\"}");
        View row = list(contacts, 0).getChildAt(0);
        assertEquals("李四", text(row, R.id.item_name));
        assertEquals("你好", text(row, R.id.item_msg));
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());

        ListView recent = list(contacts, 0);
        // Opening the row starts the chat with the one stored message and records the conversation
        // as read, which is icon "1" in RancentDB.
        shadowOf(recent).performItemClick(0);
        GarvoTecActivity chat = follow();
        assertEquals(1, ((ListView) chat.findViewById(R.id.msg_listView)).getCount());
        assertEquals("1", new RancentDB(app).getRancents("10001").get(0).getIcon());

        // Deleting from the recent page is local: the list empties with no wait on the server.
        recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(0, list(contacts, 0).getCount());
    }

    @Test
    public void friendRequestsAccepted() throws Exception {
        ContactsActivity contacts = login("10003");
        // Two friend requests (message_type 0) arrive before the requests page is shown.
        push("{\"HengYuCode\":\"10005\",\"message_type\":0,\"username\":\"钱七\"}");
        push("{\"HengYuCode\":\"10002\",\"message_type\":0,\"username\":\"李四\"}");
        contacts.findViewById(R.id.contacts_check_2).performClick();
        // Idling the main looper lets the page switch and the list load before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView requests = list(contacts, 2);
        // The names are sorted before comparing because the test does not fix the row order.
        assertEquals(List.of("李四", "钱七"), List.of(text(requests.getChildAt(0), R.id.item_name),
                text(requests.getChildAt(1), R.id.item_name)).stream().sorted().toList());
        // both agreed before the first answer arrives
        requests.getChildAt(0).findViewById(R.id.sure).performClick();
        requests.getChildAt(1).findViewById(R.id.sure).performClick();
        // Waits for both the toast and the server to hold two friendships for 10003, so neither
        // click was lost.
        waitFor(() -> "已添加好友".equals(toast()) && server.accounts.get("10003").friends.size() == 2);
        // Re-reads the rows on each poll, since they are rebuilt once the answers arrive and must
        // both show "已通过".
        waitFor(() -> "已通过".equals(text(list(contacts, 2).getChildAt(0), R.id.sure))
                && "已通过".equals(text(list(contacts, 2).getChildAt(1), R.id.sure)));
    }

    @Test
    public void friendAddedFromTheMenu() throws Exception {
        ContactsActivity contacts = login("10003");
        contacts.findViewById(R.id.add_user).performClick();
        topWindow().findViewById(R.id.click2).performClick();
        View input = topWindow();
        Button add = input.findViewById(R.id.add_btn);
        // An empty code is refused at once with a toast, before any request is sent.
        add.performClick();
        assertEquals("请检查输入", toast());
        ((EditText) input.findViewById(R.id.add_input)).setText("10003");
        // The signed-in account's own code is refused the same way.
        add.performClick();
        assertEquals("请检查输入", toast());

        ((EditText) input.findViewById(R.id.add_input)).setText("10001");
        // A valid code goes to the server; the toast comes with its answer, hence the wait.
        add.performClick();
        waitFor(() -> "已发送好友请求".equals(toast()));
    }

    @Test
    public void groupCreatedFromTheMenu() throws Exception {
        ContactsActivity contacts = login("10001");
        waitFor(() -> list(contacts, 1).getCount() == 1);
        contacts.findViewById(R.id.add_user).performClick();
        topWindow().findViewById(R.id.click1).performClick();
        View select = topWindow();
        // Confirming with no group name is refused with a toast that appears only after the main
        // looper runs.
        select.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入群名称", toast());

        ListView friends = select.findViewById(R.id.person_select);
        shadowOf(friends).populateItems();
        ((CheckBox) friends.getChildAt(0).findViewById(R.id.select)).setChecked(true);
        ((EditText) select.findViewById(R.id.group_name)).setText("同学群");
        // With the first friend (10002) checked and a name set, the request goes to the server.
        select.findViewById(R.id.sure).performClick();
        // The selection window detaching marks the end of the create call.
        waitFor(() -> !select.isAttachedToWindow());
        // The server keeps members in the order the codes were sent, so the chosen friend comes
        // before the creator.
        assertEquals(List.of("10002", "10001"), new ArrayList<>(group("同学群").members));
    }

    @Test
    public void friendDetailShownAndOpensChat() throws Exception {
        ContactsActivity contacts = login("10001");
        waitFor(() -> list(contacts, 1).getCount() == 1);
        shadowOf(list(contacts, 1)).performItemClick(0);
        FriendsDetail detail = follow();
        View screen = detail.getWindow().getDecorView();
        // Name, gender, code, remark and signature come from 10002's account data on the server,
        // joined here so one assertion checks all five fields.
        assertEquals("李四 女 10002 同事 好好学习", text(screen, R.id.name) + " " + text(screen, R.id.xingbie)
                + " " + text(screen, R.id.zhanghao) + " " + text(screen, R.id.beizhu) + " " + text(screen, R.id.qianming));

        // send_msg opens a chat whose title is the friend's name.
        detail.findViewById(R.id.send_msg).performClick();
        GarvoTecActivity chat = follow();
        assertEquals("李四", text(chat.getWindow().getDecorView(), R.id.talk_title));
    }

    /** Logs in while the server offers that version, and takes up the offer. */
    void acceptUpdate(String version, String storageState) throws Exception {
        // The storage state is set before login because the download that follows the offer
        // depends on it; the two tests below use mounted and unmounted storage.
        server.version = version;
        ShadowEnvironment.setExternalStorageState(storageState);
        try {
            login("10001");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Puts the offered version back to "1.0" whether or not the offer shows up.
            server.version = "1.0";
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示:新版本", shadowOf(offer).getTitle());
        // Accepting the offer starts the download.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newerVersionOfferedDownloadedAndInstalled() throws Exception {
        // "9.9" is newer than "1.0", and with storage mounted the download completes and an
        // install intent starts, pointing at a non-empty file.
        acceptUpdate("9.9", Environment.MEDIA_MOUNTED);
        Intent install = waitForStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void dottedVersionOfferedAndFailedDownloadClosesProgress() throws Exception {
        // A dotted "1.0.1" still counts as newer than "1.0", so the offer is shown; with storage
        // unmounted the download fails.
        acceptUpdate("1.0.1", Environment.MEDIA_UNMOUNTED);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog must close after the failure, and no installer may be started.
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
