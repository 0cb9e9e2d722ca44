package com.amazon.whisperlink.core.android;

import android.content.Intent;

import com.amazon.whisperlink.platform.AbstractServiceDescription;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.util.Log;

/**
 * A service an application declares, started as the application's Android service.
 */
public class ServiceDescription extends AbstractServiceDescription {
    public ServiceDescription(ServiceDescriptionParameters params) {
        super(params);
    }

    /** Starts the declared Android service of the target package, with the declared action. */
    @Override
    public void startService() {
        // Explicit intent naming package and class, so only the declared service receives it;
        // action, targetPackage and service come from the parsed parameters.
        Intent intent = new Intent(action);
        intent.setClassName(targetPackage, service);
        Log.info(TAG, "Starting " + service + " of " + targetPackage + " for " + getId());
        baseContext.startService(intent);
    }
}
