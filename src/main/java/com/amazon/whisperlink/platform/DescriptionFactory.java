package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;

import java.util.Map;

/**
 * Makes the startable descriptions of the services and DIAL applications an application declares.
 */
public interface DescriptionFactory {
    /**
     * Builds one description for each declared service from its params.
     */
    LazyStartableServiceDescription createLazyStartableServiceDescription(ServiceDescriptionParameters params);

    /**
     * attributes belong to one declared DIAL application.
     */
    LazyStartable createLazyStartableDialApplicationDescription(Context context, Map<String, String> attributes);
}
