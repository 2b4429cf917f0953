/*
 * Runnable that either probes an IsoDep tag or hands it to the session host. For a PROBE transfer
 * it connects, times a get-info command and then sends image-serial, verify, record-read and
 * refresh-status commands. It collects their hex responses, parsed tag and panel data and IsoDep
 * link properties into one map. Completion always goes through module.finishWrite, with either
 * that map or a TAG_LOST NfcError. The probe branch closes the tag in a finally block. Other
 * operation types get the still-open tag through module.runSession.
 */
package unnamed;

import android.nfc.tech.IsoDep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class NfcProbeTask implements Runnable {
    /**
     * The request being served, passed back to finishWrite or runSession.
     */
    public final PendingTransfer transfer;
    public final TagSessionHost module;
    public final IsoDep isoDep;
    public final String uid;
    /**
     * Only forwarded to runSession; the probe path does not read it.
     */
    public final long startedAt;

    public NfcProbeTask(PendingTransfer pendingTransfer, TagSessionHost module, IsoDep isoDep, String uid, long startedAt) {
        this.transfer = pendingTransfer;
        this.module = module;
        this.isoDep = isoDep;
        this.uid = uid;
        this.startedAt = startedAt;
    }

    @Override
    public final void run() {
        PendingTransfer pendingTransfer = this.transfer;
        IsoDep isoDep = this.isoDep;
        String uid = this.uid;
        // Only PROBE is handled here, and only this branch closes isoDep; runSession receives it
        // as it is.
        if (pendingTransfer.op == OperationType.PROBE) {
            try {
                Throwable failure;
                // Leaving this block without returning means the probe failed with "failure".
                attempt:
                {
                    TagInfo tagInfo;
                    PanelInfo panelInfo;
                    byte[] infoResponse;
                    double infoMs;
                    byte[] imageSnResponse;
                    byte[] pinResponse;
                    Map displayRecord;
                    String userData;
                    try {
                        isoDep.connect();
                        // Each later transceive may wait up to 5000 ms before failing.
                        isoDep.setTimeout(5000);
                        long startNanos = System.nanoTime();
                        infoResponse = isoDep.transceive(NfcEinkDisplay.getInfoCommand);
                        infoResponse.getClass();
                        // Nanoseconds to milliseconds, for example 12,500,000 ns gives 12.5.
                        infoMs = (System.nanoTime() - startNanos) / 1.0E6d;
                        tagInfo = TagInfoKt.parseTagInfo(infoResponse);
                        // A panel that cannot be parsed gives null rather than aborting, and the
                        // result then reports panelAssumed true.
                        try {
                            NfcModuleCallback logger = new NfcModuleCallback(4, module);
                            panelInfo = new NfcEinkDisplay(EinkImageProcessor.TYPE_3, logger, new ProgressReporter(0), null).parsePanelInfo(infoResponse);
                        } catch (NfcError ignored) {
                            panelInfo = null;
                        }
                        // The image serial read is optional: any exception leaves it null and the
                        // probe continues.
                        try {
                            imageSnResponse = isoDep.transceive(ApduCodes.GET_IMAGE_SN);
                            imageSnResponse.getClass();
                        } catch (Exception ignored) {
                            imageSnResponse = null;
                        }
                        // Unlike the optional reads, a failed verify command aborts the whole
                        // probe.
                        pinResponse = isoDep.transceive(NfcEinkDisplay.verifyCommand);
                        pinResponse.getClass();
                        // 36864 is 0x9000, the ISO 7816 success status word. The record and user
                        // data are read only after a successful verify.
                        if (ApduCodes.statusWord(pinResponse) == 36864) {
                            Number recordSlot = tagInfo.recordSlot();
                            if (recordSlot != null) {
                                byte[] recordResponse = isoDep.transceive(ApduCodes.readRecord(recordSlot.intValue(), 64));
                                recordResponse.getClass();
                                if (ApduCodes.statusWord(recordResponse) == 36864) {
                                    // Drops the two trailing status bytes before parsing, so a
                                    // 66-byte response passes bytes 0 to 63.
                                    RecordKey record = RecordCodec.parseRecord(ArraysKt.copyOfRange(recordResponse, 0, recordResponse.length - 2));
                                    if (record != null) {
                                        Pair[] pairs = new Pair[4];
                                        Integer slot = record.slot;
                                        pairs[0] = new Pair("slot", slot);
                                        pairs[1] = new Pair("hash", HexUtils.toHex(record.hash));
                                        // Seconds are scaled to milliseconds, for example 1700
                                        // gives 1,700,000.
                                        pairs[2] = new Pair("writtenAt", Long.valueOf(record.writtenAt * 1000L));
                                        pairs[3] = new Pair("blocks", Integer.valueOf(record.blocks.length));
                                        displayRecord = MapsKt.mapOf(pairs);
                                    } else {
                                        displayRecord = MapsKt.mapOf(new Pair("none", Boolean.TRUE));
                                    }
                                } else {
                                    // Formats the failing status as four hex digits, for example
                                    // 27266 gives "6A82".
                                    displayRecord = MapsKt.mapOf(new Pair("readError", String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf(ApduCodes.statusWord(recordResponse))}, 1))));
                                }
                            } else {
                                displayRecord = null;
                            }
                            // Record 0 is read with length 14 whenever verify succeeded, even when
                            // there is no record slot. The hex includes the status bytes.
                            byte[] userDataResponse = isoDep.transceive(ApduCodes.readRecord(0, 14));
                            userDataResponse.getClass();
                            userData = HexUtils.toHex(userDataResponse);
                        } else {
                            displayRecord = null;
                            userData = null;
                        }
                    } catch (Exception e) {
                        failure = e;
                        // Skips building the result and jumps to the failure report below; the
                        // finally still closes the tag.
                        break attempt;
                    }
                    // Exceptions while building the result or logging are reported the same way as
                    // command failures.
                    try {
                        byte[] busyResponse;
                        try {
                            // Like the image serial read, the refresh-status read is optional and
                            // becomes null on any exception.
                            busyResponse = isoDep.transceive(NfcEinkDisplay.refreshStatusCommand);
                            busyResponse.getClass();
                        } catch (Exception ignored) {
                            busyResponse = null;
                        }
                        Pair pair = new Pair("uid", uid);
                        String[] techList = isoDep.getTag().getTechList();
                        techList.getClass();
                        ArrayList arrayList = new ArrayList(techList.length);
                        for (String tech : techList) {
                            tech.getClass();
                            // Keeps only the simple class name, for example
                            // "android.nfc.tech.IsoDep" becomes "IsoDep"; a name with no dot is
                            // kept whole.
                            arrayList.add(StringsKt.substringAfterLast(tech, '.', tech));
                        }
                        Pair pair2 = new Pair("techs", arrayList);
                        Pair pair3 = new Pair("panel", panelInfo != null ? panelInfo.describe() : null);
                        Pair pair4 = new Pair("panelAssumed", Boolean.valueOf(panelInfo == null));
                        Pair pair5 = new Pair("getInfoHex", HexUtils.toHex(infoResponse));
                        Pair pair6 = new Pair("getInfoMs", Double.valueOf(infoMs));
                        Pair pair7 = new Pair("tag", tagInfo.toMap());
                        // Status words are the last two response bytes, -1 when the response is too short.
                        Integer displayedSlot = null;
                        if (imageSnResponse != null) {
                            int imageSnStatus = imageSnResponse.length >= 2
                                    ? (imageSnResponse[imageSnResponse.length - 2] & 0xff) << 8 | imageSnResponse[imageSnResponse.length - 1] & 0xff : -1;
                            // A slot is reported only on success with at least one data byte, for
                            // example {02, 90, 00} gives 2.
                            if (imageSnStatus == 36864 && imageSnResponse.length >= 3) {
                                displayedSlot = imageSnResponse[0] & 0xff;
                            }
                        }
                        Pair pair8 = new Pair("displayedSlot", displayedSlot);
                        Pair pair9 = new Pair("imageSnHex", imageSnResponse != null ? HexUtils.toHex(imageSnResponse) : null);
                        int pinStatus = pinResponse.length >= 2
                                ? (pinResponse[pinResponse.length - 2] & 0xff) << 8 | pinResponse[pinResponse.length - 1] & 0xff : -1;
                        // A response shorter than two bytes gives -1, which %04X prints as
                        // "FFFFFFFF".
                        Pair pair10 = new Pair("pinSw", String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf(pinStatus)}, 1)));
                        Pair pair11 = new Pair("displayRecord", displayRecord);
                        Pair pair12 = new Pair("vendorUserData0", userData);
                        Pair pair13 = new Pair("busyHex", busyResponse != null ? HexUtils.toHex(busyResponse) : null);
                        byte[] historicalBytes = isoDep.getHistoricalBytes();
                        Pair pair14 = new Pair("historicalBytes", historicalBytes != null ? HexUtils.toHex(historicalBytes) : null);
                        byte[] hiLayerResponse = isoDep.getHiLayerResponse();
                        // Kotlin mapOf keeps insertion order and keeps keys whose value is null,
                        // so every key is present in the result.
                        Map result = MapsKt.mapOf(pair, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9, pair10, pair11, pair12, pair13, pair14, new Pair("hiLayerResponse", hiLayerResponse != null ? HexUtils.toHex(hiLayerResponse) : null), new Pair("maxTransceive", Integer.valueOf(isoDep.getMaxTransceiveLength())), new Pair("extendedApdu", Boolean.valueOf(isoDep.isExtendedLengthApduSupported())));
                        String panelName = panelInfo != null ? panelInfo.describe() : "unknown panel";
                        Integer cosVersion = tagInfo.cosVersion;
                        Integer slotCount = tagInfo.slots;
                        Integer userDataKb = tagInfo.userDataKb;
                        // Null Integer fields print as "null" in this log line.
                        module.log("Probe: " + panelName + ", COS " + cosVersion + ", slots " + slotCount + ", user data " + userDataKb + " KB");
                        module.finishWrite(pendingTransfer, null, result);
                        // Returning here means the failure report after the labeled block runs
                        // only when an exception was caught.
                        return;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                String message = failure.getMessage();
                // Every failure gets the TAG_LOST code. When the exception has no message its
                // simple class name is used, for example "Probe failed: IOException".
                module.finishWrite(pendingTransfer, new NfcError("TAG_LOST", "Probe failed: " + (message != null ? message : failure.getClass().getSimpleName()), failure), null);
            } finally {
                try {
                    // Runs after finishWrite; close errors are swallowed so they cannot replace
                    // the result already reported.
                    isoDep.close();
                } catch (Exception ignored) {
                }
            }
        } else {
            module.runSession(pendingTransfer, isoDep, uid, this.startedAt);
        }
    }
}
