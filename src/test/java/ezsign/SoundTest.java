/*
 * Checks that playSound synthesizes PCM and caches it in SoundSynth.pcmCache under "name:step"
 * keys. It also checks that the number of sounds playing at once is capped, and that clips loaded
 * into SoundEffectPlayer's SoundPool are played instead of synthesized. Synthesis finishes on a
 * different thread, so pcm polls the cache.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalnodor.tap.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import unnamed.SoundEffectPlayer;
import unnamed.SoundGenerator;
import unnamed.SoundSynth;

public class SoundTest extends AppTest {
  private static short[] pcm(String key) throws InterruptedException {
    // Polls up to 500 times at 10 ms intervals, about 5 s, and returns null if the key never
    // appears.
    for (int i = 0; i < 500 && !SoundSynth.pcmCache.containsKey(key); i++) Thread.sleep(10);
    return SoundSynth.pcmCache.get(key);
  }

  @Test
  public void playSoundSynthesizesWhatTheGeneratorSets() throws Exception {
    SoundSynth.pcmCache.clear();
    assertNull(call("playSound", "tap", 0.0).code);
    assertNull(call("playSound", "select", 0.7).code);
    // An unknown name still reports no error code.
    assertNull(call("playSound", "nosuch", 0.0).code);
    // At variation 0.0, "tap" is cached under step 2 with 2734 samples.
    assertEquals(2734, pcm("tap:2").length);
    // 0.7 picks step round(1.7 / 2 * 4) = 3 of the select scale, not the plain step 2.
    short[] select = pcm("select:3");
    assertEquals(5512, select.length);
    // Step 3 must differ from the plain step 2 generated directly.
    assertFalse(Arrays.equals(select, (short[]) new SoundGenerator("select", 0.0).invoke("select:2")));
    // An unknown name caches an empty buffer.
    assertEquals(0, pcm("nosuch:0").length);
  }

  @Test
  public void noMoreThanSixSoundsUnderWay() throws Exception {
    for (int i = 0; i < 9; i++) call("playSound", "summonSuccess", 0.0);
    // Nine requests leave at most six under way.
    assertEquals(6, SoundSynth.activeCount.get());
    while (SoundSynth.activeCount.get() > 0) Thread.sleep(10);
  }

  @Test
  public void readyClipPlaysFromThePool() throws Exception {
    call("playSound", "shimmer", 1.0);
    ShadowSoundPool pool = shadowOf(SoundEffectPlayer.pool);
    // shimmer and nfcLock report as loaded; settle reports as failed.
    pool.notifyResourceLoaded(R.raw.sfx_shimmer, true);
    pool.notifyResourceLoaded(R.raw.sfx_nfc_lock, true);
    pool.notifyResourceLoaded(R.raw.sfx_settle, false);
    call("playSound", "shimmer", 1.0);
    call("playSound", "nfcLock", 0.0);
    // Clears the cache so that settle's synthesis can be observed.
    SoundSynth.pcmCache.clear();
    call("playSound", "settle", 0.0);
    List<ShadowSoundPool.Playback> shimmer = pool.getResourcePlaybacks(R.raw.sfx_shimmer);
    // Only the call made after loading played shimmer from the pool.
    assertEquals(1, shimmer.size());
    // The rate is 2^(variation * the clip's range 0.3).
    assertEquals(Math.pow(2, 0.3), shimmer.get(0).rate, 1e-4);
    assertEquals(1, shimmer.get(0).priority);
    // shimmer plays at priority 1 and nfcLock at priority 2.
    assertEquals(2, pool.getResourcePlaybacks(R.raw.sfx_nfc_lock).get(0).priority);
    // A clip that failed to load is synthesized instead.
    assertFalse(pool.wasResourcePlayed(R.raw.sfx_settle));
    assertTrue(pcm("settle:0") != null);
  }
}
