/*
 * Moves an animated value by exponential decay one frame at a time: configure reads velocity,
 * deceleration and a run count, and each stepFrame sets the value from the milliseconds elapsed
 * since the run began, then either finishes or restarts the run once it settles.
 */
package unnamed;

import com.facebook.react.bridge.ReadableMap;

public final class DecayAnimationDriver extends u5 {
    public double velocity;
    public double deceleration;
    public long startTimeMs;
    public double startValue;
    public double currentValue;
    public int iterations;
    public int iterationCount;

    @Override
    public final void configure(ReadableMap config) {
        this.velocity = config.getDouble("velocity");
        this.deceleration = config.getDouble("deceleration");
        this.startTimeMs = -1L;
        this.startValue = 0.0d;
        this.currentValue = 0.0d;
        this.iterations = config.hasKey("iterations") ? config.getInt("iterations") : 1;
        this.iterationCount = 1;
        this.finished = this.iterations == 0;
    }

    @Override
    public final void stepFrame(long time) {
        AnimatedValue animatedValue = this.animatedValue;
        if (animatedValue == null) {
            Errors.illegalState("Animated value should not be null");
            return;
        }
        // Nanoseconds to milliseconds
        long frameTimeMs = time / 1000000;
        if (this.startTimeMs == -1) {
            // Backdating the start by 16 ms means the first frame already moves the value instead
            // of repeating the start.
            this.startTimeMs = frameTimeMs - 16;
            // Both are zero after configure, so the first run starts from the live value. On a
            // repeat run they differ, so the value jumps back to the first start.
            if (this.startValue == this.currentValue) {
                this.startValue = animatedValue.value;
            } else {
                animatedValue.value = this.startValue;
            }
            this.currentValue = animatedValue.value;
        }
        // Exponential decay from the start value
        double newValue = this.startValue + ((this.velocity / (1.0d - this.deceleration)) * (1.0d - Math.exp((-(1.0d - this.deceleration)) * (frameTimeMs - this.startTimeMs))));
        // With velocity 1 and deceleration 0.998, the curve is start + 500 × (1 − e^(−0.002·t)),
        // about 15.7 at t = 16. A frame that moves less than 0.1 ends the run.
        if (Math.abs(this.currentValue - newValue) < 0.1d) {
            int maxIterations = this.iterations;
            // -1 repeats forever. Otherwise the driver finishes at the limit, and the previous
            // frame's value stays in place.
            if (maxIterations != -1 && this.iterationCount >= maxIterations) {
                this.finished = true;
                return;
            } else {
                this.startTimeMs = -1L;
                this.iterationCount++;
            }
        }
        this.currentValue = newValue;
        animatedValue.value = newValue;
    }
}
