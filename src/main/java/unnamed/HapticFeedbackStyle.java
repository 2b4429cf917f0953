/*
 * Five haptic feedback strengths, each paired with its lowercase text label.
 */
package unnamed;

public enum HapticFeedbackStyle {
    LIGHT("light"),
    MEDIUM("medium"),
    HEAVY("heavy"),
    SOFT("soft"),
    RIGID("rigid");

    private final String label;

    HapticFeedbackStyle(String label) {
        this.label = label;
    }

}
