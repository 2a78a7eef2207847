/*
 * Base of the Robolectric app tests. It starts the BackendStub server once and sets the
 * backend.url property to it. It empties the server before each test and launches
 * ContainerActivity with a sticky battery broadcast reporting a Li-ion battery. waitFor() drives
 * the main looper and real time until a condition holds. The other helpers use it to find the top
 * screen, a gifts tab or a list row by name. launchKnown() first stores a device id and registers
 * that device with the server, so the app starts as a device the backend knows.
 */
package pro.prilenor.freegifts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;
import pro.prilenor.freegifts.ui.ContainerActivity;
import pro.prilenor.freegifts.ui.GiftsTabFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in, which the backend.url setting points the app at, and launches
 * ContainerActivity as a phone's launcher would, on a phone that reports a Li-ion battery.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DEVICE = "known-device";
    /**
     * Static, so one server serves every test in the JVM; it is created on first use.
     */
    private static BackendStub sBackend;
    protected ActivityController<ContainerActivity> controller;
    protected ContainerActivity activity;

    protected static BackendStub backend() {
        if (sBackend == null) {
            try {
                // The stub data directory is resolved against the working directory.
                sBackend = new BackendStub(new File("stubs/backend"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Set only once, at start. The @Before method calls backend() before any test body, so
            // the property exists before any activity launches.
            System.setProperty("backend.url", sBackend.url());
        }
        return sBackend;
    }

    @Before
    public void emptyBackend() {
        // Clears devices, categories and applications left by an earlier test.
        backend().reset();
    }

    protected static Intent main() {
        return new Intent(Intent.ACTION_MAIN);
    }

    protected static SharedPreferences prefs() {
        // The same "auth" file AuthManager uses; mode 0 equals MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("auth", 0);
    }

    /** Launches the app on a device that the backend knows, subscribed to the given categories. */
    protected ContainerActivity launchKnown(Intent intent, String... categories) {
        // commit() writes synchronously, so the id is stored before the activity starts and
        // AuthManager.init() reads it.
        prefs().edit().putString("device_id", DEVICE).commit();
        backend().register(DEVICE, categories);
        return launch(intent);
    }

    protected ContainerActivity launch(Intent intent) {
        // A sticky broadcast still reaches a receiver registered after it was sent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        controller = Robolectric.buildActivity(ContainerActivity.class, intent);
        // setup() runs the activity through create, start, resume and visible.
        activity = controller.setup().get();
        return activity;
    }

    /** Runs the main looper, as time goes by, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds of about 10 ms looper time plus 10 ms real sleep, so roughly five
            // seconds before "timed out".
            for (int i = 0; i < 500; i++) {
                // Advances the looper's clock so delayed posts, such as timer ticks, run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                // Real sleep gives the HTTP calls on other threads time to complete.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> screen) {
        // Both must hold: the fragment is on top of the container and has reached onResume.
        waitFor(() -> screen.isInstance(top()) && top().isResumed());
        return screen.cast(top());
    }

    /** A tab of the gifts screen. */
    protected <T extends Fragment> T tab(final Class<T> screen) {
        final GiftsTabFragment gifts = waitForScreen(GiftsTabFragment.class);
        // getFragments() can be null until the pager has added its first child.
        waitFor(() -> gifts.getChildFragmentManager().getFragments() != null);
        for (Fragment fragment : gifts.getChildFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return screen.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + screen);
    }

    /** The row of the screen's list with that name, scrolled into view. */
    protected static View row(Fragment screen, final String name) {
        final ListView list = (ListView) screen.getView().findViewById(R.id.lv);
        final View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
                if (tv != null && name.equals(tv.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            // If rows remain below, jump to the last visible one so later rows come into view on
            // the next round; otherwise go back to the top.
            list.setSelection(list.getLastVisiblePosition() < list.getCount() - 1 ? list.getLastVisiblePosition() : 0);
            return row[0] != null;
        });
        return row[0];
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the screen's list down, as a user does to refresh it. */
    protected static void pullToRefresh(Fragment screen) throws Exception {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) screen.getView().findViewById(R.id.srl);
        // The listener field is private, so reflection reads it to fire a refresh as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the spinner first, as a real pull does, before the listener runs.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }
}
