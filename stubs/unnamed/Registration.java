// Stand-in for a library's registration of a callback: creating one registers it.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Registration {
    public static final List<Registration> ACTIVE = new CopyOnWriteArrayList<>();
    public final int kind;
    public final Object callback;

    public Registration(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
        ACTIVE.add(this);
    }
}
