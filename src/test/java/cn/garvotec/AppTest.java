package cn.garvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import cn.garvotec.activity.AppManager;
import cn.garvotec.activity.ContactsActivity;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.client.PushMessageReceiver;
import cn.garvotec.utils.Config;

import chatserver.ChatServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against one chat-server stand-in for the whole test run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ChatServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ChatServer.start(0);
        }
        // before anything loads Config, which builds its URLs from this once
        LoginActivity.URL = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    /** A new process for the next test: the app's statics as at start. */
    @After
    public void resetStatics() {
        PushMessageReceiver.handlers.clear();
        if (AppManager.activityStack != null) {
            AppManager.activityStack.clear();
        }
        Config.CURRENT = -1;
    }

    /** Idles the main looper, where the HTTP answers arrive, until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not done in time");
    }

    protected Intent waitForStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow() throws Exception {
        Intent next = waitForStarted();
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** What the push service hands the app's receiver for a message. */
    protected void push(String json) {
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message_string", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The window shown last: a popup or a dialog. */
    protected static View topWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** The server's group of that name (each test names its own). */
    protected static ChatServer.Group group(String name) {
        return server.groups.values().stream().filter(g -> g.name.equals(name)).findFirst().get();
    }

    protected Intent loginIntent(String code, String pwd) {
        return new Intent(app, LoginActivity.class).putExtra("url", server.url())
                .putExtra("userName", code).putExtra("passWord", pwd);
    }

    /** Logs in through LoginActivity and opens the contacts screen it starts. */
    protected ContactsActivity login(String code) throws Exception {
        Robolectric.buildActivity(LoginActivity.class, loginIntent(code, "123456")).setup();
        return follow();
    }
}
