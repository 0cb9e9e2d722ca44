/*
 * Mutable holder of a caller's uuid, account hint, application id and channel, filled through the
 * setters and read through the ClientInfo getters. Each field stays null until its setter is
 * called, and no field is checked when set.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.hosting.ClientInfo;

/**
 * The client of a call, as the connection's headers tell it.
 */
public class ClientInfoImpl implements ClientInfo {
    private String uuid;
    private String accountHint;
    private String appId;
    private String channel;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getAccountHint() {
        return accountHint;
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
