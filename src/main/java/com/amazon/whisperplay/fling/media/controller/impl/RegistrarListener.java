/*
 * Receives registrar callbacks over Thrift and passes matching player devices to
 * WhisperplayControllerAdaptor. createProcessor wraps this object in a RegistrarCb.Processor, so
 * the callback server can send incoming registrar calls to the RegistrarCb.Iface methods here.
 * serviceAdded and serviceRemoved ignore the local device and any service whose sid differs from
 * mServiceId, then call deviceAdded or deviceRemoved on the adaptor. discoveryComplete and
 * searchComplete only log. The service id is static, so every instance matches against the id
 * given to the most recent constructor call.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * event callback listener. This is the listener which listens for the events
 * from the {@link Registrar}.
 */
class RegistrarListener extends DefaultCallback implements RegistrarCb.Iface {
    private static final String TAG = "RegistrarListener";

    /**
     * Static and assigned in the constructor, so creating a new listener changes the id that every
     * existing instance compares against.
     */
    static private String mServiceId;

    public RegistrarListener(String id) {
        mServiceId = id;
    }

    @Override
    public TProcessor createProcessor() {
        Log.d(TAG, "RegistrarCb: create processor");
        // The processor decodes incoming RegistrarCb calls and invokes the matching methods on
        // this object.
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    @Override
    public void discoveryComplete(String explorerInstanceId) throws TException {
        Log.d(TAG, "RegistrarCb: discovery complete");
    }

    @Override
    public void searchComplete(String explorerInstanceId) throws TException {
        Log.d(TAG, "RegistrarCb: search complete entered");
    }

    @Override
    public void serviceAdded(Device device, Description service, String explorerInstanceId)
            throws TException {

        // if the local device is added then ignore it.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }

        // Additions reported by the "tcomm" explorer are dropped here, while removals below are
        // reported whatever the explorer. A matching sid from any other explorer reaches the
        // adaptor.
        if (service.getSid().equals(mServiceId) && !explorerInstanceId.equals("tcomm")) {
            Log.d(TAG, "RegistrarCb: service added - " + device.getUuid() + " ["
                    + explorerInstanceId + "]");
            WhisperplayControllerAdaptor.deviceAdded(device);
        }
    }

    @Override
    public void serviceRemoved(Device device, Description service, String explorerInstanceId)
            throws TException {

        // if the device in question is our local device then ignore.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }

        if (service.getSid().equals(mServiceId)) {
            // The log includes the device's remaining routes, which the registrar sends with the
            // removal.
            Log.d(TAG, "RegistrarCb: route removed - " + device.getUuid() + " ["
                    + explorerInstanceId + "]" + " remain routes" + device.getRoutes().toString());
            WhisperplayControllerAdaptor.deviceRemoved(device);
        }
    }

    @Override
    public Object getProcessorImpl() {
        // The processor implementation is this listener itself, the same object createProcessor
        // wraps.
        return this;
    }
}
