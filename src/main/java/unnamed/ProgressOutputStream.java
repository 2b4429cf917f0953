/*
 * Wraps an output stream so that each write reports to the tracker's listener the bytes written so
 * far, the total from contentLength, and whether the two are equal.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts bytes written to the wrapped stream and reports the progress
 * through its {@link ProgressTracker}.
 */
public final class ProgressOutputStream extends FilterOutputStream {

    public long bytesWritten;
    public final ProgressTracker progress;

    public ProgressOutputStream(ProgressTracker progress, OutputStream target) {
        super(target);
        this.progress = progress;
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        // Writing the whole range to out directly, not through FilterOutputStream's per-byte loop,
        // keeps write(int) from counting each byte a second time.
        out.write(buffer, offset, length);
        bytesWritten += length;
        long total = progress.contentLength();
        // The total is re-read on every write, and the done flag is true only on an exact match.
        progress.listener.onProgress(bytesWritten, total, bytesWritten == total);
    }

    @Override
    public final void write(int value) throws IOException {
        super.write(value);
        bytesWritten++;
        long total = progress.contentLength();
        progress.listener.onProgress(bytesWritten, total, bytesWritten == total);
    }
}
