package unnamed;

/**
 * UI-thread work after finishWrite settles a session (kind 7, the only one used): the session's
 * reader mode gives way to the idle reader, unless a newer write already holds it.
 */
public final class SessionUiTask implements Runnable {
    public final NfcTagModule module;
    public final PendingTransfer session;

    public SessionUiTask(int kind, NfcTagModule module, PendingTransfer session) {
        this.module = module;
        this.session = session;
    }

    @Override
    public final void run() {
        LifecycleLambda.claimIdleReader(this.module, this.session.activity);
    }
}
