/*
 * Bridges JavaScript calls to NFC e-paper token writes and keeps the state around them: one write
 * session, a render cache, a tag-info cache, a gyroscope listener and a lazily opened trace store.
 * startWrite and probe go through beginWrite, which builds a WriteConfig from the options or the
 * stored production profile, claims the single session under lock and switches the reader to
 * NFC-A. runSession is one of the TagSessionHost overrides and receives the connected IsoDep. It
 * renders the image through renderCached, drives the legacy or optimized protocol, and settles the
 * promise exactly once through finishWrite. It then appends a trace entry and emits onTrace.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.ezsign.WriteOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queue
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max

import org.json.JSONObject

class EzSignModule : Module(), TagSessionHost {
    /**
     * Set by prepare. beginWrite uses it only for a customImage write whose source equals
     * draft.source.
     */
    @Volatile
    var customDraft: ImageDraft? = null
    /**
     * Single thread, so background bitmap pre-decodes run one at a time off the caller's queue.
     * OnDestroy interrupts any that are pending.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Guards session, the session's done flag, and the estimateMs assignment made when a session
     * is claimed.
     */
    val lock = Any()
    /**
     * Non-null while a write or probe is in progress. beginWrite sets it under lock, and
     * finishWrite clears it only if it still holds the same instance.
     */
    var session: WriteSession? = null
    /**
     * Reads and writes of entries, hits and misses are synchronized on this object itself, not on
     * lock.
     */
    val renderCache = RenderCache(1)
    /**
     * Keyed by tag uid. NfcEpaperWriter fills it through the onTagInfo callback in runSession.
     */
    val tagCache = ConcurrentHashMap<String, ByteArray>()
    /**
     * Created on first use by timingStore().
     */
    @Volatile
    var timingStore: TraceStore? = null
    @Volatile
    var busy = false
    /**
     * Holds the boolean returned by registerListener. If registration failed it stays false, so a
     * later startTilt retries, and stopTilt won't try to unregister.
     */
    var tiltRegistered = false
    /**
     * Cleared to 0.0 by both startTilt and stopTilt.
     */
    var pitch = 0.0
    var roll = 0.0
    var lastTiltMs = 0L
    var lastSampleMs = 0L
    var tiltFlipped = false
    val tiltListener = TiltListener(this)
    /**
     * Replaced each time a session is claimed and sent with every onStatus event, so it may be
     * null.
     */
    @Volatile
    var estimateMs: Double? = null
    /**
     * The same instance is passed to every enableReaderMode call, in both the idle reader mode and
     * the write reader mode.
     */
    val readerCallback = NfcReaderCallback(this)

    override fun definition() = ModuleDefinition {
        Name("EzSign")
        Events("onStatus", "onLog", "onTilt", "onTrace")

        OnCreate {
        }

        // The string argument is ignored. Volume is scaled to ToneGenerator's 0–100 range, so 0.5
        // becomes 50.
        Function("playSound") { _: String, volume: Double ->
            val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, (volume * 100).toInt())
            // The generator is released once its tone (two 100 ms beeps) has played.
            Handler(Looper.getMainLooper()).postDelayed(tone::release, 500)
            tone.startTone(ToneGenerator.TONE_PROP_ACK)
        }

        Function("setTiltEnabled") { enabled: Boolean ->
            if (enabled) startTilt() else stopTilt()
        }

        // supported only means a default adapter exists. enabled is false whenever there is no
        // adapter.
        Function("getNfcState") {
            val adapter = nfcAdapter()
            mapOf("supported" to (adapter != null), "enabled" to (adapter?.isEnabled == true))
        }

        // Each inset is 0 when there is no current activity or its decor view has no insets yet.
        Function("getInsets") {
            val insets = appContext.currentActivity?.window?.decorView?.rootWindowInsets
            mapOf("top" to (insets?.systemWindowInsetTop ?: 0), "bottom" to (insets?.systemWindowInsetBottom ?: 0))
        }

        // Reads from the "dalnodor" preferences file and returns null for a missing key.
        Function("getItem") { key: String ->
            prefs().getString(key, null)
        }

        // A null value removes the key. apply() commits asynchronously.
        Function("setItem") { key: String, value: String? ->
            val editor = prefs().edit()
            if (value == null) editor.remove(key) else editor.putString(key, value)
            editor.apply()
        }

        // Started from the application context rather than an activity, which is why NEW_TASK is
        // added.
        Function("openNfcSettings") {
            val intent = Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactContext().startActivity(intent)
            true
        }

        // engineVersion is the same literal that runSession writes into each trace entry.
        Function("getEnvironment") {
            mapOf(
                "device" to Build.MANUFACTURER + " " + Build.MODEL,
                "android" to Build.VERSION.SDK_INT,
                "engineVersion" to "2026.11-lab1"
            )
        }

        Function("copyToClipboard") { text: String ->
            val clipboard = reactContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("EzSign", text))
        }

        // The JSON is stored unchecked. loadProductionProfile parses it on every read and falls
        // back to WriteConfig.PRODUCTION if it cannot.
        Function("setProductionProfile") { json: String? ->
            val editor = prefs().edit()
            if (json == null) editor.remove("nfc.productionProfile.v2") else editor.putString("nfc.productionProfile.v2", json)
            editor.apply()
        }

        Function("getProductionConfig") {
            loadProductionProfile().toMap()
        }

        // Runs on the default queue so reading the store's file stays off the main thread.
        AsyncFunction("getTraces") {
            timingStore().readNonBlankLines()
        }.runOnQueue(Queue.DEFAULT)

        AsyncFunction("clearTraces") {
            timingStore().clearTraces()
        }.runOnQueue(Queue.DEFAULT)

        // tagCache is concurrent and needs no lock. renderCache is cleared under its own monitor,
        // matching renderCached.
        Function("clearImageCache") {
            tagCache.clear()
            synchronized(renderCache) {
                renderCache.clear()
            }
            true
        }

        // Decodes the whole bitmap only to report its size. The two flags are echoed back
        // unchanged.
        AsyncFunction("preview") { source: String, options: WriteOptions ->
            val bitmap = BitmapUtils.loadBitmap(reactContext(), source)
            mapOf("width" to bitmap.width, "height" to bitmap.height, "rotate180" to options.rotate180, "mirror" to options.mirror)
        }

        // Options are ignored. A later prepare replaces the earlier draft whatever its source.
        AsyncFunction("prepare") { source: String, _: WriteOptions ->
            customDraft = ImageDraft(source, BitmapUtils.loadBitmap(reactContext(), source))
            mapOf("source" to source, "prepared" to true)
        }

        // startWrite, probe and cancelWrite all run on the main queue, so they run one after
        // another on the main thread.
        AsyncFunction("startWrite") { source: String, options: WriteOptions, promise: Promise ->
            beginWrite(WriteMode.WRITE, source, options, promise)
        }.runOnQueue(Queue.MAIN)

        // Clears only a draft for the same source, so a newer draft made for another image
        // survives.
        AsyncFunction("clearCustomDraft") { source: String ->
            if (customDraft?.source == source) customDraft = null
        }

        // A probe uses an empty source, default options and, in beginWrite, WriteConfig()
        // defaults.
        AsyncFunction("probe") { promise: Promise ->
            beginWrite(WriteMode.PROBE, "", WriteOptions(), promise)
        }.runOnQueue(Queue.MAIN)

        // Rejects the promise with CANCELLED. A tag exchange already in runSession still runs to
        // the end. Its own finishWrite call then returns early on session.done, but its trace is
        // still stored.
        AsyncFunction("cancelWrite") {
            val current = synchronized(lock) { session }
            if (current != null) finishWrite(current, ImageException("CANCELLED", "Write cancelled", null), null)
        }.runOnQueue(Queue.MAIN)

        OnActivityEntersForeground {
            appContext.currentActivity?.let { activity ->
                // A write that waited through the background gets its NFC-A reader back, as
                // beginWrite set it; with no write the idle reader is claimed.
                val current = synchronized(lock) { session }
                // enableIdleReaderMode checks the session again itself under lock.
                if (current == null) enableIdleReaderMode(activity)
                else runCatching {
                    val extras = Bundle().apply { putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, current.config.presenceCheckDelayMs) }
                    nfcAdapter()?.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, extras)
                }
            }
        }

        // Releases whichever reader mode is active. The foreground handler restores the right one.
        OnActivityEntersBackground {
            appContext.currentActivity?.let { activity -> runCatching { nfcAdapter()?.disableReaderMode(activity) } }
        }

        // shutdownNow interrupts pre-decode tasks that are queued or running.
        OnDestroy {
            stopTilt()
            executor.shutdownNow()
        }
    }

    /**
     * Checks the adapter, that NFC is on and that an activity exists, in that order. Each failure
     * rejects and returns before any session is claimed, so nothing needs undoing.
     */
    fun beginWrite(mode: WriteMode, source: String, options: WriteOptions, promise: Promise) {
        val adapter = nfcAdapter()
        if (adapter == null) {
            promise.reject("NFC_UNSUPPORTED", "This phone has no NFC.", null)
            return
        }
        if (!adapter.isEnabled) {
            promise.reject("NFC_DISABLED", "NFC is turned off. Enable it in Settings.", null)
            return
        }
        val activity = appContext.currentActivity
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "App is not in the foreground.", null)
            return
        }
        // A custom image always starts from WriteConfig.PRODUCTION, whatever engine was requested.
        // Caching, slots, display tracking and delta transfer are turned off.
        val config = if (options.customImage) {
            // Only the profile name comes from WriteConfig.PRODUCTION. The six fields after it are
            // set here, and every other field keeps WriteConfig's default until adjustConfig tunes
            // it.
            adjustConfig(
                WriteConfig(
                    profileName = WriteConfig.PRODUCTION.profileName,
                    useCache = false,
                    slot = 0,
                    slotRefreshOnly = false,
                    displayRecord = DisplayRecord.OFF,
                    deltaTransfer = false,
                    cacheTagInfo = false
                ),
                options
            )
        } else if (mode == WriteMode.WRITE) {
            // A blank engine uses the stored production profile. "legacy" uses the LEGACY preset
            // named after the strategy. Any other engine string builds an optimized config from
            // the options.
            val base = if (options.engine.isBlank()) {
                loadProductionProfile()
            } else if (options.engine == "legacy") {
                val strategy = options.strategy
                WriteConfig.LEGACY.copy(profileName = if (strategy.isBlank()) "legacy" else strategy)
            } else {
                val strategy = options.strategy
                // Any displayRecord string other than "track" or "skipIdentical" maps to OFF.
                val displayRecord = options.displayRecord
                // For example, an empty strategy becomes the name "custom", and screenDetect true
                // gives fastInit false. An expectedRefreshMs of 0 becomes 18000 here, but
                // adjustConfig may then replace it with a measured value, because it looks at the
                // option and not this field.
                WriteConfig(
                    profileName = if (strategy.isBlank()) "custom" else strategy,
                    engine = "optimized",
                    refreshMode = if (options.refreshMode == "blocking") PollMode.BLOCKING else PollMode.POLL,
                    powerOnDelay = options.powerOnDelay,
                    fastInit = !options.screenDetect,
                    initialPollDelayMs = options.initialPollDelayMs.toLong(),
                    pollIntervalMs = options.pollIntervalMs.toLong(),
                    refreshTimeoutMs = options.refreshTimeoutMs.toLong(),
                    compression = options.compression,
                    fragmentSize = options.fragmentSize,
                    useCache = options.useCache,
                    slot = options.slot,
                    slotRefreshOnly = options.slotRefreshOnly,
                    displayRecord = if (displayRecord == "track") {
                        DisplayRecord.TRACK
                    } else if (displayRecord == "skipIdentical") {
                        DisplayRecord.SKIP_IDENTICAL
                    } else {
                        DisplayRecord.OFF
                    },
                    deltaTransfer = options.deltaTransfer,
                    cacheTagInfo = options.cacheTagInfo,
                    adaptivePoll = options.adaptivePoll,
                    requireBusyBeforeIdle = options.requireBusyBeforeIdle,
                    expectedRefreshMs = if (options.expectedRefreshMs > 0) options.expectedRefreshMs.toLong() else 18000L,
                    presenceCheckDelayMs = options.presenceCheckDelayMs,
                    logApdus = options.logApdus,
                ).normalized()
            }
            // Legacy configs come back from adjustConfig unchanged.
            adjustConfig(base, options)
        } else {
            WriteConfig()
        }
        // Average of past safeRemoveMs for this config mode. It is null for probes or when the
        // timing store fails, and is set once the session is claimed.
        val estimate = if (mode == WriteMode.WRITE) {
            try {
                TraceStore.metricFor(timingStore(), "safeRemoveMs", config.engine)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        val created: WriteSession
        // The busy check, the draft check and the session assignment are made under one lock, so
        // of two overlapping calls only one claims the session. For example, with a draft for "a",
        // a customImage request for "b" finds draft null and is rejected with IMAGE_LOAD_FAILED.
        synchronized(this.lock) {
            if (this.session != null) {
                promise.reject("BUSY", "A write is already in progress.", null)
                return
            }
            var draft = this.customDraft
            if (!options.customImage || draft?.source != source) {
                draft = null
            }
            if (options.customImage && draft == null) {
                promise.reject("IMAGE_LOAD_FAILED", "Choose your image again to prepare it for writing.", null)
                return
            }
            // Written only once the claim succeeds, so a call rejected as BUSY leaves the running
            // session's estimate in place.
            this.estimateMs = estimate
            created = WriteSession(mode, source, options, config, promise, activity)
            // Stays null for any write that is not a custom image.
            created.preparedImage = draft?.image
            this.session = created
        }
        // Pattern sources are generated in renderCached, so only real sources are decoded here.
        // The decoded bitmap is discarded and errors are dropped.
        if (mode == WriteMode.WRITE && config.engine == "legacy") {
            if (!source.startsWith("pattern:")) {
                // Decode the source ahead of the tag tap.
                executor.execute { runCatching { BitmapUtils.loadBitmap(reactContext(), source) } }
            }
        }
        // Unlike the legacy branch, this branch has no pattern check. It is skipped when caching
        // is off or only a slot refresh is requested.
        if (mode == WriteMode.WRITE && config.engine != "legacy" && config.useCache && !config.slotRefreshOnly) {
            // Decode the source ahead of the tag tap.
            executor.execute { runCatching { BitmapUtils.loadBitmap(reactContext(), source) } }
        }
        // During a write only NFC-A is polled. Idle mode polls more technologies. If reader mode
        // fails to start, finishWrite releases the claimed session and rejects.
        try {
            val extras = Bundle()
            extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, config.presenceCheckDelayMs)
            adapter.enableReaderMode(
                activity,
                readerCallback,
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                extras
            )
            log("Reader mode on \u2014 waiting for token (${config.profileName}, ${config.engine})")
            status("waiting", 0, "Hold the back of your phone against the token")
        } catch (e: Throwable) {
            finishWrite(created, ImageException("READER_MODE_FAILED", "Couldn't start NFC reader: " + e.message, e), null)
        }
    }

    /**
     * Returns without effect if already registered, or if there is no sensor manager or gyroscope.
     * All tilt state is reset before registering.
     */
    fun startTilt() {
        if (this.tiltRegistered) return
        val manager = reactContext().getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) ?: return
        this.pitch = 0.0
        this.roll = 0.0
        this.lastTiltMs = 0
        this.lastSampleMs = 0
        this.tiltFlipped = false
        this.tiltRegistered = manager.registerListener(this.tiltListener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * lastSampleMs is left as it is here. startTilt resets it before the next registration.
     */
    fun stopTilt() {
        if (!this.tiltRegistered) return
        runCatching { (reactContext().getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this.tiltListener) }
        this.tiltRegistered = false
        this.tiltFlipped = false
        this.pitch = 0.0
        this.roll = 0.0
        this.lastTiltMs = 0
    }

    /**
     * durationMs falls back to 0.0 when totalMs is missing or not a Double. The two timing fields
     * are passed through and may be null.
     */
    fun buildTraceMap(
        panel: PanelInfo,
        tagInfo: TagInfo?,
        skippedIdentical: Boolean,
        displayRecord: String,
        trace: ExchangeMetrics
    ): Map<String, Any?> {
        val snapshot = trace.toReport()
        return mapOf(
            "panel" to panel.describe(),
            "uid" to panel.uid,
            "assumedPanel" to panel.assumedPanel,
            "rawInfo" to panel.rawInfo,
            "durationMs" to ((snapshot["totalMs"] as? Double) ?: 0.0),
            "safeRemoveMs" to snapshot["safeRemoveMs"],
            "physicalRefreshMs" to snapshot["physicalRefreshMs"],
            "skippedIdentical" to skippedIdentical,
            "displayRecord" to displayRecord,
            "strategy" to trace.strategy,
            "engine" to trace.engine,
            "cosVersion" to tagInfo?.cosVersion
        )
    }

    // Claims the tag reader while no write is running.
    fun enableIdleReaderMode(activity: Activity) {
        // Without an adapter, or with NFC off, nothing is claimed and no error is raised.
        val adapter = nfcAdapter()
        if (adapter == null || !adapter.isEnabled) return

        val current: WriteSession?
        synchronized(this.lock) {
            current = this.session
        }

        // Skipped while a session exists, so a write's NFC-A reader mode is not replaced. Errors
        // from enableReaderMode are swallowed.
        if (current == null) {
            try {
                adapter.enableReaderMode(
                    activity,
                    readerCallback,
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or
                        NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NFC_BARCODE or
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    Bundle()
                )
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Returns the rendered image and whether it came from the cache. For example, "a.png" rotated,
     * not mirrored, dithered, 296x128 on a panel named X gives the key
     * "a.png|rtrue|mfalse|dtrue|296x128|X". A prepared bitmap replaces loading, but the key still
     * uses source.
     */
    fun renderCached(source: String, options: WriteOptions, width: Int, height: Int, panel: PanelColor, useCache: Boolean, prepared: Bitmap? = null): Pair<RenderedImage, Boolean> {
        val key = "$source|r${options.rotate180}|m${options.mirror}|d${options.dither}|${width}x$height|${panel.name}"
        // Hits and misses are counted only when caching is on. The lookup holds the monitor only
        // for the map access and counters.
        if (useCache) {
            val hit: RenderedImage?
            synchronized(this.renderCache) {
                hit = this.renderCache.entries.get(key)
                if (hit != null) {
                    this.renderCache.hits++
                } else {
                    this.renderCache.misses++
                }
            }
            if (hit != null) return hit to true
        }
        val dither = options.dither
        val image = if (source.startsWith("pattern:")) {
            // The shorter side is passed first, then the longer side, so 296x128 and 128x296 both
            // request (128, 296).
            PatternLoader.loadPattern(minOf(width, height), maxOf(width, height), source)
        } else {
            BitmapUtils.convertBitmap(prepared ?: BitmapUtils.loadBitmap(reactContext(), source), width, height, panel, dither, false)
        }
        // The cache is handed to the renderer and only the first element of its result is used.
        // The entry is stored under rendered.key.
        val rendered = NfcTagModule.RenderFactory.render(key, image, options, width, height, panel, false, renderCache).first
        if (useCache) synchronized(this.renderCache) { this.renderCache.entries.put(rendered.key, rendered) }
        return rendered to false
    }

    /**
     * Idempotent: the done flag is tested and set under lock, so only the first call for a session
     * settles its promise. The UI-thread block stops tilt and reclaims idle reader mode after
     * this.session is cleared, so enableIdleReaderMode sees no session.
     */
    override fun finishWrite(session: WriteSession, error: ImageException?, result: Map<String, Any?>?) {
        synchronized(this.lock) {
            if (session.done) return
            session.done = true
            if (this.session === session) this.session = null
        }
        session.activity.runOnUiThread {
            stopTilt()
            enableIdleReaderMode(session.activity)
        }
        if (error != null) {
            // A cancellation still rejects the promise but emits no error status.
            if (error.code != "CANCELLED") status("error", 0, error.message ?: "Failed")
            session.callback.reject(error.code, error.message, error.cause)
            return
        }
        status("done", 100, if (session.op == WriteMode.PROBE) "Token inspected" else "Token updated!")
        session.callback.resolve(result)
    }

    fun nfcAdapter(): NfcAdapter? {
        return NfcAdapter.getDefaultAdapter(reactContext())
    }

    /**
     * Throws IllegalStateException once the React context is gone. nfcAdapter, prefs and
     * timingStore let it propagate.
     */
    fun reactContext(): ReactApplicationContext {
        return appContext.reactContext ?: error("React context unavailable")
    }

    fun prefs(): SharedPreferences {
        return reactContext().getSharedPreferences("dalnodor", Context.MODE_PRIVATE)
    }

    /**
     * Creation is lazy. The first caller opens the store and caches it in the volatile field.
     */
    fun timingStore(): TraceStore {
        var store = this.timingStore
        if (store == null) {
            store = TraceStore(reactContext())
            this.timingStore = store
        }
        return store
    }

    /**
     * Every message goes both to logcat under "EzSign" and to JavaScript as onLog.
     */
    override fun log(message: String) {
        Log.i("EzSign", message)
        sendEvent("onLog", mapOf("message" to message))
    }

    fun loadProductionProfile(): WriteConfig {
        // A missing or unparsable profile yields WriteConfig.PRODUCTION. A legacy profile always
        // gets the id "production-legacy".
        val json = prefs().getString("nfc.productionProfile.v2", null) ?: return WriteConfig.PRODUCTION
        try {
            val profile = JSONObject(json)
            if (profile.optString("engine") == "legacy") {
                return WriteConfig.LEGACY.copy(profileName = "production-legacy")
            }
            // Keys missing from the JSON take these defaults. For example, {"strategy":"fast"}
            // gives "production-fast" with a 100 ms poll interval and a 40 s timeout. Fields not
            // read here, such as slot, displayRecord and expectedRefreshMs, keep WriteConfig's
            // defaults.
            return WriteConfig(
                profileName = "production-${profile.optString("strategy", "custom")}",
                engine = "optimized",
                refreshMode = if (profile.optString("refreshMode") == "blocking") { PollMode.BLOCKING } else { PollMode.POLL },
                powerOnDelay = profile.optInt("powerOnDelay", 5),
                fastInit = !profile.optBoolean("screenDetect", false),
                initialPollDelayMs = profile.optLong("initialPollDelayMs", 0),
                pollIntervalMs = profile.optLong("pollIntervalMs", 100),
                refreshTimeoutMs = profile.optLong("refreshTimeoutMs", 40_000),
                compression = profile.optBoolean("compression", true),
                fragmentSize = profile.optInt("fragmentSize", 250),
                useCache = profile.optBoolean("useCache", true),
                cacheTagInfo = profile.optBoolean("cacheTagInfo", false),
                adaptivePoll = profile.optBoolean("adaptivePoll", true),
                requireBusyBeforeIdle = profile.optBoolean("requireBusyBeforeIdle", true),
                presenceCheckDelayMs = profile.optInt("presenceCheckDelayMs", 250),
            ).normalized()
        } catch (e: Exception) {
            // Covers malformed JSON and anything else thrown by JSONObject or normalized().
            return WriteConfig.PRODUCTION
        }
    }

    /**
     * Runs the tag exchange, settles the session through finishWrite, then records one trace
     * entry. The tag is closed before the promise is settled.
     */
    override fun runSession(session: WriteSession, isoDep: IsoDep, uid: String, queuedAtNanos: Long) {
        try {
            // Failure to raise priority is ignored.
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
        } catch (_: Throwable) {
        }
        val config = session.config
        val trace = ExchangeMetrics(config.profileName, config.engine)
        trace.armedAt = session.startNanos
        val startNanos = trace.startNanos
        val fields = trace.extra
        // Time from queuing to start. For example, queued at 1_000_000_000 ns and started at
        // 1_004_500_000 ns gives 4.5 ms.
        fields["queueDelayMs"] = (startNanos - queuedAtNanos) / 1E6
        val transport = MultiplexAdapter(19, isoDep)
        // APDU lines are forwarded to log only when logApdus is set.
        val apduLogger: ((String) -> Unit)? = if (config.logApdus) { line -> log(line) } else null
        val channel = NfcLink(transport, trace, apduLogger, 22)
        val options = session.options
        var error: ImageException? = null
        var result: Map<String, Any?>? = null
        try {
            // The legacy path renders with options.useCache and no prepared image. The optimized
            // path uses config.useCache, which is false for custom images, and the prepared
            // bitmap.
            if (config.engine == "legacy") {
                val protocolResult = NfcEinkDisplay(channel, this::log, this::status, trace).drawImage { panel ->
                    renderCached(session.imageUri, options, panel.width, panel.height, panel.palette, options.useCache).first.data
                }
                trace.outcome = "success"
                fields["panel"] = protocolResult.describe()
                result = buildTraceMap(protocolResult, null, false, "off", trace)
            } else {
                // Tag info cached for this uid is passed in, and the callback stores whatever the
                // writer reports back.
                val cachedTagInfo = tagCache[uid]
                val onTagInfo = { info: ByteArray -> tagCache[uid] = info }
                val outcome = NfcEpaperWriter(channel, config, trace, this::log, this::status, cachedTagInfo, onTagInfo).showImage { panel ->
                    renderCached(session.imageUri, options, panel.width, panel.height, panel.palette, config.useCache, session.preparedImage).first
                }
                result = buildTraceMap(outcome.panel, outcome.tagInfo, outcome.skippedIdentical, outcome.displayRecord, trace)
            }
        } catch (e: ImageException) {
            error = e
        } catch (e: Throwable) {
            error = ImageException("PROTOCOL_ERROR", e.message ?: e.javaClass.simpleName, e)
        } finally {
            // Runs on success and failure alike. The close time is recorded as its own stage,
            // followed by the "end" milestone.
            trace.beginStage("close")
            try {
                isoDep.close()
            } catch (_: Exception) {
            }
            trace.endStage("close")
            trace.markMilestone("end")
        }
        if (error != null) {
            val code = error.code
            trace.outcome = "failure"
            trace.errorCode = code
            trace.errorMessage = error.message
            log("Failed [$code]: ${error.message}")
        } else {
            log(
                String.format(
                    "Success in %.0f ms (safe to lift at %s ms)",
                    (System.nanoTime() - startNanos) / 1E6,
                    trace.toReport()["safeRemoveMs"]
                )
            )
        }
        // Called before the trace is stored, so JavaScript gets its result without waiting on the
        // file write. After a cancel this call returns early, yet the trace is still stored.
        finishWrite(session, error, result)

        val entry = LinkedHashMap<String, Any?>()
        // Current milliseconds plus a random number from 0 to 999999, joined by "-".
        entry["id"] = System.currentTimeMillis().toString() + "-" + (Math.random() * 1E6).toInt()
        entry["at"] = System.currentTimeMillis()
        val writeOptions = session.options
        val source = session.imageUri
        val label: String
        // Custom images get a fixed label. Otherwise a blank label falls back to the first 60
        // characters of the source.
        if (writeOptions.customImage) {
            label = "Custom Image"
        } else {
            val given = writeOptions.label
            label = if (given.isBlank()) source.take(60) else given
        }
        entry["label"] = label
        // Custom-image entries record "photo" instead of the source.
        entry["source"] = if (writeOptions.customImage) "photo" else source.take(120)
        entry["uid"] = uid
        entry["device"] = Build.MANUFACTURER + " " + Build.MODEL
        entry["android"] = Build.VERSION.SDK_INT
        entry["engineVersion"] = "2026.11-lab1"
        entry["config"] = session.config.toMap()
        // Removed from the trace's extra fields before the report is merged below.
        if (writeOptions.customImage) {
            fields.remove("image")
        }
        // Merged last, so report keys with the same name overwrite the fields set above.
        entry.putAll(trace.toReport())
        // A storage failure is only logged, and onTrace is then not sent.
        try {
            val json = timingStore().appendJson(entry)
            sendEvent("onTrace", mapOf("json" to json))
        } catch (e: Exception) {
            log("Could not store trace: ${e.message}")
        }
    }

    fun status(phase: String, percent: Int, message: String) {
        sendEvent("onStatus", mapOf("phase" to phase, "percent" to percent, "message" to message, "estimateMs" to this.estimateMs))
    }

    /**
     * Legacy configs are returned as they are. Otherwise up to two values are tuned from stored
     * traces, and a failure in either lookup leaves that value unchanged.
     */
    fun adjustConfig(config: WriteConfig, options: WriteOptions): WriteConfig {
        if (config.engine == "legacy") return config
        var value = config
        // Only when the caller gave no positive value. The average physicalRefreshMs of optimized
        // writes is clamped to 1000–40000 ms, so 52300 becomes 40000.
        if (options.expectedRefreshMs <= 0) {
            var physical: Double? = null
            try {
                physical = TraceStore.metricFor(timingStore(), "physicalRefreshMs", "optimized")
            } catch (_: Exception) {
            }
            if (physical != null) {
                value = value.copy(expectedRefreshMs = physical.toLong().coerceIn(1_000, 40_000))
            }
        }
        // The first poll is the estimate minus 2.5 s, clamped to 0–15000 and never below the
        // configured delay. With a configured delay of 0, an estimate of 9000 gives 6500 and 20000
        // gives 15000. With no estimate or one of 0 or less, the delay is at least 12000.
        if (value.adaptivePoll && value.refreshMode == PollMode.POLL) {
            var safe: Double? = null
            try {
                safe = TraceStore.estimatedPollStartMs(timingStore())
            } catch (_: Exception) {
            }
            val initial = if (safe != null && !(safe <= 0.0)) {
                max(value.initialPollDelayMs, (safe - 2_500.0).toLong().coerceIn(0, 15_000))
            } else {
                max(value.initialPollDelayMs, 12_000L)
            }
            value = value.copy(initialPollDelayMs = initial)
        }
        return value
    }
}

// This version's names for the shared session types and the display-record setting.
typealias WriteSession = PendingTransfer
typealias WriteMode = OperationType
typealias DisplayRecord = RefreshMode
