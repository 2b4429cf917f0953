package unnamed;

import android.nfc.tech.IsoDep;

import java.util.Map;

/**
 * The module a tag session belongs to, as NfcProbeTask and NfcModuleCallback use it: NfcTagModule
 * or EzSignModule.
 */
public interface TagSessionHost {
    void log(String text);

    /** Settles the session once: rejects with the error, or resolves with the result. */
    void finishWrite(PendingTransfer session, NfcError error, Map<String, Object> result);

    /** Runs a write on the tag, on the executor thread; receivedAtNs is when the tag was taken. */
    void runSession(PendingTransfer session, IsoDep isoDep, String uid, long receivedAtNs);
}
