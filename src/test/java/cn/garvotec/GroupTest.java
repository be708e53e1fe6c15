/*
 * Follows the group screens from the header on the contacts friends page into GroupListActivity
 * and GroupDetailActivity, then adds members, leaves a group and opens its chat. Each group is
 * seeded straight into the chat server with createGroup, and the results are read back from there
 * through group(name), so the assertions check what the server received rather than what the
 * screen shows.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvotec.activity.ContactsActivity;
import cn.garvotec.activity.GarvoTecActivity;
import cn.garvotec.activity.GroupDetailActivity;
import cn.garvotec.activity.GroupListActivity;

import chatserver.ChatServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GroupTest extends AppTest {

    /** From the contacts screen through the group list to the detail of a group of 10001's. */
    GroupDetailActivity openGroup(String name) throws Exception {
        // The map carries no TBTag, so the server creates a new group whose only member is 10001.
        server.createGroup(Map.of("fromHengYuCode", "10001", "toHengYuCodes", "10001", "TBTagName", name));
        ContactsActivity contacts = login("10001");
        // Waits for 10001's one friend so the friends page is built before its header is read.
        waitFor(() -> ContactsActivityTest.list(contacts, 1).getCount() == 1);
        // The header is the first child of the list's parent, the row above the friend list.
        View header = ((ViewGroup) ContactsActivityTest.list(contacts, 1).getParent()).getChildAt(0);
        assertEquals("群聊", ContactsActivityTest.text(header, R.id.item_name));
        header.performClick();
        GroupListActivity groups = follow();
        ListView list = groups.findViewById(R.id.group_list);
        waitFor(() -> list.getCount() > 0);
        shadowOf(list).populateItems();
        // The server lists groups in the order they were created, so the group just made is last;
        // group rows are plain TextViews.
        TextView newest = (TextView) list.getChildAt(list.getCount() - 1);
        assertEquals(name, newest.getText().toString());
        shadowOf(list).performItemClick(list.getCount() - 1);
        return follow();
    }

    @Test
    public void groupDetailListsMembersAndAddsFriends() throws Exception {
        GroupDetailActivity detail = openGroup("读书会");
        ChatServer.Group group = group("读书会");
        GridView members = detail.findViewById(R.id.group_detail_layout);
        // The only member so far is 10001, so the grid settles at one cell.
        waitFor(() -> members.getCount() == 1);
        assertEquals("读书会", ((TextView) detail.findViewById(R.id.username)).getText().toString());

        // enter opens the friend selection window over the detail screen.
        detail.findViewById(R.id.enter).performClick();
        View select = topWindow();
        ListView friends = select.findViewById(R.id.person_select);
        shadowOf(friends).populateItems();
        ((CheckBox) friends.getChildAt(0).findViewById(R.id.select)).setChecked(true);
        select.findViewById(R.id.sure).performClick();
        waitFor(() -> group.members.size() == 2);
        // Members keep the order they were added in, so the new friend comes after the creator.
        assertEquals(List.of("10001", "10002"), List.copyOf(group.members));
    }

    @Test
    public void leavingAGroupReturnsToTheList() throws Exception {
        GroupDetailActivity detail = openGroup("球队");
        // Leaving takes the user back to the group list and removes 10001 on the server, which
        // empties the group.
        detail.findViewById(R.id.btn).performClick();
        assertTrue(follow() instanceof GroupListActivity);
        assertTrue(group("球队").members.isEmpty());
    }

    @Test
    public void groupChatOpensAndBackReturnsToTheList() throws Exception {
        GroupDetailActivity detail = openGroup("家人");
        // btn1 opens the group chat, titled with the group name.
        detail.findViewById(R.id.btn1).performClick();
        GarvoTecActivity chat = follow();
        assertEquals("家人", ((TextView) chat.findViewById(R.id.talk_title)).getText().toString());
        // Back on the detail screen starts GroupListActivity.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GroupListActivity groups = follow();

        // the list opened by back has no friends to hand on: confirming adds no one
        ListView list = groups.findViewById(R.id.group_list);
        waitFor(() -> list.getCount() > 0);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(list.getCount() - 1);
        GroupDetailActivity again = follow();
        again.findViewById(R.id.enter).performClick();
        View select = topWindow();
        // With no friends handed on there are no rows to check, and confirming just closes the
        // window.
        select.findViewById(R.id.sure).performClick();
        waitFor(() -> !select.isAttachedToWindow());
        // The group still holds only its creator.
        assertEquals(List.of("10001"), List.copyOf(group("家人").members));
    }
}
