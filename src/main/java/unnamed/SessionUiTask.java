package unnamed;

/**
 * UI-thread work for a session, chosen by kind; kind 7 runs after finishWrite settles it: the
 * session's reader mode gives way to the idle reader, unless a newer write already holds it.
 */
public final class SessionUiTask implements Runnable {
    public final int kind;
    public final NfcTagModule module;
    public final PendingTransfer session;

    public SessionUiTask(int kind, NfcTagModule module, PendingTransfer session) {
        this.kind = kind;
        this.module = module;
        this.session = session;
    }

    @Override
    public final void run() {
        LifecycleLambda.claimIdleReader(this.module, this.session.activity);
    }
}
