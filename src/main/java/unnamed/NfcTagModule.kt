/*
 * Connects a JavaScript app to an NFC e-paper token and runs at most one write or probe session at
 * a time. performWrite first builds a WriteConfig from the caller's options or from the stored
 * production profile, and tunes its timing from stored trace metrics. It then claims activeSession
 * under lock, queues image preparation on a single-thread executor and turns on reader mode. When
 * a tag arrives, runSession drives either the legacy display path or the optimized writer, and
 * then calls finishWrite, which settles the session's promise once. runSession then stores a trace
 * record. renderImage and RenderFactory turn a source into compressed panel blocks and share
 * imageCache.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.ezsign.WriteOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queue
import expo.modules.kotlin.modules.Module
import org.json.JSONObject
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

/**
 * As a TagSessionHost, the module exposes finishWrite, log and runSession, which the reader
 * callback and the writers use to report back during a session.
 */
class NfcTagModule : Module(), TagSessionHost {
    /**
     * A single worker thread, so preparation tasks run one after another in the order they were
     * submitted, off the caller's thread.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Monitor that guards the check-and-claim of activeSession and each session's done flag, so
     * the busy check and finishWrite's one-time settle cannot interleave.
     */
    @JvmField val lock = Any()
    /**
     * Rendered images keyed by source and render options. Every read, write and hit/miss counter
     * update synchronizes on this cache object.
     */
    val imageCache = ImageCache(1)
    /**
     * Per-tag bytes keyed by tag uid. runSession passes the stored entry to NfcEpaperWriter and
     * hands it a TagCacheSink for the same uid. A concurrent map lets these calls read and write
     * it without taking the module lock.
     */
    val tagCache = ConcurrentHashMap<String, ByteArray>()

    /**
     * Non-null while a session is claimed and not yet finished. It is set in performWrite and
     * cleared in finishWrite, in both places under lock, and a non-null value makes the next
     * performWrite reject with BUSY.
     */
    @JvmField var activeSession: PendingTransfer? = null

    /**
     * Created on first use by getTraceStore. It is volatile so a store created on one thread is
     * visible to others.
     */
    @Volatile var traceStoreRef: TraceStore? = null
    @Volatile var tiltEnabled = false
    /**
     * True only after registerListener reported success. startTiltSensor and stopTiltSensor read
     * it to avoid registering twice or unregistering when nothing is registered.
     */
    var tiltListening = false
    /**
     * Tilt accumulator fields. Both startTiltSensor and stopTiltSensor reset tiltX, tiltY,
     * lastSampleTime and tiltFlipped, but only startTiltSensor resets sampleCount.
     */
    var tiltX = 0.0
    var tiltY = 0.0
    var lastSampleTime = 0L
    var sampleCount = 0L
    var tiltFlipped = false
    /**
     * One listener instance for the module's lifetime, so unregisterListener removes the same
     * object that registerListener added.
     */
    val tiltListener = TiltListener(this)
    /**
     * Written in performWrite when a session is claimed and read by status() for every onStatus
     * event. It is volatile because progress reports may come from a thread other than the one
     * that set it.
     */
    @Volatile var estimateMs: Double? = null

