/*
 * Holds one GIF image together with an optional base frame, a list of per-frame cache entries and
 * a label. The copy constructor shares the image object but passes the base frame and every frame
 * entry through CacheEntry.cloneOrNull.
 */
package unnamed;

import com.facebook.animated.gif.GifImage;

import java.util.ArrayList;

public final class AnimatedGifState {
    public final GifImage gifImage;

    public AnimatedGifState(AnimatedGifState originalState) {
        this.gifImage = originalState.gifImage;
        this.baseFrame = CacheEntry.cloneOrNull(originalState.baseFrame);
        ArrayList frames = originalState.frames;
        ArrayList frameCopies;
        // A null frame list stays null in the copy; otherwise the copy has the same size and order
        // as the original.
        if (frames == null) {
            frameCopies = null;
        } else {
            frameCopies = new ArrayList(frames.size());
            for (Object element : frames) {
                CacheEntry frame = (CacheEntry) element;
                CacheEntry frameCopy = CacheEntry.cloneOrNull(frame);
                frameCopies.add(frameCopy);
            }
        }
        this.frames = frameCopies;
        this.label = originalState.label;
    }

    /**
     * Only the image is set here; baseFrame, frames and label start as null.
     */
    public AnimatedGifState(GifImage gifImage) {
        this.gifImage = gifImage;
    }

    public CacheEntry baseFrame;
    public ArrayList frames;
    public String label;
}
