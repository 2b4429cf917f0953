package unnamed;

/**
 * The decay envelope of the sound synthesizer.
 */
public final class Envelope {
    private Envelope() {
    }

    // Exponential decay: exp(negT * rate) scaled by the attack ramp. negT is minus the time since
    // onset, so the result falls from attack toward 0.
    public static double decay(double negT, double rate, double attack) {
        return Math.exp(negT * rate) * attack;
    }
}
