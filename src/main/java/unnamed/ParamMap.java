/*
 * A plain HashMap subtype with no added behavior or state.
 */
package unnamed;

import java.util.HashMap;

public final class ParamMap extends HashMap {
}
