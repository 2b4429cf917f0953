package unnamed;

import kotlin.random.Random;

/**
 * A repeatable random sequence, so synthesized noise sounds the same on every render.
 */
public final class SeededRandom {
    public final Random random;

    public SeededRandom(Random random) {
        this.random = random;
    }

    // Uniform in 0 (inclusive) .. 1 (exclusive).
    public final double nextDouble() {
        return this.random.nextDouble();
    }
}
