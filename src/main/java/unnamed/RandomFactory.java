package unnamed;

import kotlin.random.RandomKt;

public final class RandomFactory {
    private RandomFactory() {
    }

    // Same seed, same sequence (Kotlin's seeded generator).
    public static SeededRandom create(int seed) {
        return new SeededRandom(RandomKt.Random(seed));
    }
}
