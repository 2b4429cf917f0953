/*
 * Handles each NFC tag the reader sees. It logs the tag's technologies and hex id, then decides
 * under the module's lock whether the tag should start the pending transfer kept in holder. A tag
 * is ignored when the transfer is no longer the module's active session, is done, or is already
 * transferring, or when its id matches the transfer's reject id. A tag without ISO-DEP gets a
 * status message instead. An accepted tag marks the transfer as transferring and hands the IsoDep
 * to an NfcProbeTask on the module's executor, together with the start time.
 */
package unnamed;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class NfcTagDiscoveryCallback implements NfcAdapter.ReaderCallback {
    public final NfcTagModule module;
    /** Holds the pending transfer. */
    public final TransferHolder holder;

    public NfcTagDiscoveryCallback(NfcTagModule module, TransferHolder holder) {
        this.module = module;
        this.holder = holder;
    }

    @Override
    public final void onTagDiscovered(final Tag tag) {
        final NfcTagModule nfcTagModule = this.module;
        // The transfer is captured once, and the lock below compares it with activeSession, so a
        // callback left over from an earlier session does nothing.
        final PendingTransfer transfer = holder.pending;

        final byte[] id = tag.getId();

        String uid = HexUtils.toHex(id);
        final String[] techList = tag.getTechList();

        // A limit of -1 joins every technology without truncation, and TechShortName(7) formats
        // each name.
        String techs = ArraysKt.joinToString(techList, ", ", "", "", -1, "...", new TechShortName(7));
        final StringBuilder sb = new StringBuilder("Tag discovered: techs=");
        sb.append(techs);
        sb.append(" id=");
        sb.append(uid);
        nfcTagModule.log(sb.toString());
        synchronized (nfcTagModule.lock) {
            if (nfcTagModule.activeSession != transfer || transfer.done || transfer.transferring) {
                nfcTagModule.log("Ignoring tag (no pending write or already transferring)");
                return;
            }
            final String rejectUid = transfer.options.getRejectUid();
            boolean isRejected;
            // A null or blank reject id rejects no tag. The match ignores case, so "04AB" matches
            // "04ab".
            if ((rejectUid != null && !StringsKt.isBlank(rejectUid))) {
                isRejected = StringsKt.equals(rejectUid, uid, true);
            }
            else {
                isRejected = false;
            }
            if (isRejected) {
                // The waiting status is sent only once per transfer, while the log line repeats on
                // every tap of the same token.
                if (!transfer.justWrittenNotified) {
                    transfer.justWrittenNotified = true;
                    nfcTagModule.status("waiting", 0, "That token was just written. Lift the phone and tap the next token.");
                }
                final StringBuilder sb2 = new StringBuilder("Ignoring just-written token ");
                sb2.append(uid);
                sb2.append(" (rapid write)");
                nfcTagModule.log(sb2.toString());
                return;
            }
            final IsoDep isoDep = IsoDep.get(tag);
            if (isoDep == null) {
                nfcTagModule.log("Tag has no ISO-DEP — not an EZ Sign panel");
                nfcTagModule.status("waiting", 0, "That tag isn't an EZ Sign e-paper token. Try again.");
                return;
            }
            // The flag is set inside the lock before the task is queued, so a second tag arriving
            // during the probe fails the check above and is ignored.
            transfer.transferring = true;
            final long nanoTime = System.nanoTime();
            nfcTagModule.executor.execute(new NfcProbeTask(transfer, nfcTagModule, isoDep, uid, nanoTime));
        }
    }
}
