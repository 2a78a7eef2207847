/*
 * Hosts the app's fragment screens, starting at the splash screen, and passes three pieces of data
 * to AuthManager. These are the offer id from a tapped push, a referrer id from a deferred app
 * link, and the battery technology. On each resume it calls AuthManager.sendMyApps when a session
 * exists. On the last screen it asks for a second back press before closing.
 */
package pro.prilenor.freegifts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.applinks.AppLinkData;

import pro.prilenor.freegifts.R;
import pro.prilenor.freegifts.app.Screens;
import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.ui.base.BaseFragmentActivity;
import pro.prilenor.ui.util.Screen;

public class ContainerActivity extends BaseFragmentActivity {

    private static final int TIME_INTERVAL = 1500;
    private long mBackPressed;

    @Override
    public void init() {
        AuthManager.init(this);
        // offer_id matches the extra set by the push service, and it is null when the activity was
        // not opened from a push.
        AuthManager.setPushOrderId(getIntent().getStringExtra("offer_id"));

        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                        // The link callback hands its work to the UI thread before the referrer is
                        // stored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (appLinkData != null) {
                                    //save it
                                    try {
                                        // A missing target URI throws into the empty catch, which
                                        // leaves the referrer unset.
                                        String id = appLinkData.getTargetUri().getQueryParameter("id");
                                        if (!TextUtils.isEmpty(id)) {
                                            AuthManager.setReferrer(ContainerActivity.this, id );
                                        }
                                    } catch (Exception e){
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AuthManager.isAuth()) {
            AuthManager.sendMyApps(this);
        }
        if (!AuthManager.hasBatteryInfo()) {
            try {
                // Battery-changed is a sticky broadcast, so the receiver gets the current state
                // right after registering. It stays registered only until onPause.
                registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            // This runs on every pause, even when onResume skipped registration, so the exception
            // from unregistering an unknown receiver is caught.
            unregisterReceiver(mBatteryInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected Screen defaultScreen() {
        return Screens.SPLASH;
    }

    @Override
    protected Screen[] drawerScreens() {
        return Screens.DRAWER;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            maybeFinish();
        } else {
            super.onBackPressed();
        }
    }

    private void maybeFinish() {
        // Example: a first press at 10000 ms stores that time. A second press at 11000 ms finishes
        // because 11500 is later, while a press at 12000 ms shows the toast again and resets the
        // timer. Since mBackPressed starts at 0, the first press always shows the toast.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(getBaseContext(), R.string.lbl_exit, Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            AuthManager.setBatteryInfo(context, technology);
        }
    };
}
