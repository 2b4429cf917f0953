package unnamed;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Renders (or takes from the cache) one synthesized sound and plays it to the end on an
 * AudioTrack. The slot taken in SoundSynth.activeCount is always given back.
 */
public final class SoundTask implements Runnable {
    public final String key;
    public final String name;
    public final double pitch;

    public SoundTask(String key, String name, double pitch) {
        this.key = key;
        this.name = name;
        this.pitch = pitch;
    }

    @Override
    public final void run() {
        AudioTrack track = null;
        try {
            short[] pcm = SoundSynth.pcmCache.computeIfAbsent(this.key, k -> (short[]) new SoundGenerator(this.name, this.pitch).invoke(k));
            // Unknown names render an empty buffer and play nothing.
            if (pcm.length == 0) {
                return;
            }
            // Static mode holds the whole clip.
            track = new AudioTrack.Builder()
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(SoundSynth.SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                    .setBufferSizeInBytes(pcm.length * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build();
            track.write(pcm, 0, pcm.length);
            track.play();
            // The slot stays taken while the sound plays, so the cap counts sounds under way.
            Thread.sleep(pcm.length * 1000L / SoundSynth.SAMPLE_RATE + 20L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            Log.w("ExampleSound", "Could not play " + this.name, t);
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (Throwable ignored) {
                }
                track.release();
            }
            SoundSynth.activeCount.decrementAndGet();
        }
    }
}
