package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/**
 * A startable WhisperLink service, with the description it registers under once started.
 */
public interface LazyStartableServiceDescription extends LazyStartable {
    Description getDescription();
}
