package unnamed;

/**
 * What an optimized write ends with: the panel and tag info, whether the write was skipped as
 * identical, and the display record status (off, unavailable, none, match, different,
 * readFailed:XXXX, written or writeFailed).
 */
public final class WriteResult {
    public final PanelInfo panel;
    public final TagInfo tagInfo;
    public final boolean skippedIdentical;
    public final String displayRecord;

    public WriteResult(PanelInfo panel, TagInfo tagInfo, boolean skippedIdentical, String displayRecord) {
        this.panel = panel;
        this.tagInfo = tagInfo;
        this.skippedIdentical = skippedIdentical;
        this.displayRecord = displayRecord;
    }
}
