package com.amazon.whisperplay.fling.media.service;

import android.app.Service;

import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperplay.fling.media.receiver.impl.WhisperplayReceiverAdaptor;

/**
 * Abstraction for an Android Service that hosts a media player which
 * Senders on other devices can control.
 *
 * Upon Service creation, the Whisperplay receiver adaptor is initialized.
 * Once connected to Whisperplay, the implementation returned by the abstract
 * callbacks is registered as the receiver.
 *
 * The application extends this class to expose a Media Player service.
 */
public abstract class MediaPlayerHostService extends Service
{
    private CustomMediaPlayer mServiceImpl;

    /**
     * Forwards platform events to the overridable hooks below; the adaptor calls onConnected here
     * before it builds its server.
     */
    private final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener()
    {
        @Override
        public void onDisconnected()
        {
            MediaPlayerHostService.this.onDisconnectedFromWhisperplay();
        }

        @Override
        public void onConnected()
        {
            MediaPlayerHostService.this.onConnectedToWhisperplay();
        }

        @Override
        public void onConnectFailed(int errorCode)
        {
            MediaPlayerHostService.this.onWhisperplayConnectFailed(errorCode);
        }

        @Override
        public void onDisconnectFailed(int errorCode)
        {
            MediaPlayerHostService.this.onWhisperplayDisconnectFailed(errorCode);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registers this service as the sub-listener, so onConnectedToWhisperplay runs on every
        // platform connect.
        WhisperplayReceiverAdaptor.initialize(this, mListener);
    }

    @Override
    public void onDestroy()
    {
        // Teardown runs before super.onDestroy so the adaptor stops using this Context while the
        // service is still alive.
        WhisperplayReceiverAdaptor.teardown();
        super.onDestroy();
    }

    /**
     * The Android App should create the media player implementation and
     * return it here.
     *
     * @return a media player implementation.
     */
    public abstract CustomMediaPlayer createServiceImplementation ();

    /**
     * Allows the App to provide the player's service identifier.
     *
     * @return the service identifier string.
     */
    public abstract String getPlayerId();

    public void onConnectedToWhisperplay()
    {
        // Guards the lazy creation so concurrent connect events create only one implementation.
        synchronized (this)
        {
            if (null == mServiceImpl)
            {
                // Created once per service instance and reused across reconnects; the player id is
                // re-read on each connect.
                mServiceImpl = createServiceImplementation();
            }
            WhisperplayReceiverAdaptor.setReceiver(getPlayerId(), mServiceImpl);
        }
    }

    /**
     * Empty hook; subclasses may override it to react to a disconnect.
     */
    public void onDisconnectedFromWhisperplay()
    {

    }

    public void onWhisperplayConnectFailed(int errorCode)
    {

    }

    public void onWhisperplayDisconnectFailed(int errorCode)
    {

    }
}
