package unnamed;

/**
 * Small numeric and message helpers shared by the sound synthesizer and the e-paper writer.
 */
public final class Envelope {
    private Envelope() {
    }

    // Exponential decay: exp(negT * rate) scaled by the attack ramp. negT is minus the time since
    // onset, so the result falls from attack toward 0.
    public static double decay(double negT, double rate, double attack) {
        return Math.exp(negT * rate) * attack;
    }

    // The message followed by the index, e.g. "empty compressed block 3".
    public static String withIndex(int index, String message) {
        return message + index;
    }
}
