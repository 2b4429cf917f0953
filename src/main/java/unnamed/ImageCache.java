package unnamed;

import java.util.LinkedHashMap;

/**
 * Encoded images by render key, with hit and miss counters. Callers hold the cache's monitor
 * around every access to the map and the counters.
 */
public final class ImageCache {
    public final LinkedHashMap<String, EncodedImage> entries = new LinkedHashMap<>();
    public int hits;
    public int misses;

    /** kind does not change the cache's behaviour. */
    public ImageCache(int kind) {
    }

    /** Drops every entry and resets both counters. */
    public synchronized void clear() {
        entries.clear();
        hits = 0;
        misses = 0;
    }
}
