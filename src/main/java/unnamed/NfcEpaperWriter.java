/*
 * Writes one image to an NFC e-paper token and refreshes its display, reporting progress and
 * recording timings and details in a shared metrics session. showImage runs the whole exchange in
 * order: it connects, reads or reuses the tag's info, works out the panel, authenticates,
 * optionally checks the tag's display record, sends the image with transferImage, refreshes with
 * refreshDisplay and finally rewrites the record. transferImage gets its APDUs from
 * buildApduPackets and can restart them, while refreshDisplay either confirms a blocking refresh
 * or polls the busy status until idle. All progress goes through reportProgress, which never lets
 * the percentage fall, and any failure leaves showImage as an NfcError.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Each instance keeps mutable progress state, so one instance serves one showImage call at a time.
 */
public final class NfcEpaperWriter {
    public final NfcLink link;
    public final WriteConfig settings;
    public final ExchangeMetrics session;
    public final Function1<String, Unit> logger;
    public final ProgressSink progressListener;
    /**
     * GET INFO response used in place of querying the tag, but only when
     * settings.getCacheTagInfo() is true and this is non-null.
     */
    public final byte[] cachedInfo;
    /**
     * Receives a freshly read GET INFO response, and only when its status word is 9000.
     */
    public final InfoListener infoListener;
    /**
     * Highest percentage reported so far; reportProgress only ever raises it.
     */
    public int progress;
    /**
     * Last values passed to the listener, used to drop exact repeats; -1 lets the first report
     * through, since clamped progress is never negative.
     */
    public int lastProgress = -1;
    public String lastPhase = "";
    public String lastMessage = "";

    public NfcEpaperWriter(
            NfcLink link,
            WriteConfig settings,
            ExchangeMetrics session,
            Function1<String, Unit> logger,
            ProgressSink progressListener,
            byte[] cachedInfo,
            InfoListener infoListener) {
        this.link = link;
        this.settings = settings;
        this.session = session;
        this.logger = logger;
        this.progressListener = progressListener;
        this.cachedInfo = cachedInfo;
        this.infoListener = infoListener;
    }


    /**
     * Clamps the percent to 0..100 and keeps the maximum so far, so a call with 3 after 15 still
     * reports 15, though with the new phase and message. The listener is skipped only when
     * percent, phase and message all equal the last forwarded values.
     */
    public void reportProgress(String phase, int percent, String message) {
        progress = Math.max(progress, RangesKt.coerceIn(percent, 0, 100));
        if (progress == lastProgress && phase.equals(lastPhase) && message.equals(lastMessage)) {
            return;
        }
        lastProgress = progress;
        lastPhase = phase;
        lastMessage = message;
        progressListener.report(phase, progress, message);
    }

    /**
     * Requires a connected link; the response is returned as read, with its trailing two-byte
     * status word still attached.
     */
    public byte[] transceive(byte[] command) throws IOException {
        if (!link.isConnected()) {
            Preconditions.fail("NFC link is not connected");
            return null;
        }
        return link.transceive(command);
    }

    /**
     * Only status 9000 passes. Low-power statuses become LOW_POWER, which the retry logic in
     * transferImage never retries; every other status becomes APDU_ERROR, with the word shown as
     * four hex digits, e.g. 0x6A82 as "6A82".
     */
    public static void checkSw(byte[] response, String operation) throws NfcError {
        int sw = ApduCodes.statusWord(response);
        if (sw == 0x9000) return;
        String code = ApduCodes.isLowPower(sw) ? "LOW_POWER" : "APDU_ERROR";
        throw new NfcError(code, String.format("%s failed (SW=%04X: %s)", operation, sw, ApduCodes.describeStatus(sw)));
    }

