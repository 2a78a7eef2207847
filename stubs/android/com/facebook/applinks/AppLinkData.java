/*
 * Stand-in for Facebook's deferred app links (com.facebook.applinks.AppLinkData), an ad service
 * that can't be had here. It hands the deferred link that a run or a test gave it with
 * setDeferredLink, once, or null when there is none, on a background thread as the real service
 * does.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static Uri sDeferredLink;
    private final Uri mTargetUri;

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
    }

    public static synchronized void setDeferredLink(Uri link) {
        sDeferredLink = link;
    }

    private static synchronized AppLinkData take() {
        AppLinkData data = sDeferredLink == null ? null : new AppLinkData(sDeferredLink);
        sDeferredLink = null;
        return data;
    }

    /**
     * The context is ignored here; the Facebook SDK reads the app ID from it.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(take());
            }
        }).start();
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
