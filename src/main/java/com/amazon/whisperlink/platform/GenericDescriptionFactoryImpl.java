/*
 * Description factory that GenericAndroidPlatform passes to WhisperlinkConfig. It turns each
 * ServiceDescriptionParameters into a new ServiceDescription, one object per call, with nothing
 * cached between calls.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.android.ServiceDescription;
import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;

import java.util.Map;

class GenericDescriptionFactoryImpl implements DescriptionFactory {
    public GenericDescriptionFactoryImpl() {
    }

    @Override
    public LazyStartableServiceDescription createLazyStartableServiceDescription(ServiceDescriptionParameters params) {
        return new ServiceDescription(params);
    }

    @Override
    public LazyStartable createLazyStartableDialApplicationDescription(Context context, Map<String, String> map) {
        return null;
    }
}
