/*
 * Holds the immutable tuning values of a write and refresh flow, with two presets. The full
 * constructor stores its arguments as given; the mask constructor substitutes a fixed default for
 * each field whose bit is set. copy() rebuilds a config from new numeric values unless their bit
 * keeps the old one, and clamped() feeds it values forced into range. PRODUCTION traces to all
 * defaults except its strategy name; LEGACY also keeps its own engine, poll delays, timeout,
 * expected refresh and false cache and adaptive flags.
 */
package unnamed;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Tuning parameters for the write flow.
 */
public final class WriteConfig {
    /**
     * Optimized production configuration.
     */
    public static final WriteConfig PRODUCTION = new WriteConfig("production-optimized", null, null, 0, false, 0L, 0L,
            0L, false, 0, false, 0, false, null, false, false, true, false, 0L, 0, false, 8323070);

    /**
     * Legacy baseline configuration.
     */
    public static final WriteConfig LEGACY = new WriteConfig("legacy", "legacy", null, 0, false, 15000L, 500L, 30000L,
            false, 0, false, 0, false, null, false, false, false, false, 24000L, 0, false, 7797532);

    /** Submission strategy: controls how the display refresh is submitted. */
    public final String strategy;

    /** Write engine selector. */
    public final String engine;

    /** Refresh completion behavior (POLL or BLOCKING). */
    public final PollMode refreshMode;

    /** Power-on delay (0.1s units). Valid range: 1-10. */
    public final int powerOnDelay100ms;

    /** Skip the screen detection probe. */
    public final boolean skipScreenDetect;

    /** Initial delay before the first poll attempt. */
    public final long initialPollDelayMs;

    /** Polling interval between attempts. */
    public final long pollIntervalMs;

    /** Overall refresh timeout. The BLOCKING transport timeout is derived from this value. */
    public final long refreshTimeoutMs;

    /** Enable compression for image data. */
    public final boolean compression;

    /** Image fragment size in bytes. Valid range: 32-250. */
    public final int fragmentSize;

    /** Enable the image cache. */
    public final boolean useCache;

    /** Target slot (0-127). */
    public final int slot;

    /** Slot-based refresh mode. */
    public final boolean slotRefreshOnly;

    /** Display layout record type. */
    public final RefreshMode displayRecord;

    /** Allow delta transfers. */
    public final boolean deltaTransfer;

    /** Cache tag info before the image write. */
    public final boolean cacheTagInfo;

    /** Adaptive poll loop. */
    public final boolean adaptivePoll;

    /** Require a busy state before an idle state counts as completion. */
    public final boolean requireBusyBeforeIdle;

    /** Idle fallback (ms). */
    public final long idleFallbackMs;

    /** Expected refresh duration (ms). */
    public final long expectedRefreshMs;

    /** Max retries for transport errors. */
    public final int transferRetries;

    /** Presence check delay (ms) after transport errors. */
    public final int presenceCheckDelayMs;

    /** Log full APDUs (command + response). */
    public final boolean logApdus;

