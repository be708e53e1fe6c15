/*
 * Checks the two friend adapters alone, with the main-thread Handler and the ImageLoader swapped
 * for recorders: sent collects the obj of each message an adapter posts, and shown the avatar URLs
 * it asks to display. Both tests feed a row view built for one code back in for another, as a
 * ListView does when recycling, and check that the reused row acts only for its current code.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garvotec.adapter.FriendsSure_ItemAdapter;
import cn.garvotec.adapter.Friends_ItemAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rows that a list view hands back for another code. */
public class FriendAdaptersTest extends AppTest {
    final List<Object> sent = new ArrayList<>();
    /**
     * Messages are handled on the main looper, so a test must idle it before reading sent.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            sent.add(msg.obj);
        }
    };
    /** The avatars the rows asked to show. */
    final List<String> shown = new ArrayList<>();
    /**
     * Only the two-argument displayImage is overridden; a call to any other overload would reach
     * ImageLoader's own code.
     */
    final ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(String uri, ImageView view) {
            shown.add(uri);
        }
    };

    @Test
    public void recycledRowShowsOnlyTheAvatarOfItsNewCode() throws Exception {
        ArrayList<String> codes = new ArrayList<>(List.of("10001", "10002"));
        // The same check runs against both adapters, with shown cleared before each.
        for (BaseAdapter adapter : List.of(new Friends_ItemAdapter(app, codes, handler, loader),
                new FriendsSure_ItemAdapter(app, codes, handler, loader))) {
            shown.clear();
            // bound to 10002 before the answer for 10001 arrives
            adapter.getView(1, adapter.getView(0, null, null), null);
            // Waits until the avatar of 10002, the row's current code, has been requested.
            waitFor(() -> shown.contains(server.url() + "avatar/10002.png"));
            // The sleep and idle give a late answer for 10001 time to arrive and be posted, so the
            // assertion proves that answer was dropped rather than shown on the reused row.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(server.url() + "avatar/10002.png"), shown);
        }
    }

    @Test
    public void recycledAcceptedRowAcceptsNoOtherRequest() {
        // friends_notify maps each requester's code to its state: "0" is pending and "1" accepted,
        // which the row shows as "已通过".
        app.getSharedPreferences("friends_notify", Context.MODE_PRIVATE).edit().putString("10002", "0").putString("10005", "1").commit();
        FriendsSure_ItemAdapter adapter = new FriendsSure_ItemAdapter(app,
                new ArrayList<>(List.of("10002", "10005")), handler, loader);
        // The row is built for pending 10002 and then reused for accepted 10005.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("已通过", ContactsActivityTest.text(row, R.id.sure));
        // Clicking sure on the accepted row must post nothing, even though the view was first set
        // up for a pending request.
        row.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }
}
