/*
 * SAX handler that scans an XML app list for an app element whose id attribute matches a given id,
 * ignoring case. On the first match it sets found and throws out of the parse, so later elements
 * are never read. If the document ends with no match, found stays false. Use a new handler for
 * each parse, because found is never reset.
 */
package app.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class AppIdXmlHandler extends DefaultHandler
{
    public static String TAG = "d0.a";

    public String appId;
    /**
     * Boxed flag that the caller reads after parsing; it starts false and can only ever become
     * true.
     */
    public Boolean found = false;

    public AppIdXmlHandler(String appId)
    {
        this.appId = appId;
    }

    @Override
    public void startDocument() throws SAXException
    {
    }

    @Override
    public void endDocument() throws SAXException
    {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException
    {
        if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("app")) ||
                (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("app")))
        {
            // A missing id attribute gives null, which equalsIgnoreCase treats as no match.
            if (appId.equalsIgnoreCase(atts.getValue("id")))
            {
                Logger.d(TAG, "Found app with id " + appId);
                found = true;

                // Bail out
                throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
    }


    @Override
    public void characters(char ch[], int start, int length) throws SAXException
    {
    }

}
