/*
 * Collects, in one pass over a parsed XML resource, the service and DIAL application descriptions
 * that an application declares. processConfigs goes through every start tag and copies its
 * attributes into a map. It then turns service tags into descriptions through toParameters and the
 * DescriptionFactory, and hands dial tags straight to the factory. Results build up in the two
 * public lists, so calling it for several resources adds to the same lists. Other elements are
 * skipped wherever they sit in the tree.
 */
package com.amazon.whisperlink.core.android;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.platform.DescriptionFactory;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The services an application declares in the XML resource its manifest names. Each
 * {@code <service>} element gives, as attributes, the service id ({@code sid}), {@code appData},
 * {@code version}, comma-separated names of {@code accessLevel}, {@code security} and
 * {@code flags} values, and the Android service that runs it ({@code service}, started with
 * {@code action}); each {@code <dial>} element's attributes describe a DIAL application.
 */
public class WhisperlinkConfig {
    /**
     * One lazily startable description for each service element, in document order.
     */
    public final List<LazyStartableServiceDescription> services = new ArrayList<LazyStartableServiceDescription>();
    /**
     * The DIAL applications that the factory accepted, in document order.
     */
    public final List<LazyStartable> dialServices = new ArrayList<LazyStartable>();
    private final Context context;
    private final DescriptionFactory factory;

    public WhisperlinkConfig(Context context, DescriptionFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public void processConfigs(XmlResourceParser parser, String packageName) throws XmlPullParserException, IOException {
        // Starts from the parser's current event and runs to the end of the document, so a parser
        // that has already moved past some tags only yields the ones after it.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Holds the attributes of this one element; an attribute that is absent reads as null
            // in toParameters.
            Map<String, String> attributes = new HashMap<String, String>();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            if ("service".equals(parser.getName())) {
                services.add(factory.createLazyStartableServiceDescription(toParameters(attributes, packageName)));
            } else if ("dial".equals(parser.getName())) {
                LazyStartable dial = factory.createLazyStartableDialApplicationDescription(context, attributes);
                // The factory may return null for a dial element, and such an element is left out
                // of the list.
                if (dial != null) {
                    dialServices.add(dial);
                }
            }
        }
    }

    private ServiceDescriptionParameters toParameters(Map<String, String> attributes, String packageName) {
        ServiceDescriptionParameters params = new ServiceDescriptionParameters();
        params.sid = attributes.get("sid");
        params.appData = attributes.get("appData");
        params.action = attributes.get("action");
        params.service = attributes.get("service");
        // The service runs in the package whose resource is being read, not in a package named by
        // the XML.
        params.targetPackage = packageName;
        params.baseContext = context;
        if (attributes.get("version") != null) {
            // Short.valueOf turns "2" into 2; text that is not a number, or that lies outside the
            // short range, throws NumberFormatException, which leaves processConfigs and stops the
            // pass.
            params.version = Short.valueOf(attributes.get("version"));
        }
        // Each name is looked up on its own, and every result is added, so "PUBLIC,LOCAL" adds two
        // access levels.
        for (String name : names(attributes.get("accessLevel"))) {
            params.accessLevels.add(AccessLevel.findByName(name));
        }
        for (String name : names(attributes.get("security"))) {
            params.security.add(Security.findByName(name));
        }
        for (String name : names(attributes.get("flags"))) {
            params.flags.add(Flags.findByName(name));
        }
        return params;
    }

    private static String[] names(String value) {
        // Null or blank text gives no names. Otherwise the text is trimmed and split at commas,
        // dropping the spaces around each one, so " A , B" gives "A" and "B".
        return value == null || value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*");
    }
}
