package unnamed;

/** Keeps a tag's GET INFO response under its UID, for a later write with cacheTagInfo. */
public final class TagCacheSink implements InfoListener {
    public final NfcTagModule module;
    public final String uid;

    public TagCacheSink(int kind, NfcTagModule module, String uid) {
        this.module = module;
        this.uid = uid;
    }

    @Override
    public void invoke(byte[] info) {
        module.getTagCache().put(uid, info);
    }
}
