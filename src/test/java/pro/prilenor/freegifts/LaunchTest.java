/*
 * Drives the app's launch under Robolectric against BackendStub, then checks what that server
 * recorded: tokens issued, the app list sent, and the device info with its battery entry. The
 * tests look devices up in the backend by the device_id the app saved in its preferences, so the
 * app must write that id before the first screen is checked. The last test calls
 * BaseCallback.onResponse directly with hand-built Res envelopes to see how the error code chooses
 * between onSuccess, reauth and onFailure.
 */
package pro.prilenor.freegifts;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;
import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.ui.CategoriesFragment;
import pro.prilenor.freegifts.ui.GiftsTabFragment;
import pro.prilenor.freegifts.ui.NewGiftsFragment;
import pro.prilenor.freegifts.ui.SliderFragment;
import pro.prilenor.freegifts.ui.SplashFragment;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchRegistersAuthenticatesSendsAppsAndOpensIntro() {
        launch(main());
        waitForScreen(SliderFragment.class);
        BackendStub.Device device = backend().device(prefs().getString("device_id", null));
        // BackendStub increments tokensIssued on each POST token, so 1 means the first launch
        // asked for exactly one token.
        assertEquals(1, device.tokensIssued);
        // device.apps holds what POST notice_install stored; the app's own package must be in the
        // list it sent.
        assertTrue(device.apps.toString().contains(activity.getPackageName()));
        assertTrue(AuthManager.isAuth());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void knownDeviceOpensGiftsAndBackendErrorKeepsSplash() throws Exception {
        launchKnown(main());
        tab(NewGiftsFragment.class);
        // While the backend is down it answers every call with HTTP 500, so the second launch
        // can't get past the splash screen.
        backend().setDown(true);
        launch(main());
        // The sleep gives the failing calls time to return before the top screen is checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(top() instanceof SplashFragment);
    }

    @Test
    public void batteryTechnologyIsSavedOnceAndSentWithTheNextRegistration() {
        launch(main());
        waitForScreen(SliderFragment.class);
        assertEquals("Li-ion", prefs().getString("battery", null));
        // After a pause and resume, no receiver for ACTION_BATTERY_CHANGED may still be
        // registered, so the battery is read only once.
        controller.pause().resume();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED));
        }
        launch(main());
        // PUT device replaces the device's info with the request body, so the battery key appears
        // only if the saved value went out with the second registration.
        waitFor(() -> backend().device(prefs().getString("device_id", null)).info.has("battery"));
        waitForScreen(GiftsTabFragment.class);
        assertEquals("Li-ion", backend().device(prefs().getString("device_id", null)).info.get("battery").getAsString());
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRetried() {
        launchKnown(main(), "1");
        tab(NewGiftsFragment.class);
        // expireTokens clears every token, so the next authorized call gets code 4 and the app
        // must fetch a new token before retrying.
        backend().expireTokens();
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        row(waitForScreen(CategoriesFragment.class), "Games");
        // Two tokens: the one from launch and the one from the renewal.
        assertEquals(2, backend().device(DEVICE).tokensIssued);
    }

    @Test
    public void baseCallbackRoutesByErrorCode() {
        final List<String> calls = new ArrayList<>();
        BaseCallback<Object> callback = new BaseCallback<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Object bean) {
                calls.add("success");
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                calls.add("failure");
            }

            @Override
            protected void reauth(Call call) {
                calls.add("reauth");
            }
        };
        // Codes 0, 4 and 7 must reach onSuccess, reauth and onFailure, in that order.
        for (int code : new int[]{0, 4, 7}) {
            callback.onResponse(null, Response.success((Object) new Gson().fromJson("{\"error\":{\"code\":" + code + "}}", Res.class)));
        }
        // A body that is not a Res must add nothing to calls; the assertion allows only the three
        // entries above.
        callback.onResponse(null, Response.success((Object) "not a Res"));
        assertEquals(Arrays.asList("success", "reauth", "failure"), calls);
    }
}
