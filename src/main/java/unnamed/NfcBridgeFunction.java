/*
 * Routes a single-argument call from the bridge to one operation on the shared NfcTagModule,
 * picked by the functionId fixed at construction. The operations cover e-ink image preview and
 * encoding at 296 by 128 with a four-colour palette, starting a probe write and cancelling the
 * active write, reading and deleting the trace log, preferences, the clipboard, sound playback
 * with a synthesized fallback, tilt sensor toggling, NFC state and settings, window insets, and
 * device and cache diagnostics. Shared state lives in the module: its lock and activeSession, the
 * trace store, the image cache and the preferences. Where this code touches them, it synchronizes
 * on the object that owns them. Results come back as Kotlin maps, strings, booleans, or Unit when
 * there is nothing to return.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import expo.modules.ezsign.WriteOptions;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Every bridge function is one instance of this class, chosen by functionId. Array-taking cases
 * read their arguments positionally from an Object[], and each case casts them to the types it
 * expects.
 */
public final class NfcBridgeFunction implements Function1 {
  /**
   * Picks the switch branch in invoke; ids 0 to 16 have their own cases, and any other value
   * reaches the default branch, which clears the image cache.
   */
  public final int functionId;
  public final NfcTagModule module;

  public NfcBridgeFunction(NfcTagModule module, int functionId) {
    this.functionId = functionId;
    this.module = module;
  }

