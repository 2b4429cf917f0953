package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

import java.util.LinkedHashMap;

/**
 * Gyroscope listener for either module class. It integrates the angular rate around the x and y
 * axes over time into two angles in degrees (kept in -180..180), keeps them in the module's tilt
 * fields and sends "onTilt" with x, y and flipped. The phone counts as flipped once either angle
 * reaches 135 degrees, and as upright again once both are back under 45. Events go out on the
 * first sample, then at most about ten a second (every fifth sample of NfcTagModule, 100 ms apart
 * for EzSignModule), and always at once when flipped changes.
 */
public final class TiltListener implements SensorEventListener {
    public final NfcTagModule tagModule;
    public final EzSignModule signModule;

    public TiltListener(NfcTagModule module) {
        this.tagModule = module;
        this.signModule = null;
    }

    public TiltListener(EzSignModule module) {
        this.tagModule = null;
        this.signModule = module;
    }

    // Wraps an angle into -180 (inclusive) .. 180 (exclusive).
    public static double wrap(double degrees) {
        double w = (degrees + 180.0) % 360.0;
        return (w < 0.0 ? w + 360.0 : w) - 180.0;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 2) {
            return;
        }
        NfcTagModule tag = this.tagModule;
        EzSignModule sign = this.signModule;
        // A sample that arrives after the listener was switched off is dropped.
        if (tag != null ? !(tag.getTiltEnabled() && tag.getTiltListening()) : !sign.getTiltRegistered()) {
            return;
        }
        long nowNs = event.timestamp != 0L ? event.timestamp : SystemClock.elapsedRealtimeNanos();
        long prevNs;
        double x;
        double y;
        boolean wasFlipped;
        if (tag != null) {
            prevNs = tag.getLastSampleTime();
            x = tag.getTiltX();
            y = tag.getTiltY();
            wasFlipped = tag.getTiltFlipped();
        } else {
            // EzSignModule keeps whole milliseconds; both ends of the step are truncated alike.
            nowNs = nowNs / 1000000L * 1000000L;
            prevNs = sign.getLastSampleMs() * 1000000L;
            x = sign.getPitch();
            y = sign.getRoll();
            wasFlipped = sign.getTiltFlipped();
        }
        // The first sample after start only sets the clock; values are rad/s.
        if (prevNs != 0L && nowNs > prevNs) {
            double dt = (nowNs - prevNs) / 1.0E9;
            x = wrap(x + Math.toDegrees(event.values[0] * dt));
            y = wrap(y + Math.toDegrees(event.values[1] * dt));
        }
        double largest = Math.max(Math.abs(x), Math.abs(y));
        boolean flipped = wasFlipped ? largest >= 45.0 : largest >= 135.0;
        boolean due;
        if (tag != null) {
            tag.setLastSampleTime(nowNs);
            tag.setSampleCount(tag.getSampleCount() + 1L);
            tag.setTiltX(x);
            tag.setTiltY(y);
            tag.setTiltFlipped(flipped);
            due = tag.getSampleCount() % 5L == 1L;
        } else {
            long nowMs = nowNs / 1000000L;
            sign.setLastSampleMs(nowMs);
            sign.setPitch(x);
            sign.setRoll(y);
            sign.setTiltFlipped(flipped);
            due = sign.getLastTiltMs() == 0L || nowMs - sign.getLastTiltMs() >= 100L;
            if (due || flipped != wasFlipped) {
                sign.setLastTiltMs(nowMs);
            }
        }
        if (!due && flipped == wasFlipped) {
            return;
        }
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("x", x);
        body.put("y", y);
        body.put("flipped", flipped);
        if (tag != null) {
            tag.sendEvent("onTilt", body);
        } else {
            sign.sendEvent("onTilt", body);
        }
    }
}