    /**
     * Creates a config where every field whose bit is set in {@code mask} takes its default value.
     * The idle fallback and the transfer retries always take their defaults.
     */
    public WriteConfig(String strategy, String engine, PollMode refreshMode, int powerOnDelay100ms,
            boolean skipScreenDetect, long initialPollDelayMs, long pollIntervalMs, long refreshTimeoutMs,
            boolean compression, int fragmentSize, boolean useCache, int slot, boolean slotRefreshOnly,
            RefreshMode displayRecord, boolean deltaTransfer, boolean cacheTagInfo, boolean adaptivePoll,
            boolean requireBusyBeforeIdle, long expectedRefreshMs, int presenceCheckDelayMs, boolean logApdus,
            int mask) {
        // Defaults per bit: 0x1 strategy and 0x2 engine "optimized", 0x4 POLL, 0x8 power-on 5,
        // 0x10 skip detect true, 0x20 initial delay 0, 0x40 interval 100, 0x80 timeout 40000,
        // 0x100 compression true, 0x200 fragment 250, 0x400 cache true, 0x800 slot 0, 0x1000 slot
        // refresh false, 0x2000 record OFF, 0x4000 delta false, 0x8000 tag-info cache false,
        // 0x10000 adaptive true, 0x20000 busy-before-idle true, 0x80000 expected 18000, 0x200000
        // presence delay 250, 0x400000 logging false; idle fallback gets 15000 and retries 1.
        this((mask & 1) != 0 ? "optimized" : strategy, (mask & 2) != 0 ? "optimized" : engine,
                (mask & 4) != 0 ? PollMode.POLL : refreshMode, (mask & 8) != 0 ? 5 : powerOnDelay100ms,
                (mask & 0x10) != 0 ? true : skipScreenDetect, (mask & 0x20) != 0 ? 0L : initialPollDelayMs,
                (mask & 0x40) != 0 ? 100L : pollIntervalMs, (mask & 0x80) != 0 ? 40000L : refreshTimeoutMs,
                (mask & 0x100) != 0 ? true : compression, (mask & 0x200) != 0 ? 250 : fragmentSize,
                (mask & 0x400) != 0 ? true : useCache, (mask & 0x800) != 0 ? 0 : slot,
                (mask & 0x1000) != 0 ? false : slotRefreshOnly, (mask & 0x2000) != 0 ? RefreshMode.OFF : displayRecord,
                (mask & 0x4000) != 0 ? false : deltaTransfer, (0x8000 & mask) != 0 ? false : cacheTagInfo,
                (0x10000 & mask) != 0 ? true : adaptivePoll, (0x20000 & mask) != 0 ? true : requireBusyBeforeIdle,
                15000L, (0x80000 & mask) != 0 ? 18000L : expectedRefreshMs, 1,
                (0x200000 & mask) != 0 ? 250 : presenceCheckDelayMs, (mask & 0x400000) != 0 ? false : logApdus);
    }

    /**
     * Stores every argument unchanged, without range checks. Both presets pass null for
     * refreshMode and displayRecord, but their masks set 0x4 and 0x2000, so POLL and OFF arrive
     * here instead, and toMap and hashCode can call methods on them.
     */
    public WriteConfig(String strategy, String engine, PollMode refreshMode, int powerOnDelay100ms,
            boolean skipScreenDetect, long initialPollDelayMs, long pollIntervalMs, long refreshTimeoutMs,
            boolean compression, int fragmentSize, boolean useCache, int slot, boolean slotRefreshOnly,
            RefreshMode displayRecord, boolean deltaTransfer, boolean cacheTagInfo, boolean adaptivePoll,
            boolean requireBusyBeforeIdle, long idleFallbackMs, long expectedRefreshMs, int transferRetries,
            int presenceCheckDelayMs, boolean logApdus) {
        this.strategy = strategy;
        this.engine = engine;
        this.refreshMode = refreshMode;
        this.powerOnDelay100ms = powerOnDelay100ms;
        this.skipScreenDetect = skipScreenDetect;
        this.initialPollDelayMs = initialPollDelayMs;
        this.pollIntervalMs = pollIntervalMs;
        this.refreshTimeoutMs = refreshTimeoutMs;
        this.compression = compression;
        this.fragmentSize = fragmentSize;
        this.useCache = useCache;
        this.slot = slot;
        this.slotRefreshOnly = slotRefreshOnly;
        this.displayRecord = displayRecord;
        this.deltaTransfer = deltaTransfer;
        this.cacheTagInfo = cacheTagInfo;
        this.adaptivePoll = adaptivePoll;
        this.requireBusyBeforeIdle = requireBusyBeforeIdle;
        // idleFallbackMs and transferRetries can be chosen only through this constructor or
        // copy(); the mask constructor fixes them at 15000 and 1.
        this.idleFallbackMs = idleFallbackMs;
        this.expectedRefreshMs = expectedRefreshMs;
        this.transferRetries = transferRetries;
        this.presenceCheckDelayMs = presenceCheckDelayMs;
        this.logApdus = logApdus;
    }

