/*
 * SAX handler that writes selected text values from a device-info document straight into the
 * fields of the SsdpService it was given. It tracks the name of the latest start tag and the text
 * seen since then. Elements other than the five listed in the switch are ignored.
 */
package app.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import device2.SsdpService;

public class DeviceInfoHandler extends DefaultHandler {
    public SsdpService ecpService;
    public String currentElement;
    public StringBuffer textBuffer;

    public DeviceInfoHandler(SsdpService ecpService)
    {
        this.ecpService = ecpService;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts)  {
        textBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(qName)) {
            // qName is preferred, and localName is the fallback when the parser leaves qName
            // empty.
            currentElement = qName;
        } else if (!TextUtils.isEmpty(localName)) {
            currentElement = localName;
        }
    }

    @Override
    public void characters(char ch[], int start, int length)  {
        // The buffer is recreated on each start tag, so text split over several characters calls
        // is joined before it is stored.
        if (textBuffer == null)
            textBuffer = new StringBuffer();
        if (length > 0)
            textBuffer.append(ch, start, length);
        // The field is reassigned on every call with the text gathered so far, e.g. ABC split into
        // A and BC stores A, then ABC. Whitespace after an end tag lands in the same buffer, but
        // trimming leaves the stored value unchanged.
        String value = textBuffer.toString().trim();

        if (value.length() > 0) {
            switch (currentElement) {
                case "wifi-mac":
                    ecpService.wifiMac = value;
                    break;
                case "ethernet-mac":
                    ecpService.ethMac = value;
                    break;
                case "network-name":
                    ecpService.wifiSsid = value;
                    break;
                case "advertising-id":
                    ecpService.adId = value;
                    break;
                case "serial-number":
                    ecpService.serialNumber = value;
                    break;
            }
        }
    }
}
