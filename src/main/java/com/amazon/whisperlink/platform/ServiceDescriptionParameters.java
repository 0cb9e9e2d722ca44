package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * One service as an application declares it: its description and the Android service that runs it.
 */
public class ServiceDescriptionParameters {
    public String sid;
    public String appData;
    public String action;
    public String service;
    public String targetPackage;
    /**
     * The lists start empty, never null, so callers can add to them without checking.
     */
    public List<AccessLevel> accessLevels = new ArrayList<AccessLevel>();
    public List<Security> security = new ArrayList<Security>();
    public List<Flags> flags = new ArrayList<Flags>();
    /**
     * Boxed, so null means no version was given.
     */
    public Short version;
    public Context baseContext;
}
