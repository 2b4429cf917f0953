/*
 * Feeds gyroscope samples through Robolectric's shadow sensor manager and checks the onTilt events
 * that the registered NfcTagModule sends. The test adds a gyroscope and enables tilt with
 * setTiltEnabled. It then drives timestamped rates through sample(). Finally it disables tilt and
 * checks that the listener is gone and that the angles and sample clock are zero.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import unnamed.NfcTagModule;

public class TiltTest extends AppTest {
  private ShadowSensorManager sensors;
  private Sensor gyro;

  private void sample(long ms, float x, float y) {
    // Sensor timestamps are in nanoseconds, so a millisecond time is multiplied by 1,000,000; the
    // z rate is always 0.
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
        .setValues(new float[] {x, y, 0f}).setTimestamp(ms * 1_000_000L).build());
    idle();
  }

  private void assertTilt(Map<String, Object> e, double x, double y, boolean flipped) {
    // Angles are compared within 1e-6 degrees because they are sums of float rates times time
    // steps.
    assertEquals(x, (Double) e.get("x"), 1e-6);
    assertEquals(y, (Double) e.get("y"), 1e-6);
    assertEquals(flipped, e.get("flipped"));
  }

  @Test
  public void gyroscopeSamplesBecomeTiltEvents() {
    SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    sensors = shadowOf(manager);
    sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    gyro = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    NfcTagModule nfc = (NfcTagModule) module.module;
    call("setTiltEnabled", true);
    assertTrue(sensors.hasListener(nfc.getTiltListener(), gyro));

    // The first sample sets the clock; five more 20 ms apart at (1, -0.5) rad/s add 0.1 and -0.05 rad.
    for (int i = 0; i < 6; i++) sample(1000 + 20 * i, 1f, -0.5f);
    // Enabling again keeps the one registration and its angles.
    call("setTiltEnabled", true);
    // 1 s at 3 rad/s adds 171.89 degrees: past 135, so flipped is sent at once.
    sample(2100, 3f, 0f);
    // Back under 45: upright again.
    sample(3100, -3f, 0f);
    List<Map<String, Object>> tilt = events("onTilt");
    assertEquals(4, tilt.size());
    assertTilt(tilt.get(0), 0, 0, false);
    assertTilt(tilt.get(1), Math.toDegrees(0.1), Math.toDegrees(-0.05), false);
    // 3.1 rad is about 177.6 degrees, past the 135 threshold noted above.
    assertTilt(tilt.get(2), Math.toDegrees(3.1), Math.toDegrees(-0.05), true);
    // The opposite rate over the next second brings x back to 0.1 rad, about 5.7 degrees.
    assertTilt(tilt.get(3), Math.toDegrees(0.1), Math.toDegrees(-0.05), false);

    // One more sample moves the angles away from zero, so the checks after disabling show a reset
    // rather than an unchanged state.
    sample(3200, 3f, 0f);
    call("setTiltEnabled", false);
    assertFalse(sensors.hasListener(nfc.getTiltListener()));
    assertTrue(nfc.getTiltX() == 0.0 && nfc.getTiltY() == 0.0 && nfc.getLastSampleTime() == 0L);
  }
}
