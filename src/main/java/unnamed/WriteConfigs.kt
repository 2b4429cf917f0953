package unnamed

/**
 * The Kotlin side of WriteConfig.java: named-argument creation (defaults as the mask
 * constructor's), copy, normalized and profileName. profileName is the strategy, fastInit the
 * skipScreenDetect flag, powerOnDelay the 100 ms power-on units.
 */
fun WriteConfig(
    profileName: String = "optimized",
    engine: String = "optimized",
    refreshMode: PollMode = PollMode.POLL,
    powerOnDelay: Int = 5,
    fastInit: Boolean = true,
    initialPollDelayMs: Long = 0L,
    pollIntervalMs: Long = 100L,
    refreshTimeoutMs: Long = 40_000L,
    compression: Boolean = true,
    fragmentSize: Int = 250,
    useCache: Boolean = true,
    slot: Int = 0,
    slotRefreshOnly: Boolean = false,
    displayRecord: RefreshMode = RefreshMode.OFF,
    deltaTransfer: Boolean = false,
    cacheTagInfo: Boolean = false,
    adaptivePoll: Boolean = true,
    requireBusyBeforeIdle: Boolean = true,
    expectedRefreshMs: Long = 18_000L,
    presenceCheckDelayMs: Int = 250,
    logApdus: Boolean = false
): WriteConfig = WriteConfig(
    profileName, engine, refreshMode, powerOnDelay, fastInit, initialPollDelayMs, pollIntervalMs, refreshTimeoutMs,
    compression, fragmentSize, useCache, slot, slotRefreshOnly, displayRecord, deltaTransfer, cacheTagInfo,
    adaptivePoll, requireBusyBeforeIdle, 15_000L, expectedRefreshMs, 1, presenceCheckDelayMs, logApdus
)

val WriteConfig.profileName: String get() = strategy

fun WriteConfig.copy(
    profileName: String = strategy,
    initialPollDelayMs: Long = this.initialPollDelayMs,
    expectedRefreshMs: Long = this.expectedRefreshMs
): WriteConfig = WriteConfig.copy(
    this, profileName, powerOnDelay100ms, initialPollDelayMs, pollIntervalMs, refreshTimeoutMs, fragmentSize, slot,
    idleFallbackMs, expectedRefreshMs, transferRetries, presenceCheckDelayMs, 0
)

/** The copy with every numeric field within its bounds. */
fun WriteConfig.normalized(): WriteConfig = clamped()
