package unnamed;

/** What a session does with the tag it gets: write a picture, or only read the token's details. */
public enum OperationType {
    WRITE,
    PROBE
}
