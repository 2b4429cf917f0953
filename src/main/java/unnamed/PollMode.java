package unnamed;

/**
 * How the end of a panel refresh is awaited: POLL asks the busy status repeatedly, BLOCKING waits
 * on one long transceive.
 */
public enum PollMode {
    POLL,
    BLOCKING
}
