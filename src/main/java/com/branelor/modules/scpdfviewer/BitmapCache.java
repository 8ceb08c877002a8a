/*
 * Keeps rendered thumbnails in memory under a string key. Entries are evicted least recently used
 * first once their pixel bytes pass the budget.
 */
package com.branelor.modules.scpdfviewer;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory thumbnail cache, keyed by page, bounded by an eighth of the heap in bitmap bytes.
 */
class BitmapCache {
    /**
     * maxMemory()/8 is a long, and taking the min with Integer.MAX_VALUE keeps the int cast from
     * wrapping. For example, a 256 MiB heap gives a 32 MiB budget.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * A null bitmap (a page that could not be rendered) is not kept.
     */
    void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
