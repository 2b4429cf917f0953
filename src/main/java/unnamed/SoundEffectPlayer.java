/*
 * Singleton that loads a fixed set of named sound clips into one shared SoundPool. loadClips
 * builds the pool once, registers a LoadCompleteListener, starts loading every clip in clipIds,
 * and records each clip name's SoundPool id in soundIds. The pool field is assigned only after
 * every load has been started. pitchRanges and readySoundIds are kept alongside as concurrent-safe
 * static state.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.dalnodor.tap.R;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SoundEffectPlayer {


    /**
     * volatile so that the unlocked null check in loadClips sees a pool published by another
     * thread only after it is fully set up.
     */
    public static volatile SoundPool pool;

    public static final /* Map<String, Integer> */ Map clipIds;

    public static final /* Map<String, Double> */ Map pitchRanges;

    /**
     * A ConcurrentHashMap, so that threads other than the loader can read it.
     */
    public static final /* ConcurrentHashMap<String, Integer> */ ConcurrentHashMap soundIds;
    public static final /* Set<Integer>, sound ids ready to play */ ConcurrentHashMap.KeySetView readySoundIds;

    public static final SoundEffectPlayer INSTANCE;

    static {
        INSTANCE = new SoundEffectPlayer();
        clipIds = MapsKt.mapOf(new Pair[] {new Pair("tap", R.raw.sfx_tap), new Pair("select", R.raw.sfx_select), new Pair("button", R.raw.sfx_button), new Pair("cancel", R.raw.sfx_cancel), new Pair("pickup", R.raw.sfx_pickup), new Pair("pop", R.raw.sfx_pop), new Pair("shimmer", R.raw.sfx_shimmer), new Pair("settle", R.raw.sfx_settle), new Pair("summonStart", R.raw.sfx_summon_start), new Pair("nfcLock", R.raw.sfx_nfc_lock), new Pair("writePulse", R.raw.sfx_write_pulse), new Pair("refreshWave", R.raw.sfx_refresh_wave), new Pair("summonSuccess", R.raw.sfx_summon_success), new Pair("summonFail", R.raw.sfx_summon_fail) });
        // Per-clip pitch ranges, from 0.25 to 0.5 octave. Clips not listed here have no entry.
        pitchRanges = MapsKt.mapOf(new Pair[] {new Pair("shimmer", 0.3), new Pair("tap", 0.25), new Pair("select", 0.25), new Pair("writePulse", 0.5)});
        soundIds = new ConcurrentHashMap();
        readySoundIds = ConcurrentHashMap.newKeySet();
    }

    public final void loadClips(final ReactApplicationContext reactApplicationContext) {
        // This is the fast path. The second check inside the lock keeps two concurrent first
        // callers from building two pools.
        if (SoundEffectPlayer.pool != null) {
            return;
        }
        synchronized (this) {
            if (SoundEffectPlayer.pool == null) {
                // At most six clips play at once.
                final SoundPool pool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
                pool.setOnLoadCompleteListener(new LoadCompleteListener());
                // Loads with the application context so the pool does not hold on to a
                // shorter-lived context.
                final Context applicationContext = reactApplicationContext.getApplicationContext();
                for (final Map.Entry entry : (Set<Map.Entry>) SoundEffectPlayer.clipIds.entrySet()) {
                    final String name = (String) entry.getKey();
                    final int resId = ((Number) entry.getValue()).intValue();
                    try {
                        // load returns an id at once while decoding finishes later, at priority 1.
                        // A clip that throws is logged and left out of soundIds, and the remaining
                        // clips still load.
                        SoundEffectPlayer.soundIds.put(name, pool.load(applicationContext, resId, 1));
                    }
                    catch (final Throwable t) {
                        Log.w("ExampleSound", "Could not load clip for " + name, t);
                    }
                }
                // Assigned last, so any caller that gets past the fast-path check sees a pool
                // whose loads are already queued.
                SoundEffectPlayer.pool = pool;
                return;
            }
        }
    }
}
