package com.amazon.whisperplay;

/**
 * A service hosted on a device, as discovery reports it and as thrift calls pass it.
 */
public interface ServiceEndpoint {
    String getServiceId();

    /**
     * @return how the endpoint goes into a thrift call: "DeviceCallback" for the callback
     * struct, anything else for the endpoint serializer's text
     */
    String getSerializeAs();
}