    companion object {
        @JvmStatic
        fun startTiltSensor(module: NfcTagModule) {
            if (!module.tiltListening) {
                val sm = module.getReactContext()!!.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                if (sm != null) {
                    val gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
                    if (gyro != null) {
                        module.tiltX = 0.0
                        module.tiltY = 0.0
                        module.lastSampleTime = 0L
                        module.sampleCount = 0L
                        module.tiltFlipped = false
                        module.tiltListening = sm.registerListener(module.tiltListener, gyro, SensorManager.SENSOR_DELAY_GAME)
                        return
                    }
                }
            }
        }

        @JvmStatic
        fun stopTiltSensor(module: NfcTagModule) {
            if (!module.tiltListening) return
            try {
                val sm = module.getReactContext()!!.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                sm?.unregisterListener(module.tiltListener)
            } catch (e: Throwable) {
            }
            module.tiltListening = false
            module.tiltFlipped = false
            module.tiltX = 0.0
            module.tiltY = 0.0
            module.lastSampleTime = 0L
        }

        @JvmStatic
        fun buildTraceMap(info: PanelInfo, tagInfo: TagInfo?, skippedIdentical: Boolean, displayRecord: String, metrics: ExchangeMetrics): Map<String, Any?> {
            val m = metrics.toReport()
            return mapOf(
                "panel" to info.describe(),
                "uid" to info.uid,
                "assumedPanel" to info.assumedPanel,
                "rawInfo" to info.rawInfo,
                "durationMs" to ((m["totalMs"] as? Double) ?: 0.0),
                "safeRemoveMs" to m["safeRemoveMs"],
                "physicalRefreshMs" to m["physicalRefreshMs"],
                "skippedIdentical" to skippedIdentical,
                "displayRecord" to displayRecord,
                "strategy" to metrics.strategy,
                "engine" to metrics.engine,
                "cosVersion" to tagInfo?.cosVersion
            )
        }

        @JvmStatic
        fun performWrite(module: NfcTagModule, op: OperationType, imageUri: String, options: WriteOptions, cb: Promise) {
            val adapter = NfcAdapter.getDefaultAdapter(module.getReactContext())
            if (adapter == null) { cb.reject("NFC_UNSUPPORTED", "This phone has no NFC.", null); return }
            if (!adapter.isEnabled) { cb.reject("NFC_DISABLED", "NFC is turned off. Enable it in Settings.", null); return }
            val activity = module.appContext().currentActivity() ?: run { cb.reject("NO_ACTIVITY", "App is not in the foreground.", null); return }

            // Probes use a default WriteConfig. For writes, a blank engine loads the production
            // profile. "legacy" copies LEGACY and names it after the strategy, or "legacy" if the
            // strategy is blank. Any other engine builds a custom optimized config. In that
            // config, fastInit is the inverse of screenDetect, an unknown displayRecord string
            // maps to OFF, and a non-positive expectedRefreshMs becomes 18000.
            var config = if (op != OperationType.WRITE) WriteConfig()
            else when {
                options.engine.isBlank() -> module.loadProductionProfile()
                options.engine == "legacy" -> WriteConfig.LEGACY.copy(profileName = options.strategy.ifBlank { "legacy" })
                else -> WriteConfig(
                    profileName = options.strategy.ifBlank { "custom" },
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
                    displayRecord = when (options.displayRecord) {
                        "track" -> RefreshMode.TRACK
                        "skipIdentical" -> RefreshMode.SKIP_IDENTICAL
                        else -> RefreshMode.OFF
                    },
                    deltaTransfer = options.deltaTransfer,
                    cacheTagInfo = options.cacheTagInfo,
                    adaptivePoll = options.adaptivePoll,
                    requireBusyBeforeIdle = options.requireBusyBeforeIdle,
                    expectedRefreshMs = options.expectedRefreshMs.toLong().takeIf { it > 0L } ?: 18_000L,
                    presenceCheckDelayMs = options.presenceCheckDelayMs,
                    logApdus = options.logApdus
                ).normalized()
            }

            // Timing is tuned from stored metrics only for optimized writes. Legacy writes and
            // probes keep the config chosen above.
            if (op == OperationType.WRITE && config.engine != "legacy") {
                // When the caller gave no expected refresh time, the stored optimized
                // physicalRefreshMs metric replaces it, clamped to 1000–18000 ms. For example,
                // 25000 becomes 18000 and 400 becomes 1000. If the store throws or has no metric,
                // the config keeps its value.
                if (options.expectedRefreshMs <= 0) {
                    val measured = try {
                        TraceStore.metricFor(module.getTraceStore(), "physicalRefreshMs", "optimized")
                    } catch (e: Exception) {
                        null
                    }
                    if (measured != null) {
                        config = config.copy(expectedRefreshMs = measured.toLong().coerceIn(1_000L..18_000L))
                    }
                }
                // With adaptive polling in POLL mode, the first poll waits for the stored
                // poll-start estimate minus 2500 ms, clamped to 0–15000 and never below the
                // configured delay. For example, an estimate of 9000 with a configured 0 gives
                // 6500, and 20000 gives 15000. With no estimate, or an estimate of zero or less,
                // the delay becomes at least 12000.
                if (config.adaptivePoll && config.refreshMode == PollMode.POLL) {
                    val ahead = try {
                        TraceStore.estimatedPollStartMs(module.getTraceStore())
                    } catch (e: Exception) {
                        null
                    }
                    config = config.copy(
                        initialPollDelayMs = if (ahead != null && !(ahead <= 0.0)) max(config.initialPollDelayMs, (ahead - 2_500.0).toLong().coerceIn(0L..15_000L))
                        else max(config.initialPollDelayMs, 12_000L)
                    )
                }
            }

            // The estimate is set when the session is claimed, and every status event carries it.
            // It stays null for probes and when no metric is stored.
            val estimate = if (op == OperationType.WRITE) {
                // The stored safe-remove time for the chosen engine, if any. A failing trace store
                // yields null instead of aborting the write.
                try {
                    TraceStore.metricFor(module.getTraceStore(), "safeRemoveMs", config.engine)
                } catch (e: Exception) {
                    null
                }
            } else null

            // A mutable holder shared by the preparation tasks and the discovery callback, so they
            // all reach the same PendingTransfer once it is claimed below.
            val sessionRef = TransferHolder()

            // The busy check and the claim of activeSession happen under one lock, so two
            // concurrent calls cannot both start a session. A BUSY rejection leaves the running
            // session's estimate as it was.
            synchronized(module.lock) {
                if (module.activeSession != null) { cb.reject("BUSY", "A write is already in progress.", null); return }
                module.estimateMs = estimate
                // The session keeps the promise and the activity. finishWrite later settles that
                // promise and posts UI work to that activity.
                val sess = PendingTransfer(op, imageUri, options, config, cb, activity)
                sessionRef.pending = sess
                module.activeSession = sess
            }

            // Legacy writes queue a preparation task for the image on the executor. Sources
            // starting with "pattern:" skip this task.
            if (op == OperationType.WRITE && config.engine == "legacy") {
                if (!imageUri.startsWith("pattern:")) module.executor.execute(LegacyPrepareTask(sessionRef, module, imageUri, 3))
            }

            // Optimized writes queue a cache preparation task only when caching is on.
            // Slot-refresh-only writes skip it.
            if (op == OperationType.WRITE && config.engine != "legacy" && config.useCache && !config.slotRefreshOnly) {
                module.executor.execute(CachePrepareTask(1, module, options, sessionRef, imageUri))
            }

            try {
                // The configured presence-check delay goes to reader mode as an extra.
                val tech = Bundle().apply { putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, config.presenceCheckDelayMs) }
                // Reader mode listens for NFC-A tags only, skips the platform NDEF check and mutes
                // platform sounds. Each discovered tag goes to NfcTagDiscoveryCallback together
                // with this session's holder.
                adapter.enableReaderMode(
                    activity,
                    NfcTagDiscoveryCallback(module, sessionRef),
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    tech
                )
                module.log("Reader mode on \u2014 waiting for token (${config.profileName}, ${config.engine})")
                module.status("waiting", 0, "Hold the back of your phone against the token")
            } catch (e: Throwable) {
                // The session was already claimed, so a failure here must go through finishWrite.
                // That releases activeSession and rejects the promise with READER_MODE_FAILED.
                module.finishWrite(sessionRef.pending, TokenException("READER_MODE_FAILED", "Couldn't start NFC reader: ${e.message}", e), null)
            }
        }
    }

    /**
     * Builds the module spec: its name, the four events, the sync and async functions and the
     * lifecycle listeners. Argument and return types come from shared caches when present. The
     * whole build sits in a tracing section that the finally block closes even if building throws.
     */
    override fun definition(): ModuleSpec {
        val mainQueue = Queue.MAIN
        val intClass: Class<*>? = Int::class.javaPrimitiveType
        val mapClass: Class<*> = Map::class.java
        Tracing.beginSection("[ExpoModulesCore] " + (NfcTagModule::class.java.toString() + ".ModuleDefinition"))
        try {
            val builder = ModuleSpecBuilder(this)
            builder.name = "EzSign"
            builder.events("onStatus", "onLog", "onTilt", "onTrace")
            // Registers the module-creation hook. The foreground, background and destroy hooks are
            // registered after the functions.
            builder.lifecycleListeners().put(LifecycleEvent.MODULE_CREATE, LifecycleListener(LifecycleEvent.MODULE_CREATE, LifecycleLambda(this, 2)))

            // Each argument type is taken from the shared cache, or built lazily from its Kotlin type.
            val playSoundConverters = builder.converters()
            // Argument types are looked up by class and a nullability flag. If none is found, a
            // LazyType is built from the known classifier; if that construction throws, the type
            // is derived from typeOf instead.
            val playSoundStringArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    playSoundConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.playSoundString) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            val doubleClass: Class<*>? = Double::class.javaPrimitiveType
            val playSoundDoubleArg = ArgumentTypeCache.types()[Pair(Double::class, false)] as ArgumentType?
                ?: ArgumentType(
                    playSoundConverters,
                    runCatching { LazyType(KnownTypes.DOUBLE.classifier as KClass<*>, TypeLambdas.playSoundDouble) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<Double>())
                )
            // Return types are looked up by Java class. A missing one is built from a found or
            // newly created result converter and stored, so later functions with the same return
            // class reuse it.
            var playSoundReturn = ReturnTypeCache.types()[Unit::class.java] as ReturnType?
            if (playSoundReturn == null) {
                playSoundReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypeCache.types().put(Unit::class.java, playSoundReturn)
            }
            // playSound takes a string and a double and returns nothing.
            builder.syncFunctions().put("playSound", SyncFunction("playSound", arrayOf(playSoundStringArg, playSoundDoubleArg), playSoundReturn, NfcBridgeFunction(this, 9)))

            val tiltConverters = builder.converters()
            val booleanClass: Class<*>? = Boolean::class.javaPrimitiveType
            val tiltEnabledArg = ArgumentTypeCache.types()[Pair(Boolean::class, false)] as ArgumentType?
                ?: ArgumentType(
                    tiltConverters,
                    runCatching { LazyType(KnownTypes.BOOLEAN.classifier as KClass<*>, TypeLambdas.setTiltEnabledBoolean) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<Boolean>())
                )
            var tiltReturn = ReturnTypeCache.types()[Unit::class.java] as ReturnType?
            if (tiltReturn == null) {
                tiltReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypeCache.types().put(Unit::class.java, tiltReturn)
            }
            builder.syncFunctions().put("setTiltEnabled", SyncFunction("setTiltEnabled", arrayOf(tiltEnabledArg), tiltReturn, NfcBridgeFunction(this, 10)))

            // getNfcState, getInsets, openNfcSettings, getEnvironment, getProductionConfig and
            // clearImageCache all return Any, so they share one cached return type.
            var nfcStateReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (nfcStateReturn == null) {
                nfcStateReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, nfcStateReturn)
            }
            builder.syncFunctions().put("getNfcState", SyncFunction("getNfcState", emptyArray<ArgumentType>(), nfcStateReturn, NfcBridgeFunction(this, 12)))

            var insetsReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (insetsReturn == null) {
                insetsReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, insetsReturn)
            }
            builder.syncFunctions().put("getInsets", SyncFunction("getInsets", emptyArray<ArgumentType>(), insetsReturn, NfcBridgeFunction(this, 13)))

            val getItemConverters = builder.converters()
            val getItemKeyArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    getItemConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.getItemKey) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            var getItemReturn = ReturnTypeCache.types()[String::class.java] as ReturnType?
            if (getItemReturn == null) {
                getItemReturn = ReturnType(ResultConverters.find(String::class.java) ?: ResultConverters.create(String::class.java, null))
                ReturnTypeCache.types().put(String::class.java, getItemReturn)
            }
            builder.syncFunctions().put("getItem", SyncFunction("getItem", arrayOf(getItemKeyArg), getItemReturn, NfcBridgeFunction(this, 11)))

            val setItemConverters = builder.converters()
            val setItemKeyArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    setItemConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.setItemKey) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            // The true flag marks the value as nullable, so setItem accepts null as its second
            // argument.
            val setItemValueArg = ArgumentTypeCache.types()[Pair(String::class, true)] as ArgumentType?
                ?: ArgumentType(
                    setItemConverters,
                    runCatching { LazyType(KnownTypes.NULLABLE_STRING.classifier as KClass<*>, TypeLambdas.setItemValue) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String?>())
                )
            var setItemReturn = ReturnTypeCache.types()[Unit::class.java] as ReturnType?
            if (setItemReturn == null) {
                setItemReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypeCache.types().put(Unit::class.java, setItemReturn)
            }
            builder.syncFunctions().put("setItem", SyncFunction("setItem", arrayOf(setItemKeyArg, setItemValueArg), setItemReturn, NfcBridgeFunction(this, 6)))

            var nfcSettingsReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (nfcSettingsReturn == null) {
                nfcSettingsReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, nfcSettingsReturn)
            }
            builder.syncFunctions().put("openNfcSettings", SyncFunction("openNfcSettings", emptyArray<ArgumentType>(), nfcSettingsReturn, NfcBridgeFunction(this, 14)))

            var environmentReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (environmentReturn == null) {
                environmentReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, environmentReturn)
            }
            builder.syncFunctions().put("getEnvironment", SyncFunction("getEnvironment", emptyArray<ArgumentType>(), environmentReturn, NfcBridgeFunction(this, 15)))

            val clipboardConverters = builder.converters()
            val clipboardTextArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    clipboardConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.copyToClipboardText) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            var clipboardReturn = ReturnTypeCache.types()[Unit::class.java] as ReturnType?
            if (clipboardReturn == null) {
                clipboardReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypeCache.types().put(Unit::class.java, clipboardReturn)
            }
            builder.syncFunctions().put("copyToClipboard", SyncFunction("copyToClipboard", arrayOf(clipboardTextArg), clipboardReturn, NfcBridgeFunction(this, 7)))

            val profileConverters = builder.converters()
            // The profile JSON argument is nullable.
            val profileJsonArg = ArgumentTypeCache.types()[Pair(String::class, true)] as ArgumentType?
                ?: ArgumentType(
                    profileConverters,
                    runCatching { LazyType(KnownTypes.NULLABLE_STRING.classifier as KClass<*>, TypeLambdas.setProductionProfileJson) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String?>())
                )
            var profileReturn = ReturnTypeCache.types()[Unit::class.java] as ReturnType?
            if (profileReturn == null) {
                profileReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypeCache.types().put(Unit::class.java, profileReturn)
            }
            builder.syncFunctions().put("setProductionProfile", SyncFunction("setProductionProfile", arrayOf(profileJsonArg), profileReturn, NfcBridgeFunction(this, 8)))

            var productionConfigReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (productionConfigReturn == null) {
                productionConfigReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, productionConfigReturn)
            }
            builder.syncFunctions().put("getProductionConfig", SyncFunction("getProductionConfig", emptyArray<ArgumentType>(), productionConfigReturn, NfcBridgeFunction(this, 16)))

            // getTraces and clearTraces run on the default queue rather than the main queue.
            val getTraces: FunctionSpec = AsyncFunctionSpec("getTraces", emptyArray<ArgumentType>(), NfcBridgeFunction(this, 3), 1)
            builder.asyncFunctions().put("getTraces", getTraces)
            getTraces.queue = Queue.DEFAULT
            val clearTraces: FunctionSpec = AsyncFunctionSpec("clearTraces", emptyArray<ArgumentType>(), NfcBridgeFunction(this, 4), 1)
            builder.asyncFunctions().put("clearTraces", clearTraces)
            clearTraces.queue = Queue.DEFAULT

            var clearCacheReturn = ReturnTypeCache.types()[Any::class.java] as ReturnType?
            if (clearCacheReturn == null) {
                clearCacheReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypeCache.types().put(Any::class.java, clearCacheReturn)
            }
            builder.syncFunctions().put("clearImageCache", SyncFunction("clearImageCache", emptyArray<ArgumentType>(), clearCacheReturn, NfcBridgeFunction(this, 17)))

            val previewConverters = builder.converters()
            val previewSourceArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    previewConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.previewSource) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            // WriteOptions is described as a non-null record type through KnownTypes.forClass, and
            // the same shape is used for prepare and startWrite.
            val previewOptionsArg = ArgumentTypeCache.types()[Pair(WriteOptions::class, false)] as ArgumentType?
                ?: ArgumentType(
                    previewConverters,
                    runCatching { LazyType(KnownTypes.forClass(WriteOptions::class.java, false, null).classifier as KClass<*>, TypeLambdas.previewOptions) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<WriteOptions>())
                )
            val previewArgs = arrayOf(previewSourceArg, previewOptionsArg)
            val previewBody = NfcBridgeFunction(this, 0)
            val previewReturnsInt = mapClass == intClass
            val floatClass: Class<*>? = Float::class.javaPrimitiveType
            val previewFunction = if (previewReturnsInt) TypedAsyncFunctionSpec("preview", previewArgs, previewBody, 3)
            else if (mapClass == booleanClass) TypedAsyncFunctionSpec("preview", previewArgs, previewBody, 0)
            else if (mapClass == doubleClass) TypedAsyncFunctionSpec("preview", previewArgs, previewBody, 1)
            else if (mapClass == floatClass) TypedAsyncFunctionSpec("preview", previewArgs, previewBody, 2)
            else if (mapClass == String::class.java) TypedAsyncFunctionSpec("preview", previewArgs, previewBody, 4)
            else AsyncFunctionSpec("preview", previewArgs, previewBody, 1)
            builder.asyncFunctions().put("preview", previewFunction)

            val prepareConverters = builder.converters()
            val prepareSourceArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    prepareConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.prepareSource) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            val prepareOptionsArg = ArgumentTypeCache.types()[Pair(WriteOptions::class, false)] as ArgumentType?
                ?: ArgumentType(
                    prepareConverters,
                    runCatching { LazyType(KnownTypes.forClass(WriteOptions::class.java, false, null).classifier as KClass<*>, TypeLambdas.prepareOptions) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<WriteOptions>())
                )
            val prepareArgs = arrayOf(prepareSourceArg, prepareOptionsArg)
            val prepareBody = NfcBridgeFunction(this, 1)
            val prepareFunction = if (mapClass == intClass) TypedAsyncFunctionSpec("prepare", prepareArgs, prepareBody, 3)
            else if (mapClass == booleanClass) TypedAsyncFunctionSpec("prepare", prepareArgs, prepareBody, 0)
            else if (mapClass == doubleClass) TypedAsyncFunctionSpec("prepare", prepareArgs, prepareBody, 1)
            else if (mapClass == floatClass) TypedAsyncFunctionSpec("prepare", prepareArgs, prepareBody, 2)
            else if (mapClass == String::class.java) TypedAsyncFunctionSpec("prepare", prepareArgs, prepareBody, 4)
            else AsyncFunctionSpec("prepare", prepareArgs, prepareBody, 1)
            builder.asyncFunctions().put("prepare", prepareFunction)

            val startWriteConverters = builder.converters()
            val startWriteSourceArg = ArgumentTypeCache.types()[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    startWriteConverters,
                    runCatching { LazyType(KnownTypes.STRING.classifier as KClass<*>, TypeLambdas.startWriteSource) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<String>())
                )
            val startWriteOptionsArg = ArgumentTypeCache.types()[Pair(WriteOptions::class, false)] as ArgumentType?
                ?: ArgumentType(
                    startWriteConverters,
                    runCatching { LazyType(KnownTypes.forClass(WriteOptions::class.java, false, null).classifier as KClass<*>, TypeLambdas.startWriteOptions) }.getOrNull()
                        ?: TypeConversions.toLazyType(typeOf<WriteOptions>())
                )
            // startWrite runs on the main queue with the promise handed to PromiseLambda.
            val startWrite: FunctionSpec = AsyncFunctionSpec("startWrite", arrayOf(startWriteSourceArg, startWriteOptionsArg), PromiseLambda(this, 1), 0)
            builder.asyncFunctions().put("startWrite", startWrite)
            startWrite.queue = mainQueue

            val probeFunction: FunctionSpec
            if (Promise::class.java == Promise::class.java) {
                // probe declares no JavaScript arguments, and its promise is supplied by the
                // runtime to PromiseLambda.
                probeFunction = AsyncFunctionSpec("probe", emptyArray<ArgumentType>(), PromiseLambda(this, 0), 0)
            } else {
                val probeConverters = builder.converters()
                val probeCallbackArg = ArgumentTypeCache.types()[Pair(Promise::class, false)] as ArgumentType?
                    ?: ArgumentType(
                        probeConverters,
                        runCatching { LazyType(KnownTypes.forClass(Promise::class.java, false, null).classifier as KClass<*>, TypeLambdas.probeCallback) }.getOrNull()
                            ?: TypeConversions.toLazyType(typeOf<Promise>())
                    )
                val probeArgs = arrayOf(probeCallbackArg)
                val probeBody = NfcBridgeFunction(this, 2)
                probeFunction = if (Unit::class.java == intClass) TypedAsyncFunctionSpec("probe", probeArgs, probeBody, 3)
                else if (Unit::class.java == booleanClass) TypedAsyncFunctionSpec("probe", probeArgs, probeBody, 0)
                else if (Unit::class.java == doubleClass) TypedAsyncFunctionSpec("probe", probeArgs, probeBody, 1)
                else if (Unit::class.java == floatClass) TypedAsyncFunctionSpec("probe", probeArgs, probeBody, 2)
                else if (Unit::class.java == String::class.java) TypedAsyncFunctionSpec("probe", probeArgs, probeBody, 4)
                else AsyncFunctionSpec("probe", probeArgs, probeBody, 1)
            }
            builder.asyncFunctions().put("probe", probeFunction)
            // probe runs on the main queue, like startWrite and cancelWrite.
            probeFunction.queue = mainQueue

            val cancelWrite: FunctionSpec = AsyncFunctionSpec("cancelWrite", emptyArray<ArgumentType>(), NfcBridgeFunction(this, 5), 1)
            builder.asyncFunctions().put("cancelWrite", cancelWrite)
            // cancelWrite runs on the main queue alongside startWrite and probe.
            cancelWrite.queue = mainQueue

            // Foreground, background and module-destroy hooks. Their bodies are the
            // LifecycleLambda variants passed here.
            builder.lifecycleListeners().put(LifecycleEvent.ACTIVITY_ENTERS_FOREGROUND, LifecycleListener(LifecycleEvent.ACTIVITY_ENTERS_FOREGROUND, LifecycleLambda(this, 1)))
            builder.lifecycleListeners().put(LifecycleEvent.ACTIVITY_ENTERS_BACKGROUND, LifecycleListener(LifecycleEvent.ACTIVITY_ENTERS_BACKGROUND, LifecycleLambda(this, 0)))
            builder.lifecycleListeners().put(LifecycleEvent.MODULE_DESTROY, LifecycleListener(LifecycleEvent.MODULE_DESTROY, LifecycleLambda(this, 3)))
            // The build happens inside try, so endSection in finally closes the tracing section on
            // both return and throw.
            return builder.build()
        } finally {
            Tracing.endSection()
        }
    }

    /**
     * The cache key joins every input that changes the output. For example,
     * "pattern:x|rfalse|mfalse|d<dither>|250x122|<palette name>". The second value of the returned
     * pair is true only on a cache hit.
     */
    fun renderImage(imageUri: String, options: WriteOptions, width: Int, height: Int, palette: PanelColor, useCache: Boolean): Pair<EncodedImage, Boolean> {
        val key = "$imageUri|r${options.rotate180}|m${options.mirror}|d${options.dither}|${width}x${height}|${palette.name}"

        if (useCache) {
            val cache = imageCache
            // The lookup and the hit or miss counter update happen under the same monitor, so the
            // counters match the lookups.
            val cached = synchronized(cache) {
                val found = cache.entries.get(key)
                if (found != null) cache.hits++ else cache.misses++
                found
            }
            if (cached != null) return cached to true
        }

        val dither = options.dither
        // Pattern sources get the smaller dimension first and the larger second, whichever of
        // width and height they are. Other sources are loaded through the React context and
        // quantized to the palette with the requested dither.
        val dithered = if (imageUri.startsWith("pattern:")) PatternLoader.loadPattern(min(width, height), max(width, height), imageUri)
        else EinkImageProcessor.quantizeBitmap(EinkImageProcessor.loadImage(getReactContext()!!, imageUri), width, height, palette, dither)
        // The rest of the rendering and the cache write happen in RenderFactory.render.
        return RenderFactory.render(key, dithered, options, width, height, palette, useCache, imageCache)
    }

    /** The transform, pack, block and LZO half of renderImage, which EzSignModule renders through too. */
    object RenderFactory {
        @JvmStatic
        fun render(key: String, dithered: DitheredImage, options: WriteOptions, width: Int, height: Int, palette: PanelColor, useCache: Boolean, imageCache: ImageCache): Pair<EncodedImage, Boolean> {
            val t0 = System.nanoTime()
            val raw = EinkImageProcessor.packPanelData(EinkImageProcessor.transformImage(dithered, options.rotate180, options.mirror), width, height, palette)
            // Split into blocks of at most 2000 bytes
            val blocks = ArrayList<ByteArray>()
            // For example, 4500 packed bytes give blocks of 2000, 2000 and 500 bytes. Empty data
            // gives no blocks.
            var start = 0
            while (start < raw.size) {
                val end = min(2000, raw.size - start) + start
                blocks.add(raw.copyOfRange(start, end))
                start = end
            }
            val wrapped = blocks.mapIndexed { index, block ->
                val imgBytes = LzoCodec.compress(block)
                // Each compressed block is decompressed back to its original size and compared. A
                // mismatch or a decompression exception throws COMPRESSION_ERROR with the 1-based
                // block number, and nothing is cached.
                val back = try { LzoCodec.decompress(imgBytes, block.size) } catch (e: Exception) { null }
                if (back == null || !Arrays.equals(back, block)) throw TokenException("COMPRESSION_ERROR", "LZO self-check failed on block ${index + 1}")
                imgBytes
            }
            val image = EncodedImage(key, width, height, palette, raw, wrapped, dithered.preview, (System.nanoTime() - t0) / 1_000_000.0)
    
            // Stored only after every block passes the check. Two concurrent renders of the same
            // key both put, and the later put wins.
            if (useCache) {
                val cache = imageCache
                synchronized(cache) {
                    cache.entries.put(key, image)
                }
            }
            return image to false
        }
    }

    /**
     * The done flag, set under lock, makes this idempotent: a second call for the same session
     * returns at once, so the promise is settled only once. activeSession is cleared only if it is
     * still this session, so finishing an old session cannot release a newer one.
     */
    override fun finishWrite(session: PendingTransfer, error: TokenException?, trace: Map<String, Any?>?) {
        synchronized(lock) {
            if (session.done) return
            session.done = true
            if (activeSession === session) activeSession = null
        }
        // Posts the session's follow-up UI task to the activity's UI thread before the promise is
        // settled.
        session.activity.runOnUiThread(SessionUiTask(7, this, session))
        if (error != null) {
            // A CANCELLED error rejects the promise without sending an error status event. Any
            // other error sends one, using "Failed" when the message is null.
            if (error.code != "CANCELLED") status("error", 0, error.message ?: "Failed")
            session.callback.reject(error.code, error.message, error.cause)
            return
        }
        // A successful probe reports "Token inspected" and a successful write reports "Token
        // updated!", both at 100 percent, and the promise resolves with the trace map.
        status("done", 100, if (session.op == OperationType.PROBE) "Token inspected" else "Token updated!")
        session.callback.resolve(trace)
    }

    /**
     * Returns the React context if it is available. Otherwise it calls Preconditions.fail and
     * returns null, and the callers in this module apply !! to the result.
     */
    fun getReactContext(): ReactApplicationContext? {
        val context = appContext().reactContextRef.reactContext()
        if (context != null) {
            return context
        }
        Preconditions.fail("React context unavailable")
        return null
    }

    /**
     * loadProductionProfile reads the stored profile from these private preferences.
     */
    fun getPrefs(): SharedPreferences = getReactContext()!!.getSharedPreferences("dalnodor", Context.MODE_PRIVATE)

    /**
     * Creates the trace store on first use and reuses it afterwards.
     */
    fun getTraceStore(): TraceStore {
        var store = traceStoreRef
        if (store == null) {
            store = TraceStore(getReactContext()!!)
            traceStoreRef = store
        }
        return store
    }

    /**
     * Each message goes both to logcat and to the onLog event.
     */
    override fun log(text: String) {
        Log.i("EzSign", text)
        sendEvent("onLog", mapOf("message" to text))
    }

    /**
     * With no stored JSON, or when parsing throws, this returns PRODUCTION. An engine of "legacy"
     * returns LEGACY named "production-legacy". Otherwise each field falls back to its default;
     * for example, {"strategy":"fast"} gives profileName "production-fast", pollIntervalMs 100 and
     * fragmentSize 250.
     */
    fun loadProductionProfile(): WriteConfig {
        val json = getPrefs().getString("nfc.productionProfile.v2", null) ?: return WriteConfig.PRODUCTION
        return try {
            val j = JSONObject(json)
            if (j.optString("engine") == "legacy") return WriteConfig.LEGACY.copy(profileName = "production-legacy")
            WriteConfig(
                profileName = "production-${j.optString("strategy", "custom")}",
                engine = "optimized",
                refreshMode = if (j.optString("refreshMode") == "blocking") PollMode.BLOCKING else PollMode.POLL,
                powerOnDelay = j.optInt("powerOnDelay", 5),
                fastInit = !j.optBoolean("screenDetect", false),
                initialPollDelayMs = j.optLong("initialPollDelayMs", 0L),
                pollIntervalMs = j.optLong("pollIntervalMs", 100L),
                refreshTimeoutMs = j.optLong("refreshTimeoutMs", 40_000L),
                compression = j.optBoolean("compression", true),
                fragmentSize = j.optInt("fragmentSize", 250),
                useCache = j.optBoolean("useCache", true),
                cacheTagInfo = j.optBoolean("cacheTagInfo", false),
                adaptivePoll = j.optBoolean("adaptivePoll", true),
                requireBusyBeforeIdle = j.optBoolean("requireBusyBeforeIdle", true),
                presenceCheckDelayMs = j.optInt("presenceCheckDelayMs", 250)
            ).normalized()
        } catch (_: Exception) { WriteConfig.PRODUCTION }
    }

    /**
     * Runs on the thread that delivered the tag. It raises that thread's priority; a failure there
     * is ignored. It then runs the engine, closes the tag, settles the promise and stores a trace.
     * queueDelayMs is the time from tag receipt to the start of metrics: a receipt at
     * 1,000,000,000 ns and a start at 1,012,000,000 ns gives 12.0.
     */
    override fun runSession(session: PendingTransfer, isoDep: IsoDep, uid: String, receivedAtNs: Long) {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND)
        } catch (e: Throwable) {
        }
        val config = session.config
        val metrics = ExchangeMetrics(config.profileName, config.engine)
        metrics.armedAt = session.startNanos
        val startAt = metrics.startNanos
        metrics.extra["queueDelayMs"] = (startAt - receivedAtNs) / 1_000_000.0

        // APDU logging is attached only when logApdus is set. Otherwise the link gets a null
        // callback.
        val link = NfcLink(MultiplexAdapter(19, isoDep), metrics, if (config.logApdus) NfcModuleCallback(4, this) else null, 22)
        var trace: Map<String, Any?>? = null
        var error: TokenException? = null
        val options = session.options

        try {
            if (config.engine == "legacy") {
                // The legacy path has no tag info, never skips identical images and records the
                // display record as "off".
                val panel = NfcEinkDisplay(link, this::log, this::status, metrics).drawImage(LegacyImageSource(session, this, options, 0))
                metrics.outcome = "success"
                metrics.extra["panel"] = panel.describe()
                trace = buildTraceMap(panel, null, false, "off", metrics)
            } else {
                // The optimized writer gets the bytes stored for this uid, which may be null, and
                // a sink that writes new bytes back under the same uid.
                val cachedBytes = tagCache[uid]
                val result = NfcEpaperWriter(link, config, metrics, this::log, this::status, cachedBytes, TagCacheSink(0, this, uid))
                    .showImage(OptimizedImageSource(this, session, options, config, metrics))
                trace = buildTraceMap(result.panel, result.tagInfo, result.skippedIdentical, result.displayRecord, metrics)
            }
        } catch (e: TokenException) {
            error = e
        } catch (e: Throwable) {
            error = TokenException("PROTOCOL_ERROR", e.message ?: e.javaClass.simpleName, e)
        } finally {
            // Closing is timed as its own stage and its errors are swallowed, so the end
            // milestone, the finish call and trace storage still happen.
            metrics.beginStage("close")
            try { isoDep.close() } catch (e: Exception) {}
            metrics.endStage("close")
            metrics.markMilestone("end")
        }

        if (error != null) {
            metrics.outcome = "failure"
            metrics.errorCode = error.code
            metrics.errorMessage = error.message
            log("Failed [${error.code}]: ${error.message}")
        } else {
            // The success line reports the elapsed time since the metrics start and the report's
            // safeRemoveMs value.
            log(String.format("Success in %.0f ms (safe to lift at %s ms)", (System.nanoTime() - startAt) / 1_000_000.0, metrics.toReport()["safeRemoveMs"]))
        }

        // The promise is settled before the trace is written, so the caller does not wait on
        // storage.
        if (error != null) finishWrite(session, error, null) else finishWrite(session, null, trace)

        val record = LinkedHashMap<String, Any?>()
        // The id joins the current milliseconds with a random number from 0 to 999999.
        record["id"] = "${System.currentTimeMillis()}-${(Math.random() * 1e6).toInt()}"
        record["at"] = System.currentTimeMillis()
        val label = options.label
        // A blank label falls back to the first 60 characters of the source URI. The source field
        // keeps up to 120 characters.
        record["label"] = if (label.isBlank()) session.imageUri.take(60) else label
        record["source"] = session.imageUri.take(120)
        record["uid"] = uid
        record["device"] = "${Build.MANUFACTURER} ${Build.MODEL}"
        record["android"] = Build.VERSION.SDK_INT
        record["engineVersion"] = "2026.11-lab1"
        record["config"] = session.config.toMap()
        // Metrics report keys are added last and overwrite any earlier key of the same name.
        // Insertion order is kept in the stored JSON.
        record.putAll(metrics.toReport())
        try {
            // A storage failure is only logged, since the promise has already been settled. On
            // success, the saved JSON is sent as an onTrace event.
            val savedJson = getTraceStore().appendJson(record)
            sendEvent("onTrace", mapOf("json" to savedJson))
        } catch (e: Exception) { log("Could not store trace: ${e.message}") }
    }

    fun status(phase: String, percent: Int, message: String) {
        // Every status event carries the current estimateMs, which is null for probes or when no
        // metric was stored.
        sendEvent("onStatus", mapOf("phase" to phase, "percent" to percent, "message" to message, "estimateMs" to estimateMs))
    }
}
