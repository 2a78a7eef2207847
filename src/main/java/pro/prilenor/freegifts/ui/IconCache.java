/*
 * Process-wide cache of drawables keyed by path, reached through static helpers that create the
 * single instance on first use.
 */
package pro.prilenor.freegifts.ui;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class IconCache {
    private static IconCache sInstance;
    /**
     * sizeOf is not overridden, so each entry counts as 1 and this caps the number of drawables at
     * 6,291,456, not bytes.
     */
    private LruCache<String, Drawable> mCache = new LruCache<>(6 * 1024 * 1024);

    public static IconCache get() {
        if (sInstance == null) {
            sInstance = new IconCache();
        }
        return sInstance;
    }

    public static boolean contains(String path) {
        return get(path) != null;
    }

    public static Drawable get(String path) {
        return get().mCache.get(path);
    }

    public static void put(String path, Drawable drawable) {
        get().mCache.put(path, drawable);
    }
}
