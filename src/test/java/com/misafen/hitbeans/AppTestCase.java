/*
 * Provides the harness every job test builds on. Before each test it finds or starts the stub
 * server and reloads its data. During the test, start, next, type and tap drive screens, while
 * waitFor, until and pass run the main looper until replies or delayed jobs arrive. The static
 * started list collects every controller that start builds, and stopLeftovers pauses those
 * controllers and empties the shared Volley queue after each test. texts and adapterRows turn view
 * trees into plain text for assertions.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misafen.hitbeans.setting.UrlConstant;

import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.VolleyController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the job tests: the stub server on the address that UrlConstant reads, fresh data for
 * each test, and the few steps a user takes (start a screen, type, tap, wait for the reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * loginFromTheCover pairs any phone with this password, and DataLayerTest logs PHONE in with
     * it successfully.
     */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    /**
     * One server for the whole run, kept in the system properties: each graphics mode runs in its
     * own sandbox, with its own copy of every static field.
     */
    static Object server;

    /**
     * Filled in creation order by start and emptied by stopLeftovers, so it holds only the current
     * test's screens.
     */
    static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // The server is held as Object and reached by reflection because it may have been made in
        // another sandbox, whose StubServer class is not the one loaded here. Its port comes from
        // UrlConstant.SERVER, so the app's own requests reach it.
        server = System.getProperties().get("hitbeans.stubserver");
        if (server == null) {
            server = StubServer.start(URI.create(UrlConstant.SERVER).getPort());
            System.getProperties().put("hitbeans.stubserver", server);
        }
        resetServer();
    }

    /** Loads the server's data anew. */
    public static void resetServer() throws Exception {
        // The method is looked up by name on the server's own class, which works whichever sandbox
        // created it.
        server.getClass().getMethod("reset").invoke(server);
    }

    /**
     * Pauses the screens a test left open (the main screen's message check stops) and drops the
     * replies still on their way, so that none of it reaches the next test.
     */
    @After
    public void stopLeftovers() {
        for (ActivityController<?> controller : started) {
            // Screens already finishing are skipped. A failing pause is only printed, so one
            // screen cannot stop the others from pausing or fail the test during cleanup.
            if (!controller.get().isFinishing()) {
                try {
                    controller.pause();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        started.clear();
        // The filter accepts every request, so nothing queued or in flight is delivered later.
        // stop then halts the queue's dispatch threads.
        VolleyController.mQueue.cancelAll(request -> true);
        VolleyController.mQueue.stop();
    }

    /** Runs the main looper until the condition holds: replies come back on Volley's threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 15-second deadline is in real time, and idle() runs only jobs that are already due
        // without advancing the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError that names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** Like waitFor, but the looper's clock runs too, for the app's delayed jobs. */
    public static void until(String what, final Callable<Boolean> condition) throws Exception {
        // Each check first advances the looper clock by 50 ms, so jobs posted with a delay
        // eventually run, which waitFor alone never does.
        waitFor(what, () -> {
            pass(50);
            return condition.call();
        });
    }

    /** Lets the given time pass on the main looper (posted and delayed jobs run). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // The controller is recorded before setup so that stopLeftovers sees it even if setup
        // throws.
        started.add(controller);
        // setup drives the screen through create, start, resume and making it visible, as a launch
        // would.
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Waits until {@code from} starts another screen, then creates that screen as Android would. */
    public static Activity next(final Activity from) throws Exception {
        waitFor("a screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This only peeks; the intent is consumed on the next step, so a second next()
                // waits for a further start.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only explicit intents name a component, and that class name is used to build the screen.
        assertNotNull(intent.getComponent());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Logs in through the login screen and returns the screen it goes on to. */
    public static Activity login(String phone, String password) throws Exception {
        // The test returns from tap before the server replies, so next() does the waiting for the
        // screen that login opens.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        tap(login, R.id.login_btn);
        return next(login);
    }

    /**
     * Starts the app at its launcher screen, the cover, which stores the departments (the login
     * screen's own load is dropped when it closes first), then logs in on the login screen.
     */
    public static MainActivity loginFromTheCover(String phone) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity cover = start(CoverActivity.class, launch);
        // Done means the departments are stored where DepartmentsController reads them.
        waitFor("the cover's departments", () -> new DepartmentsController(cover).getDepartmentsContent() != null);
        // Two seconds of looper time let the cover's delayed jobs run, because next() only idles
        // and never moves the clock.
        pass(2000);
        Activity login = next(cover);
        type(login, R.id.phone, phone);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_btn);
        // The cast assumes that a successful login opens MainActivity; any other screen throws a
        // ClassCastException here.
        return (MainActivity) next(login);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        // Idling after the click runs the work the handler posted before the test reads any state.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (the app's toasts carry a custom view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // This assumes the toast's custom view has a TextView with id content.
        TextView content = (TextView) t.getView().findViewById(R.id.content);
        return content.getText().toString();
    }

    /** The texts of each row the list's adapter makes, one line per row. */
    public static String adapterRows(ListView list) {
        ListAdapter a = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh. Newlines become '|' to
            // keep one row per line, so a row showing "Tom" and "HR" becomes "Tom|HR|".
            sb.append(texts(a.getView(i, null, list)).replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    /** Every shown text of a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // INVISIBLE and GONE views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and the tree is walked depth-first with each parent before its
        // children.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
