package com.amazon.whisperplay.fling.media.service;

import com.amazon.whisperlink.service.fling.media.SimplePlayer;

/**
 * The media player an application hosts: it serves the calls of remote controllers.
 */
public interface CustomMediaPlayer extends SimplePlayer.Iface {
}
