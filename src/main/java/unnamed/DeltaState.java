package unnamed;

/** Whether the transfer in progress sends only the changed blocks. */
public final class DeltaState {
    public boolean active;
}
