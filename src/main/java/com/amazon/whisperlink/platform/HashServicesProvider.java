/*
 * Declares a store of service description lists keyed by a hash string, with a start and stop life
 * cycle, lookups by hash and a count-and-purge step that takes a threshold.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Description;

import java.util.List;

/**
 * A persistent store of service lists by their hash.
 */
public interface HashServicesProvider {
    void start();

    void stop();

    long addHashServices(String hash, List<Description> services);

    int deleteHashServices(String hash);

    List<Description> getServicesByHash(String hash);

    boolean hasHash(String hash);

    void countAndPurge(int purgeThreshold);
}
