package com.amazon.whisperlink.media;

/**
 * Carries out the control calls that a BaseMediaService receives.
 */
public interface BaseMediaServiceListener {
    void onPlay();

    void onPause();

    void onStop();

    void onNext();

    void onPrev();

    /**
     * Called with the position the caller asked playback to jump to.
     */
    void onSeekTo(long position);
}