    /**
     * Copies {@code config}; every field whose bit is set in {@code mask} keeps the value of {@code config}.
     */
    public static WriteConfig copy(WriteConfig config, String strategy, int powerOnDelay100ms,
            long initialPollDelayMs, long pollIntervalMs, long refreshTimeoutMs, int fragmentSize, int slot,
            long idleFallbackMs, long expectedRefreshMs, int transferRetries, int presenceCheckDelayMs, int mask) {
        // copy() reads only bits 0x1, 0x8, 0x20, 0x40, 0x80, 0x200, 0x800, 0x40000, 0x80000,
        // 0x100000 and 0x200000, at the same positions as in the mask constructor. Example: mask
        // 0x1 keeps config.strategy and takes every numeric argument as passed.
        String newStrategy = (mask & 1) != 0 ? config.strategy : strategy;
        int newPowerOnDelay100ms = (mask & 8) != 0 ? config.powerOnDelay100ms : powerOnDelay100ms;
        long newInitialPollDelayMs = (mask & 0x20) != 0 ? config.initialPollDelayMs : initialPollDelayMs;
        long newPollIntervalMs = (mask & 0x40) != 0 ? config.pollIntervalMs : pollIntervalMs;
        long newRefreshTimeoutMs = (mask & 0x80) != 0 ? config.refreshTimeoutMs : refreshTimeoutMs;
        int newFragmentSize = (mask & 0x200) != 0 ? config.fragmentSize : fragmentSize;
        int newSlot = (mask & 0x800) != 0 ? config.slot : slot;
        // 0x40000 and 0x100000 have an effect only here, as the mask constructor never reads them.
        long newIdleFallbackMs = (mask & 0x40000) != 0 ? config.idleFallbackMs : idleFallbackMs;
        long newExpectedRefreshMs = (mask & 0x80000) != 0 ? config.expectedRefreshMs : expectedRefreshMs;
        int newTransferRetries = (mask & 0x100000) != 0 ? config.transferRetries : transferRetries;
        int newPresenceCheckDelayMs = (mask & 0x200000) != 0 ? config.presenceCheckDelayMs : presenceCheckDelayMs;
        // Engine, refreshMode, displayRecord and every boolean always come from config; config
        // itself is not changed, since all fields are final.
        return new WriteConfig(newStrategy, config.engine, config.refreshMode, newPowerOnDelay100ms,
                config.skipScreenDetect, newInitialPollDelayMs, newPollIntervalMs, newRefreshTimeoutMs,
                config.compression, newFragmentSize, config.useCache, newSlot, config.slotRefreshOnly,
                config.displayRecord, config.deltaTransfer, config.cacheTagInfo, config.adaptivePoll,
                config.requireBusyBeforeIdle, newIdleFallbackMs, newExpectedRefreshMs, newTransferRetries,
                newPresenceCheckDelayMs, config.logApdus);
    }

    public final boolean getCacheTagInfo() {
        return cacheTagInfo;
    }

    /**
     * Derive transport timeout from refresh timeout.
     * BLOCKING mode needs a longer timeout to allow the display hardware to complete.
     */
    public final int getPollTimeout() {
        // Example: BLOCKING with a 40000 ms refresh timeout gives 45000; any other mode gives
        // 10000 whatever the timeout. After clamped() the BLOCKING result lies between 15000 and
        // 65000, well inside int range.
        if (refreshMode == PollMode.BLOCKING) {
            return (int) (refreshTimeoutMs + 5000L);
        }
        return 10000;
    }

    public final int getSlot() {
        return slot;
    }

