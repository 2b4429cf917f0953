/*
 * Keeps free lists of Segment objects in buckets chosen by thread id, for reuse. take pops a
 * segment from the current thread's bucket or makes a new one, and recycle pushes a detached,
 * non-shared segment back. Each bucket is an AtomicReference to a list head linked through next. A
 * caller swaps in the EMPTY sentinel while it works on a bucket, so a concurrent caller that sees
 * EMPTY allocates a new segment or drops its own instead of waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SegmentPool {
    public static final Segment EMPTY;
    public static final int bucketCount;
    public static final AtomicReference[] buckets;

    public static final void recycle(Segment segment) {
        // A segment still linked into a list fails this requirement.
        final boolean b = segment.next == null && segment.prev == null;
        if (!b) {
            Preconditions.throwIllegalArgument("Failed requirement.");
            return;
        }
        if (!segment.shared) {
            // The mask is bucketCount - 1, which picks a valid index because bucketCount is a
            // power of two.
            final AtomicReference reference = SegmentPool.buckets[(int)(Thread.currentThread().getId() & SegmentPool.bucketCount - 1L)];
            final Segment empty = SegmentPool.EMPTY;
            final Segment segment2 = (Segment) reference.getAndSet(empty);
            // EMPTY means another call holds this bucket, so the segment is simply not pooled.
            if (segment2 == empty) {
                return;
            }
            int size;
            if (segment2 != null) {
                // The head's size field holds the running total of pooled bytes, counting 8192 per
                // segment. For example, a head at 16384 makes the new head 24576.
                size = segment2.size;
            } else {
                size = 0;
            }
            final int n = size;
            // Once a list holds 65536 bytes (eight segments), the incoming segment is dropped and
            // the old head is put back.
            if (n >= 65536) {
                reference.set(segment2);
                return;
            }
            segment.next = segment2;
            segment.pos = 0;
            segment.size = n + 8192;
            reference.set(segment);
        }
    }

    public static final Segment take() {
        final AtomicReference atomicReference = SegmentPool.buckets[(int)(Thread.currentThread().getId() & SegmentPool.bucketCount - 1L)];
        final Segment empty = SegmentPool.EMPTY;
        final Segment segment = (Segment) atomicReference.getAndSet(empty);
        if (segment == empty) {
            return new Segment();
        }
        if (segment == null) {
            // Null means the bucket was empty. It is restored so the bucket does not stay stuck at
            // EMPTY.
            atomicReference.set(null);
            return new Segment();
        }
        atomicReference.set(segment.next);
        segment.next = null;
        // The size is reset because, while pooled, it held the running total rather than the data
        // length.
        segment.size = 0;
        return segment;
    }

    static {
        EMPTY = new Segment(new byte[0], 0, 0, false, false);
        // Uses the highest power of two not above 2×CPUs−1. For example, 4 CPUs give 7, which
        // yields 4 buckets, and 1 CPU gives 1 bucket.
        final int highestOneBit = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        bucketCount = highestOneBit;
        final AtomicReference[] references = new AtomicReference[highestOneBit];
        for (int i = 0; i < highestOneBit; i++) {
            references[i] = new AtomicReference();
        }
        buckets = references;
    }
}
