/*
 * WPServer variant that uses a registrar reference supplied at construction instead of opening a
 * connection. Opening returns null and closing does nothing. getRegistrar returns the stored
 * reference whatever connection it receives, and the server asks for its services to be restarted
 * on exit.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;

import org.apache.thrift.TException;

public class WPDirectRegistrarReferenceServer extends WPServer {
   private Registrar.Iface mReg;

   public WPDirectRegistrarReferenceServer(WPServer.Args args, Registrar.Iface reg) {
      super(args);
      this.mReg = reg;
   }

   @Override
   public Connection<Registrar.Iface, Registrar.Client> openRegistarConn() throws TException {
      return null;
   }

   @Override
   public void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> conn) {
   }

   @Override
   public Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> conn) {
      return this.mReg;
   }

   @Override
   public boolean restartServicesOnExit() {
      return true;
   }
}
