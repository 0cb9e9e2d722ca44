/*
 * Opens and caches a Thrift client of type N for one service, either on a remote device or
 * locally, by asking the transport manager for a transport, opening it and passing its protocol to
 * the client factory. Every public connect method goes through a metrics wrapper and then a retry
 * loop that calls doConnectOnce. That method sorts each failure into a WPTException or a
 * RetryableException, using the exception text, the transport type or the WhisperLink response
 * code. A retryable failure earns one further attempt, and an unreachable-device or remote socket
 * failure excludes the current channel and tries another one, unless the caller fixed the channel.
 * The transport, client, channel and protocol are shared under the instance lock, and a cached
 * client is returned until close() clears it.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TTransportManager.TTransportExtended;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;

import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class Connection<N, T extends ServiceClient> {
   private static final String TAG = "Connection";
   private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
   private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
   /**
    * isDeviceUnreachable searches exception messages for these substrings, and the first match
    * wins.
    */
   private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
   private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
   @Concurrency.GuardedBy("this")
   protected TTransport transport;
   @Concurrency.GuardedBy("this")
   protected N client;
   @Concurrency.GuardedBy("this")
   protected N dataChannelClient;
   @Concurrency.GuardedBy("this")
   protected ClientFactory2<T> factory;
   @Concurrency.GuardedBy("this")
   protected Description service;
   @Concurrency.GuardedBy("this")
   protected Device device;
   @Deprecated
   protected DeviceCallback callback;
   @Concurrency.GuardedBy("this")
   protected String channel;
   @Concurrency.GuardedBy("this")
   protected String protocol;
   /**
    * Null whenever no channels were given or the list was empty. Only connect(ConnectionOptions,
    * int) with FILTERED_CHANNELS reads it.
    */
   private List<String> limitToChannels;
   private String serviceIdForMetrics;
   private boolean logMetric;
   private MetricEventHolder metricEventHolder;

   /**
    * This constructor never sets logMetric, so it keeps its default of false and connections built
    * from a DeviceCallback record no metrics.
    */
   public Connection(@NotNull DeviceCallback callback, @NotNull ClientFactory2<T> factory) {
      if (callback != null) {
         if (callback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
         } else if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
         } else {
            this.initialize(callback.getDevice(), callback.getCallbackService(), factory, (List)null);
         }
      } else {
         throw new IllegalArgumentException("Input DeviceCallback is null");
      }
   }

   /**
    * The delegated constructor already sets logMetric to true, so the assignment below leaves the
    * value unchanged.
    */
   public Connection(@NotNull Device device, @NotNull Description service, @NotNull ClientFactory2<T> factory) {
      this(device, service, factory, (List)null);
      this.logMetric = true;
   }

   public Connection(@NotNull Device device, @NotNull Description service, @NotNull ClientFactory2<T> factory, boolean logMetric) {
      this(device, service, factory, (List)null);
      this.logMetric = logMetric;
   }

   public Connection(@NotNull Device device, @NotNull Description service, @NotNull ClientFactory2<T> factory, List<String> limitToChannels) {
      if (device == null) {
         throw new IllegalArgumentException("Input Device is null");
      } else if (service == null) {
         throw new IllegalArgumentException("Input Description is null");
      } else if (factory == null) {
         throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
      } else {
         this.initialize(device, service, factory, limitToChannels);
         this.logMetric = true;
      }
   }

   public Connection(@NotNull Device device, @NotNull Description service, @NotNull ClientFactory2<T> factory, List<String> limitToChannels, boolean logMetric) {
      this(device, service, factory, (List)limitToChannels);
      this.logMetric = logMetric;
   }

   /**
    * The device passes to initialize as null, so this connection always counts as local for error
    * classification.
    */
   public Connection(@NotNull Description callbackService, @NotNull ClientFactory2<T> factory) {
      if (callbackService == null) {
         throw new IllegalArgumentException("Input Description is null");
      } else if (factory == null) {
         throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
      } else {
         this.initialize((Device)null, callbackService, factory, (List)null);
         this.logMetric = true;
      }
   }

   /**
    * Resets the client and transport, then stores the inputs. A local device is stored as null,
    * and the channel list is copied so later changes to the caller's list have no effect.
    */
   private void initialize(@Nullable Device device, @NotNull Description service, @NotNull ClientFactory2<T> factory, List<String> limitToChannels) {
      this.client = null;
      this.transport = null;
      this.factory = factory;
      if (device != null && !WhisperLinkUtil.isLocalDevice(device)) {
         this.device = device;
      } else {
         this.device = null;
      }

      this.service = service;
      if (limitToChannels != null && !limitToChannels.isEmpty()) {
         this.limitToChannels = new ArrayList(limitToChannels);
      } else {
         this.limitToChannels = null;
      }

      String serviceIdForMetrics;
      // Metrics for callback services are keyed by this app's id, because a callback service has
      // no sid of its own to key them by.
      if (WhisperLinkUtil.isCallback(service)) {
         serviceIdForMetrics = PlatformManager.getPlatformManager().getAppId();
      } else {
         serviceIdForMetrics = service.getSid();
      }

      this.serviceIdForMetrics = serviceIdForMetrics;
      this.metricEventHolder = Log.createMetricEventHolder();
   }

   /**
    * Turns the result into handler calls. A WPTException becomes connectFail with its type,
    * success calls connectSuccess with the cached client, and any other TException propagates to
    * the caller.
    */
   private synchronized void doConnect(final Connection.ConnectCompleteHandler<N> connectCompleteHandler, final String channel, final boolean isRetryAllowed, String protocol, int timeout) throws TException {
      if (connectCompleteHandler == null) {
         throw new IllegalArgumentException("Handler can't be null.");
      } else {
         try {
            this.doConnect(channel, isRetryAllowed, protocol, timeout, (ConnectionOptions)null);
         } catch (WPTException e) {
            connectCompleteHandler.connectFail(e.getType());
            return;
         }

         connectCompleteHandler.connectSuccess(this.client);
      }
   }

   /**
    * Wraps one logical connect with metrics. It counts an attempt, then either a success on the
    * final channel or a failure for every excluded transport plus the last channel. The excluded
    * set is new on each call, so failover never carries over between calls.
    */
   private synchronized N doConnect(String externalChannel, boolean shouldAllowRetry, String protocol, int readTimeout, ConnectionOptions options) throws TException {
      Set<String> excludedTransports = new HashSet<String>();

      try {
         if (this.logMetric) {
            Log.metric(this.metricEventHolder, "CONNECTION_ATTEMPTS_" + this.serviceIdForMetrics, Metrics.COUNTER, 1.0D);
         }

         // When a client is already cached, this still counts as an attempt and a success even
         // though nothing is opened.
         N connectedClient = this.doConnect(externalChannel, shouldAllowRetry, protocol, readTimeout, options, excludedTransports);
         if (this.logMetric) {
            Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SUCCESS_", this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
         }

         return connectedClient;
      } catch (TException e) {
         if (this.logMetric) {
            if (!excludedTransports.isEmpty()) {
               for (String excludedTransport : excludedTransports) {
                  Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceIdForMetrics, excludedTransport), Metrics.COUNTER, 1.0D);
               }
            }

            Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
         }

         throw e;
      } finally {
         if (this.logMetric) {
            // Runs in finally, so the metric holder gets this RECORD event once per call whether
            // the connect succeeded or threw.
            Log.metric(this.metricEventHolder, null, Metrics.RECORD, 0.0D);
         }
      }
   }

   /**
    * Builds a second client over the transport's associated protocol. It returns null when the
    * transport has none.
    */
   private N createDataChannelClient(TWhisperLinkTransport transport) {
      TProtocol dataProtocol = transport.getAssociatedTransportProtocol();
      return dataProtocol != null ? (N) this.getFactory().getClient(dataProtocol) : null;
   }

   /**
    * For an object-cache transport, the client is the processor stored for that service, so no
    * socket is opened. For any other transport it returns the current client, which is null when
    * reached through doConnect because the loop clears it after each failure.
    */
   private N getClientFromObjectCachedTransport() {
      if (this.transport instanceof TWpObjectCacheTransport) {
         Log.debug("Connection", "Returning a cache transport for " + this.service.getSid());
         this.client = (N) TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport)this.transport).getService());
         if (this.client == null) {
            Log.warning("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport)this.transport).getService());
            if (this.logMetric) {
               Log.metric(this.metricEventHolder, String.format("%s%s_%s", Log.CLIENT_TWPOCTRANSPORT_ERROR, this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
            }
         }
      }

      return this.client;
   }

   /**
    * Besides returning the transport, this records its commID in channel. Metrics and failover
    * exclusion later read that value, even if opening the transport fails.
    */
   private TTransport getTransport(Connection.ConnectionParams connectionParams, String protocol, int readTimeout, Set<String> excludeTransports) throws TTransportException {
      TTransportExtended extendedTransport = this.getTTransportManager().getTransportWithChannel(connectionParams.getDevice(), connectionParams.getService(), connectionParams.getChannel(), protocol, readTimeout, connectionParams.getOptions(), excludeTransports);
      this.channel = extendedTransport.commID;
      return extendedTransport.transport;
   }

   private Device getCurrentDevice(Device preFetchedDevice, String externalChannel) {
      if (preFetchedDevice != null) {
         Device device = this.getDeviceFromRegistrar(preFetchedDevice.getUuid());
         if (device != null && device.getRoutesSize() != 0 && (StringUtil.isEmpty(externalChannel) || device.getRoutes().containsKey(externalChannel))) {
            return device;
         }
      }

      return null;
   }

   /**
    * Only a WPTException of type 1 counts as "no route". It is logged here and returned as true.
    */
   private boolean isRouteUnavailable(Exception e) throws WPTException {
      if (e instanceof WPTException && ((WPTException)e).getType() == 1) {
         Log.warning("Connection", "No route to service :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
         return true;
      } else {
         return false;
      }
   }

   private boolean isDeviceUnreachable(Exception e) throws WPTException {
      String message = e.getMessage();
      if (message != null) {
         String[] codes = DEVICE_UNREACHABLE_ERROR_CODES;
         int count = codes.length;

         for(int i = 0; i < count; ++i) {
            String code = codes[i];
            if (message.contains(code)) {
               Log.warning("Connection", "Could not reach service." + this.service + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ". Error code :" + code);
               Log.debug("Connection", "Message :" + message);
               if (this.logMetric) {
                  Log.metric(this.metricEventHolder, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", code, this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Splits a comma-separated header and returns the first trimmed entry that is supported and
    * differs from the current protocol. For example, with "p1, p2" and protocol p1, it returns p2
    * when p2 is supported. It returns null for an empty header or when no entry qualifies.
    */
   private String getNextSupportedProtocol(String availableProtocols) {
      if (StringUtil.isEmpty(availableProtocols)) {
         return null;
      } else {
         String[] candidates = availableProtocols.split(",");
         int count = candidates.length;

         for(int i = 0; i < count; ++i) {
            String protocol = candidates[i];
            protocol = protocol.trim();
            if (this.isProtocolSupported(protocol) && !protocol.equals(this.protocol)) {
               return protocol;
            }
         }

         return null;
      }
   }

   private boolean hasPreDefinedExternalChannel(String externalChannel) {
      return !StringUtil.isEmpty(externalChannel);
   }

   /**
    * Example with shouldAllowRetry true: the first retryable failure brings the count to 1 and the
    * loop continues, and the second brings it to 2 and the underlying exception is thrown wrapped
    * as type -1. With shouldAllowRetry false, the first failure throws.
    */
   private void throwIfNoMoreRetryAllowed(boolean shouldAllowRetry, int attemptsPerChannel, RetryableException e) throws WPTException {
      Log.debug("Connection", "Attempts per channel :" + attemptsPerChannel + ": channel :" + this.channel + ": should Retry :" + shouldAllowRetry);
      if (!shouldAllowRetry || attemptsPerChannel >= 2) {
         throw new WPTException(-1, e.getUnderlyingException());
      }
   }

   /**
    * Unlike initialize, this stores the callback's device as given, even when it is the local
    * device.
    */
   public synchronized void setCallback(DeviceCallback callback) {
      this.device = callback.getDevice();
      this.service = callback.getCallbackService();
   }

   /**
    * Delegates with a null channel, so the transport manager picks the channel.
    */
   public void connectAsync(Connection.ConnectCompleteHandler<N> handler) {
      this.connectAsync(handler, (String)null);
   }

   /**
    * Runs the connect on a worker thread and returns at once. The wrapper records whether the
    * handler was already called, so a TException that escapes before any notification still
    * produces exactly one connectFail(-1).
    */
   public void connectAsync(final Connection.ConnectCompleteHandler<N> handler, final String channel) {
      ThreadUtils.runInWorker("Connection_Cnct", new Runnable() {
         public void run() {
            final boolean[] notified = new boolean[1];
            Connection.ConnectCompleteHandler<N> tracking = handler == null ? null : new Connection.ConnectCompleteHandler<N>() {
               public void connectSuccess(N client) throws TException {
                  notified[0] = true;
                  handler.connectSuccess(client);
               }

               public void connectFail(int errorCode) throws TException {
                  notified[0] = true;
                  handler.connectFail(errorCode);
               }
            };

            try {
               Connection.this.doConnect(tracking, channel, true, (String)null, 0);
            } catch (TException e) {
               // If the handler itself threw after being notified, it is not called a second time.
               if (!notified[0]) {
                  try {
                     handler.connectFail(-1);
                  } catch (TException ignored) {
                     ;
                  }
               }
            }
         }
      });
   }

   public synchronized void connect(Connection.ConnectCompleteHandler<N> handler) throws TException {
      this.doConnect(handler, (String)null, true, (String)null, 0);
   }

   public synchronized N connect(String channel) throws TException {
      return this.connect(channel, (String)null, 0);
   }

   public synchronized N connect(String externalChannel, String protocol, int timeout) throws TException {
      return this.doConnect(externalChannel, true, protocol, timeout, (ConnectionOptions)null);
   }

   public synchronized N connect() throws TException {
      return this.doConnect((String)null, true, (String)null, 0, (ConnectionOptions)null);
   }

   public synchronized N connect(ConnectionOptions options) throws TException {
      return this.connect(options, 0);
   }

   /**
    * A null options value falls back to the plain timeout connect. With FILTERED_CHANNELS and a
    * non-empty channel list, each channel is tried in list order as a fixed external channel, the
    * first success returns, and the last failure is rethrown.
    */
   public synchronized N connect(ConnectionOptions options, int timeout) throws TException {
      if (options == null) {
         return this.connect(timeout);
      } else {
         String channel;
         if ("FILTERED_CHANNELS".equals(options.getCommunicationChannels()) && this.limitToChannels != null && !this.limitToChannels.isEmpty()) {
            TException ex = null;
            Iterator<String> channelIterator = this.limitToChannels.iterator();

            while(channelIterator.hasNext()) {
               channel = channelIterator.next();

               try {
                  // Passing the channel as an external channel disables failover inside doConnect.
                  // Moving between channels is left to this loop.
                  return this.doConnect(channel, true, (String)null, timeout, options);
               } catch (TException e) {
                  Object[] logParams = new Object[]{channel};
                  Log.warning("Connection", String.format("Connection with %s fails", logParams));
                  Log.debug("Connection", "Error:", e);
                  ex = e;
               }
            }

            if (ex != null) {
               throw ex;
            } else {
               throw new TException("Cannot make connection");
            }
         } else {
            return this.doConnect((String)null, true, (String)null, timeout, options);
         }
      }
   }

   public synchronized N connect(int timeout) throws TException {
      return this.doConnect((String)null, true, (String)null, timeout, (ConnectionOptions)null);
   }

   @Deprecated
   public synchronized void connect(Connection.ConnectCompleteHandler<N> handler, String channel) throws TException {
      this.doConnect(handler, channel, true, (String)null, 0);
   }

   /**
    * A retry loop around doConnectOnce. A RetryableException increments the per-transport attempt
    * count. A recoverable WPTException, with no fixed channel and a known channel, excludes that
    * channel and resets the count. Anything else is thrown. This returns at the first success.
    */
   public synchronized N doConnect(String externalChannel, boolean shouldAllowRetry, String protocol, int timeout, ConnectionOptions options, Set<String> excludeTransports) throws TException {
      if (this.client != null) {
         return this.client;
      }

      // Later attempts read this.protocol rather than the parameter, so a protocol switched by the
      // 501 handling takes effect on the next pass.
      this.protocol = protocol;
      int attemptsPerChannel = 0;

      while(true) {
         Log.debug("Connection", "Connection Attempt #:" + attemptsPerChannel + ": Excluded transports :" + excludeTransports);
         boolean connected = false;

         try {
            this.client = this.doConnectOnce(externalChannel, this.protocol, timeout, options, excludeTransports);
            connected = true;
            return this.client;
         } catch (RetryableException e) {
            // Retryable failures are counted in metrics under the type of the wrapped
            // WPTException.
            if (e.getUnderlyingException() instanceof WPTException && this.logMetric) {
               WPTException underlyingException = (WPTException)e.getUnderlyingException();
               Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(underlyingException.getType()), this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
            }

            ++attemptsPerChannel;
            this.throwIfNoMoreRetryAllowed(shouldAllowRetry, attemptsPerChannel, e);
         } catch (WPTException e) {
            if (this.logMetric) {
               // Socket timeouts are counted under the fixed code 1007 instead of the exception's
               // own type. This changes the metric name only, not the exception that is thrown.
               if (this.isSocketTimeout(e)) {
                  Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(1007), this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
               } else {
                  Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(e.getType()), this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
               }
            }

            Log.warning("Connection", "Exception in connection. Exception code :" + e.getType() + " :" + e.getClass().toString() + " :" + e.getMessage());
            // Failover needs three things: the caller did not fix a channel, the error is of type
            // 2 or 1012, and getTransport got far enough to record a channel. Otherwise the
            // exception goes to the caller.
            if (!this.hasPreDefinedExternalChannel(externalChannel) && this.canRecoverOnDifferentTransport(e) && this.channel != null) {
               Log.info("Connection", "Excluded transport :" + this.channel);
               if (this.logMetric) {
                  Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", this.serviceIdForMetrics, this.channel), Metrics.COUNTER, 1.0D);
               }

               // The next call to getTransport receives this set, so the transport manager skips
               // the failed channel. The attempt count restarts at 0 for the new transport.
               excludeTransports.add(this.channel);
               attemptsPerChannel = 0;
            } else {
               throw e;
            }
         } finally {
            // Every failed attempt releases its transport, whether it is retried or rethrown.
            if (!connected) {
               this.close();
            }
         }
      }
   }

   /**
    * One attempt: it gets a transport, takes a client from an object cache or opens the transport
    * and builds the client, and converts any failure. The catch converts every exception in turn
    * through throwIfNetworkError, throwUsingResponseCode and finally a generic type -1
    * WPTException.
    */
   public synchronized N doConnectOnce(String externalChannel, String transportLevelProtocol, int readTimeout, ConnectionOptions options, Set<String> excludeTransports) throws TException, RetryableException {
      Log.debug("Connection", "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) + ", service=" + this.service + ", protocol=" + transportLevelProtocol + ", channel=" + externalChannel + "; excluded=" + excludeTransports);

      try {
         Connection.ConnectionParams connectionParams = this.getConnectionParams(externalChannel, options);
         // The value -1 means options gave no server read timeout, and it is only applied to a
         // TWhisperLinkTransport.
         int bindingPort = -1;
         if (options != null) {
            bindingPort = options.getServerReadTimeout();
         }

         this.transport = this.getTransport(connectionParams, transportLevelProtocol, readTimeout, excludeTransports);
         if (this.transport == null) {
            // This exception is caught by the catch below, where isRouteUnavailable matches type 1
            // and rethrows it wrapped as a type 1 WPTException.
            throw new WPTException(1);
         }

         if (bindingPort != -1 && this.transport instanceof TWhisperLinkTransport) {
            ((TWhisperLinkTransport)this.transport).setServerReadTimeout(bindingPort);
         }

         // A cached processor skips open() and the setup timer completely.
         this.client = this.getClientFromObjectCachedTransport();
         if (this.client == null) {
            if (this.logMetric) {
               // The setup timer starts here and is stopped after the client is built. On failure
               // the catch removes it instead.
               Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Metrics.START_TIMER, 0.0D);
            }

            this.transport.open();
            if (this.transport instanceof TWhisperLinkTransport) {
               TWhisperLinkTransport whisperlinkTransport = (TWhisperLinkTransport)this.transport;
               TProtocol protocol = whisperlinkTransport.getClientProtocol();
               this.client = (N) this.getFactory().getClient(protocol);
               this.dataChannelClient = this.createDataChannelClient(whisperlinkTransport);
            } else {
               TProtocol protocol = WhisperLinkUtil.getDefaultProtocol(this.transport);
               this.client = (N) this.getFactory().getClient(protocol);
            }

            if (this.logMetric) {
               Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Metrics.STOP_TIMER, 0.0D);
            }
         }
      } catch (Exception e) {
         Log.debug("Connection", "Exception in connection:" + e.getMessage(), e);
         if (this.logMetric) {
            Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Metrics.REMOVE_TIMER, 0.0D);
         }

         // The network checks run first, so a recognized route, reachability or socket error is
         // reported without reading a response code.
         this.throwIfNetworkError(e);
         this.throwUsingResponseCode(this.transport, transportLevelProtocol, e);
         throw new WPTException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
      }

      // This is reached only when nothing threw. A null client here can only come from an
      // object-cache transport without a processor.
      if (this.client != null) {
         return this.client;
      } else {
         throw new WPTException(-1, "Connection client is null");
      }
   }

   /**
    * Options are dropped for callback services, so a callback connection always uses the transport
    * manager's default behavior.
    */
   public synchronized Connection.ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
      if (WhisperLinkUtil.isCallback(this.service)) {
         options = null;
      }

      return new Connection.ConnectionParams(this.device, this.service, channel, options);
   }

   public TTransportManager getTTransportManager() {
      return TTransportManager.getTransportManager();
   }

   /**
    * Checks run in a fixed order: route (1), unreachable device (2), local socket error (1006 for
    * a refused callback, else 1011), and remote socket error (1012). It returns normally when none
    * of them matches.
    */
   public void throwIfNetworkError(Exception e) throws WPTException {
      if (this.isRouteUnavailable(e)) {
         throw new WPTException(1, e);
      } else if (this.isDeviceUnreachable(e)) {
         Log.debug("Connection", "Return ERROR_DEVICE_UNREACHABLE");
         throw new WPTException(2, e);
      } else if (this.isSocketExceptionForLocalConnection(e)) {
         if (this.isCallbackUnreachableForLocalConnection(e)) {
            throw new WPTException(1006, e);
         } else {
            throw new WPTException(1011, e);
         }
      } else if (this.isSocketExceptionForRemoteConnection(e)) {
         throw new WPTException(1012, e);
      }
   }

   /**
    * For a TWhisperLinkTransport this always throws. It wraps the caller's exception when no
    * response code can be read, throws a RetryableException when the code allows a retry, and
    * otherwise throws the WPTException mapped from the code. For any other transport it returns
    * normally.
    */
   public void throwUsingResponseCode(TTransport rawTransport, String protocol, Exception underlyingException) throws RetryableException, TTransportException {
      if (rawTransport instanceof TWhisperLinkTransport) {
         TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport)rawTransport;
         int responseCode = this.getResponseCode(whisperLinkTransport);
         if (responseCode == -1) {
            this.throwWPTException(underlyingException);
         }

         WPTException wptException = TWhisperLinkTransport.getWPTExceptionByErrorCode(responseCode);
         boolean performRetry = this.isRetryNeededAndSleepIfBusy(whisperLinkTransport, protocol, responseCode);
         Log.debug("Connection", "Error code obtained from response=" + responseCode + ", performRetry=" + performRetry);
         if (performRetry) {
            throw new RetryableException("Connection retry is possible", wptException);
         } else {
            throw wptException;
         }
      }
   }

   /**
    * A WPTException with a nonzero type is rethrown unchanged. Everything else, including type 0,
    * becomes a type -1 WPTException carrying the cause.
    */
   public void throwWPTException(Exception e) throws WPTException {
      if (e instanceof WPTException) {
         WPTException wptException = (WPTException)e;
         if (wptException.getType() != 0) {
            throw wptException;
         }
      }

      throw new WPTException(-1, e);
   }

   /**
    * Matches by substring of the message, not by exception class, so a wrapped timeout whose
    * message names the class also counts.
    */
   public boolean isSocketTimeout(Exception e) {
      String message = e.getMessage();
      return !StringUtil.isEmpty(message) && message.contains("SocketTimeoutException");
   }

   public Device getDeviceFromRegistrar(String uuid) {
      return WhisperLinkUtil.getDevice(uuid);
   }

   /**
    * It returns -1 both when the transport throws and when the transport itself reports -1, and
    * logs an error in either case.
    */
   public int getResponseCode(TWhisperLinkTransport whisperLinkTransport) {
      int code = -1;

      try {
         code = whisperLinkTransport.getResponseCode();
         Log.debug("Connection", "Error code obtained from response :" + code);
      } catch (TTransportException e) {
         Log.warning("Connection", "ErrorType: " + e.getType() + " " + e.toString());
      }

      if (code == -1) {
         Log.error("Connection", "Could not get response code for connection failure to :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
      }

      return code;
   }

   /**
    * Any TTransportException counts as local when device is null or local, whatever its
    * transport-level type.
    */
   public boolean isSocketExceptionForLocalConnection(Exception e) {
      if ((this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && e instanceof TTransportException) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * For a remote device, only Thrift transport types 1 and 3, which are NOT_OPEN and TIMED_OUT,
    * count. Other types fall through to the response-code handling.
    */
   public boolean isSocketExceptionForRemoteConnection(Exception e) {
      if (this.device != null && !WhisperLinkUtil.isLocalDevice(this.device) && e instanceof TTransportException) {
         int type = ((TTransportException)e).getType();
         return type == 1 || type == 3;
      } else {
         return false;
      }
   }

   /**
    * True only for a callback service on the local device whose transport failure message contains
    * "Connection refused".
    */
   public boolean isCallbackUnreachableForLocalConnection(Exception e) {
      if (e instanceof TTransportException) {
         String exceptionMessage = e.getMessage();
         return WhisperLinkUtil.isCallback(this.service) && (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && exceptionMessage != null && exceptionMessage.contains("Connection refused");
      } else {
         return false;
      }
   }

   /**
    * Decides whether a response code justifies another attempt. For 401 it revokes the device's
    * auth tokens. For 501 it switches this.protocol to an alternate from the response header. For
    * 505 it exchanges services with the device over the current channel. Each case returns true
    * only when its action applied, and every other code returns false.
    */
   public synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport whisperLinkTransport, String usedProtocol, int errorCode) throws TTransportException {
      switch(errorCode) {
      case 401:
         Log.info("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).");
         // A null device means local, and there are no tokens to revoke, so the code breaks out
         // and does not retry.
         if (this.device != null) {
            this.revokeAuthenticationToken(this.device);
            return true;
         }
         break;
      case 501:
         String supportedHeaders = whisperLinkTransport.getResponse("x-amzn-avail-prots");
         Log.info("Connection", "supported headers :" + supportedHeaders);
         String alternateProtocol = this.getNextSupportedProtocol(supportedHeaders);
         if (!StringUtil.isEmpty(alternateProtocol)) {
            Log.info("Connection", "Specified protocol " + usedProtocol + " is not supported, attempting connection again with new protocol: " + alternateProtocol);
            this.protocol = alternateProtocol;
            return true;
         }
         break;
      case 505:
         if (this.device != null) {
            Log.info("Connection", "Service requires symmetric discovery but the local device is unknown on destination device");
            boolean refreshOccurred = ConnectionUtil.exchangeServices(this.device, this.getChannel());
            if (refreshOccurred) {
               Log.debug("Connection", "Error code is not recognized, code=" + errorCode);
               return true;
            }
         }
         // fall through
      default:
         Log.debug("Connection", "Error code is not recognized, code=" + errorCode);
      }

      return false;
   }

   public boolean isProtocolSupported(String protocol) {
      return WhisperLinkUtil.isProtocolSupported(protocol);
   }

   /**
    * It does nothing when the platform lacks the secure transport feature.
    */
   public void revokeAuthenticationToken(Device device) throws TTransportException {
      if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
         ((SecureTransportFeature)PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).revokeAuthTokensFor(device.getUuid());
      }

   }

   /**
    * Safe to call repeatedly. After it runs, the next connect builds a new transport and client
    * instead of returning the cached one.
    */
   public synchronized void close() {
      Log.debug("Connection", "calling Connection.close for device() " + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device));
      if (this.transport != null) {
         this.transport.close();
         this.transport = null;
      }

      this.client = null;
      this.dataChannelClient = null;
   }

   public synchronized N getClient() {
      return this.client;
   }

   public synchronized N getDataChannelClient() {
      return this.dataChannelClient;
   }

   /**
    * Throws for any other transport class, and also when no transport is set, because null fails
    * the instanceof check.
    */
   public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
      if (this.transport instanceof TWhisperLinkTransport) {
         return (TWhisperLinkTransport)this.transport;
      } else {
         throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
      }
   }

   public synchronized String getChannel() {
      return this.channel;
   }

   /**
    * Returns a deep copy, so callers cannot change the device this connection uses.
    */
   public synchronized Device getDevice() {
      return this.device.deepCopy();
   }

   public synchronized void setDevice(Device device) {
      this.device = device;
   }

   public synchronized void setTransport(TTransport t) {
      this.transport = t;
   }

   public synchronized ClientFactory2<T> getFactory() {
      return this.factory;
   }

   /**
    * Types 2 and 1012 are the codes throwIfNetworkError gives to unreachable devices and remote
    * socket errors. These are the only ones that make doConnect fail over to another transport.
    */
   public boolean canRecoverOnDifferentTransport(WPTException e) {
      return e.getType() == 2 || e.getType() == 1012;
   }

   public interface ConnectCompleteHandlerWithReturn<N> {
      boolean connectSuccess(N client) throws TException;

      void connectFail(int errorCode) throws TException;
   }

   public interface ConnectCompleteHandler<N> {
      void connectSuccess(N client) throws TException;

      void connectFail(int errorCode) throws TException;
   }

   /**
    * An immutable bundle of the target device, service, channel and options, which getTransport
    * passes to the transport manager.
    */
   public static final class ConnectionParams {
      private final Device device;
      private final Description service;
      private final String channel;
      private final ConnectionOptions options;

      public ConnectionParams(@Nullable Device device, @NotNull Description service, @Nullable String channel, @Nullable ConnectionOptions options) {
         this.device = device;
         this.service = service;
         this.channel = channel;
         this.options = options;
      }

      public Device getDevice() {
         return this.device;
      }

      public Description getService() {
         return this.service;
      }

      public String getChannel() {
         return this.channel;
      }

      public ConnectionOptions getOptions() {
         return this.options;
      }
   }
}
