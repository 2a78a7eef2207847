/*
 * Stand-in for AppMetrica analytics (com.yandex.metrica.YandexMetrica), a service that can't be
 * had here. Every event goes to the Android log under the tag "YandexMetrica".
 */
package com.yandex.metrica;

import android.util.Log;

import java.util.Map;

public class YandexMetrica {
    public static final String TAG = "YandexMetrica";

    /**
     * Nothing is uploaded, unlike AppMetrica.
     */
    public static void reportEvent(String name) {
        Log.i(TAG, name);
    }

    public static void reportEvent(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    public static void reportEvent(String name, Map<String, Object> attributes) {
        Log.i(TAG, name + " " + attributes);
    }
}