    /**
     * Runs a full write and returns a WriteResult whose third argument is true only when the write
     * was skipped because the tag already shows the image. Stage timers are closed in finally
     * blocks, so timings are recorded even when a step throws. Any NfcError passes through
     * unchanged; an IOException becomes TAG_LOST and any other exception becomes PROTOCOL_ERROR,
     * using its message or, failing that, its class name.
     */
    public WriteResult showImage(ImageSource imageSource) throws NfcError {
        try {
            reportProgress("connecting", 1, "Connecting to token…");

            // The connect stage covers both connecting and setting the poll timeout, and the link
            // is only connected if it isn't already.
            session.beginStage("connect");
            try {
                if (!link.isConnected()) {
                    link.connect();
                }
                link.setTimeout(settings.getPollTimeout());
            } finally {
                session.endStage("connect");
            }
            // Records the link's transceive limits for diagnostics.
            session.getExtra().put("maxTransceive", link.getMaxTransceiveLength());
            session.getExtra().put("extendedApdu", link.isExtendedLengthApduSupported());

            PanelInfo panel;
            TagInfo tagInfo;
            EncodedImage image;
            boolean multiColour;
            String recordStatus;
            Integer recordSlot;

            byte[] getInfo = (settings.getCacheTagInfo()) ? cachedInfo : null;
            if (getInfo != null) {
                session.getExtra().put("getInfoCached", true);
            } else {
                session.beginStage("getInfo");
                try {
                    getInfo = transceive(NfcEinkDisplay.getInfoCommand);
                } finally {
                    session.endStage("getInfo");
                }
                // status word from the last two bytes, -1 if the response is too short
                int getInfoSw = getInfo.length >= 2
                        ? (getInfo[getInfo.length - 2] & 0xFF) << 8 | getInfo[getInfo.length - 1] & 0xFF
                        : -1;
                // Only a successful response reaches the listener, but the parsing below still
                // runs on whatever bytes came back.
                if (getInfoSw == 0x9000) infoListener.invoke(getInfo);
            }
            tagInfo = TagInfoKt.parseTagInfo(getInfo);
            try {
                // A temporary display object is built only to parse the panel description out of
                // the GET INFO bytes.
                NfcEinkDisplay einkDisplay = new NfcEinkDisplay(
                        EinkImageProcessor.TYPE_3, logger, new ProgressReporter(0), null);
                panel = einkDisplay.parsePanelInfo(getInfo);
            } catch (NfcError panelError) {
                logger.invoke("Could not interpret GET INFO (" + panelError.getMessage()
                        + "); assuming 2.9\" 296×128 four-colour");
                // When parsing fails, the code assumes a 296×128 four-colour panel and keeps the
                // raw response as hex for diagnostics.
                panel = new PanelInfo(
                        296, 128, DisplayPalette.BWRY_4COLOR, -1, true, "UNKNOWN",
                        HexUtils.toHex(getInfo), true);
            }
            session.getExtra().put("panel", panel.describe());
            session.getExtra().put("tag", tagInfo.toMap());

            {
                String panelDescription = panel.describe();
                Number cosRev = tagInfo.cosVersion;
                // Fields the tag didn't report are logged as "?"; the COS revision is shown as two
                // hex digits, e.g. 5 as 0x05.
                String cosText = (cosRev != null) ? String.format("0x%02X", cosRev.intValue()) : "?";
                Object slotsText = (tagInfo.slots != null) ? tagInfo.slots : (Object) "?";
                Integer userKb = tagInfo.userDataKb;
                Object userKbText = (userKb != null) ? userKb : (Object) "?";
                logger.invoke("Panel " + panelDescription + ", COS " + cosText
                        + ", slots " + slotsText + ", user data " + userKbText + " KB");
            }
            reportProgress("connecting", 2, "Found " + panel.describe());

            // Slot 0 is always accepted; a higher slot needs a reported slot count greater than
            // it. With 2 slots, slots 0 and 1 pass and slot 2 fails with CONFIG_ERROR.
            if (settings.getSlot() > 0
                    && (tagInfo.slots == null || settings.getSlot() >= tagInfo.slots)) {
                throw new NfcError("CONFIG_ERROR",
                        "Slot " + settings.getSlot() + " not available (tag reports "
                                + (tagInfo.slots != null ? tagInfo.slots : (Object) "no") + " image slots)");
            }

            // A refresh-only write prepares no image, so the transfer and the record write below
            // are skipped and only the refresh of the configured slot runs.
            if (settings.isSlotRefreshOnly()) {
                image = null;
            } else {
                session.beginStage("prepare");
                try {
                    // The image source is given the resolved panel and must return an image whose
                    // size matches it, otherwise IMAGE_SIZE is thrown.
                    image = (EncodedImage) imageSource.invoke(panel);
                    if (!image.matches(panel)) {
                        throw new NfcError("IMAGE_SIZE",
                                "Encoded image " + image.width + "×" + image.height
                                        + " does not match panel " + panel.describe());
                    }
                    session.imageRawBytes = image.data.length;
                    session.getExtra().put("image", image.toMap());
                } finally {
                    session.endStage("prepare");
                }
            }

            // Every palette other than two-colour black and white counts as multi-colour;
            // refreshDisplay uses this to choose its idle and quiet timings.
            multiColour = panel.palette != DisplayPalette.BW_2COLOR;

            reportProgress("writing", 3, "Authenticating…");
            session.beginStage("auth");
            try {
                // The verify response reuses the getInfo variable. Authentication must succeed
                // before any record or image command is sent.
                getInfo = transceive(NfcEinkDisplay.verifyCommand);
            } finally {
                session.endStage("auth");
            }
            checkSw(getInfo, "Authentication");

            // The record status ends as off, unavailable, none, match, different, readFailed:XXXX,
            // written or writeFailed, and is returned in the result.
            recordStatus = "off";
            RefreshMode recordMode = settings.displayRecord;
            // A null record slot means the tag offers no display record, so the record check,
            // invalidation and write are all skipped.
            recordSlot = tagInfo.recordSlot();
            // delta transfer needs the display record, so it is at least tracked
            if (settings.deltaTransfer && recordMode == RefreshMode.OFF) {
                recordMode = RefreshMode.TRACK;
            }
            RecordKey priorRecord;
            ArrayList<Integer> changedBlocks;
            if (recordMode == RefreshMode.OFF) {
                priorRecord = null;
                changedBlocks = null;
            } else {
                if (recordSlot == null) {
                    priorRecord = null;
                    recordStatus = "unavailable";
                } else {
                    session.beginStage("recordCheck");
                    try {
                        // Reads 64 bytes of the record and strips the two status bytes before
                        // parsing.
                        byte[] rawRecord = transceive(ApduCodes.readRecord(recordSlot, 64));
                        if (ApduCodes.statusWord(rawRecord) == 0x9000) {
                            byte[] data = ArraysKt.copyOfRange(rawRecord, 0, rawRecord.length - 2);
                            priorRecord = RecordCodec.parseRecord(data);
                            // A null parse result means the slot holds no valid record.
                            if (priorRecord == null) {
                                recordStatus = "none";
                            } else if (image != null) {
                                // A match needs both the same slot and the same image digest. A
                                // refresh-only write has no image to compare, so it counts as
                                // different.
                                recordStatus = priorRecord.matches(settings.getSlot(), image.digest.getValue())
                                        ? "match" : "different";
                            } else {
                                recordStatus = "different";
                            }
                        } else {
                            priorRecord = null;
                            recordStatus = String.format("readFailed:%04X", ApduCodes.statusWord(rawRecord));
                        }
                    } finally {
                        session.endStage("recordCheck");
                    }
                }
                logger.invoke("Display record: " + recordStatus);

                if (!settings.deltaTransfer || image == null) {
                    changedBlocks = null;
                } else {
                    int[] crcs = image.blockCrcs.getValue();
                    // diff gives the indices of changed blocks, or null when the record can't be
                    // used, in which case every block is sent. An empty list means nothing
                    // changed.
                    changedBlocks = (priorRecord != null) ? priorRecord.diff(crcs, settings.getSlot()) : null;
                    session.getExtra().put("deltaBlocks",
                            changedBlocks != null ? (Object) changedBlocks : (Object) "full");
                    if (changedBlocks == null) {
                        logger.invoke("Delta transfer: no usable record, sending every block");
                    } else {
                        logger.invoke("Delta transfer: " + changedBlocks.size() + "/" + crcs.length + " blocks changed");
                    }
                }
                // Only SKIP_IDENTICAL mode returns early on a match, before any image, refresh or
                // record command.
                if (Intrinsics.areEqual(recordStatus, "match") && recordMode == RefreshMode.SKIP_IDENTICAL) {
                    session.outcome = "skipped";
                    reportProgress("done", 100, "Token already shows this art");
                    return new WriteResult(panel, tagInfo, true, recordStatus);
                }

                // The record is invalidated before the panel content changes and rewritten only
                // after a successful refresh. If a transfer or refresh throws in between, the tag
                // is left with no record claiming to match its content. This is not done when the
                // record read failed.
                if (recordSlot != null && !StringsKt.startsWith(recordStatus, "readFailed", false)) {
                    session.beginStage("recordInvalidate");
                    try {
                        checkSw(transceive(ApduCodes.writeRecord(recordSlot, RecordKey.INVALIDATE)), "Record invalidate");
                    } finally {
                        session.endStage("recordInvalidate");
                    }
                }
            }
            if (image != null) {
                // An empty change list means no packets are sent, but the refresh below still
                // runs.
                if (changedBlocks != null && changedBlocks.isEmpty()) {
                    session.getExtra().put("transferMode", "none (unchanged)");
                    logger.invoke("Image unchanged in slot " + settings.getSlot() + "; skipping transfer");
                } else {
                    transferImage(image, tagInfo, panel, changedBlocks);
                }
            }

            reportProgress("refreshing", 15, "Refreshing display — keep holding…");
            refreshDisplay(multiColour);

            // The record is written only when the record mode is on, a slot exists, an image was
            // sent and the record read didn't fail.
            if (recordMode != RefreshMode.OFF && recordSlot != null && image != null
                    && !StringsKt.startsWith(recordStatus, "readFailed", false)) {
                // A record-write failure is caught and logged, and the write still counts as a
                // success, with the record status set to writeFailed.
                try {
                    session.beginStage("recordWrite");
                    try {
                        // at most 8 block CRCs fit in the record
                        int[] crcs = image.blockCrcs.getValue();
                        if (crcs.length > 8) crcs = null;
                        if (crcs == null) crcs = new int[0];
                        int slot = settings.getSlot();
                        // The record stores only the first 16 digest bytes and the time in whole
                        // seconds since the epoch, cut to 32 bits.
                        byte[] digestPrefix = Arrays.copyOf(image.digest.getValue(), 16);
                        long timestamp = System.currentTimeMillis() / 1000L;
                        if (crcs.length > 8) {
                            throw new IllegalArgumentException("at most 8 block CRCs");
                        }
                        // 64-byte record: header, slot, CRC count, digest prefix, timestamp, block CRCs
                        byte[] record = new byte[64];
                        // The 12 header bytes are copied first, and then bytes 4 to 6 are
                        // overwritten with version 2, the slot and the CRC count. Digest bytes
                        // then fill offsets 8..23, the timestamp 24..27, and each CRC takes 4
                        // bytes from offset 32, so CRC 7 lands at 60..63, the end of the record.
                        ArraysKt.copyInto(RecordKey.HEADER, record, 0, 0, 12);
                        record[4] = 2;
                        record[5] = (byte) slot;
                        record[6] = (byte) crcs.length;
                        ArraysKt.copyInto(digestPrefix, record, 8, 0, 16);
                        RecordCodec.putInt(record, 24, (int) timestamp);
                        for (int i = 0; i < crcs.length; i++) {
                            RecordCodec.putInt(record, i * 4 + 32, crcs[i]);
                        }
                        checkSw(transceive(ApduCodes.writeRecord(recordSlot, record)), "Record write");
                    } finally {
                        session.endStage("recordWrite");
                    }
                    recordStatus = "written";
                } catch (Exception ex) {
                    logger.invoke("Display record write failed (ignored): " + ex.getMessage());
                    recordStatus = "writeFailed";
                }
            }
            session.outcome = "success";
            reportProgress("done", 100, "Done!");
            return new WriteResult(panel, tagInfo, false, recordStatus);
        } catch (NfcError error) {
            throw error;
        } catch (IOException error) {
            String errorMessage = error.getMessage();
            throw new NfcError("TAG_LOST",
                    "Lost contact with the token (" + (errorMessage != null ? errorMessage : "I/O error")
                            + "). Hold the phone still against it and try again.", error);
        } catch (Exception error) {
            String errorMessage = error.getMessage();
            throw new NfcError("PROTOCOL_ERROR",
                    "Unexpected error: "
                            + (errorMessage != null ? errorMessage : error.getClass().getSimpleName()),
                    error);
        }
    }

