package unnamed;

import android.media.SoundPool;

/**
 * Marks a clip ready once SoundPool has decoded it; status 0 means success. playSound plays a
 * clip from the pool only when its sound id is in readySoundIds.
 */
public final class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            SoundEffectPlayer.readySoundIds.add(sampleId);
        }
    }
}
