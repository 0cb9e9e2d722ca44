package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which service exports the data of which provider, by the provider's service id.
 */
public class RegistrarStore {
    private static final RegistrarStore INSTANCE = new RegistrarStore();
    /**
     * One exporter per provider sid; associating the sid again replaces the earlier exporter.
     */
    private final Map<String, Description> dataExporters = new ConcurrentHashMap<String, Description>();

    public static RegistrarStore getRegistrarStore() {
        return INSTANCE;
    }

    public void associateDataExporter(Description exporter, List<String> sids) {
        for (String sid : sids) {
            dataExporters.put(sid, exporter);
        }
    }

    public void removeDataExporter(Description exporter) {
        // Matches by the exporter's sid, not by equals, and drops every provider it was associated
        // with.
        dataExporters.values().removeIf(d -> d.getSid().equals(exporter.getSid()));
    }

    /** The exporter of the provider's data, or null. */
    public Description getDataExporterFor(String sid) {
        return dataExporters.get(sid);
    }
}
