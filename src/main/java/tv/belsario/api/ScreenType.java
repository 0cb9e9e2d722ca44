/*
 * Describes one kind of screen as a mutable record: a type name, a suggested streaming protocol
 * and DRM scheme, and a free-form map of stream details. Defaults are "UNKNOWN", ANY, ANY and an
 * empty map, so an unfilled instance asks for no particular protocol or DRM. Each enum constant
 * carries a string value that can differ from its Java name.
 */
package tv.belsario.api;

import java.util.HashMap;
import java.util.Locale;

public class ScreenType
{
    public enum Protocol
    {
        ANY("ANY"),
        HTTP("HTTP"),
        HLS("HLS"),
        /**
         * The string value is "SS", not the constant name, so code using getValue sees "SS".
         */
        SMOOTH_STREAMING("SS"),
        DASH("DASH"),
        OTHER("OTHER");

        public String value;
        Protocol(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        /**
         * Returns a new array in declaration order on each call, so callers may change it without
         * affecting later calls.
         */
        public static Protocol[] allValues() {
            return new Protocol[] { ANY, HTTP, HLS, SMOOTH_STREAMING, DASH, OTHER };
        }
    }

    public enum DRM
    {
        ANY("ANY"),
        NONE("NONE"),
        PLAYREADY("PLAYREADY"),
        ADOBE_ACCESS("ADOBE_ACCESS"),
        /**
         * The string value drops the underscore: "AES128".
         */
        AES_128("AES128"),
        WIDEVINE_MODULAR("WIDEVINE_MODULAR"),
        WIDEVINE_CLASSIC("WINEVINE_CLASSIC"),
        VERIMATRIX("VERIMATRIX"),
        OTHER("OTHER");

        public String value;
        DRM(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        public static DRM[] allValues() {
            return new DRM[] { ANY, NONE, PLAYREADY, ADOBE_ACCESS, AES_128, WIDEVINE_MODULAR, WIDEVINE_CLASSIC, VERIMATRIX, OTHER};
        }
    }

    public String typeName = "UNKNOWN";
    public Protocol suggestedProtocol = Protocol.ANY;
    public DRM suggestedDRM = DRM.ANY;
    /**
     * The setter stores the caller's map itself, so later changes to that map show through this
     * object.
     */
    public HashMap<String, Object> streamInfo = new HashMap<>();

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public Protocol getSuggestedProtocol()
    {
        return suggestedProtocol;
    }

    public void setSuggestedProtocol(Protocol suggestedProtocol)
    {
        this.suggestedProtocol = suggestedProtocol;
    }

    public DRM getSuggestedDRM()
    {
        return suggestedDRM;
    }

    public void setSuggestedDRM(DRM suggestedDRM)
    {
        this.suggestedDRM = suggestedDRM;
    }

    public HashMap<String, Object> getStreamInfo()
    {
        return streamInfo;
    }

    public void setStreamInfo(HashMap<String, Object> streamInfo)
    {
        this.streamInfo = streamInfo;
    }

    @Override
    public String toString()
    {
        // Pads the label left-aligned to 20 characters, for example "Type name" followed by 11
        // spaces, then ": " and the name; Locale.US keeps the formatting independent of the device
        // locale.
        return String.format(Locale.US, "%-20s: %s", "Type name", this.typeName);
    }
}
