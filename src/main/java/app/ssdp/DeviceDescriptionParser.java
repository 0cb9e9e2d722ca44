package app.ssdp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import device2.SsdpService;

import tv.belsario.utils.Logger;

/**
 * Parse device definition xml for network devices
 */
public class DeviceDescriptionParser extends DefaultHandler {

    public static String TAG = "d";

    public String sonyDeviceType;
    public String sonyDeviceId;
    public String productCap;

    /**
     * SAX handler that copies description fields into the given SsdpService. Text is recorded only
     * inside the root "device" element, so text elsewhere in the document, including that of
     * embedded devices, is ignored. deviceDepth counts the open "device" elements.
     */
    public boolean insideDevice = false;
    public int deviceDepth = 0;
    public String currentElement = null;
    private final StringBuilder textBuffer = new StringBuilder();

    public SsdpService device;

    public DeviceDescriptionParser(SsdpService device) {
        this.device = device;
        // The "UNKNOWN" defaults let the Sony check tell when a field was missing from the
        // document.
        this.sonyDeviceId = "UNKNOWN";
        this.sonyDeviceType = "UNKNOWN";
        this.productCap = "UNKNOWN";
    }

    public SsdpService getDevice() {
        return device;
    }


    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Start of new element
        currentElement = localName;
        textBuffer.setLength(0);

        // Also to know if we are inside a "device" section
        if (localName.equalsIgnoreCase("device")) {
            // An embedded device's text is not recorded, so it cannot overwrite the root's fields.
            insideDevice = ++deviceDepth == 1;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // End of an element

        // Back in the root device after an embedded one, or out of the root device
        if (localName.equalsIgnoreCase("device")) {
            insideDevice = --deviceDepth == 1;
            // The vendor workarounds run once, when the root device closes, after its fields have
            // been collected.
            if (deviceDepth == 0) {
                // Apply workarounds for vendors
                applyVizioAmazonId();
                applySamsungName();
                logAndApplySonyId();
            }
        }
        // Clearing this keeps text between elements, such as whitespace after a closing tag, from
        // overwriting a field.
        currentElement = null;
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Parse text of elements
        if (insideDevice && currentElement != null) {
            // SAX may deliver one element's text in several chunks. The chunks are collected so the
            // field always holds the element's whole text so far.
            textBuffer.append(ch, start, length);
            String value = textBuffer.toString();
            if (currentElement.equalsIgnoreCase("deviceType")) {
                device.deviceServiceType = value;
            } else if (currentElement.equalsIgnoreCase("manufacturer")) {
                device.manufacturer = value;
            } else if (currentElement.equalsIgnoreCase("modelName")) {
                device.modelName = value;
            } else if (currentElement.equalsIgnoreCase("modelNumber")) {
                device.modelNumber = value;
            } else if (currentElement.equalsIgnoreCase("modelDescription")) {
                device.modelDescription = value;
            } else if (currentElement.equalsIgnoreCase("friendlyName")) {
                device.friendlyName = value;
            } else if (currentElement.equalsIgnoreCase("UDN")) {
                device.deviceId = value;
            } else if (currentElement.equalsIgnoreCase("serialNumber")) {
                device.serialNumber = value;
            } else if (currentElement.equalsIgnoreCase("ProductCap")) {
                // The ProductCap property refers to the feature capabilities of the device.
                productCap = value;
            } else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceID")) {
                sonyDeviceId = value;
            } else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceType")) {
                sonyDeviceType = value;
            }

        }
    }

    // Workaround for BOTH VIZIO and Amazon devices: replace the USN and unique id
    private void applyVizioAmazonId() {
        // This needs manufacturer to be set. If the document has no manufacturer element and the
        // field is null, this throws. The same applies in the other two workarounds.
        if (device.manufacturer.toLowerCase().contains("vizio")
                || device.manufacturer.toLowerCase().contains("amazon")) {
            String alternateId = device.deriveUuid();
            // The USN and unique id are replaced only when an alternate id exists; "NONE" means
            // there is none.
            if (!alternateId.equalsIgnoreCase("NONE")) {
                device.usn = alternateId;
                device.serviceUuid = alternateId;
            }
        }
    }

    // Verify if samsung TV is of Tizen or Orsay variant using product capabilities
    private void applySamsungName() {
        if (device.manufacturer.toLowerCase().contains("samsung")) {
            // A missing ProductCap leaves "UNKNOWN", which falls back to the Orsay label.
            device.modelDetails = productCap.toLowerCase().contains("tizen") ? "Samsung Tizen TV" : "Samsung Orsay TV";
        }
    }

    // Detect Sony Blu-ray players by their DIAL device type and use their
    // DIAL device id as the unique id.
    private void logAndApplySonyId() {
        Logger.i(TAG, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s",
                device.friendlyName, device.manufacturer, device.xmlURL, sonyDeviceId, sonyDeviceType));
        if (device.manufacturer.toLowerCase().contains("sony")) {
            // Both DIAL extension fields must be present; a Sony device without them keeps its
            // original id.
            if (sonyDeviceType.equalsIgnoreCase("BDP_DIAL") && !sonyDeviceId.equalsIgnoreCase("UNKNOWN")) {
                Logger.i(TAG, "Updating belsarioUniqueID for Sony BDP device to " + sonyDeviceId);
                device.serviceUuid = sonyDeviceId;
                device.modelDetails = "Sony Blu-ray Player";
            }
        }
    }
}
