/*
 * Declares lifecycle, enable, per-frame drawing and float-array update calls that implementers
 * must supply.
 */
package unnamed;

public interface PopupController {

    void cancel();

    void dismiss();

    void onDrawFrame();

    void reset();

    void setEnabled(boolean enabled);

    void start();

    void stop();

    void update(float[] values);
}
