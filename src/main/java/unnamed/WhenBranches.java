package unnamed;

import kotlin.NoWhenBranchMatchedException;

/**
 * The throw of an exhaustive when that matched no branch.
 */
public final class WhenBranches {
    public static void noMatch() {
        throw new NoWhenBranchMatchedException();
    }
}
