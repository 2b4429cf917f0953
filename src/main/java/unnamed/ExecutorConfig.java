/*
 * Holds one shared instance with a TaskRunner, plus pool sizes derived from the processor count.
 */
package unnamed;

public final class ExecutorConfig {

    public static final ExecutorConfig INSTANCE = new ExecutorConfig();

    public static final int CORE_POOL_SIZE;
    public static final int MAX_POOL_SIZE;

    public final TaskRunner runner = new TaskRunner(0);

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = availableProcessors + 1;
        // With 4 processors, CORE_POOL_SIZE is 5 and MAX_POOL_SIZE is 9.
        MAX_POOL_SIZE = (2 * availableProcessors) + 1;
    }
}
