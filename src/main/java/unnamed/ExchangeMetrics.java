/*
 * Collects timing, byte counts and status for one exchange of command/response APDUs, and flattens
 * them into a report map. Construction stamps startNanos. Callers then open and close named
 * stages, mark milestones, call recordApdu for each command, and set the public counters and
 * outcome fields directly. imageMode switches on the extra image counters. toReport reads all of
 * this state and can be called at any point; it uses the "end" milestone as the finish time if
 * that milestone exists, and the current time otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class ExchangeMetrics {
    public final String strategy;
    public final String engine;
    /**
     * Baseline for every relative time in the report, such as stage starts, milestones and
     * totalMs.
     */
    public final long startNanos;
    /**
     * StageTiming entries in the order they were begun; an entry counts as open while its endNanos
     * is null.
     */
    public final ArrayList stages;
    /**
     * Maps a milestone name to its nanoTime. Marking the same name again overwrites the time but
     * keeps the name's original position.
     */
    public final LinkedHashMap milestones;
    public final LinkedHashMap extra;

    // Converts nanoseconds to milliseconds rounded to two decimals.
    public static double nanosToMs(long nanos) {
        // Example: 1,234,567 ns / 10000 gives 123.4567, which rounds to 123, and 123 / 100 gives
        // 1.23 ms.
        return Math.round(nanos / 10000.0) / 100.0;
    }

    public ExchangeMetrics(String strategy, String engine) {
        this.strategy = strategy;
        this.engine = engine;
        this.startNanos = System.nanoTime();
        this.stages = new ArrayList();
        this.milestones = new LinkedHashMap();
        this.extra = new LinkedHashMap();
        // Stays "pending" until a caller assigns a different outcome.
        this.outcome = "pending";
    }

    public String outcome;
    public String errorCode;
    public String errorMessage;
    /**
     * Null until the first APDU is recorded, and -1 after a response shorter than two bytes.
     */
    public Integer lastSw;
    public int apduCount;
    public int apduFailures;
    public long txBytes;
    public long rxBytes;
    public long wireNanos;
    public long sleepNanos;
    public boolean imageMode;
    public int imageApdus;
    public long imageTxBytes;
    public int imageRawBytes;
    public long imageWireNanos;
    public double maxImageApduMs;
    public int pollCount;
    public long pollWireNanos;
    public int retries;
    /**
     * nanoTime at which the reader was armed; the report gives armedToTagMs as startNanos minus
     * this value.
     */
    public Long armedAt;

    public final LinkedHashMap getExtra() { return this.extra; }

    public final void beginStage(String name) {
        // Beginning a name that is already open adds a second entry instead of replacing the
        // first.
        this.stages.add(new StageTiming(name, System.nanoTime()));
    }

    // Closes the most recent still-open stage with the given name.
    public final void endStage(String name) {
        StageTiming entry = null;
        // The search runs from the newest entry backwards, so repeated or nested stages with the
        // same name close in last-opened-first order. An end with no matching open stage is
        // ignored.
        ListIterator iterator = this.stages.listIterator(this.stages.size());
        while (iterator.hasPrevious()) {
            StageTiming it = (StageTiming) iterator.previous();
            if (it.name.equals(name) && it.endNanos == null) {
                entry = it;
                break;
            }
        }
        if (entry == null) {
            return;
        }
        entry.endNanos = System.nanoTime();
    }

    public final void markMilestone(String name) {
        // toReport reads the names "end", "refreshCommandSent" and "refreshComplete" specially;
        // other names only appear in the milestones section.
        this.milestones.put(name, Long.valueOf(System.nanoTime()));
    }

    public final void recordApdu(byte[] command, byte[] response, long wireNanos) {
        apduCount++;
        txBytes += command.length;
        rxBytes += response.length;
        this.wireNanos += wireNanos;
        // Status word from the last two response bytes, or -1 if the response is too short.
        int sw = -1;
        if (response.length >= 2) {
            int swOffset = response.length - 2;
            // Masking with 255 undoes Java's sign extension of bytes. For example, a response
            // ending 0x90 0x00 gives (144 << 8) | 0 = 0x9000, whereas without the mask 0x90 would
            // be read as -112.
            sw = ((response[swOffset] & 255) << 8) | (response[swOffset + 1] & 255);
        }
        lastSw = sw;
        // The image counters grow only while imageMode is set; imageRawBytes is never changed here
        // and must be set by the caller.
        if (imageMode) {
            imageApdus++;
            imageTxBytes += command.length;
            imageWireNanos += wireNanos;
            // Kept unrounded; it is rounded to two decimals only when the report is built.
            maxImageApduMs = Math.max(maxImageApduMs, wireNanos / 1000000.0d);
        }
    }

    public final LinkedHashMap<String, Object> toReport() {
        Long endMilestone = (Long) this.milestones.get("end");
        // Without an "end" milestone the current time is used, so totalMs keeps growing on
        // repeated calls.
        long endNanos = endMilestone != null ? endMilestone.longValue() : System.nanoTime();
        Long refreshSentNanos = (Long) this.milestones.get("refreshCommandSent");
        Long refreshDoneNanos = (Long) this.milestones.get("refreshComplete");
        double imageWireSeconds = this.imageWireNanos / 1000000000.0d;
        // Guards the two per-second rates against division by zero; with no image wire time they
        // are reported as null.
        boolean hasImageWireTime = imageWireSeconds > 0.0d;
        Double totalMs = Double.valueOf(nanosToMs(endNanos - this.startNanos));
        // Only closed stages are listed, and still-open ones are skipped.
        ArrayList finishedStages = new ArrayList();
        for (Object element : this.stages) {
            if (((StageTiming) element).endNanos != null) {
                finishedStages.add(element);
            }
        }
        ArrayList stageList = new ArrayList(CollectionsKt.collectionSizeOrDefault(finishedStages, 10));
        Iterator it = finishedStages.iterator();
        while (it.hasNext()) {
            StageTiming stage = (StageTiming) it.next();
            Pair[] stagePairs = new Pair[3];
            stagePairs[0] = new Pair("name", stage.name);
            stagePairs[1] = new Pair("startMs", Double.valueOf(nanosToMs(stage.startNanos - this.startNanos)));
            stagePairs[2] = new Pair("durationMs", Double.valueOf(nanosToMs(stage.endNanos - stage.startNanos)));
            stageList.add(MapsKt.mapOf(stagePairs));
        }
        ArrayList stageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.stages, 10));
        Iterator nameIterator = this.stages.iterator();
        while (nameIterator.hasNext()) {
            stageNames.add(((StageTiming) nameIterator.next()).name);
        }
        // Passing through a set removes duplicate names while keeping the order in which each name
        // first appeared.
        Iterable distinctNames = CollectionsKt.toList(CollectionsKt.toSet(stageNames));
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(distinctNames, 10));
        LinkedHashMap stageTotalsMs = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object element : distinctNames) {
            String key = (String) element;
            ArrayList matchingStages = new ArrayList();
            for (Object element2 : this.stages) {
                StageTiming stageTiming = (StageTiming) element2;
                if (stageTiming.name.equals(key) && stageTiming.endNanos != null) {
                    matchingStages.add(element2);
                }
            }
            // A name whose occurrences are all still open maps to null rather than 0.
            Double stageMs = null;
            if (!matchingStages.isEmpty()) {
                long sum = 0L;
                for (Object matching : matchingStages) {
                    StageTiming stage = (StageTiming) matching;
                    long durationNanos = stage.endNanos - stage.startNanos;
                    sum += durationNanos;
                }
                // Example: two closed "write" stages of 1.5 ms and 2.5 ms give a total of 4.0.
                stageMs = Double.valueOf(nanosToMs(sum));
            }
            stageTotalsMs.put(key, stageMs);
        }
        Iterable milestoneKeys = this.milestones.keySet();
        int milestoneCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(milestoneKeys, 10));
        LinkedHashMap milestonesMs = new LinkedHashMap(milestoneCapacity >= 16 ? milestoneCapacity : 16);
        for (Object element : milestoneKeys) {
            String key = (String) element;
            Long value = (Long) this.milestones.get(key);
            Double ms = value != null ? Double.valueOf(nanosToMs(value.longValue() - this.startNanos)) : null;
            milestonesMs.put(key, ms);
        }
        Pair[] pairs = new Pair[30];
        pairs[0] = new Pair("strategy", this.strategy);
        pairs[1] = new Pair("engine", this.engine);
        pairs[2] = new Pair("outcome", this.outcome);
        pairs[3] = new Pair("errorCode", this.errorCode);
        pairs[4] = new Pair("errorMessage", this.errorMessage);
        // Formatted as uppercase hex padded to four digits, so 0x9000 prints "9000"; the -1
        // sentinel prints "FFFFFFFF".
        pairs[5] = new Pair("lastSw", this.lastSw != null ? String.format("%04X", Arrays.copyOf(new Object[]{this.lastSw}, 1)) : null);
        pairs[6] = new Pair("armedToTagMs", this.armedAt != null ? Double.valueOf(nanosToMs(this.startNanos - this.armedAt.longValue())) : null);
        pairs[7] = new Pair("totalMs", totalMs);
        // safeRemoveMs needs only refreshComplete, measured from the start, while
        // physicalRefreshMs needs both refresh milestones.
        pairs[8] = new Pair("safeRemoveMs", refreshDoneNanos != null ? Double.valueOf(nanosToMs(refreshDoneNanos.longValue() - this.startNanos)) : null);
        pairs[9] = new Pair("physicalRefreshMs", (refreshSentNanos == null || refreshDoneNanos == null) ? null : Double.valueOf(nanosToMs(refreshDoneNanos.longValue() - refreshSentNanos.longValue())));
        pairs[10] = new Pair("stages", stageList);
        pairs[11] = new Pair("stageTotals", stageTotalsMs);
        pairs[12] = new Pair("milestones", milestonesMs);
        pairs[13] = new Pair("apduCount", Integer.valueOf(this.apduCount));
        pairs[14] = new Pair("apduFailures", Integer.valueOf(this.apduFailures));
        pairs[15] = new Pair("txBytes", Long.valueOf(this.txBytes));
        pairs[16] = new Pair("rxBytes", Long.valueOf(this.rxBytes));
        pairs[17] = new Pair("wireMs", Double.valueOf(nanosToMs(this.wireNanos)));
        pairs[18] = new Pair("imageApdus", Integer.valueOf(this.imageApdus));
        pairs[19] = new Pair("imageTxBytes", Long.valueOf(this.imageTxBytes));
        pairs[20] = new Pair("imageRawBytes", Integer.valueOf(this.imageRawBytes));
        pairs[21] = new Pair("imageWireMs", Double.valueOf(nanosToMs(this.imageWireNanos)));
        // This value is already in milliseconds, so it is rounded to two decimals directly instead
        // of going through nanosToMs.
        pairs[22] = new Pair("maxImageApduMs", Double.valueOf(Math.round(this.maxImageApduMs * 100.0) / 100.0d));
        // Example: 5000 raw bytes over 0.5 s of image wire time gives 10000 bytes per second,
        // rounded to a whole number.
        pairs[23] = new Pair("effectiveRawBytesPerSec", hasImageWireTime ? Double.valueOf((double) Math.round(this.imageRawBytes / imageWireSeconds)) : null);
        pairs[24] = new Pair("wireBytesPerSec", hasImageWireTime ? Double.valueOf((double) Math.round(this.imageTxBytes / imageWireSeconds)) : null);
        pairs[25] = new Pair("pollCount", Integer.valueOf(this.pollCount));
        pairs[26] = new Pair("pollWireMs", Double.valueOf(nanosToMs(this.pollWireNanos)));
        pairs[27] = new Pair("sleepMs", Double.valueOf(nanosToMs(this.sleepNanos)));
        pairs[28] = new Pair("retries", Integer.valueOf(this.retries));
        // The live extra map itself goes into the report, so entries added to it later also show
        // up in the returned map.
        pairs[29] = new Pair("extra", this.extra);
        LinkedHashMap finalResult = new LinkedHashMap(MapsKt.mapCapacity(30));
        MapsKt.putAll(finalResult, pairs);
        return finalResult;
    }
}
