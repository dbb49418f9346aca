/*
 * Keeps downloaded button icons in a process-wide LRU cache keyed by the button's UUID and hands
 * them out as press-aware drawables. loadIcon first answers at once with either the cached bitmap
 * or a bundled default drawable. On a miss it then asks HubApi for the icon location, downloads it
 * over HTTP, stores the bitmap and calls the same callback a second time. The pendingDownloads map
 * records per key whether a URL has been reported, so later requests reuse it instead of starting
 * another fetch. getInstance must run before any other member, because it creates both the cache
 * and that map.
 */
package io.selrera.ui.ui.activities.main.buttons;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.util.StateSet;

import io.selrera.service.cache.buttons.Button;
import io.selrera.core.java.services.Threads;
import io.selrera.ui.ui.activities.ActivityUtils;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.remote.HubApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and stores icons for buttons.
 */

public class BitmapCache implements ComponentCallbacks2 {
    /**
     * Created lazily by getInstance under a class lock; the cache and the pending map are created
     * in the same step.
     */
    private static BitmapCache instance;

    /**
     * Static and shared by every caller; its capacity is counted in kilobytes, not entries, and
     * every read and write here locks on this object.
     */
    private static LruCache<String, Bitmap> cache;

    Logger logger = LoggerFactory.getLogger(BitmapCache.class);

    private BitmapCache() {
    }

    /**
     * Keyed by button UUID. An entry appears when the icon fetch reports that it started
     * (downloading false, no url) and is updated when a URL arrives (downloading true).
     */
    private static HashMap<String, PendingDownload> pendingDownloads;

    /**
     * Per-key fetch state; url is only filled in once downloading has been set to true.
     */
    private class PendingDownload {
        boolean downloading;
        String url;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                    // Heap limit in kilobytes: a 256 MB limit gives 262144, so the cache below
                    // gets 32768 KB.
                    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

                    // Use 1/8th of the available memory for this memory cache.
                    final int cacheSize = maxMemory / 8;
                    cache = new LruCache<String, Bitmap>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                            // The cache size will be measured in kilobytes rather than
                            // number of items.
                            return bitmapSizeKb(key, bitmap);
                        }

                        // Integer division rounds down, so a 40000-byte bitmap counts as 39 KB and
                        // anything under 1024 bytes counts as 0.
                        protected int bitmapSizeKb(String key, Bitmap bm) {
                            return bm.getByteCount() / 1024;
                        }
                    };

                    pendingDownloads = new HashMap<>();
                }
            }
        }

        return instance;
    }

    /**
     * Callers subclass this and override onDrawableReady, since the base method does nothing. On a
     * cache miss it can be called twice, first with the default drawable and then with the
     * downloaded one.
     */
    public static class DrawableCallback {
        public void onDrawableReady(Drawable drawable) { }
    }

    /**
     * A null UUID gets only the default drawable. A cache hit gets the cached bitmap and returns.
     * A miss gets the default drawable first and then goes on to the download path below.
     */
    public void loadIcon(Context context, Button button, DrawableCallback callback) {
        String key = button.getUuid();
        if (key == null) {
            callback.onDrawableReady(ContextCompat.getDrawable(context, HelpFunctions.getButtonStateDrawable(button)));
            return;
        }

        synchronized (cache) {
            if (cache.get(key) != null) {
                callback.onDrawableReady(createStateDrawable(context, cache.get(key)));
                return;
            }
        }

        // Gives the caller something to show right away; a later successful download replaces it
        // through the same callback.
        callback.onDrawableReady(ContextCompat.getDrawable(context, HelpFunctions.getButtonStateDrawable(button)));

        // A key already seen reuses its recorded URL. If the fetch has started but no URL has
        // arrived yet, this call does nothing more.
        if (pendingDownloads.containsKey(key)) {
            PendingDownload pendingDownload = pendingDownloads.get(key);
            if (pendingDownload.downloading) {
                Threads.getInstance().postToUi(() -> loadFromUrl(pendingDownload, key, context, callback));
            }
        }
        else {
            PendingDownload pendingDownload = new PendingDownload();
            // onStart registers the entry so that later requests for the same key take the branch
            // above. onError receives the icon URL, posts the download and marks the entry as
            // downloading.
            HubApi.fetchButtonIcons(context, key, new ActivityUtils.Callback() {
                @Override
                public void onStart() {
                    pendingDownload.downloading = false;
                    pendingDownload.url = null;
                    pendingDownloads.put(key, pendingDownload);
                }

                @Override
                public void onError(final String url) {
                    Threads.getInstance().postToUi(() -> cacheDownloaded(url, key, context, callback));
                    pendingDownload.downloading = true;
                    pendingDownload.url = url;
                    pendingDownloads.put(key, pendingDownload);
                }

                // If the download fails, nothing is cached or reported, so the default drawable
                // stays in place.
                private void cacheDownloaded(String url, String key, Context context, DrawableCallback callback) {
                    Bitmap bitmap = downloadBitmap(url);

                    if (bitmap != null) {
                        synchronized (cache) {
                            cache.put(key, bitmap);
                        }
                        callback.onDrawableReady(createStateDrawable(context, bitmap));
                    }
                }
            });
        }
    }

    private void loadFromUrl(PendingDownload pendingDownload, String key, Context context, DrawableCallback callback) {
        Bitmap bitmap = downloadBitmap(pendingDownload.url);

        if (bitmap != null) {
            synchronized (cache) {
                cache.put(key, bitmap);
            }
            callback.onDrawableReady(createStateDrawable(context, bitmap));
        }
    }


    /**
     * Both drawables wrap the same bitmap. The pressed state must be added before the wildcard,
     * because StateListDrawable uses the first matching entry and WILD_CARD matches every state.
     * Unpressed icons draw at alpha 200 of 255 (about 78%), pressed ones at full opacity.
     */
    private StateListDrawable createStateDrawable(Context context, Bitmap bitmap) {
        StateListDrawable result = new StateListDrawable();
        Resources resources = context.getResources();

        BitmapDrawable pressed = new BitmapDrawable(resources, bitmap);
        pressed.setAlpha(255);
        result.addState(new int[]{android.R.attr.state_pressed}, pressed);

        BitmapDrawable normal = new BitmapDrawable(resources, bitmap);
        normal.setAlpha(200);
        result.addState(StateSet.WILD_CARD, normal);
        return result;
    }


    /**
     * Returns null on any IOException, and BitmapFactory.decodeStream also returns null for
     * undecodable data, so both callers check for null. The finally block disconnects the
     * connection on every path.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        }
        catch (IOException e) {
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() {
        logger.error("Running Low on Memory");
    }

    @Override
    public void onTrimMemory(int level) { }
}
