/*
 * Hosts a set of system services on one server named "SystemServices" and keeps them keyed by
 * service id for lookup. Either constructor fills the map and then calls init. init wraps every
 * service as a processor and builds a WPDirectRegistrarReferenceServer that hands out the given
 * registrar. start and stop forward to that server, so init must run before them, which both
 * constructors ensure.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSystemServiceServer {
   /**
    * Service id to service; the first constructor keeps the caller's map as given instead of
    * building its own.
    */
   private Map<String, DefaultSystemService> mServices;
   private WPServer mServer;

   public DefaultSystemServiceServer(Map<String, DefaultSystemService> services, int nThreads, Registrar.Iface reg) {
      this.mServices = services;
      this.init(nThreads, reg);
   }

   public DefaultSystemServiceServer(DefaultSystemService[] services, int nThreads, Registrar.Iface reg) {
      this.mServices = new HashMap();
      DefaultSystemService[] serviceArray = services;
      int count = services.length;

      for(int i = 0; i < count; ++i) {
         DefaultSystemService s = serviceArray[i];
         // Keys by the sid in each service's description; when two services share a sid, only the
         // later one is kept.
         this.mServices.put(s.getSystemServiceDescription().getSid(), s);
      }

      this.init(nThreads, reg);
   }

   /**
    * Builds a new server from the map contents at this moment; services put into the map
    * afterwards are not part of it.
    */
   public void init(int maxWorkerThreads, Registrar.Iface reg) {
      List<WPProcessor> services = new ArrayList(this.mServices.values());
      WPServer.Args args = (new WPServer.Args(services)).maxWorkerThreads(maxWorkerThreads).name("SystemServices");
      this.mServer = new WPDirectRegistrarReferenceServer(args, reg);
   }

   public boolean exists(String sid) {
      return this.mServices.containsKey(sid);
   }

   public DefaultSystemService getService(String sid) {
      return (DefaultSystemService)this.mServices.get(sid);
   }

   public void start() throws TException {
      this.mServer.start();
   }

   public void stop() {
      this.mServer.stop();
   }
}
