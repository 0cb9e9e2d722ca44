/*
 * Holds the settings of one hosted service, taken from a ServiceDescriptionParameters at
 * construction, and turns them into a Thrift Description whenever asked. Access levels, security
 * and flags are kept as enum lists and packed into bitfields only when a list is non-empty, and
 * the version is optional. Subclasses read the protected action, service, Android context and
 * target package fields, while getId and getApplicationId expose the sid and target package.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TEnum;

import java.util.List;

public abstract class AbstractServiceDescription implements LazyStartableServiceDescription {
    protected static final String TAG = "ServiceDescription";
    private final List<AccessLevel> accessLevels;
    protected final String action;
    private final String appData;
    protected final Context baseContext;
    private final List<Flags> flags;
    protected final String service;
    private final String sid;
    protected final String targetPackage;
    private final List<Security> security;
    private final Short version;

    /**
     * The lists are stored by reference, not copied, so later changes to the caller's lists show
     * up in each new Description. They must be non-null, because getDescription calls size() on
     * each of them.
     */
    public AbstractServiceDescription(ServiceDescriptionParameters params) {
        this.sid = params.sid;
        this.accessLevels = params.accessLevels;
        this.security = params.security;
        this.flags = params.flags;
        this.version = params.version;
        // appData goes through truncateAppData once, here, so every Description built later reuses
        // that result rather than the raw parameter value.
        this.appData = WhisperLinkUtil.truncateAppData(params.appData, TAG);
        this.action = params.action;
        this.service = params.service;
        this.baseContext = params.baseContext;
        this.targetPackage = params.targetPackage;
    }

    @Override
    public Description getDescription() {
        // A fresh Description is built on every call, so each caller gets its own object to
        // modify.
        Description desc = new Description();
        desc.setSid(this.sid);
        // An empty list leaves the field unset instead of writing an empty mask. For example,
        // accessLevels [] skips setAccessLevel, while a one-element list sets a bitfield built
        // from that single enum.
        if (this.accessLevels.size() != 0) {
            desc.setAccessLevel(ThriftEnumBitFieldUtil.newBitfield((TEnum[]) this.accessLevels.toArray(new AccessLevel[this.accessLevels.size()])));
        }
        if (this.security.size() != 0) {
            desc.setSecurity(ThriftEnumBitFieldUtil.newBitfield((TEnum[]) this.security.toArray(new Security[this.security.size()])));
        }
        if (this.flags.size() != 0) {
            desc.setFlags(ThriftEnumBitFieldUtil.newBitfield((TEnum[]) this.flags.toArray(new Flags[this.flags.size()])));
        }
        // A null version leaves the Description's version unset; otherwise the Short is unboxed
        // into it.
        if (this.version != null) {
            desc.setVersion(this.version.shortValue());
        }
        // appData is set unconditionally, so a null value is written through as null.
        desc.setAppData(this.appData);
        return desc;
    }

    @Override
    public String getId() {
        // Builds a whole Description just to read its sid, so the id is the sid given at
        // construction.
        return getDescription().getSid();
    }

    @Override
    public String getApplicationId() {
        return this.targetPackage;
    }
}
