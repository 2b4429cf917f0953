// Stand-in for the Kotlin compiler's type argument list held as a plain list.
package unnamed;

import java.util.ArrayList;

public final class ArgumentList extends ArrayList<TypeArgumentRef> implements ArgumentListRef {
}
