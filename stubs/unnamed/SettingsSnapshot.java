// Stand-in for a library's settings holder.
package unnamed;

import java.util.Map;

public final class SettingsSnapshot {
    public Map values;
}
