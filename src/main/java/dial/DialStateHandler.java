/*
 * SAX handler that reads a DIAL app description. It checks whether a name element matches the
 * expected app and parses the state element into a PluginStatus, plus an install URL for
 * installable apps. AvailabilityCommand creates one per request and reads found, state and
 * installableUrl afterwards. Parsing ends early at the close of the state element by throwing the
 * success interruption exception.
 */
package dial;

import android.text.TextUtils;

import app.status.PluginStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class DialStateHandler extends DefaultHandler {

    public static String TAG = "c0.b";

    public String installableUrl;
    /**
     * Stays false unless a name element matching appName closes before the state element ends the
     * parse.
     */
    public Boolean found = false;
    public PluginStatus state = PluginStatus.INVALID;

    public String appName;

    /**
     * These flags tell characters() which element's text to collect between a start tag and its
     * end tag.
     */
    public boolean inName = false;
    public boolean inState = false;
    public StringBuilder nameBuilder;
    public StringBuilder stateBuilder;

    public DialStateHandler(String appName) {
        this.installableUrl = null;
        this.appName = appName;
        this.nameBuilder = new StringBuilder();
        this.stateBuilder = new StringBuilder();
    }

    // Event Handlers
    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        // Both localName and qName are checked, because a SAX parser may fill only one of them
        // depending on namespace awareness.
        if (!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("name") ||
            !TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("name")) {
            this.inName = true;
            return;
        }

        if (!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("state") ||
            !TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("state")) {
            this.inState = true;
            return;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

        // The match is case-insensitive and the builder is never reset, so text from a second name
        // element would be appended to the first.
        if (localName.equalsIgnoreCase("name") && this.inName) {

            this.inName = false;
            Logger.v(TAG, "Name = " + nameBuilder.toString());

            if (nameBuilder.toString().equalsIgnoreCase(appName))
                found = true;

            return;
        }

        // Closing any state element stops the parse, so elements after it, including a name
        // element, are never seen; the app must be named before its state for found to become
        // true.
        if (localName.equalsIgnoreCase("state")) {
            if (this.inState) {

                this.inState = false;
                state = parseState(stateBuilder.toString());

                Logger.v(TAG, "State = " + stateBuilder.toString() + " " + state.toString());
            }

            // The state is all that is needed; stop parsing here
            throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Name text takes precedence if both flags are set at once.
        if (this.inName) {
            this.nameBuilder.append(ch, start, length);
            return;
        }

        if (this.inState) {
            this.stateBuilder.append(ch, start, length);
            return;
        }
    }

    /**
     * Splits at the first '=' only: 'installable=x/store?id=1' gives INSTALLABLE with URL
     * 'x/store?id=1', while 'running' gives RUNNING. Text that matches no constant name after
     * upper-casing makes valueOf throw IllegalArgumentException.
     */
    public PluginStatus parseState(String stateStr) {

        String[] parts = stateStr.split("=", 2);
        PluginStatus state = PluginStatus.valueOf(parts[0].toUpperCase());
        if (state == PluginStatus.INSTALLABLE && parts[1] != null)
            this.installableUrl = parts[1];

        return state;
    }
}
