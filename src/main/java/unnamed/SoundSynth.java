package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state and shaping helpers for synthesized sound effects. Sounds render at 44.1 kHz mono
 * and play on "example-sfx" daemon threads; at most six are under way at once.
 */
public final class SoundSynth {
    public static final int SAMPLE_RATE = 44100;

    // Kind 1 makes the named daemon threads, so pending sounds never keep the process alive.
    public static final ExecutorService executor = Executors.newFixedThreadPool(6, new NamedThreadFactory(1));

    // Sounds queued or playing; callers increment before submitting and SoundTask decrements.
    public static final AtomicInteger activeCount = new AtomicInteger();

    // Rendered PCM per "name:index" key, so each variant is synthesized once.
    public static final ConcurrentHashMap<String, short[]> pcmCache = new ConcurrentHashMap<>();

    // Root notes picked by variation for "writePulse" (D major pentatonic, D4..B4) and "shimmer"
    // (one octave up from "select", D6..B6).
    public static final double[] pulseScale = {293.66, 329.63, 369.99, 440.0, 493.88};
    public static final double[] shimmerScale = {1174.66, 1318.51, 1479.98, 1760.0, 1975.53};

    private SoundSynth() {
    }

    // Linear ramp from 0 at t = 0 to 1 at t = seconds.
    public static double attack(double t, double seconds) {
        return seconds <= 0.0 ? 1.0 : Math.min(1.0, Math.max(0.0, t / seconds));
    }

    // 1 until progress reaches start, then a linear fall to 0 at progress 1.
    public static double fadeOut(double progress, double start) {
        if (progress <= start) {
            return 1.0;
        }
        return Math.max(0.0, (1.0 - progress) / (1.0 - start));
    }

    // Scales by gain, clips to -1..1 and converts to 16-bit PCM.
    public static short[] toPcm16(double gain, double[] samples) {
        short[] pcm = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            pcm[i] = (short) Math.round(Math.max(-1.0, Math.min(1.0, samples[i] * gain)) * 32767.0);
        }
        return pcm;
    }
}
