/*
 * Base for system services that build their own description and register through the platform's
 * registrar rather than the one passed in. The constructor fills the description from the subclass
 * hook. Transport permission explicitly grants the channel whose id is "cache". Every connection
 * gets a fixed ten-second timeout, and initialize is an empty hook that receives a platform
 * object.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import org.apache.thrift.TException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class DefaultSystemService extends DefaultService {
   /**
    * Ten seconds converted to milliseconds, 10000, narrowed to int for getConnectionTimeout.
    */
   private static final int DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS = ((int)TimeUnit.SECONDS.toMillis(10));

   public abstract Description getSystemServiceDescription();

   @Override
   public WPProcessor.TransportPermission allowTransport(TInternalCommunicationChannelFactory factory) {
      // Only the channel with id "cache" gets an explicit ALLOW; any other channel gets DEFAULT
      // rather than a grant.
      return factory.getCommunicationChannelId().equals("cache") ? WPProcessor.TransportPermission.ALLOW : WPProcessor.TransportPermission.DEFAULT;
   }

   public void initialize(Object platformObject) {
   }

   @Override
   public int getConnectionTimeout() {
      return DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS;
   }

   @Override
   public void register(Registrar.Iface registrar, List<String> transportHints) throws TException {
      // The registrar argument is not used; registration goes through the platform registrar from
      // PlatformCoreManager, passing the transport hints along.
      PlatformCoreManager.getPlatform().getRegistrar().registerSystemService(this.description, transportHints);
   }

   public DefaultSystemService() {
      // The superclass gets null, and then description is set from the subclass hook; that hook
      // runs before subclass field initializers, so it must not read subclass instance fields.
      super((Description)null);
      this.description = this.getSystemServiceDescription();
   }
}
