package wakeonlan;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import app.device.DeviceInstance;
import app.device.DeviceType;

import device2.ServiceType;

import tv.belsario.utils.Logger;

/**
 * Is able to send a Wake-on-LAN magic packet to power on a device
 */
public class WakeOnLanSender {

    public static final String logTag = "a";

    //=========================================================
    //                  STATIC FUNCTIONS
    //=========================================================

    /**
     * Parse a MAC address into its byte sequence
     *
     * @param macAddress The MAC address
     * @return The byte sequence
     */
    public static byte[] parseMacAddress(String macAddress) throws IllegalArgumentException {
        // Splitting on ':' or '-' must give exactly six parts, each read as base 16; for example
        // "00-1A-2B-3C-4D-5E" gives the bytes 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E.
        byte[] bytes = new byte[6];
        String[] hex = macAddress.split("(\\:|\\-)");
        if (hex.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try {
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }

    //=========================================================
    //                  PUBLIC METHODS
    //=========================================================

    public boolean canPowerOn(DeviceInstance device) {
        // True only when the device type supports power-on and a MAC was found, which in practice
        // limits it to SONYTV_2014 devices.
        boolean canPowerOn = device.deviceType.supportsPowerOn && getMacAddress(device) != null;
        Logger.v(logTag, "canPowerOn for device with type=" + device.friendlyName + " =" + canPowerOn);
        return canPowerOn;
    }

    public boolean wake(DeviceInstance device) {
        String macAddress = getMacAddress(device);
        // The literal "UNKNOWN" is matched ignoring case and treated like a missing address.
        if (macAddress == null || macAddress.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(logTag, "Not sending WOL packet because MAC=" + macAddress);
            return false;
        }
        Logger.v(logTag, "Sending WOL packet to MAC=" + macAddress);
        // The result stays true even if sending fails, since sendMagicPacket logs its errors
        // instead of throwing.
        sendMagicPacket(macAddress);
        return true;
    }

    public final String getMacAddress(DeviceInstance device) {
        if (device.deviceType == DeviceType.SONYTV_2014) {
            return device.services.get(ServiceType.SONY_SCALAR_WEB_API).macAddress;
        }
        return null;
    }

    public final void sendMagicPacket(String macAddress) {
        try {
            byte[] macBytes = parseMacAddress(macAddress);
            // Six 0xFF sync bytes followed by sixteen copies of the MAC: 6 + 16 * 6 = 102 bytes.
            byte[] bytes = new byte[6 + 16 * macBytes.length];
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) 0xff;
            }
            // Copies the MAC at offsets 6, 12, … 96, ending exactly at the array's end.
            for (int i = 6; i < bytes.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }
            // The system properties belsario.wolAddress and belsario.wolPort can override the
            // broadcast target.
            InetAddress address = InetAddress.getByName(System.getProperty("belsario.wolAddress", "255.255.255.255"));
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, Integer.getInteger("belsario.wolPort", 9));
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();
            Logger.i(logTag, "Wake-on-LAN packet sent.");
        } catch (Exception e) {
            Logger.i(logTag, "Failed to send Wake-on-LAN packet:" + e.getMessage());
        }
    }

}
