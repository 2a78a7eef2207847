/*
 * Keeps the device's identity and session in static fields. init() must run first, because it
 * loads them from the "auth" SharedPreferences and creates the device id on first launch. device()
 * and auth() read that id for their requests. auth() also stores the returned token for isAuth()
 * and getToken(). The battery technology and the referrer are saved when set and are sent by
 * device() only once known. The pushed order id is held in memory only and is lost when the
 * process ends.
 */
package pro.prilenor.freegifts.data.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import pro.prilenor.freegifts.data.base.BaseCallback;
import pro.prilenor.freegifts.data.base.Res;
import pro.prilenor.freegifts.data.base.RestApi;

import retrofit2.Call;

/**
 * Device identity and session: the lasting device id, the token, the battery technology and the
 * referrer are kept in SharedPreferences; the pushed offer id lives in memory only.
 */
public class AuthManager {
    /**
     * AppTest opens the same "auth" file to preset a device id, so renaming it breaks those tests.
     */
    private static final String PREFS = "auth";
    private static final String DEVICE_ID = "device_id";
    private static final String TOKEN = "token";
    private static final String BATTERY = "battery";
    private static final String REFERRER = "referrer";

    /**
     * These stay null until init() runs; device() and auth() would then send a null device_id.
     */
    private static String sDeviceId;
    private static String sToken;
    private static String sBattery;
    private static String sReferrer;
    private static String sPushOrder;

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        sDeviceId = prefs.getString(DEVICE_ID, null);
        // The random UUID is created only when no id is stored. Later launches reuse it, so the
        // backend sees the same device each time.
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
            // apply() writes in the background; the in-memory value is used at once.
            prefs.edit().putString(DEVICE_ID, sDeviceId).apply();
        }
        sToken = prefs.getString(TOKEN, null);
        sBattery = prefs.getString(BATTERY, null);
        sReferrer = prefs.getString(REFERRER, null);
    }

    public static void device(Context context, BaseCallback<Res<DeviceDto>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", sDeviceId);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        // Unknown battery or referrer values are left out of the request entirely rather than sent
        // as null.
        if (hasBatteryInfo()) {
            params.put("battery", sBattery);
        }
        if (hasRef()) {
            params.put("referrer", sReferrer);
        }
        RestApi.rest().device(params).enqueue(callback);
    }

    public static void auth(final Context context, final BaseCallback<Res<AuthDto>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", sDeviceId);
        RestApi.rest().auth(params).enqueue(new BaseCallback<Res<AuthDto>>(context) {
            @Override
            public void onSuccess(Res<AuthDto> bean) {
                // Expects the response to carry data and content; either being null ends in a
                // NullPointerException here.
                sToken = bean.getData().getContent().getToken();
                prefs(context).edit().putString(TOKEN, sToken).apply();
                // The caller is told only after the token is saved, so its onSuccess can already
                // rely on isAuth() and getToken().
                callback.onSuccess(bean);
            }

            @Override
            public void onFailure(Call<Res<AuthDto>> call, Throwable t) {
                // Failures are passed on unchanged, and the token keeps its previous value.
                callback.onFailure(call, t);
            }
        });
    }

    public static boolean isAuth() {
        return sToken != null;
    }

    public static String getToken() {
        return sToken;
    }

    public static void sendMyApps(Context context) {
        List<String> apps = new ArrayList<>();
        // Collects the package name of each installed application the package manager reports.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            apps.add(info.packageName);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("apps", apps);
        // The result is ignored; onFailure is not overridden here.
        RestApi.rest().myapps(params).enqueue(new BaseCallback<Res<Object>>(context) {
            @Override
            public void onSuccess(Res<Object> bean) {
            }
        });
    }

    public static boolean hasBatteryInfo() {
        return sBattery != null;
    }

    public static void setBatteryInfo(Context context, String technology) {
        sBattery = technology;
        prefs(context).edit().putString(BATTERY, technology).apply();
    }

    public static void setReferrer(Context context, String referrer) {
        sReferrer = referrer;
        prefs(context).edit().putString(REFERRER, referrer).apply();
    }

    public static boolean hasRef() {
        return sReferrer != null;
    }

    public static String getRef() {
        return sReferrer;
    }

    /**
     * Not written to preferences, unlike the other values.
     */
    public static void setPushOrderId(String orderId) {
        sPushOrder = orderId;
    }

    public static boolean hasPushOrder() {
        return sPushOrder != null;
    }

    public static String getPushOrder() {
        return sPushOrder;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
