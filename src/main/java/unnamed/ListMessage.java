/*
 * Parses and writes a message with two repeated fields: nested messages in items and ints in
 * values, plus unrecognised input kept as raw bytes in unknownFields. The stream constructor reads
 * tags until tag 0 and gives each list a fresh ArrayList only on its first entry. When it stops,
 * even by an exception, it makes both lists unmodifiable. c() computes the encoded size and caches
 * the packed payload length that f() then writes, so f() calls c() before writing anything. d()
 * and e() return f41 builders, the latter preloaded from this message.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListMessage extends ep0 {
    public static final z31 PARSER = new z31(3);
    public static final ListMessage DEFAULT_INSTANCE = new ListMessage();
    /**
     * Byte length of the packed values payload alone, without its tag or length prefix; set by c()
     * and read by f().
     */
    public int packedSizeCache = -1;
    public byte memoizedIsInitialized = -1;
    /**
     * -1 means not yet computed; after the first c() every later call returns this cached value.
     */
    public int memoizedSize = -1;
    public sj unknownFields;
    public List items;
    public List values;

    static {
        // The no-argument constructor leaves items and values null, so the shared default instance
        // gets the immutable empty list here; c() and f() call size() on both.
        List emptyList = Collections.emptyList();
        DEFAULT_INSTANCE.items = emptyList;
        DEFAULT_INSTANCE.values = emptyList;
    }

    public ListMessage(vo input, md0 extensionRegistry) {
        try {
            // Both lists start as the one shared immutable empty list; bit 1 of mutableBits
            // (items) and bit 2 (values) record which list has been swapped for a private
            // ArrayList, so adds never reach the shared one.
            List emptyList = Collections.emptyList();
            this.items = emptyList;
            this.values = emptyList;
            qj unknownFieldsOutput = new qj();
            o9 unknownFieldsCodedOutput = o9.k(unknownFieldsOutput, 1);
            boolean done = false;
            int mutableBits = 0;
            while (!done) {
                try {
                    try {
                        int tag = input.n();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Tag 10 appends one nested message parsed with i41.u.
                            if ((mutableBits & 1) != 1) {
                                this.items = new ArrayList();
                                mutableBits |= 1;
                            }
                            this.items.add(input.g(i41.u, extensionRegistry));
                        } else if (tag == 40) {
                            // Tag 40 carries one int at a time; these may interleave with packed
                            // runs from tag 42, all appended to values in stream order.
                            if ((mutableBits & 2) != 2) {
                                this.values = new ArrayList();
                                mutableBits |= 2;
                            }
                            this.values.add(Integer.valueOf(input.k()));
                        } else if (tag == 42) {
                            // Packed values: read until the length-delimited limit is reached.
                            int oldLimit = input.d(input.k());
                            // d() limited the input to the length just read and returned the
                            // previous limit, which c() restores after the loop; b() is the bytes
                            // left before that limit. A zero-length run allocates nothing, so
                            // values can stay the shared empty list.
                            if ((mutableBits & 2) != 2 && input.b() > 0) {
                                this.values = new ArrayList();
                                mutableBits |= 2;
                            }
                            while (input.b() > 0) {
                                this.values.add(Integer.valueOf(input.k()));
                            }
                            input.c(oldLimit);
                        } else if (!input.q(tag, unknownFieldsCodedOutput)) {
                            // Any other tag goes to q(), which writes it to the unknown-field
                            // buffer; a false return ends the loop as tag 0 would.
                            done = true;
                        }
                    } catch (qz0 e) {
                        // The partly filled message is attached to the exception; any other
                        // IOException is wrapped in a qz0 carrying it the same way.
                        e.h = this;
                        throw e;
                    } catch (IOException e) {
                        qz0 wrapped = new qz0(e.getMessage());
                        wrapped.h = this;
                        throw wrapped;
                    }
                } catch (Throwable e) {
                    // Freezing the lists and flushing the unknown-field buffer before rethrowing
                    // gives the attached message the same state a finished parse would have.
                    if ((mutableBits & 1) == 1) {
                        this.items = Collections.unmodifiableList(this.items);
                    }
                    if ((mutableBits & 2) == 2) {
                        this.values = Collections.unmodifiableList(this.values);
                    }
                    try {
                        // If flushing fails, the finally still takes whatever bytes reached
                        // unknownFieldsOutput.
                        unknownFieldsCodedOutput.m();
                    } catch (IOException ignored) {
                    } finally {
                        this.unknownFields = unknownFieldsOutput.k();
                    }
                    throw e;
                }
            }
            if ((mutableBits & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
            }
            if ((mutableBits & 2) == 2) {
                this.values = Collections.unmodifiableList(this.values);
            }
            try {
                unknownFieldsCodedOutput.m();
            } catch (IOException ignored) {
            } finally {
                this.unknownFields = unknownFieldsOutput.k();
            }
        } catch (Throwable thrown) {
            // Lets the checked qz0 escape a constructor that declares no exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public ListMessage() {
        this.unknownFields = sj.h;
    }

    public ListMessage(f41 builder) {
        this.unknownFields = builder.h;
    }

    @Override
    public final boolean b() {
        // No field is checked, so both paths return true; the byte only caches that answer.
        if (this.memoizedIsInitialized == 1) {
            return true;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final int c() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int itemsSize = 0;
        // Items are sized one by one with field number 1, matching q(1, item) in f().
        for (int i = 0; i < this.items.size(); i++) {
            itemsSize += o9.e(1, (f0) this.items.get(i));
        }
        int valuesSize = 0;
        for (int i = 0; i < this.values.size(); i++) {
            valuesSize += o9.d((Integer) this.values.get(i));
        }
        // A non-empty values list adds one byte for tag 42 and the size of its length prefix.
        // Example: two ints encoding to 1 and 2 bytes give valuesSize 3, so total grows by 3 + 1 +
        // d(3).
        int total = itemsSize + valuesSize;
        if (!this.values.isEmpty()) {
            total = total + 1 + o9.d(valuesSize);
        }
        this.packedSizeCache = valuesSize;
        // Unknown fields are written after the known ones and are counted here as well.
        size = this.unknownFields.size() + total;
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final zo0 d() {
        // d() returns an empty builder; e() does the same and then merges this message into it
        // with g().
        f41 builder = new f41();
        List emptyList = Collections.emptyList();
        builder.k = emptyList;
        builder.j = emptyList;
        return builder;
    }

    @Override
    public final zo0 e() {
        f41 builder = new f41();
        List emptyList = Collections.emptyList();
        builder.k = emptyList;
        builder.j = emptyList;
        builder.g(this);
        return builder;
    }

    @Override
    public final void f(o9 output) {
        // c() sets packedSizeCache on its first run, so the length prefix written below is never
        // the initial -1.
        c();
        for (int i = 0; i < this.items.size(); i++) {
            output.q(1, (f0) this.items.get(i));
        }
        // Packed form: tag 42, the payload length, then every int back to back, in the order c()
        // summed them.
        if (this.values.size() > 0) {
            output.x(42);
            output.x(this.packedSizeCache);
        }
        for (int i = 0; i < this.values.size(); i++) {
            output.p((Integer) this.values.get(i));
        }
        output.t(this.unknownFields);
    }

    /** Rethrows {@code thrown} without declaring checked exceptions. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
