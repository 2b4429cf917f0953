package unnamed;

import java.util.LinkedHashMap;

/**
 * Encoded images by render key, with hit and miss counters. Callers hold the cache's monitor
 * around every access to the map and the counters.
 */
public final class ImageCache {
    /** The decompiled constructor's kind code; it does not change the cache's behaviour. */
    public final int kind;
    public final LinkedHashMap<String, EncodedImage> entries = new LinkedHashMap<>();
    public int hits;
    public int misses;

    public ImageCache(int kind) {
        this.kind = kind;
    }

    /** Drops every entry and resets both counters. */
    public synchronized void clear() {
        entries.clear();
        hits = 0;
        misses = 0;
    }
}
