/*
 * Holds a two-field protocol-buffer style message: an int32 at field 1 and a nested ConfigSpec at
 * field 2, with bit 1 and bit 2 of bitField recording which of them were present. The parsing
 * constructor reads tags from a CodedInput and fills those fields. It copies every other field
 * into unknownFields, so writeTo can emit those fields again unchanged. isInitialized and
 * getSerializedSize each cache their answer in a memo field, so a message is treated as fixed once
 * built.
 */
package unnamed;

import java.io.IOException;

public final class ConfigMessage extends BaseMessage {
    public static final ParserFactory PARSER = new ParserFactory(6);
    /**
     * Shared empty message, set up in the static block with value 0 and the default ConfigSpec.
     */
    public static final ConfigMessage defaultInstance;
    public ConfigSpec config;
    public int bitField;
    /**
     * Tri-state cache for isInitialized: -1 means not yet checked, 0 means false and 1 means true.
     */
    public byte memoizedIsInitialized = (byte) -1;
    /**
     * Cached result of getSerializedSize; -1 means it has not been computed yet.
     */
    public int memoizedSerializedSize = -1;
    public final UnknownFieldSet unknownFields;
    public int value;

    static {
        ConfigMessage configMessage = new ConfigMessage();
        defaultInstance = configMessage;
        configMessage.value = 0;
        configMessage.config = ConfigSpec.DEFAULT_INSTANCE;
    }

    public ConfigMessage() {
        this.unknownFields = UnknownFieldSet.EMPTY;
    }

    public ConfigMessage(CodedInput codedInput, ExtensionRegistry extensionRegistry) throws InvalidProtocolException {
        ConfigSpecBuilder configBuilder;
        this.value = 0;
        this.config = ConfigSpec.DEFAULT_INSTANCE;
        // Unknown fields are copied through codedOutput into this buffer, which becomes
        // unknownFields when parsing ends.
        ByteBuffer2 byteBuffer2 = new ByteBuffer2();
        CodedOutput codedOutput = CodedOutput.newInstance(byteBuffer2, 1);
        boolean z = false;
        while (!z) {
            try {
                try {
                    // A tag packs the field number and wire type as (field << 3) | type; a tag of
                    // 0 means the input is exhausted.
                    int readTag = codedInput.readTag();
                    if (readTag != 0) {
                        // Tag 8 is (1 << 3) | 0, which is field 1 as a varint.
                        if (readTag == 8) {
                            int i = this.bitField | 1;
                            this.bitField = i;
                            this.value = codedInput.readInt32();
                        } else if (readTag == 18) {
                            if ((this.bitField & 2) == 2) {
                                ConfigSpec configSpec = this.config;
                                configSpec.getClass();
                                configBuilder = ConfigSpec.newBuilder(configSpec);
                            } else {
                                configBuilder = null;
                            }
                            ConfigSpec configSpec2 = (ConfigSpec) codedInput.readMessage(ConfigSpec.PARSER, extensionRegistry);
                            this.config = configSpec2;
                            if (configBuilder != null) {
                                configBuilder.mergeFrom(configSpec2);
                                this.config = configBuilder.build();
                            }
                            this.bitField |= 2;
                        } else if (!codedInput.skipField(readTag, codedOutput)) {
                            z = true;
                        }
                    } else {
                        z = true;
                    }
                } catch (InvalidProtocolException e) {
                    // The partly parsed message travels with the exception, so callers can see
                    // what was read before the failure.
                    e.unfinishedMessage = this;
                    throw e;
                } catch (IOException e2) {
                    // I/O errors are wrapped into InvalidProtocolException, which also carries the
                    // partial message.
                    InvalidProtocolException invalidProtocolException = new InvalidProtocolException(e2.getMessage());
                    invalidProtocolException.unfinishedMessage = this;
                    throw invalidProtocolException;
                }
            } catch (Throwable th) {
                // On a failed parse the buffer is still flushed and unknownFields assigned, so the
                // partial message attached to the exception has its unknown fields too.
                try {
                    codedOutput.flush();
                } catch (IOException unused) {
                } finally {
                    this.unknownFields = byteBuffer2.build();
                }
                throw th;
            }
        }
        // On a normal end the buffered unknown fields are flushed and stored; an IOException from
        // the flush is ignored.
        try {
            codedOutput.flush();
        } catch (IOException unused2) {
        } finally {
            this.unknownFields = byteBuffer2.build();
        }
    }

    public ConfigMessage(ConfigBuilder configBuilder) {
        this.unknownFields = configBuilder.unknownFields;
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // Both field 1 and field 2 must be present and the nested config must itself be
        // initialized; for example bitField 1 (only field 1 set) gives false.
        int i = this.bitField;
        boolean z = true;
        if ((i & 1) != 1) {
            z = false;
        }
        if (z && ((i & 2) == 2)) {
            if (this.config.isInitialized()) {
                this.memoizedIsInitialized = 1;
                return true;
            }
            this.memoizedIsInitialized = 0;
            return false;
        }
        this.memoizedIsInitialized = 0;
        return false;
    }

    @Override
    public final int getSerializedSize() {
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        // The size is the tag-plus-payload size of each present field, plus the size of the stored
        // unknown fields.
        int i2 = this.bitField & 1;
        int computeInt32Size = i2 == 1 ? CodedOutput.computeInt32Size(1, this.value) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            computeInt32Size += CodedOutput.computeMessageSize(2, this.config);
        }
        int size = this.unknownFields.size() + computeInt32Size;
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final MessageBuilder newBuilderForType() {
        ConfigBuilder configBuilder = new ConfigBuilder(0);
        configBuilder.config = ConfigSpec.DEFAULT_INSTANCE;
        return configBuilder;
    }

    @Override
    public final MessageBuilder toBuilder() {
        ConfigBuilder configBuilder = new ConfigBuilder(0);
        configBuilder.config = ConfigSpec.DEFAULT_INSTANCE;
        configBuilder.mergeFrom(this);
        return configBuilder;
    }

    @Override
    public final void writeTo(CodedOutput codedOutput) {
        // Computes and caches the size before any bytes are written.
        getSerializedSize();
        if ((this.bitField & 1) == 1) {
            codedOutput.writeInt32(1, this.value);
        }
        if ((this.bitField & 2) == 2) {
            codedOutput.writeMessage(2, this.config);
        }
        codedOutput.writeUnknownFields(this.unknownFields);
    }
}
