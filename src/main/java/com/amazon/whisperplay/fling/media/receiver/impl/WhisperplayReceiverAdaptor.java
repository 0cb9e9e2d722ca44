package com.amazon.whisperplay.fling.media.receiver.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;

import org.apache.thrift.transport.TTransportException;

/**
 * This class is responsible for hosting a Thrift MediaPlayer implementation
 * over Whisperplay. A Thrift DefaultService Processor is registered behind the
 * Whisperplay Service Id. Whenever a Sender initiates a connection, the
 * ProxyPlayerService instance is used to service player requests.
 * The ProxyPlayerService relays the player calls to the
 * underlying instance that was registered using
 * <code>setReceiver(final String, final CustomMediaPlayer)</code>.
 */
public class WhisperplayReceiverAdaptor
{
    private static final String TAG = "WPReceiverAdaptor";
    private static final int MAX_SERVER_THREADS = 8;

    private static CustomMediaPlayer mProxyReceiver;
    private static WPServer mServiceHandler;
    private static String mServiceId;
    private static Context mContext;
    private static WhisperLinkPlatformListener mSubListener;

    private final static WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener()
    {
        @Override
        public void onDisconnected()
        {
            if (null != mSubListener)
            {
                mSubListener.onDisconnected();
            }
        }

        @Override
        public void onConnected()
        {
            if (null != mSubListener)
            {
                mSubListener.onConnected();
            }
            // The server is built only on the first connect; later reconnects reuse it until
            // shutdownAdapter clears mServiceHandler.
            if (mServiceHandler == null)
            {
                // Runs after the sub-listener, so a MediaPlayerHostService subclass has already
                // called setReceiver and mServiceId and mProxyReceiver are set when
                // ProxyPlayerService is created.
                initAdapter();
            }
        }

        @Override
        public void onConnectFailed(int errorCode)
        {
            if (null != mSubListener)
            {
                mSubListener.onConnectFailed(errorCode);
            }
        }

        @Override
        public void onDisconnectFailed(int errorCode)
        {
            if (null != mSubListener)
            {
                mSubListener.onDisconnectFailed(errorCode);
            }
        }
    };

    /**
     * Initializes the state required to setup the Whisperplay Thrift interface
     * and binds to the WhisperLink platform.
     * @param ctx the Context.
     * @param subListener listener that receives the platform connection events.
     */
    public final static void initialize(Context ctx, WhisperLinkPlatformListener subListener)
    {
        // Both fields must be set before bind, since onConnected may read them as soon as the
        // platform connects.
        mSubListener = subListener;
        mContext = ctx;
        WhisperLinkPlatform.bind(mContext, mListener);
    }

    /**
     * Registers the receiver under the given Whisperplay service Id.
     *
     * @param playerId the Player Service identifier.
     * @param player the CustomMediaPlayer implementation.
     */
    public final static void setReceiver (final String playerId, final
    CustomMediaPlayer player)
    {
        // Takes effect only for the next server build; a server already running keeps the id and
        // player it was created with.
        mServiceId = playerId;
        mProxyReceiver = player;
    }

    /**
     * Releases the Whisperplay Adaptor state. The associated Whisperplay Server
     * is stopped and the platform is unbound.
     */
    public final static void teardown()
    {
        // The server stop is queued on a worker thread while unbind runs at once, so the stop may
        // finish after unbind returns.
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
    }

    /**
     * Initializes the Whisperplay interface by creating and starting the server
     * for the registered service identifier.
     */
    private final static void initAdapter()
    {
        final WPProcessor []processors = new WPProcessor[]
                {
                        new ProxyPlayerService(mContext, mServiceId, mProxyReceiver)
                };

        // The executor never owns threads; it forwards work to whatever server is current, so
        // requests after shutdown fail fast instead of running.
        final DefaultService.ThreadExecutor executor = new DefaultService.ThreadExecutor()
        {
            @Override
            public void shutdown()
            {
                if(null != mServiceHandler)
                {
                    // Stops the server on a worker thread and clears the reference.
                    shutdownAdapter();
                }
            }

            @Override
            public void execute(Runnable r) throws TTransportException
            {
                if(null != mServiceHandler)
                {
                    mServiceHandler.execute(r);
                }
                else
                {
                    // Thrown when a request arrives before the server is assigned or after it has
                    // been cleared.
                    throw new TTransportException("Service not started!");
                }
            }
        };

        for (WPProcessor p: processors)
        {
            if (p instanceof DefaultService)
            {
                ((DefaultService) p).setExecutor(executor);
            }
        }

        // Must be assigned before the executor can run anything, since execute reads
        // mServiceHandler at call time.
        mServiceHandler = WhisperLinkUtil.createDefaultServer(processors,
                MAX_SERVER_THREADS);

        // Starting happens off the calling thread; a start failure is only logged, leaving
        // mServiceHandler set, so onConnected will not retry it.
        ThreadUtils.runInWorker(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d(TAG, "Starting callback handlers");
                    mServiceHandler.start();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception: ", e);
                }
            }
        });
    }

    private static void shutdownAdapter()
    {
        ThreadUtils.runInWorker(new Runnable()
        {
            @Override
            public void run()
            {
                // The server only exists once the platform has connected
                WPServer server = mServiceHandler;
                if (server != null)
                {
                    server.stop();
                }
                // Cleared even when no server existed, so the next onConnected builds a fresh one.
                mServiceHandler = null;
            }
        });
    }
}