    /**
     * LZO is used only when compression is enabled, the panel accepts compressed data and the tag
     * doesn't report deltaSupported as false; null counts as allowed. Delta mode also needs a
     * change list. Every attempt resends the whole packet list from the first packet. If a delta
     * transfer fails while the link is connected, and not from low power, the code rebuilds the
     * packets as a full LZO image once, without counting that as an attempt. Other failures are
     * retried up to transferRetries times while connected.
     */
    public void transferImage(EncodedImage image, TagInfo tagInfo, PanelInfo panel, ArrayList<Integer> changedBlocks)
            throws NfcError, IOException {
        boolean useLzo = settings.compression && panel.compressed
                && (tagInfo.deltaSupported == null || tagInfo.deltaSupported);
        DeltaState deltaState = new DeltaState();
        deltaState.active = useLzo && changedBlocks != null;
        ArrayList<byte[]> packets = buildApduPackets(useLzo, image, this, deltaState, changedBlocks);
        // Records the transfer mode as raw, lzo-delta or lzo.
        session.extra.put("transferMode", !useLzo ? "raw"
                : deltaState.active ? "lzo-delta" : "lzo");

        // Counts only ordinary retries, not the single fallback from delta to full.
        int attempt = 0;
        while (true) {
            try {
                // imageMode marks the metrics as inside the image transfer; both the success path
                // and the NfcError path reset it.
                session.imageMode = true;
                session.beginStage("transfer");
                int apduIndex = 0;
                try {
                    for (byte[] packet : packets) {
                        int sequence = apduIndex++;
                        if (sequence < 0) CollectionsKt.throwIndexOverflow();
                        checkSw(transceive(packet), "Image packet " + (sequence + 1) + "/" + packets.size());
                        // Progress runs from 4 to 14 over the packets: with 20 packets, packet 10
                        // gives 4 + floorDiv(100, 20) = 9 and the last gives 14.
                        reportProgress("writing",
                                4 + Math.floorDiv(10 * (sequence + 1), packets.size()),
                                "Sending image (" + (sequence + 1) + "/" + packets.size() + ")…");
                    }
                } finally {
                    session.endStage("transfer");
                }
                session.imageMode = false;
                break; // transfer succeeded
            } catch (NfcError error) {
                session.imageMode = false;
                String errorCode = error.code;
                if (deltaState.active && link.isConnected() && !Intrinsics.areEqual(errorCode, "LOW_POWER")) {
                    logger.invoke("Delta transfer rejected (" + error.getMessage() + "); sending the full image");
                    session.extra.put("deltaRejected", error.getMessage());
                    session.extra.put("transferMode", "lzo (delta fallback)");
                    session.retries++;
                    // Turning delta off makes the rebuilt list cover every block, and means this
                    // branch can't be taken again.
                    deltaState.active = false;
                    packets = buildApduPackets(useLzo, image, this, deltaState, changedBlocks);
                } else {
                    // Gives up when the retries are used up, the link has dropped or the token
                    // reports low power.
                    if (attempt >= settings.transferRetries || !link.isConnected()
                            || Intrinsics.areEqual(errorCode, "LOW_POWER")) {
                        throw error;
                    }
                    attempt++;
                    session.retries++;
                    logger.invoke("Transfer error (" + error.getMessage()
                            + "); restarting image transfer, retry " + (attempt));
                }
            }
        }
        // success path — log summary
        {
            int packetCount = packets.size();
            String modeLabel = useLzo ? "LZO" : "raw";
            int rawBytes = image.data.length;
            // In LZO mode the payload size comes from the image's compressed payload. In delta
            // mode fewer packets may have been sent than this covers.
            int payloadBytes = useLzo ? image.payloadSize() : image.data.length;
            logger.invoke("Sent " + packetCount + " " + modeLabel + " APDUs (" + rawBytes
                    + " B raw, " + payloadBytes + " B payload)");
        }
    }

