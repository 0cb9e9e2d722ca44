package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.RegistrarService;

/**
 * A plug-in's source of system services, hosted on a server of their own next to the registrar.
 */
public interface SystemServiceFactory {
    /**
     * The returned server is the plug-in's own; the registrar is passed in so the services can
     * reach it.
     */
    DefaultSystemServiceServer createServices(RegistrarService registrar);
}