    public final boolean isSlotRefreshOnly() {
        return slotRefreshOnly;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof WriteConfig)) {
            return false;
        }
        WriteConfig other = (WriteConfig) o;
        // Strings go through areEqual, which treats two nulls as equal; enums and primitives
        // compare with ==, and the first differing field ends the check.
        if (!Intrinsics.areEqual(strategy, other.strategy)) {
            return false;
        }
        if (!Intrinsics.areEqual(engine, other.engine)) {
            return false;
        }
        if (refreshMode != other.refreshMode) {
            return false;
        }
        if (powerOnDelay100ms != other.powerOnDelay100ms) {
            return false;
        }
        if (skipScreenDetect != other.skipScreenDetect) {
            return false;
        }
        if (initialPollDelayMs != other.initialPollDelayMs) {
            return false;
        }
        if (pollIntervalMs != other.pollIntervalMs) {
            return false;
        }
        if (refreshTimeoutMs != other.refreshTimeoutMs) {
            return false;
        }
        if (compression != other.compression) {
            return false;
        }
        if (fragmentSize != other.fragmentSize) {
            return false;
        }
        if (useCache != other.useCache) {
            return false;
        }
        if (slot != other.slot) {
            return false;
        }
        if (slotRefreshOnly != other.slotRefreshOnly) {
            return false;
        }
        if (displayRecord != other.displayRecord) {
            return false;
        }
        if (deltaTransfer != other.deltaTransfer) {
            return false;
        }
        if (cacheTagInfo != other.cacheTagInfo) {
            return false;
        }
        if (adaptivePoll != other.adaptivePoll) {
            return false;
        }
        if (requireBusyBeforeIdle != other.requireBusyBeforeIdle) {
            return false;
        }
        if (idleFallbackMs != other.idleFallbackMs) {
            return false;
        }
        if (expectedRefreshMs != other.expectedRefreshMs) {
            return false;
        }
        if (transferRetries != other.transferRetries) {
            return false;
        }
        if (presenceCheckDelayMs != other.presenceCheckDelayMs) {
            return false;
        }
        return logApdus == other.logApdus;
    }

    /**
     * Field values keyed by name; enum values are lower-cased.
     */
    public final Map toMap() {
        // Locale.ROOT keeps the lower-casing of enum names the same whatever the default locale.
        Locale locale = Locale.ROOT;
        // Keys are the field names; name() is called on refreshMode and displayRecord, so both
        // must be non-null, while numbers and booleans are boxed as they stand.
        Pair[] pairs = new Pair[] {
            new Pair<>("strategy", strategy),
            new Pair<>("engine", engine),
            new Pair<>("refreshMode", refreshMode.name().toLowerCase(locale)),
            new Pair<>("powerOnDelay100ms", powerOnDelay100ms),
            new Pair<>("skipScreenDetect", skipScreenDetect),
            new Pair<>("initialPollDelayMs", initialPollDelayMs),
            new Pair<>("pollIntervalMs", pollIntervalMs),
            new Pair<>("refreshTimeoutMs", refreshTimeoutMs),
            new Pair<>("compression", compression),
            new Pair<>("fragmentSize", fragmentSize),
            new Pair<>("useCache", useCache),
            new Pair<>("slot", slot),
            new Pair<>("slotRefreshOnly", slotRefreshOnly),
            new Pair<>("displayRecord", displayRecord.name().toLowerCase(locale)),
            new Pair<>("deltaTransfer", deltaTransfer),
            new Pair<>("cacheTagInfo", cacheTagInfo),
            new Pair<>("adaptivePoll", adaptivePoll),
            new Pair<>("requireBusyBeforeIdle", requireBusyBeforeIdle),
            new Pair<>("idleFallbackMs", idleFallbackMs),
            new Pair<>("expectedRefreshMs", expectedRefreshMs),
            new Pair<>("transferRetries", transferRetries),
            new Pair<>("presenceCheckDelayMs", presenceCheckDelayMs),
            new Pair<>("logApdus", logApdus),
        };
        // mapOf keeps insertion order, so iterating the map follows the field order above.
        return MapsKt.mapOf(pairs);
    }

    /**
     * Copy with clamping for safe runtime use.
     */
    public final WriteConfig clamped() {
        // Bounds: power-on 1-10, initial delay 0-20000, interval 50-2000, timeout 10000-60000,
        // fragment 32-250, slot 0-127, idle fallback 1000-30000, expected refresh 1000-60000,
        // retries 0-2, presence delay 50-2000. Mask 4453655 (0x43F517) sets 0x1 and no other bit
        // copy() reads, so strategy stays this.strategy despite the null argument and every
        // clamped value is used. Example: fragment 500 becomes 250 and interval 10 becomes 50.
        return copy(this, null, RangesKt.coerceIn(powerOnDelay100ms, 1, 10), RangesKt.coerceIn(initialPollDelayMs, 0L, 20000L),
                RangesKt.coerceIn(pollIntervalMs, 50L, 2000L), RangesKt.coerceIn(refreshTimeoutMs, 10000L, 60000L),
                RangesKt.coerceIn(fragmentSize, 32, 250), RangesKt.coerceIn(slot, 0, 127), RangesKt.coerceIn(idleFallbackMs, 1000L, 30000L),
                RangesKt.coerceIn(expectedRefreshMs, 1000L, 60000L), RangesKt.coerceIn(transferRetries, 0, 2),
                RangesKt.coerceIn(presenceCheckDelayMs, 50, 2000), 4453655);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the same order equals checks them, with ints and booleans combined
        // through ObjectUtils.hashStep; strategy, engine, refreshMode and displayRecord must be
        // non-null, since hashCode() is called on them directly.
        int result = strategy.hashCode() * 31;
        result = (engine.hashCode() + result) * 31;
        result = (refreshMode.hashCode() + result) * 31;
        result = ObjectUtils.hashStep(ObjectUtils.hashStep(powerOnDelay100ms, result, 31), 31, skipScreenDetect);
        result = (Long.hashCode(initialPollDelayMs) + result) * 31;
        result = (Long.hashCode(pollIntervalMs) + result) * 31;
        result = ObjectUtils.hashStep((Long.hashCode(refreshTimeoutMs) + result) * 31, 31, compression);
        result = ObjectUtils.hashStep(ObjectUtils.hashStep(fragmentSize, result, 31), 31, useCache);
        result = ObjectUtils.hashStep(ObjectUtils.hashStep(slot, result, 31), 31, slotRefreshOnly);
        result = ObjectUtils.hashStep(ObjectUtils.hashStep(ObjectUtils.hashStep(ObjectUtils.hashStep((displayRecord.hashCode() + result) * 31, 31, deltaTransfer), 31,
                cacheTagInfo), 31, adaptivePoll), 31, requireBusyBeforeIdle);
        result = (Long.hashCode(idleFallbackMs) + result) * 31;
        result = (Long.hashCode(expectedRefreshMs) + result) * 31;
        result = ObjectUtils.hashStep(transferRetries, result, 31);
        result = ObjectUtils.hashStep(presenceCheckDelayMs, result, 31);
        // logApdus is added last, with no multiply after it.
        return Boolean.hashCode(logApdus) + result;
    }

    @Override
    public final String toString() {
        // Enums print through their own toString here, while toMap lower-cases their name().
        StringBuilder builder = new StringBuilder("WriteConfig(strategy=");
        builder.append(strategy);
        builder.append(", engine=");
        builder.append(engine);
        builder.append(", refreshMode=");
        builder.append(refreshMode);
        builder.append(", powerOnDelay100ms=");
        builder.append(powerOnDelay100ms);
        builder.append(", skipScreenDetect=");
        builder.append(skipScreenDetect);
        builder.append(", initialPollDelayMs=");
        builder.append(initialPollDelayMs);
        builder.append(", pollIntervalMs=");
        builder.append(pollIntervalMs);
        builder.append(", refreshTimeoutMs=");
        builder.append(refreshTimeoutMs);
        builder.append(", compression=");
        builder.append(compression);
        builder.append(", fragmentSize=");
        builder.append(fragmentSize);
        builder.append(", useCache=");
        builder.append(useCache);
        builder.append(", slot=");
        builder.append(slot);
        builder.append(", slotRefreshOnly=");
        builder.append(slotRefreshOnly);
        builder.append(", displayRecord=");
        builder.append(displayRecord);
        builder.append(", deltaTransfer=");
        builder.append(deltaTransfer);
        builder.append(", cacheTagInfo=");
        builder.append(cacheTagInfo);
        builder.append(", adaptivePoll=");
        builder.append(adaptivePoll);
        builder.append(", requireBusyBeforeIdle=");
        builder.append(requireBusyBeforeIdle);
        builder.append(", idleFallbackMs=");
        builder.append(idleFallbackMs);
        builder.append(", expectedRefreshMs=");
        builder.append(expectedRefreshMs);
        builder.append(", transferRetries=");
        builder.append(transferRetries).append(", presenceCheckDelayMs=").append(presenceCheckDelayMs).append(", logApdus=");
        return builder.append(logApdus).append(")").toString();
    }
}
