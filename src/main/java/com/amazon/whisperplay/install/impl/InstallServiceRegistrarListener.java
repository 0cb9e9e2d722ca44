/*
 * Receives WhisperLink registrar callbacks and forwards additions and removals of remote devices
 * offering the configured service id to WhisperPlayInstallServiceAdaptor. createProcessor wraps
 * this object in a RegistrarCb processor so the callback server can dispatch registrar calls to
 * it. Events for the local device are ignored, and the completion callbacks only log.
 */
package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The ServiceRegistrar Callback handler will be used to discover when other devices
 * have the internal WP Service Id
 */
class InstallServiceRegistrarListener extends DefaultCallback
                                             implements RegistrarCb.Iface {

    private static final String TAG = "InstallServiceListener";
    /**
     * Static, so every instance shares one id and each constructor call replaces it; serviceAdded
     * and serviceRemoved both compare against it.
     */
    private static String mInstallServiceId;

    public InstallServiceRegistrarListener(String installServiceId) {
        mInstallServiceId = installServiceId;
    }

    @Override
    public TProcessor createProcessor() {
        Log.d(TAG, "RegistrarCb: create install processor");
        return new RegistrarCb.Processor<InstallServiceRegistrarListener>(this);
    }

    @Override
    public void discoveryComplete(String discoveryId) throws TException {
        Log.d(TAG, "RegistrarCb: install discovery complete");
    }

    @Override
    public void searchComplete(String id) throws TException {
        Log.d(TAG, "RegistrarCb: search install complete");
    }

    @Override
    public void serviceAdded(Device device, Description service, String explorerId)
            throws TException
    {
        // The local device is skipped so this device's own service is never reported as a remote
        // one.
        if (WhisperLinkUtil.isLocalDevice(device)) return;
        boolean isInstallServiceSid = service.getSid().equals( mInstallServiceId );
        // Both conditions must hold: a matching service id reported through the "tcomm" explorer
        // produces no deviceAdded call.
        if (isInstallServiceSid && !explorerId.equals("tcomm")) {
            Log.d(TAG, "RegistrarCb: install service added - " + device.getUuid() +
                       " [" + explorerId + "]");
            WhisperPlayInstallServiceAdaptor.deviceAdded( device );
        }
    }

    @Override
    public void serviceRemoved(Device device, Description service,  String explorerId)
            throws TException
    {
        if (WhisperLinkUtil.isLocalDevice(device)) return;
        boolean isInstallServiceSid = service.getSid().equals( mInstallServiceId );
        // There is no explorer check here, so a removal reported through any explorer, "tcomm"
        // included, reaches deviceRemoved.
        if (isInstallServiceSid) {
            Log.d(TAG, "RegistrarCb: install route removed - " +
                       device.getUuid() + " ["+explorerId+"]" +
                       " remain routes" + device.getRoutes().toString());
            WhisperPlayInstallServiceAdaptor.deviceRemoved( device );
        }
    }


    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