    /**
     * When multiColour is false, the idle fallback is capped at 2500 ms, and the quiet period at 1000
     * ms when adaptivePoll is set.
     */
    public void refreshDisplay(boolean multiColour) throws NfcError, IOException, InterruptedException {
        // Sends the refresh command, retrying once without screen detection when detection fails.
        // A blocking refresh is then confirmed with a single status read; in poll mode, or when
        // that read doesn't confirm idle, the status is polled until idle or until the timeout.
        byte[] statusPoll = NfcEinkDisplay.refreshStatusCommand;
        Map<String, Object> extra = session.extra;
        // POLL mode asks for a refresh command that returns at once. Any other mode is treated as
        // blocking, where the command returns once the panel has finished.
        boolean pollMode = settings.refreshMode == PollMode.POLL;
        byte[] refreshCmd = ApduCodes.refreshCommand(
                settings.powerOnDelay100ms,
                settings.slot,
                settings.skipScreenDetect,
                pollMode);
        extra.put("refreshCommand", HexUtils.toHex(refreshCmd));
        // The milestone is marked before the command goes out, so it times the whole refresh
        // command.
        session.markMilestone("refreshCommandSent");

        byte[] refreshResponse;
        session.beginStage("refreshCommand");
        try {
            refreshResponse = transceive(refreshCmd);
        } finally {
            session.endStage("refreshCommand");
        }
        int sw = ApduCodes.statusWord(refreshResponse);

        // On status 68C6 or 6986, when detection was not already skipped, the command is rebuilt
        // with skipScreenDetect set and sent once more, counting as a retry.
        if ((sw == 0x68C6 || sw == 0x6986) && !settings.skipScreenDetect) {
            logger.invoke(String.format("Screen detection failed (SW=%04X); retrying with detection skipped", sw));
            session.retries++;
            byte[] retryCommand = ApduCodes.refreshCommand(
                    settings.powerOnDelay100ms,
                    settings.slot,
                    true,
                    pollMode);
            session.markMilestone("refreshCommandSent");
            session.beginStage("refreshCommand");
            try {
                refreshResponse = transceive(retryCommand);
            } finally {
                session.endStage("refreshCommand");
            }
            sw = ApduCodes.statusWord(refreshResponse);
        }
        // Low power becomes LOW_POWER, 68CB becomes REFRESH_TIMEOUT and any other failure becomes
        // REFRESH_FAILED.
        if (sw != 0x9000) {
            String errorCode;
            if (ApduCodes.isLowPower(sw)) {
                errorCode = "LOW_POWER";
            } else if (sw == 0x68CB) {
                errorCode = "REFRESH_TIMEOUT";
            } else {
                errorCode = "REFRESH_FAILED";
            }
            throw new NfcError(errorCode, String.format("Refresh failed (SW=%04X: %s)", sw, ApduCodes.describeStatus(sw)));
        }

        // blocking refresh: the command returns once the panel is done, confirm with one status read
        if (!pollMode) {
            long refreshStart = System.nanoTime();
            // refreshComplete is stamped before the confirm read; if polling follows, the poll
            // loop stamps it again when idle is seen.
            session.milestones.put("refreshComplete", refreshStart);

            byte[] confirmResponse = null;
            try {
                // An I/O error here is only treated as an unconfirmed refresh, which falls back to
                // polling.
                confirmResponse = transceive(statusPoll);
            } catch (IOException ignored) {
            }

            // Idle is confirmed only when the first response byte is 00 and the status word is
            // 9000.
            boolean confirmedIdle = confirmResponse != null && confirmResponse.length != 0
                    && (confirmResponse[0] & 0xFF) == 0x00
                    && (confirmResponse.length >= 2
                            ? (confirmResponse[confirmResponse.length - 2] & 0xFF) << 8
                                    | confirmResponse[confirmResponse.length - 1] & 0xFF
                            : -1) == 0x9000;

            String confirmHex = (confirmResponse != null) ? HexUtils.toHex(confirmResponse) : null;
            extra.put("blockingConfirm", confirmHex);
            if (confirmedIdle) {
                double elapsedMs = (System.nanoTime() - session.startNanos) / 1E06;
                logger.invoke("Blocking refresh returned after " + String.format("%.0f", elapsedMs) + " ms; BUSY confirmed idle");
                return;
            }
            logger.invoke("Blocking refresh returned but BUSY not confirmed idle; falling back to polling");
        }

        // Every timing below, quiet period, idle fallback and timeout, is measured from this
        // point, not from when the command was sent.
        long startNanos = System.nanoTime();
        long expected = settings.expectedRefreshMs;
        long timeout = settings.refreshTimeoutMs;
        long quietMs = settings.initialPollDelayMs;

        long idleFallback = settings.idleFallbackMs;
        long effectiveIdleFallback = idleFallback;
        // Example: with idleFallbackMs at 4000, a two-colour panel uses 2500, while a multi-colour
        // panel keeps 4000.
        if (!multiColour) {
            effectiveIdleFallback = Math.min(idleFallback, 2500L);
        }

        if (settings.adaptivePoll && !multiColour) {
            quietMs = Math.min(quietMs, 1000L);
        }

        extra.put("quietMs", quietMs);

        // wait out the quiet period before the first status poll
        while (true) {
            long elapsed = (System.nanoTime() - startNanos) / 1000000L;
            if (elapsed >= quietMs) {
                break;
            }
            if (!link.isConnected()) {
                throw new NfcError("TAG_LOST", "Token lost power during refresh. Hold the phone still and try again.");
            }
            reportRefreshProgress(expected, 84, this, startNanos);
            long remaining = quietMs - (System.nanoTime() - startNanos) / 1000000L;
            sleepTimed(this, Math.max(1L, Math.min(250L, remaining)));
        }

        // sawBusy records whether any busy status was seen, earlyIdle counts idle replies ignored
        // before busy, and consecutiveIoErrors counts poll I/O failures in a row.
        boolean sawBusy = false;
        int earlyIdle = 0;
        int consecutiveIoErrors = 0;
        while (true) {
            long elapsed2 = (System.nanoTime() - startNanos) / 1000000L;
            if (elapsed2 >= timeout) {
                break;
            }
            if (!link.isConnected()) {
                throw new NfcError("TAG_LOST", "Token lost power during refresh. Hold the phone still and try again.");
            }

            long pollTransceiveStart = System.nanoTime();
            byte[] pollResponse;
            try {
                // Up to two I/O errors in a row are tolerated; a third, or any error after the
                // link has dropped, is rethrown. The poll count and wire time are updated in the
                // finally block, so failed polls count too.
                pollResponse = transceive(statusPoll);
                consecutiveIoErrors = 0;
            } catch (IOException ex) {
                consecutiveIoErrors++;
                session.retries++;
                if (consecutiveIoErrors > 2 || !link.isConnected()) {
                    throw ex;
                }
                logger.invoke("Status poll I/O error (" + ex.getMessage() + "); retrying");
                pollResponse = null;
            } finally {
                session.pollCount++;
                session.pollWireNanos += System.nanoTime() - pollTransceiveStart;
            }

            if (pollResponse != null) {
                int pollSw = ApduCodes.statusWord(pollResponse);
                // A valid status reply needs status 9000 and at least one byte before it: a busy
                // status byte followed by the two status bytes.
                if (pollSw != 0x9000 || pollResponse.length < 3) {
                    if (ApduCodes.isLowPower(pollSw)) {
                        throw new NfcError("LOW_POWER",
                                String.format("Token reported low power during refresh (SW=%04X). Move the phone to the strongest spot and try again.", pollSw));
                    }
                    throw new NfcError("APDU_ERROR",
                            String.format("Refresh status read failed (SW=%04X: %s)", pollSw, ApduCodes.describeStatus(pollSw)));
                }
                // Any nonzero first byte means busy; firstBusy is stamped only on the first one.
                int status = pollResponse[0] & 0xFF;
                if (status != 0) {
                    if (!sawBusy) session.markMilestone("firstBusy");
                    sawBusy = true;
                } else {
                    // idle before any BUSY is ignored until the fallback delay has passed
                    boolean allowIdle = (System.nanoTime() - startNanos) / 1000000L >= effectiveIdleFallback;
                    // Idle is accepted once busy has been seen, when busy-before-idle isn't
                    // required, or once the idle fallback has passed. For example, with a 2500 ms
                    // fallback, idle at 800 ms with no busy seen is counted and polling goes on.
                    if (!sawBusy && settings.requireBusyBeforeIdle && !allowIdle) {
                        if (earlyIdle == 0) session.markMilestone("firstEarlyIdle");
                        earlyIdle++;
                    } else {
                        session.markMilestone("refreshComplete");
                        extra.put("busyObserved", sawBusy);
                        extra.put("earlyIdleIgnored", earlyIdle);
                        logger.invoke("Refresh complete after " + (System.nanoTime() - startNanos) / 1000000L
                                + " ms (" + session.pollCount + " polls" + (sawBusy ? "" : ", BUSY never observed") + ")");
                        return;
                    }
                }
            }
            // The timeout is checked only at the top of the loop, so the last sleep can run
            // slightly past it.
            reportRefreshProgress(expected, 84, this, startNanos);
            sleepTimed(this, settings.pollIntervalMs);
        }

        extra.put("busyObserved", sawBusy);
        extra.put("earlyIdleIgnored", earlyIdle);
        // The timeout is shown in whole seconds by integer division, so 30500 ms reads as 30s.
        throw new NfcError("REFRESH_TIMEOUT",
                "Display didn't confirm refresh within " + (timeout / 1000L) + "s");
    }

