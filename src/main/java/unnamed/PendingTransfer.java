package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import expo.modules.ezsign.WriteOptions;
import expo.modules.kotlin.Promise;

/**
 * One startWrite or probe call, from the moment it claims the module until finishWrite settles its
 * callback.
 */
public final class PendingTransfer {
    public final OperationType op;
    public final String imageUri;
    public final WriteOptions options;
    public final WriteConfig config;
    public final Promise callback;
    public final Activity activity;
    /** When the session was armed; the trace reports the time from here to the tag. */
    public final long startNanos = System.nanoTime();
    /** Set once, under the module lock, by the first finishWrite. */
    public volatile boolean done;
    /** Set under the module lock when a tag is handed to the executor, so a second tap is ignored. */
    public volatile boolean transferring;
    /** The "just written" status is shown once per session. */
    public volatile boolean justWrittenNotified;
    /** EzSignModule's custom-image draft this write renders instead of loading the source; set before the session is published. */
    public Bitmap preparedImage;

    public PendingTransfer(OperationType op, String imageUri, WriteOptions options, WriteConfig config, Promise callback, Activity activity) {
        this.op = op;
        this.imageUri = imageUri;
        this.options = options;
        this.config = config;
        this.callback = callback;
        this.activity = activity;
    }
}
