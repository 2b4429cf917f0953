/*
 * Callbacks for popup events: show, hide, dismiss, layout, measure, scroll and transform.
 */
package unnamed;

public interface PopupCallbacks {
    void onDismiss();

    void onHide();

    void onLayout();

    void onMeasure();

    void onVisibilityChanged(boolean visible);

    void onScroll();

    void onShow();

    void onTransform(float[] values);
}