    /**
     * Sleeps only for a positive duration, but adds the measured elapsed time to the session's
     * sleep total on every call.
     */
    public static void sleepTimed(NfcEpaperWriter writer, long ms) throws InterruptedException {
        long started = System.nanoTime();
        if (ms > 0) Thread.sleep(ms);
        writer.session.sleepNanos += System.nanoTime() - started;
    }

    /**
     * Maps elapsed time over expected time onto 15..15+span, clamped to 15..99. With 10000 ms
     * expected and 5000 ms elapsed, 0.5 × 84 = 42, so 57 is reported. The message switches once
     * the elapsed time reaches the expected time.
     */
    public static void reportRefreshProgress(long expectedRefreshMs, int span, NfcEpaperWriter writer, long startNanos) {
        long elapsedMs = (System.nanoTime() - startNanos) / 1000000L;
        boolean beforeOverrun = elapsedMs < expectedRefreshMs;
        double fraction = RangesKt.coerceIn((double) elapsedMs / expectedRefreshMs, 0.0, 1.0);
        writer.reportProgress("refreshing",
                RangesKt.coerceIn((int) (fraction * span) + 15, 15, 99),
                beforeOverrun ? "Refreshing e-paper — keep holding…" : "Almost done — keep holding…");
    }

    /**
     * Builds the image APDUs in one of two formats: fragmented LZO blocks with F0 D3 headers, or
     * fixed 250-byte raw chunks with F0 D2 headers. The slot must be in 0..127.
     */
    public static ArrayList<byte[]> buildApduPackets(
            boolean useLzo, EncodedImage image, NfcEpaperWriter writer,
            DeltaState deltaState, List<Integer> changedBlocks) {
        WriteConfig settings = writer.settings;
        if (useLzo) {

            ArrayList<byte[]> blocks = image.blocks;
            int slot = settings.slot;
            int packetSize = settings.fragmentSize;
            // In delta mode only the changed block indices are sent, each keeping its original
            // index in the packet header.
            List<Integer> changed = deltaState.active ? changedBlocks : null;

            // The fragment size must be in 32..250.
            if (!(32 <= packetSize && packetSize < 251)) {
                Preconditions.throwIllegalArgument("fragment size must be 32..250");
                return null;
            }
            if (!(slot >= 0 && slot < 128)) {
                Preconditions.throwIllegalArgument("Failed requirement.");
                return null;
            }
            ArrayList<byte[]> packets = new ArrayList<byte[]>();
            int blockIdx = 0;
            for (byte[] block : blocks) {
                int idx = blockIdx++;
                if (idx < 0) CollectionsKt.throwIndexOverflow();
                // skip block by index in delta-update set
                if (changed != null && !changed.contains(idx)) continue;
                // An empty compressed block is rejected rather than sent as nothing.
                if (!(block.length != 0)) {
                    Preconditions.fail("empty compressed block " + idx);
                    return null;
                }
                int off = 0;
                int frag = 0;
                // Header: F0 D3, the slot, 1 on a block's last fragment, a length of fragLen + 2
                // covering the block-index and fragment-number bytes, then the data. A 300-byte
                // block with 250-byte fragments gives a 257-byte APDU (fragment 0, not last) and a
                // 57-byte one (fragment 1, last). Both indices keep only their low 8 bits.
                while (off < block.length) {
                    int fragLen = Math.min(packetSize, block.length - off);
                    boolean isLast = (off + fragLen == block.length);
                    byte[] apdu = new byte[fragLen + 7];
                    apdu[0] = (byte) 0xF0;
                    apdu[1] = (byte) 0xD3;
                    apdu[2] = (byte) slot;
                    apdu[3] = (byte) (isLast ? 1 : 0);
                    apdu[4] = (byte) (fragLen + 2);
                    apdu[5] = (byte) (idx & 0xFF);
                    apdu[6] = (byte) (frag & 0xFF);
                    System.arraycopy(block, off, apdu, 7, fragLen);
                    packets.add(apdu);
                    frag++;
                    off += fragLen;
                }
            }
            return packets;
        } else {

            // Raw data is cut into 250-byte chunks, each sent in a fixed 255-byte APDU: F0 D2, the
            // slot, the chunk index, FA (250), then the chunk.
            byte[] data = image.data;
            int slot = settings.slot;

            if (!(slot >= 0 && slot < 128)) {
                Preconditions.throwIllegalArgument("Failed requirement.");
                return null;
            }
            // Ceiling division: 1000 bytes give 4 chunks and 1001 give 5, the last holding 1 data
            // byte. At most 256 chunks (64000 bytes) keeps the index within one byte.
            int chunks = (data.length + 249) / 250;
            if (!(chunks <= 256)) {
                Preconditions.throwIllegalArgument("image too large for single-byte packet index");
                return null;
            }
            ArrayList<byte[]> packets = new ArrayList<>(chunks);
            for (int index = 0; index < chunks; index++) {
                int off = 250 * index;
                int chunkLength = Math.min(250, data.length - off);
                byte[] apdu = new byte[255];
                // a short last chunk is padded with 0x01
                if (chunkLength < 250) {
                    // Padding starts after the 5-byte header, and the data copy then overwrites
                    // its start.
                    for (int i = 5; i < 255; i++) apdu[i] = 1;
                }
                apdu[0] = (byte) 0xF0;
                apdu[1] = (byte) 0xD2;
                apdu[2] = (byte) slot;
                apdu[3] = (byte) (index & 0xFF);
                apdu[4] = (byte) 0xFA;
                System.arraycopy(data, off, apdu, 5, chunkLength);
                packets.add(apdu);
            }
            return packets;
        }
    }

}
