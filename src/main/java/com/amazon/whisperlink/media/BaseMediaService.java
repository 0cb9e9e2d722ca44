/*
 * Turns remote media-control calls into callbacks on one registered listener. Each control method
 * writes a debug log and forwards to the matching listener method, or logs an error when no
 * listener is set. processMessage is a second entry point that maps an integer id onto those same
 * methods and reads the seek position from its string map. setMediaServiceListener must run before
 * commands take effect.
 */
package com.amazon.whisperlink.media;

import com.amazon.whisperlink.mediaservice.MediaService;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Log;

import org.apache.thrift.TException;

import java.util.Map;

public abstract class BaseMediaService extends DefaultService implements MediaService.Iface {
    private static final String TAG = "BaseMediaService";
    /**
     * Starts null, so until a listener is set every command is dropped with an error log rather
     * than throwing.
     */
    private BaseMediaServiceListener mHandler;

    public BaseMediaService(String callerPackage) {
        super(callerPackage);
    }

    public void setMediaServiceListener(BaseMediaServiceListener handler) {
        // A null argument is logged and ignored, so an earlier listener stays in place and cannot
        // be cleared through this method.
        if (handler != null) {
            this.mHandler = handler;
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void play() throws TException {
        Log.debug(TAG, "play");
        if (this.mHandler != null) {
            this.mHandler.onPlay();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void pause() throws TException {
        Log.debug(TAG, "pause");
        if (this.mHandler != null) {
            this.mHandler.onPause();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void stop() throws TException {
        Log.debug(TAG, "stop");
        if (this.mHandler != null) {
            this.mHandler.onStop();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void nextMedia() throws TException {
        Log.debug(TAG, "nextMedia");
        if (this.mHandler != null) {
            this.mHandler.onNext();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void previousMedia() throws TException {
        Log.debug(TAG, "prevMedia");
        if (this.mHandler != null) {
            this.mHandler.onPrev();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    @Override
    public void seekTo(long timestampInMilliSeconds) throws TException {
        Log.debug(TAG, "seekTo");
        if (this.mHandler != null) {
            this.mHandler.onSeekTo(timestampInMilliSeconds);
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    // Message types: 1 play, 2 pause, 3 stop, 4 previous, 5 next, 6 seek
    @Override
    public void processMessage(int messageId, Map<String, String> messageData) throws TException {
        Log.debug(TAG, "processMessage, type=" + messageId);
        // Ids outside 1 to 6 match no branch and are ignored apart from the debug log above.
        if (messageId == 1) {
            play();
        } else if (messageId == 2) {
            pause();
        } else if (messageId == 3) {
            stop();
        } else if (messageId == 4) {
            previousMedia();
        } else if (messageId == 5) {
            nextMedia();
        } else if (messageId == 6) {
            // The position must be a decimal millisecond string, so "15000" seeks to 15 seconds; a
            // null map or a missing key skips the seek with no log, and a non-numeric value is
            // caught and logged.
            String timestamp = null;
            if (messageData != null && messageData.containsKey("current_position")) {
                try {
                    timestamp = messageData.get("current_position");
                    seekTo(Long.parseLong(timestamp));
                } catch (NumberFormatException e) {
                    Log.error(TAG, "Can't seek to timestamp=" + timestamp, e);
                }
            }
        }
    }
}
