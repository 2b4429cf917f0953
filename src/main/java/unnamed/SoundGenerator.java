/*
 * Renders a named sound effect into a PCM buffer. invoke picks one recipe by soundName, fills a
 * double array with mono samples at 44100 Hz, and passes it with a per-recipe gain to
 * SoundSynth.toPcm16. Each recipe mixes phase-accumulated frequency sweeps, tones with staggered
 * onsets, and low-passed noise from fixed seeds, shaped by SoundSynth.attack, Envelope.decay and
 * SoundSynth.fadeOut. Because the seeds are fixed, the noise part repeats from call to call. Pitch
 * is read only by the select, writePulse, shimmer and tap recipes.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;

public final class SoundGenerator implements Function1 {
    /**
     * Compared case-sensitively against the recipe names in invoke.
     */
    public final String soundName;
    /**
     * Expected in -1..1; invoke clamps it first, so 5.0 behaves like 1.0 and -3.0 like -1.0.
     */
    public final double pitch;

    public SoundGenerator(String soundName, double pitch) {
        this.soundName = soundName;
        this.pitch = pitch;
    }

    // Synthesizes the named sound at 44.1 kHz; unknown names yield an empty buffer.
    @Override
    public final Object invoke(Object key) {
        ((String) key).getClass();
        // Only select, writePulse, shimmer and tap read this clamped value; every other recipe
        // ignores pitch.
        double clampedPitch = RangesKt.coerceIn(this.pitch, -1.0, 1.0);
        String name = this.soundName;
        // Loop state for the tap and shimmer recipes; it is declared here, so it starts at zero on
        // every call.
        double tapPhase = 0.0;
        int shimmerIndex = 0;
        // Case labels are String hashCode values; each case checks equals again and breaks to the
        // empty result when a different name only shares the hash.
        switch (name.hashCode()) {
            case -1801390079:
                {
                    if (!name.equals("summonStart")) {
                        break;
                    }
                    // 19404 / 44100 = 0.44 s, which equals the progress divisor, so progress runs
                    // from 0 to just under 1 across the buffer.
                    double[] samples = new double[19404];
                    // The fixed seed makes the noise burst the same on every call.
                    Random random = RandomKt.Random(505);
                    // Chord frequencies in Hz; entry k starts at offsets[k] seconds, so both
                    // arrays must keep four entries to match the loop bound.
                    double[] freqs = {293.66, 440.0, 587.33, 739.99};
                    double[] offsets = {0.0, 0.045, 0.09, 0.14};
                    int n = 0;
                    double prevNoise = 0.0;
                    double noise = 0.0;
                    double sweepPhase = 0.0;
                    while (n < 19404) {
                        double t = n / 44100.0;
                        double progress = t / 0.44;
                        // The phase grows by 2π·f/44100 each sample so f can change smoothly: f is
                        // 110 Hz at t = 0 and rises toward 110 + 183.66 = 293.66 Hz at rate 5.5
                        // per second.
                        sweepPhase += ((1.0 - Math.exp(-t * 5.5)) * 183.66 + 110.0) * 6.283185307179586 / 44100.0;
                        double attack = SoundSynth.attack(t, 0.06);
                        // Clamping the elapsed time at zero holds off the decay until 0.14 s.
                        double env = Envelope.decay(-Math.max(0.0, t - 0.14), 6.5, attack);
                        double first = Math.sin(sweepPhase) * 0.78;
                        // The fundamental and second harmonic are weighted 0.78 and 0.22, then
                        // scaled by 0.36.
                        double sweep = (Math.sin(sweepPhase * 2.0) * 0.22 + first) * env * 0.36;
                        double chord = 0.0;
                        for (int k = 0; k < 4; k++) {
                            double local = t - offsets[k];
                            // A note adds nothing before its onset; its local time restarts at
                            // zero there, so every note starts at phase 0.
                            if (!(local <= 0.0)) {
                                double noteEnv = Envelope.decay(-local, 8.2, SoundSynth.attack(local, 0.012));
                                double arg = freqs[k] * 6.283185307179586 * local;
                                double noteFirst = Math.sin(arg) * 0.7;
                                double notePartials = Math.sin(2.002 * arg) * 0.22 + noteFirst;
                                chord = (Math.sin(arg * 3.0) * 0.08 + notePartials) * noteEnv * 0.24 + chord;
                            }
                        }
                        // One-pole low-pass on white noise in -1..1: each step keeps 86% of the
                        // old value and adds 14% of a fresh sample.
                        noise = noise * 0.86 + (random.nextDouble() * 2.0 - 1.0) * 0.14;
                        double noiseAttack = SoundSynth.attack(t, 0.09);
                        // noise − 0.88·prevNoise strips most of the slow drift from the filtered
                        // noise; the exp factor holds it at full level until 0.1 s, then fades it
                        // at rate 9 per second.
                        double mix = sweep + chord + Math.exp(-Math.max(0.0, t - 0.1) * 9.0) * noiseAttack * (noise - prevNoise * 0.88) * 0.22;
                        samples[n] = SoundSynth.fadeOut(progress, 0.84) * mix;
                        n++;
                        // prevNoise is updated only after the mix uses it, so the difference
                        // always spans two consecutive samples.
                        prevNoise = noise;
                    }
                    return SoundSynth.toPcm16(0.68, samples);
                }
            case -1387219852:
                {
                    if (!name.equals("refreshWave")) {
                        break;
                    }
                    // 22932 / 44100 = 0.52 s, the progress divisor.
                    double[] samples = new double[22932];
                    Random random = RandomKt.Random(606);
                    double[] freqs = {587.33, 739.99, 880.0, 1174.66, 1479.98, 1760.0};
                    int n = 0;
                    double noise = 0.0;
                    double prevNoise = 0.0;
                    while (n < 22932) {
                        double t = n / 44100.0;
                        double progress = t / 0.52;
                        double arpeggio = 0.0;
                        for (int k = 0; k < 6; k++) {
                            // The six notes start 0.048 s apart, so the last enters at 0.24 s.
                            double local = t - k * 0.048;
                            if (!(local <= 0.0)) {
                                double env = Envelope.decay(-local, 7.8, SoundSynth.attack(local, 0.014));
                                // Vibrato scales the note's phase argument by at most ±0.6%.
                                double vibrato = Math.sin(56.548667764616276 * local) * 0.006 + 1.0;
                                double arg = freqs[k] * 6.283185307179586 * vibrato * local;
                                double first = Math.sin(arg) * 0.76;
                                arpeggio = (Math.sin(arg * 2.004) * 0.24 + first) * env * 0.22 + arpeggio;
                            }
                        }
                        noise = (random.nextDouble() * 2.0 - 1.0) * 0.16 + noise * 0.84;
                        double noiseAttack = SoundSynth.attack(t, 0.12);
                        // The noise burst holds until 0.16 s, then fades at rate 6.5 per second
                        // under the arpeggio.
                        double mix = Math.exp(-Math.max(0.0, t - 0.16) * 6.5) * noiseAttack * (noise - prevNoise * 0.9) * 0.24 + arpeggio;
                        samples[n] = SoundSynth.fadeOut(progress, 0.84) * mix;
                        n++;
                        prevNoise = noise;
                    }
                    return SoundSynth.toPcm16(0.64, samples);
                }
            case -1377687758:
                {
                    if (!name.equals("button")) {
                        break;
                    }
                    // 5953 / 44100 ≈ 0.135 s, matching the t / 0.135 passed to fadeOut.
                    double[] samples = new double[5953];
                    double phase = 0.0;
                    for (int n = 0; n < 5953; n++) {
                        double t = n / 44100.0;
                        double negT = -t;
                        // The thump frequency falls from 140 + 180 = 320 Hz at t = 0 toward 140
                        // Hz, at rate 65 per second.
                        phase = (Math.exp(65.0 * negT) * 180.0 + 140.0) * 6.283185307179586 / 44100.0 + phase;
                        double sin = Math.sin(phase);
                        double thump = SoundSynth.attack(t, 0.002) * sin;
                        // The thump fades at rate 36 per second and sits under the tone at weight
                        // 0.45.
                        double body = 0.45 * (Math.exp(negT * 36.0) * thump);
                        double env = Envelope.decay(negT, 22.0, SoundSynth.attack(t, 0.004));
                        // The click tone sums three fixed sine terms weighted 0.55, 0.35 and 0.1,
                        // shaped by the envelope on the line above.
                        double arg = 3690.303226465787 * t;
                        double first = Math.sin(arg) * 0.55;
                        double partials = Math.sin(t * 5529.203070318036) * 0.35 + first;
                        double mix = (Math.sin(arg * 2.0) * 0.1 + partials) * env * 0.42 + body;
                        samples[n] = SoundSynth.fadeOut(t / 0.135, 0.82) * mix;
                    }
                    return SoundSynth.toPcm16(0.56, samples);
                }
            case -1367724422:
                {
                    if (!name.equals("cancel")) {
                        break;
                    }
                    // 5733 / 44100 = 0.13 s, the fadeOut divisor.
                    double[] samples = new double[5733];
                    Random random = RandomKt.Random(404);
                    double noise = 0.0;
                    double phase = 0.0;
                    for (int n = 0; n < 5733; n++) {
                        double t = n / 44100.0;
                        double negT = -t;
                        // The pitch falls from 170 + 440 = 610 Hz toward 170 Hz at rate 5.2 per
                        // second.
                        phase = (Math.exp(5.2 * negT) * 440.0 + 170.0) * 6.283185307179586 / 44100.0 + phase;
                        double env = Envelope.decay(negT, 20.0, SoundSynth.attack(t, 0.006));
                        double first = Math.sin(phase) * 0.82;
                        double tone = (Math.sin(phase * 2.0) * 0.18 + first) * env * 0.42;
                        noise = noise * 0.84 + (random.nextDouble() * 2.0 - 1.0) * 0.16;
                        double click = SoundSynth.attack(t, 0.008) * noise;
                        // A filtered-noise click fades at rate 26 per second under the falling
                        // tone.
                        double mix = Math.exp(negT * 26.0) * click * 0.16 + tone;
                        samples[n] = SoundSynth.fadeOut(t / 0.13, 0.8) * mix;
                    }
                    return SoundSynth.toPcm16(0.48, samples);
                }
            case -988476804:
                {
                    if (!name.equals("pickup")) {
                        break;
                    }
                    // 4189 / 44100 ≈ 0.095 s, the fadeOut divisor.
                    double[] samples = new double[4189];
                    Random random = RandomKt.Random(101);
                    double phase = 0.0;
                    double noise = 0.0;
                    for (int n = 0; n < 4189; n++) {
                        double t = n / 44100.0;
                        double negT = -t;
                        // The frequency rises from 329.63 Hz toward 329.63 + 164.25 = 493.88 Hz at
                        // rate 28 per second, the opposite direction to cancel's sweep.
                        phase = ((1.0 - Math.exp(negT * 28.0)) * 164.25 + 329.63) * 6.283185307179586 / 44100.0 + phase;
                        double env = Envelope.decay(negT, 26.0, SoundSynth.attack(t, 0.005));
                        double first = Math.sin(phase) * 0.78;
                        double tone = (Math.sin(phase * 2.0) * 0.22 + first) * env * 0.42;
                        // Each step adds 22% of a fresh sample; the exp(-85t) factor below
                        // confines this noise to the first few milliseconds.
                        noise = (random.nextDouble() * 2.0 - 1.0) * 0.22 + noise * 0.78;
                        double noiseAttack = SoundSynth.attack(t, 0.003);
                        double mix = Math.exp(negT * 85.0) * noiseAttack * noise * 0.22 + tone;
                        samples[n] = SoundSynth.fadeOut(t / 0.095, 0.85) * mix;
                    }
                    return SoundSynth.toPcm16(0.56, samples);
                }
            case -906021636:
                {
                    if (!name.equals("select")) {
                        break;
                    }
                    double[] samples = new double[5512];
                    // Maps pitch -1..1 onto table indices 0..4. Pitch 0 gives (0 + 1) · 0.5 · 4 =
                    // 2, which is 739.99 Hz. coerceIn keeps the rounded index inside the
                    // five-entry table.
                    int step = RangesKt.coerceIn(MathKt.roundToInt((clampedPitch + 1.0) * 0.5 * 4.0), 0, 4);
                    double root = (new double[]{587.33, 659.25, 739.99, 880.0, 987.77})[step];
                    // The fifth is 1.4983 times the root; for step 2 that is 739.99 · 1.4983 ≈
                    // 1108.73 Hz.
                    double fifth = 1.4983 * root;
                    // The seed depends on step, so each of the five pitches gets its own
                    // repeatable noise.
                    Random random = RandomKt.Random(step + 303);
                    double noise = 0.0;
                    for (int n = 0; n < 5512; n++) {
                        double t = n / 44100.0;
                        double progress = t / 0.125;
                        double attack = SoundSynth.attack(t, 0.003);
                        double negT = -t;
                        double env = Envelope.decay(negT, 28.0, attack);
                        double arg = root * 6.283185307179586 * t;
                        double first = Math.sin(arg) * 0.72;
                        double partials = Math.sin(arg * 2.0) * 0.2 + first;
                        double rootTone = (Math.sin(arg * 3.0) * 0.08 + partials) * env * 0.48;
                        // The fifth enters 16 ms after the root and runs on its own clock from
                        // that point.
                        double local = t - 0.016;
                        double fifthTone;
                        if (local > 0.0) {
                            double fifthEnv = Envelope.decay(-local, 24.0, SoundSynth.attack(local, 0.003));
                            double fifthArg = fifth * 6.283185307179586 * local;
                            double fifthFirst = Math.sin(fifthArg) * 0.8;
                            fifthTone = (Math.sin(fifthArg * 2.0) * 0.2 + fifthFirst) * fifthEnv * 0.28;
                        } else {
                            fifthTone = 0.0;
                        }
                        // A lighter filter than the other recipes (28% fresh sample per step)
                        // keeps the click bright.
                        noise = noise * 0.72 + (random.nextDouble() * 2.0 - 1.0) * 0.28;
                        double click = SoundSynth.attack(t, 0.002) * noise;
                        // The click fades at rate 110 per second, so it lasts only the first few
                        // milliseconds.
                        double mix = rootTone + fifthTone + Math.exp(negT * 110.0) * click * 0.22;
                        samples[n] = SoundSynth.fadeOut(progress, 0.82) * mix;
                    }
                    return SoundSynth.toPcm16(0.54, samples);
                }
            case -905768629:
                {
                    if (!name.equals("settle")) {
                        break;
                    }
                    // 3748 / 44100 ≈ 0.085 s, the fadeOut divisor.
                    double[] samples = new double[3748];
                    double phase = 0.0;
                    for (int n = 0; n < 3748; n++) {
                        double t = n / 44100.0;
                        double negT = -t;
                        // The frequency falls from 450 Hz toward 250 Hz at rate 36 per second.
                        phase = (Math.exp(negT * 36.0) * 200.0 + 250.0) * 6.283185307179586 / 44100.0 + phase;
                        double env = Envelope.decay(negT, 34.0, SoundSynth.attack(t, 0.003));
                        double first = Math.sin(phase) * 0.85;
                        double tone = (Math.sin(phase * 2.0) * 0.15 + first) * env * 0.42;
                        samples[n] = SoundSynth.fadeOut(t / 0.085, 0.82) * tone;
                    }
                    return SoundSynth.toPcm16(0.48, samples);
                }
            case -649926918:
                {
                    if (!name.equals("writePulse")) {
                        break;
                    }
                    double[] samples = new double[11025];
                    double[] scale = SoundSynth.pulseScale;
                    // Maps pitch the same way as select but over pulseScale's length: index =
                    // round((pitch + 1) / 2 · (length − 1)), clamped to the table. Pitch −1 gives
                    // the first entry, +1 the last, and for a five-entry table pitch 0 gives index
                    // 2.
                    double root = scale[RangesKt.coerceIn(MathKt.roundToInt((clampedPitch + 1.0) * 0.5 * (scale.length - 1)), 0, scale.length - 1)];
                    // 2.003 times the root, just above an exact octave.
                    double octave = 2.003 * root;
                    double fifth = 1.4983 * root;
                    double phase = 0.0;
                    for (int n = 0; n < 11025; n++) {
                        double t = n / 44100.0;
                        double progress = t / 0.25;
                        double negT = -t;
                        // A low body sweep falls from 165 Hz toward 110 Hz at rate 28 per second.
                        phase += (Math.exp(negT * 28.0) * 55.0 + 110.0) * 6.283185307179586 / 44100.0;
                        double sin = Math.sin(phase);
                        double thump = SoundSynth.attack(t, 0.006) * sin;
                        double body = Math.exp(negT * 18.0) * thump * 0.26;
                        double env = Envelope.decay(negT, 13.5, SoundSynth.attack(t, 0.006));
                        double arg = root * 6.283185307179586 * t;
                        double first = Math.sin(arg) * 0.68;
                        double partials = Math.sin(arg * 2.0) * 0.22 + first;
                        double rootTone = (Math.sin(octave * 6.283185307179586 * t) * 0.1 + partials) * env * 0.44;
                        // The fifth enters 45 ms after the start.
                        double local = t - 0.045;
                        double fifthTone;
                        if (local > 0.0) {
                            double fifthEnv = Envelope.decay(-local, 16.0, SoundSynth.attack(local, 0.005));
                            fifthTone = Math.sin(fifth * 6.283185307179586 * local) * fifthEnv * 0.22;
                        } else {
                            fifthTone = 0.0;
                        }
                        double mix = body + rootTone + fifthTone;
                        samples[n] = SoundSynth.fadeOut(progress, 0.82) * mix;
                    }
                    return SoundSynth.toPcm16(0.6, samples);
                }
            case -234027038:
                {
                    if (!name.equals("summonSuccess")) {
                        break;
                    }
                    // 46305 / 44100 = 1.05 s, the longest recipe.
                    double[] samples = new double[46305];
                    Random random = RandomKt.Random(707);
                    double[] freqs = {293.66, 440.0, 587.33, 739.99, 880.0, 1108.73, 1174.66, 1318.51, 1760.0};
                    // freqs, offsets and gains are read together at index k, so all three must
                    // keep nine entries to match the loop bound.
                    double[] offsets = {0.0, 0.04, 0.085, 0.135, 0.185, 0.24, 0.295, 0.355, 0.42};
                    double[] gains = {0.24, 0.24, 0.26, 0.26, 0.28, 0.24, 0.3, 0.26, 0.22};
                    double phase = 0.0;
                    double noise = 0.0;
                    double prevNoise = 0.0;
                    int n = 0;
                    while (n < 46305) {
                        double t = n / 44100.0;
                        double progress = t / 1.05;
                        double negT = -t;
                        // The bass sweeps down from 146.84 Hz toward 73.42 Hz at rate 14 per
                        // second.
                        phase = (Math.exp(14.0 * negT) * 73.42 + 73.42) * 6.283185307179586 / 44100.0 + phase;
                        double env = Envelope.decay(negT, 4.8, SoundSynth.attack(t, 0.005));
                        double first = Math.sin(phase) * 0.72;
                        double partials = Math.sin(phase * 2.0) * 0.22 + first;
                        double bass = (Math.sin(phase * 3.0) * 0.06 + partials) * env * 0.48;
                        double chord = 0.0;
                        for (int k = 0; k < 9; k++) {
                            double local = t - offsets[k];
                            if (!(local <= 0.0)) {
                                // The last three notes (k = 6 to 8) get rate 3.4 instead of 4.6 in
                                // their envelope.
                                double noteEnv = Envelope.decay(-local, k >= 6 ? 3.4 : 4.6, SoundSynth.attack(local, 0.006));
                                double freq = freqs[k];
                                double arg = freq * 6.283185307179586 * local;
                                double noteFirst = Math.sin(arg) * 0.56;
                                // A copy 0.3% sharp is added at weight 0.22 and beats slowly
                                // against the note.
                                double detuned = Math.sin(freq * 1.003 * 6.283185307179586 * local) * 0.22 + noteFirst;
                                double notePartials = Math.sin(arg * 2.0) * 0.16 + detuned;
                                chord = (Math.sin(arg * 3.0) * 0.06 + notePartials) * noteEnv * gains[k] + chord;
                            }
                        }
                        noise = noise * 0.8 + (random.nextDouble() * 2.0 - 1.0) * 0.2;
                        double noiseAttack = SoundSynth.attack(t, 0.04);
                        // The noise holds until 0.08 s, then fades at rate 6 per second.
                        double mix = bass + chord + Math.exp(-Math.max(0.0, t - 0.08) * 6.0) * noiseAttack * (noise - prevNoise * 0.88) * 0.16;
                        samples[n] = SoundSynth.fadeOut(progress, 0.86) * mix;
                        n++;
                        prevNoise = noise;
                    }
                    return SoundSynth.toPcm16(0.84, samples);
                }
            case 111185:
                {
                    if (!name.equals("pop")) {
                        break;
                    }
                    // 11907 / 44100 = 0.27 s, the progress divisor.
                    double[] samples = new double[11907];
                    double[] freqs = {523.25, 659.25, 783.99, 1046.5};
                    double[] offsets = {0.0, 0.018, 0.036, 0.056};
                    double[] gains = {0.24, 0.24, 0.26, 0.22};
                    Random random = RandomKt.Random(202);
                    double noise = 0.0;
                    int n = 0;
                    while (true) {
                        // Captured before noise is updated below, so it holds the previous
                        // sample's noise, the same role prevNoise plays in the other recipes.
                        double prevNoise = noise;
                        // The loop ends only through this return, once every sample is filled.
                        if (n >= 11907) {
                            return SoundSynth.toPcm16(0.62, samples);
                        }
                        double t = n / 44100.0;
                        double progress = t / 0.27;
                        double chord = 0.0;
                        for (int k = 0; k < 4; k++) {
                            double local = t - offsets[k];
                            if (!(local <= 0.0)) {
                                double attack = SoundSynth.attack(local, 0.007);
                                double negLocal = -local;
                                double env = Envelope.decay(negLocal, 12.5, attack);
                                double freq = freqs[k];
                                double wobble = Math.sin(87.96459430051421 * local) * 0.008;
                                // The bend scales the phase argument by up to ±0.8%, and the
                                // exp(-8·local) factor shrinks it after each note's onset.
                                double arg = (Math.exp(negLocal * 8.0) * wobble + 1.0) * freq * 6.283185307179586 * local;
                                double first = Math.sin(arg) * 0.78;
                                double partials = Math.sin(arg * 2.0) * 0.16 + first;
                                chord = (Math.sin(arg * 3.0) * 0.06 + partials) * env * gains[k] + chord;
                            }
                        }
                        noise = noise * 0.82 + (random.nextDouble() * 2.0 - 1.0) * 0.18;
                        double noiseAttack = SoundSynth.attack(t, 0.025);
                        // The noise holds until 0.03 s, then fades at rate 18 per second.
                        double mix = Math.exp(-Math.max(0.0, t - 0.03) * 18.0) * noiseAttack * (noise - prevNoise * 0.85) * 0.16 + chord;
                        samples[n] = SoundSynth.fadeOut(progress, 0.84) * mix;
                        n++;
                    }
                }
            case 114595:
                {
                    if (!name.equals("tap")) {
                        break;
                    }
                    double[] samples = new double[2734];
                    // The base frequency runs from 680 · 0.76 = 516.8 Hz at pitch −1 to 680 · 1.24
                    // = 843.2 Hz at +1.
                    double freq = (clampedPitch * 0.24 + 1.0) * 680.0;
                    for (int n = 0; n < 2734; n++) {
                        double t = n / 44100.0;
                        double negT = -t;
                        // Starts 35% above the base and settles to it at rate 140 per second; at
                        // pitch 0 that is 918 Hz down to 680 Hz.
                        tapPhase = (Math.exp(negT * 140.0) * 0.35 + 1.0) * freq * 6.283185307179586 / 44100.0 + tapPhase;
                        double overtoneEnv = Envelope.decay(negT, 72.0, SoundSynth.attack(t, 0.002));
                        double baseEnv = Envelope.decay(negT, 42.0, SoundSynth.attack(t, 0.003));
                        double base = Math.sin(tapPhase) * 0.65 * baseEnv;
                        // The 2.5× overtone is not a whole-number harmonic; its envelope uses rate
                        // 72 against the base tone's 42.
                        double mix = Math.sin(2.5 * tapPhase) * 0.35 * overtoneEnv + base;
                        // 2734 / 44100 ≈ 0.062 s, matching the fadeOut divisor.
                        samples[n] = SoundSynth.fadeOut(t / 0.062, 0.78) * mix;
                    }
                    return SoundSynth.toPcm16(0.44, samples);
                }
            case 80032671:
                {
                    if (!name.equals("summonFail")) {
                        break;
                    }
                    // 17640 / 44100 = 0.4 s, the progress divisor.
                    double[] samples = new double[17640];
                    Random random = RandomKt.Random(808);
                    double phase = 0.0;
                    double fallPhase = 0.0;
                    double noise = 0.0;
                    for (int n = 0; n < 17640; n++) {
                        double t = n / 44100.0;
                        double progress = t / 0.4;
                        double negT = -t;
                        // The main tone falls from 474.23 Hz toward 125 Hz at rate 2.1 per second.
                        phase = (Math.exp(2.1 * negT) * 349.23 + 125.0) * 6.283185307179586 / 44100.0 + phase;
                        double env = Envelope.decay(negT, 6.5, SoundSynth.attack(t, 0.006));
                        double first = Math.sin(phase) * 0.72;
                        double partials = Math.sin(phase * 2.0) * 0.2 + first;
                        double tone = (Math.sin(phase * 3.0) * 0.08 + partials) * env * 0.44;
                        // A second falling tone starts at 0.11 s, going from 341.94 Hz toward 95
                        // Hz at rate 2.8; its phase advances only while it is active.
                        double local = t - 0.11;
                        double fallTone;
                        if (local > 0.0) {
                            double negLocal = -local;
                            fallPhase = (Math.exp(2.8 * negLocal) * 246.94 + 95.0) * 6.283185307179586 / 44100.0 + fallPhase;
                            double fallEnv = Envelope.decay(negLocal, 7.5, SoundSynth.attack(local, 0.008));
                            double fallFirst = Math.sin(fallPhase) * 0.78;
                            fallTone = (Math.sin(fallPhase * 2.0) * 0.22 + fallFirst) * fallEnv * 0.4;
                        } else {
                            fallTone = 0.0;
                        }
                        noise = noise * 0.82 + (random.nextDouble() * 2.0 - 1.0) * 0.18;
                        double rumble = SoundSynth.attack(t, 0.015) * noise;
                        // The noise rumble fades at rate 10 per second.
                        double mix = tone + fallTone + Math.exp(10.0 * negT) * rumble * 0.22;
                        samples[n] = SoundSynth.fadeOut(progress, 0.82) * mix;
                    }
                    return SoundSynth.toPcm16(0.66, samples);
                }
            case 1855133046:
                {
                    if (!name.equals("nfcLock")) {
                        break;
                    }
                    // 14994 / 44100 = 0.34 s, the progress divisor.
                    double[] samples = new double[14994];
                    double[] freqs = {587.33, 880.0, 1174.66};
                    // Every chime note starts after the thump begins, the first one 8 ms in.
                    double[] offsets = {0.008, 0.042, 0.078};
                    double phase = 0.0;
                    for (int n = 0; n < 14994; n++) {
                        double t = n / 44100.0;
                        double progress = t / 0.34;
                        double negT = -t;
                        // The thump falls from 282 Hz toward 92 Hz at rate 38 per second and fades
                        // at rate 16 per second.
                        phase = (Math.exp(38.0 * negT) * 190.0 + 92.0) * 6.283185307179586 / 44100.0 + phase;
                        double first = Math.sin(phase) * 0.82;
                        double partials = Math.sin(phase * 2.0) * 0.18 + first;
                        double thump = SoundSynth.attack(t, 0.003) * partials;
                        double body = Math.exp(negT * 16.0) * thump * 0.56;
                        double chime = 0.0;
                        for (int k = 0; k < 3; k++) {
                            double local = t - offsets[k];
                            if (!(local <= 0.0)) {
                                double env = Envelope.decay(-local, 11.5, SoundSynth.attack(local, 0.004));
                                double arg = freqs[k] * 6.283185307179586 * local;
                                double noteFirst = Math.sin(arg) * 0.72;
                                // The partials sit at 2.003 and 3.005 times the note rather than
                                // exact multiples.
                                double notePartials = Math.sin(arg * 2.003) * 0.2 + noteFirst;
                                chime = (Math.sin(arg * 3.005) * 0.08 + notePartials) * env * 0.3 + chime;
                            }
                        }
                        samples[n] = SoundSynth.fadeOut(progress, 0.84) * (body + chime);
                    }
                    return SoundSynth.toPcm16(0.76, samples);
                }
            case 2061464833:
                {
                    if (!name.equals("shimmer")) {
                        break;
                    }
                    double[] samples = new double[11466];
                    double[] scale = SoundSynth.shimmerScale;
                    // Uses the same index mapping as writePulse, over shimmerScale.
                    double root = scale[RangesKt.coerceIn(MathKt.roundToInt((clampedPitch + 1.0) * 0.5 * (scale.length - 1)), 0, scale.length - 1)];
                    double fifth = root * 1.4983;
                    // shimmerIndex is the sample counter and starts at 0 on each call.
                    for (; shimmerIndex < 11466; shimmerIndex++) {
                        double t = shimmerIndex / 44100.0;
                        double progress = t / 0.26;
                        double env = Envelope.decay(-t, 16.5, SoundSynth.attack(t, 0.004));
                        double arg = root * 6.283185307179586 * t;
                        double first = Math.sin(arg) * 0.76;
                        double partials = Math.sin(arg * 2.004) * 0.18 + first;
                        double rootTone = (Math.sin(arg * 3.01) * 0.06 + partials) * env * 0.44;
                        // The fifth enters 34 ms in.
                        double local = t - 0.034;
                        double fifthTone;
                        if (local > 0.0) {
                            double fifthEnv = Envelope.decay(-local, 18.0, SoundSynth.attack(local, 0.004));
                            double fifthArg = fifth * 6.283185307179586 * local;
                            double fifthFirst = Math.sin(fifthArg) * 0.82;
                            fifthTone = (Math.sin(fifthArg * 2.003) * 0.18 + fifthFirst) * fifthEnv * 0.3;
                        } else {
                            fifthTone = 0.0;
                        }
                        double mix = rootTone + fifthTone;
                        samples[shimmerIndex] = SoundSynth.fadeOut(progress, 0.84) * mix;
                    }
                    return SoundSynth.toPcm16(0.54, samples);
                }
            default:
                break;
        }
        return new short[0];
    }
}
