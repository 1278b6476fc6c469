/*
 * Bitmap cache for Volley's ImageLoader, shared through one instance. Its limit is a quarter of
 * the VM's maximum heap in kilobytes, and each entry weighs its pixel bytes in KB. Bitmaps of 2048
 * px or more on either side are scaled to 1024x1024 before storage.
 */
package com.mivorio.dev86290.app221258;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private static BitmapLruCache instance = null;

    private BitmapLruCache() {
        this((int) (Runtime.getRuntime().maxMemory() / 1024));
    }

    private BitmapLruCache(int maxMemoryKb) {
        // A 256 MB max heap gives 262144 KB, so the cache limit is 65536 KB.
        super(maxMemoryKb / 4);
    }

    public static Bitmap scaleIfTooLarge(Bitmap bitmap) {
        if (bitmap != null && (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048)) {
            // Scaling ignores aspect ratio, so a 4096x2048 image becomes a square 1024x1024.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (scaledBitmap != null) {
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * The instance is created lazily with a second null check inside the lock, so concurrent first
     * calls create only one cache.
     */
    public static BitmapLruCache getInstance() {
        if (instance == null) {
            synchronized (BitmapLruCache.class) {
                if (instance == null) {
                    instance = new BitmapLruCache();
                }
            }
        }
        return instance;
    }

    @Override
    public final Bitmap getBitmap(String key) {
        return (Bitmap) get(key);
    }

    @Override
    protected final int sizeOf(Object key, Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // A 1024x1024 ARGB_8888 bitmap has 4096-byte rows, giving 4096*1024/1024 = 4096 KB; an
        // image under 1 KB weighs 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public final void putBitmap(String key, Bitmap bitmap) {
        Bitmap scaled = scaleIfTooLarge(bitmap);
        if (scaled != null) {
            put(key, scaleIfTooLarge(scaled));
        }
    }
}
