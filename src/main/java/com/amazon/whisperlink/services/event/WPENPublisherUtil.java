/*
 * Each public method sends one request to the property broker service on the local device, passing
 * the publisher's description and the local device. All four go through the private call helper,
 * which looks the broker up by its service id, opens a connection to it, runs the request, logs
 * the returned result code and closes the connection. Nothing is returned or thrown to the caller.
 * A missing broker and thrift failures are only logged, so a caller cannot tell whether the broker
 * accepted the request.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.util.List;

/**
 * Publishes a local service's properties through the property broker service of the platform,
 * which tells the subscribers. Failures are logged.
 */
public final class WPENPublisherUtil {
    /** Service id of the property broker. */
    public static final String PROPERTY_BROKER_SID = "amzn.wpen";
    private static final String TAG = "WPENPublisherUtil";

    private WPENPublisherUtil() {
    }

    /**
     * The name given to call is the broker method's name and is used only in log lines.
     */
    public static void registerProperties(final Description publisher, final List<Property> properties) {
        call("registerProperties", new Call() {
            public ResultCode call(PropertyBroker.Iface broker, Device local) throws TException {
                return broker.registerProperties(publisher, properties, local);
            }
        });
    }

    /**
     * Extended properties are fetched by subscribers from the publisher, not carried in the
     * notification.
     */
    public static void registerExtendedProperties(final Description publisher, final List<Property> properties) {
        call("registerExtendedProperties", new Call() {
            public ResultCode call(PropertyBroker.Iface broker, Device local) throws TException {
                return broker.registerExtendedProperties(publisher, properties, local);
            }
        });
    }

    /**
     * The log label is the broker's method name, publisherPropertiesChanged, not this method's
     * name.
     */
    public static void propertiesChanged(final Description publisher, final List<Property> properties) {
        call("publisherPropertiesChanged", new Call() {
            public ResultCode call(PropertyBroker.Iface broker, Device local) throws TException {
                return broker.publisherPropertiesChanged(publisher, properties, local);
            }
        });
    }

    public static void deregisterAllProperties(final Description publisher) {
        call("deregisterAllProperties", new Call() {
            public ResultCode call(PropertyBroker.Iface broker, Device local) throws TException {
                return broker.deregisterAllProperties(publisher, local);
            }
        });
    }

    /**
     * One broker request; it receives the connected client and the local device, so each anonymous
     * implementation only has to supply its own arguments.
     */
    private interface Call {
        ResultCode call(PropertyBroker.Iface broker, Device local) throws TException;
    }

    private static void call(String name, Call call) {
        // The same local device is where the broker is searched for and what each request passes
        // to the broker as the caller's device.
        Device local = WhisperLinkUtil.getLocalDevice(false);
        // The lookup is filtered by both service id and device, so a broker on another device is
        // never used; no match gives null.
        Description broker = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(PROPERTY_BROKER_SID, local));
        if (broker == null) {
            Log.error(TAG, name + ": no property broker on the local device");
            return;
        }
        Connection<PropertyBroker.Iface, PropertyBroker.Client> connection =
                new Connection<PropertyBroker.Iface, PropertyBroker.Client>(local, broker, new PropertyBroker.Client.Factory());
        try {
            // connect() may itself throw a TException, which the catch below handles like a failed
            // request; exceptions other than TException are not caught here and propagate after
            // the finally block.
            ResultCode result = call.call(connection.connect(), local);
            Log.debug(TAG, name + ": " + result);
        } catch (TException e) {
            Log.error(TAG, name + " failed", e);
        } finally {
            // Closing in finally releases the connection whether the request succeeded, failed or
            // threw.
            connection.close();
        }
    }
}
