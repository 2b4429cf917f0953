/*
 * Each discovered tag is logged with its tech list and UID, then checked under the module lock
 * against the current session. A tag is dropped when there is no session, the session is done or
 * already transferring, or its UID matches the session's reject UID. A tag without ISO-DEP is also
 * dropped, with a status message. Only a tag that passes every check marks the session as
 * transferring and goes to the executor as an NfcProbeTask, with the discovery time.
 */
package unnamed;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * EzSignModule's tag discovery, in idle and in write reader mode alike. The rules are those of
 * NfcTagDiscoveryCallback, with the module's current session in place of a holder.
 */
public final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    public final EzSignModule module;

    public NfcReaderCallback(EzSignModule module) {
        this.module = module;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        EzSignModule module = this.module;
        String uid = HexUtils.toHex(tag.getId());
        module.log("Tag discovered: techs=" + ArraysKt.joinToString(tag.getTechList(), ", ", "", "", -1, "...", new TechShortName(7)) + " id=" + uid);
        // Checking the session and setting its transferring flag under the same lock means two
        // tags arriving together cannot both pass the checks.
        synchronized (module.getLock()) {
            PendingTransfer transfer = module.getSession();
            // Between writes the idle reader sees tags too; they are logged and dropped.
            if (transfer == null || transfer.done || transfer.transferring) {
                module.log("Ignoring tag (no pending write or already transferring)");
                return;
            }
            String rejectUid = transfer.options.getRejectUid();
            // A null or blank rejectUid turns this check off, and the match ignores case, so
            // "04a1b2" matches "04A1B2".
            if ((rejectUid != null && !StringsKt.isBlank(rejectUid)) && StringsKt.equals(rejectUid, uid, true)) {
                if (!transfer.justWrittenNotified) {
                    transfer.justWrittenNotified = true;
                    module.status("waiting", 0, "That token was just written. Lift the phone and tap the next token.");
                }
                module.log("Ignoring just-written token " + uid + " (rapid write)");
                return;
            }
            IsoDep isoDep = IsoDep.get(tag);
            if (isoDep == null) {
                module.log("Tag has no ISO-DEP \u2014 not an EZ Sign panel");
                module.status("waiting", 0, "That tag isn't an EZ Sign e-paper token. Try again.");
                return;
            }
            // This is set under the lock before the hand-off, so every later tap in this session
            // is dropped above.
            transfer.transferring = true;
            module.getExecutor().execute(new NfcProbeTask(transfer, module, isoDep, uid, System.nanoTime()));
        }
    }
}
