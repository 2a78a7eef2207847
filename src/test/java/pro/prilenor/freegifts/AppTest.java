package pro.prilenor.freegifts;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;
import pro.prilenor.freegifts.ui.ContainerActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in, pointed at by the backend.url setting, and launches ContainerActivity
 * as a phone's launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DEVICE = "known-device";
    private static BackendStub sBackend;
    protected ContainerActivity activity;

    protected static BackendStub backend() {
        if (sBackend == null) {
            try {
                sBackend = new BackendStub(new File("stubs/backend"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", sBackend.url());
        }
        return sBackend;
    }

    @Before
    public void emptyBackend() {
        backend().reset();
    }

    /** Launches the app as a device that the backend knows, subscribed to the given categories. */
    protected ContainerActivity launchKnown(Intent intent, String... categories) {
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", 0).edit().putString("device_id", DEVICE).commit();
        backend().register(DEVICE, categories);
        return launch(intent);
    }

    protected ContainerActivity launch(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent);
        activity = controller.setup().get();
        return activity;
    }

    /** Runs the main looper, as time goes by, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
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
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(top()) && top().isResumed();
            }
        });
        return screen.cast(top());
    }
}