  @Override
  public final Object invoke(Object o) {
    switch (this.functionId) {
      case 0: {
        Object[] objArray = (Object[]) o;
        String source = (String) objArray[0];
        WriteOptions writeOptions = (WriteOptions) objArray[1];
        Map mapOf;
        // Sources with the "pattern:" prefix skip dithering, so exactPalette is always true and
        // the reported source size equals the output size. PatternLoader gets the dimensions in
        // the order 128, 296, while the bitmap path below passes 296, 128.
        if (StringsKt.startsWith(source, "pattern:", false)) {
          DitheredImage pattern = PatternLoader.loadPattern(128, 296, source);
          int height = pattern.height;
          int width = pattern.width;
          Pair[] pairArray = new Pair[6];
          pairArray[0] = new Pair<>("uri", EinkImageProcessor.toPngDataUri(pattern));
          pairArray[1] = new Pair<>("width", width);
          pairArray[2] = new Pair<>("height", height);
          pairArray[3] = new Pair<>("exactPalette", Boolean.TRUE);
          pairArray[4] = new Pair<>("sourceWidth", width);
          pairArray[5] = new Pair<>("sourceHeight", height);
          mapOf = MapsKt.mapOf(pairArray);
        } else {
          // Other sources are decoded to a bitmap and quantized to BWRY_4COLOR using the dither
          // setting from the options. The source size is taken from the bitmap, not the quantized
          // result, so the caller can compare input and output sizes.
          Bitmap bitmap = EinkImageProcessor.loadImage(this.module.getReactContext(), source);
          DitheredImage ditheredImage = EinkImageProcessor.quantizeBitmap(bitmap, 296, 128, DisplayPalette.BWRY_4COLOR, writeOptions.getDither());
          Pair[] pairArray = new Pair[6];
          pairArray[0] = new Pair<>("uri", EinkImageProcessor.toPngDataUri(ditheredImage));
          pairArray[1] = new Pair<>("width", ditheredImage.width);
          pairArray[2] = new Pair<>("height", ditheredImage.height);
          pairArray[3] = new Pair<>("exactPalette", ditheredImage.exactPalette);
          pairArray[4] = new Pair<>("sourceWidth", bitmap.getWidth());
          pairArray[5] = new Pair<>("sourceHeight", bitmap.getHeight());
          mapOf = MapsKt.mapOf(pairArray);
        }
        return mapOf;
      }
      case 1: {
        Object[] objArray = (Object[]) o;
        String source = (String) objArray[0];
        WriteOptions writeOptions = (WriteOptions) objArray[1];
        // renderImage pairs the encoded image with a flag saying whether it came from the cache.
        // The flag is merged into the image's map under "cached"; on a key clash, MapsKt.plus
        // keeps the right-hand value.
        Pair pair = this.module.renderImage(source, writeOptions, 296, 128, DisplayPalette.BWRY_4COLOR, true);
        EncodedImage encodedImage = (EncodedImage) pair.getFirst();
        Boolean cached = (Boolean) pair.getSecond();
        return MapsKt.plus(encodedImage.asMap(), MapsKt.mapOf(new Pair<>("cached", cached)));
      }
      case 2: {
        Object[] objArray = (Object[]) o;
        expo.modules.kotlin.Promise callback = (expo.modules.kotlin.Promise) objArray[0];
        // A probe sends an empty payload with default WriteOptions. The promise goes to
        // performWrite, which delivers the outcome through it, so this branch only returns Unit.
        NfcTagModule.performWrite(this.module, OperationType.PROBE, "", new WriteOptions(), callback);
        return Unit.INSTANCE;
      }
      case 3: {
        return this.module.getTraceStore().readNonBlankLines();
      }
      case 4: {
        TraceStore traceStore = this.module.getTraceStore();
        // Locking the trace store keeps the delete from interleaving with other code that
        // synchronizes on it. True is returned whether or not a file existed or was deleted.
        synchronized (traceStore) {
          if (traceStore.traceFile.exists()) {
            traceStore.traceFile.delete();
          }
        }
        return Boolean.TRUE;
      }
      case 5: {
        PendingTransfer session;
        // activeSession is read under the module lock that guards it; the decision below works on
        // this snapshot.
        synchronized (this.module.lock) {
          session = this.module.activeSession;
        }
        Boolean result;
        // True when nothing is active, false when the session is already finished. Otherwise the
        // write is finished with a CANCELLED error.
        if (session == null) {
          result = Boolean.TRUE;
        } else if (session.done) {
          result = Boolean.FALSE;
        } else {
          this.module.finishWrite(session, new NfcError("CANCELLED", "Cancelled."), null);
          result = Boolean.TRUE;
        }
        return result;
      }
      case 6: {
        Object[] objArray = (Object[]) o;
        String key = (String) objArray[0];
        String value = (String) objArray[1];
        // A null value removes the key instead of storing null. apply() commits in memory at once
        // and writes to disk in the background.
        SharedPreferences.Editor editor = this.module.getPrefs().edit();
        if (value == null) {
          editor.remove(key);
        } else {
          editor.putString(key, value);
        }
        editor.apply();
        return Unit.INSTANCE;
      }
      case 7: {
        Object[] objArray = (Object[]) o;
        String report = (String) objArray[0];
        Object clipboard = this.module.getReactContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ((ClipboardManager) clipboard).setPrimaryClip(ClipData.newPlainText("DalnoDor NFC report", report));
        return Unit.INSTANCE;
      }
      case 8: {
        Object[] objArray = (Object[]) o;
        // Uses the same null-removes scheme as case 6 but with a fixed key, which case 15 reads
        // back as productionProfile.
        String profile = (String) objArray[0];
        SharedPreferences.Editor editor = this.module.getPrefs().edit();
        if (profile == null) {
          editor.remove("nfc.productionProfile.v2");
        } else {
          editor.putString("nfc.productionProfile.v2", profile);
        }
        editor.apply();
        return Unit.INSTANCE;
      }
      case 9: {
        Object[] objArray = (Object[]) o;
        String name = (String) objArray[0];
        // Any Number is accepted. Clamping to -1..1 happens where the value is used.
        double variation = ((Number) objArray[1]).doubleValue();
        try {
          // Clip loading is attempted on every call; if it throws, playback falls through to
          // synthesis.
          SoundEffectPlayer.INSTANCE.loadClips(this.module.getReactContext());
        } catch (Throwable ignored) {
          // loading clips is best effort; synthesis below is the fallback
        }
        SoundPool soundPool = SoundEffectPlayer.pool;
        if (soundPool != null) {
          Integer soundId = (Integer) SoundEffectPlayer.soundIds.get(name);
          if (soundId != null) {
            if (SoundEffectPlayer.readySoundIds.contains(soundId)) {
              int priority;
              // The three outcome sounds get priority 2 and everything else 1, so when SoundPool
              // has to drop streams, it keeps the outcome sounds over routine feedback.
              switch (name) {
                case "summonSuccess":
                case "summonFail":
                case "nfcLock":
                  priority = 2;
                  break;
                default:
                  priority = 1;
                  break;
              }
              Double range = (Double) SoundEffectPlayer.pitchRanges.get(name);
              float rate;
              if (range != null) {
                // The playback rate is 2 raised to the clamped variation times the sound's pitch
                // range, then limited to 0.5..2.0. For example, variation 0.5 with range 0.5 gives
                // about 1.19, and variation 1 with range 2 gives 4, which is clamped to 2.0.
                // Sounds with no range entry play at 1.0.
                rate = RangesKt.coerceIn((float) Math.pow(2.0, RangesKt.coerceIn(variation, -1.0, 1.0) * range), 0.5F, 2.0F);
              } else {
                rate = 1.0F;
              }
              // SoundPool.play returns 0 when it could not start a stream. Only a nonzero stream
              // id ends the call; otherwise the synthesized path runs.
              if (soundPool.play(soundId, 1.0F, 1.0F, priority, 0, rate) != 0) {
                return Unit.INSTANCE;
              }
            }
          }
        }
        // fall back to synthesized sound when no loaded clip could be played
        double clamped = RangesKt.coerceIn(variation, -1.0, 1.0);
        // The variation is mapped onto a step index with round((1 + v) / 2 * steps). For "select"
        // and "tap" there are 5 steps (0..4): v = -1 gives 0, v = 0 gives 2, and v = 0.3 gives
        // 2.6, which rounds to 3. Names not listed keep index 0.
        int index = 0;
        switch (name) {
          case "select":
            index = RangesKt.coerceIn(MathKt.roundToInt((1.0 + clamped) * 0.5 * 4.0), 0, 4);
            break;
          case "writePulse": {
            double[] samples = SoundSynth.pulseScale;
            // The step count comes from the scale array's length. With 8 entries, v = 0.5 gives
            // 0.75 * 7 = 5.25, which rounds to index 5.
            index = RangesKt.coerceIn(MathKt.roundToInt((1.0 + clamped) * 0.5 * (samples.length - 1)), 0, samples.length - 1);
            break;
          }
          case "tap":
            index = RangesKt.coerceIn(MathKt.roundToInt((1.0 + clamped) * 0.5 * 4.0), 0, 4);
            break;
          case "shimmer": {
            double[] samples = SoundSynth.shimmerScale;
            index = RangesKt.coerceIn(MathKt.roundToInt((1.0 + clamped) * 0.5 * (samples.length - 1)), 0, samples.length - 1);
            break;
          }
          default:
            break;
        }
        String key = name + ":" + index;
        AtomicInteger activeCount = SoundSynth.activeCount;
        // A slot is reserved by incrementing before the check, so checking and reserving happen in
        // one atomic step. A call that would be the seventh concurrent sound gives its slot back,
        // and the sound is dropped silently.
        if (activeCount.incrementAndGet() > 6) {
          activeCount.decrementAndGet();
        } else {
          SoundSynth.executor.execute(new SoundTask(key, name, clamped));
        }
        return Unit.INSTANCE;
      }
      case 10: {
        Object[] objArray = (Object[]) o;
        boolean enabled = (Boolean) objArray[0];
        // The flag is stored before the sensor is started or stopped.
        this.module.setTiltEnabled(enabled);
        if (enabled) {
          NfcTagModule.startTiltSensor(this.module);
        } else {
          NfcTagModule.stopTiltSensor(this.module);
        }
        return Unit.INSTANCE;
      }
      case 11: {
        Object[] objArray = (Object[]) o;
        String key = (String) objArray[0];
        // Returns null when the key has never been set or was removed through case 6.
        return this.module.getPrefs().getString(key, null);
      }
      case 12: {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.module.getReactContext());
        // A null adapter means the device has no NFC hardware, which is reported separately from
        // NFC being switched off.
        return adapter == null ? "unsupported" : !adapter.isEnabled() ? "disabled" : "enabled";
      }
      case 13: {
        NfcTagModule nfcTagModule = this.module;
        Activity activity = nfcTagModule.appContext().currentActivity();
        View decorView;
        Window window;
        // Insets are unavailable when there is no current activity or window, or when the view is
        // not attached. In that case the resource fallback below is used.
        if (activity != null && (window = activity.getWindow()) != null) {
          decorView = window.getDecorView();
        } else {
          decorView = null;
        }
        WindowInsets windowInsets = null;
        if (decorView != null) {
          windowInsets = decorView.getRootWindowInsets();
        }
        float density = nfcTagModule.getReactContext().getResources().getDisplayMetrics().density;
        int top = 0;
        int bottom;
        if (windowInsets != null) {
          // From API 30, system bars and the display cutout are combined, so a notch taller than
          // the status bar is counted. Older releases use the system window insets.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            top = insets.top;
            bottom = insets.bottom;
          } else {
            top = windowInsets.getSystemWindowInsetTop();
            bottom = windowInsets.getSystemWindowInsetBottom();
          }
        } else {
          // Without insets, the top falls back to the platform's status bar height resource, and
          // the bottom is always 0. An identifier of 0 means the resource was not found, which
          // leaves both values at 0.
          int identifier = nfcTagModule.getReactContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
          if (identifier != 0) {
            top = nfcTagModule.getReactContext().getResources().getDimensionPixelSize(identifier);
            bottom = 0;
          } else {
            bottom = 0;
          }
        }
        Pair[] pairArray = new Pair[2];
        // Pixels are converted to density-independent units by dividing by density; for example,
        // 96 px at density 3.0 becomes 32.0.
        pairArray[0] = new Pair<>("top", (double) (top / density));
        pairArray[1] = new Pair<>("bottom", (double) (bottom / density));
        return MapsKt.mapOf(pairArray);
      }
      case 14: {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.module.getReactContext().startActivity(intent);
        return Unit.INSTANCE;
      }
      case 15: {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.module.getReactContext());
        Pair manufacturer = new Pair<>("manufacturer", Build.MANUFACTURER);
        Pair model = new Pair<>("model", Build.MODEL);
        Pair device = new Pair<>("device", Build.DEVICE);
        Pair androidRelease = new Pair<>("androidRelease", Build.VERSION.RELEASE);
        Pair sdkInt = new Pair<>("sdkInt", Build.VERSION.SDK_INT);
        String nfcState = adapter == null ? "unsupported" : !adapter.isEnabled() ? "disabled" : "enabled";
        Pair nfc = new Pair<>("nfc", nfcState);
        Pair engineVersion = new Pair<>("engineVersion", "2026.11-lab1");
        ImageCache imageCache = this.module.getImageCache();
        int size;
        // The entry count is read under the cache lock, while the hit and miss counters below are
        // read without it.
        synchronized (imageCache) {
          size = imageCache.entries.size();
        }
        Pair cacheEntries = new Pair<>("cacheEntries", size);
        Pair cacheHits = new Pair<>("cacheHits", this.module.getImageCache().hits);
        Pair cacheMisses = new Pair<>("cacheMisses", this.module.getImageCache().misses);
        // Null when no profile has been stored through case 8.
        String productionProfile = this.module.getPrefs().getString("nfc.productionProfile.v2", null);
        return MapsKt.mapOf(manufacturer, model, device, androidRelease, sdkInt, nfc, engineVersion,
            cacheEntries, cacheHits, cacheMisses, new Pair<>("productionProfile", productionProfile));
      }
      case 16: {
        // The config is returned as its field map.
        return Objects.requireNonNull(this.module.loadProductionProfile().toMap());
      }
      default: {
        // The counters are reset together with the entries, so the statistics in case 15 start
        // again from zero after a clear.
        ImageCache imageCache = this.module.getImageCache();
        synchronized (imageCache) {
          imageCache.entries.clear();
          imageCache.hits = 0;
          imageCache.misses = 0;
        }
        return Unit.INSTANCE;
      }
    }
  }
}
