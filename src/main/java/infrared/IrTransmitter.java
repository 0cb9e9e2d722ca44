/*
 * Sends on or off infrared codes for a fixed set of television types through Android's
 * ConsumerIrManager, and turns text Pronto codes into count and duration patterns. A caller builds
 * one instance from a Context and may first ask isSupported about a device type. It then calls
 * transmitOn or transmitOff, and both go through doTransmit, which reads the Android release
 * string to choose between two tables of the same codes. transmitLegacy sends tables counted in
 * carrier cycles and transmitPattern sends tables in microseconds, each pairing a table with a
 * carrier constant. The two converter methods do not touch the IR service; the count string one
 * returns is the format the other parses.
 */
package infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.DeviceType;

import tv.belsario.utils.Logger;

@TargetApi(19)
public class IrTransmitter {
    public static final String LOG_TAG = "a";

    /**
     * Carrier frequencies in hertz, passed as the first argument of ConsumerIrManager.transmit;
     * three names hold the same 38028, with CARRIER_38K_1 serving Samsung, CARRIER_38K_2 Vizio and
     * CARRIER_38K_3 both LG types, while 40638 serves Sony.
     */
    public static final int CARRIER_38K_1 = 38028;
    public static final int CARRIER_38K_2 = 38028;
    public static final int CARRIER_40K = 40638;
    public static final int CARRIER_38K_3 = 38028;

    // Patterns below in carrier cycles, used on Android 4.4 before 4.4.3
    public final static int SAMSUNG_SHORT_PATTERN[] = new int[] {96, 24, 48, 24, 24, 24, 48, 24, 24, 24, 48, 24, 24, 24, 24, 24, 48, 24, 24, 24, 24, 24, 24, 24, 24, 1035};
    /**
     * Entries alternate between emitter-on and emitter-off lengths, beginning with on, as transmit
     * reads its pattern array; only the array references are final, so writing an element changes
     * what every instance sends.
     */
    public final static int SAMSUNG_LEGACY_OFF[] = new int[] {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};
    public final static int SAMSUNG_LEGACY_ON[] = new int[] {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};
    public final static int VIZIO_ON[] = new int[] {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};
    public final static int VIZIO_OFF[] = new int[] {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};
    public final static int SONY_ON[] = new int[] {95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24};
    public final static int SONY_OFF[] = new int[] {95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 47, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24};
    public final static int LG_ON[] = new int[] {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22, 20, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170};
    public final static int LG_OFF[] = new int[] {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 20, 22, 21, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 21, 22, 20, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170};
    // Patterns below in microseconds
    public final static int SAMSUNG_SHORT_ALT[] = new int[] {4420, 4420, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 46748};
    /**
     * These microsecond tables line up with the cycle tables multiplied by a whole-number carrier
     * period, the same integer step convertCountToDurationPattern takes: 1000000 / 38028 is 26, so
     * the 172 and 21 of SAMSUNG_LEGACY_OFF become 4472 and 546 here, and 1000000 / 40638 is 24, so
     * Sony's 95 becomes 2280.
     */
    public final static int SAMSUNG_ALT_OFF[] = new int[] {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};
    public final static int SAMSUNG_ALT_ON[] = new int[] {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};
    public final static int VIZIO_ALT_ON[] = new int[] {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};
    public final static int VIZIO_ALT_OFF[] = new int[] {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};
    public final static int SONY_ALT_ON[] = new int[] {2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 576};
    public final static int SONY_ALT_OFF[] = new int[] {2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1128, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 576};
    public final static int LG_ALT_ON[] = new int[] {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 520, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420};
    public final static int LG_ALT_OFF[] = new int[] {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420};

    /**
     * Filled once by the static block below; isSupported only checks membership here, so a type
     * added without a matching case in the two switches would be reported as supported while the
     * send methods fall to default and emit nothing.
     */
    public static ArrayList<DeviceType> SUPPORTED_DEVICES = null;

    /**
     * Used as an integer dividend, so the period in convertCountToDurationPattern is cut to whole
     * microseconds.
     */
    public static final int MICROS_PER_SECOND = 1000000;

    static {
        SUPPORTED_DEVICES = new ArrayList<DeviceType>();
        SUPPORTED_DEVICES.add(DeviceType.SAMSUNGTV_SMART);
        SUPPORTED_DEVICES.add(DeviceType.SAMSUNGTV_TIZEN);
        SUPPORTED_DEVICES.add(DeviceType.VIZIO);
        SUPPORTED_DEVICES.add(DeviceType.SONYTV_2014);
        SUPPORTED_DEVICES.add(DeviceType.LG_NETCAST);
        SUPPORTED_DEVICES.add(DeviceType.LG_WEBOS);
    }

    /**
     * Set only by the constructor, and only for a non-null context on API 19 or later; the
     * transmit methods call it directly, so they need an instance built that way.
     */
    public ConsumerIrManager mCIR;
    public Context context;

    /**
     * With a null context both fields stay null.
     */
    public IrTransmitter(Context context) {
        if (context != null) {
            // Keeping the application context rather than the one passed in means the instance
            // does not hold on to an activity.
            this.context = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mCIR = (ConsumerIrManager) this.context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupported(DeviceType deviceType) {
        // Returns false below API 19 and when the service is missing or reports no emitter; only
        // past both checks does membership in SUPPORTED_DEVICES decide the answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        // Looks the service up again through the context field instead of reading mCIR, so this
        // needs an instance built with a non-null context.
        ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        if (mCIR == null || !mCIR.hasIrEmitter()) {
            Logger.v(LOG_TAG, "IMPORTANT: DO NOT SUPPORT IR");
            return false;
        }

        return SUPPORTED_DEVICES.contains(deviceType);
    }

    /**
     * True means a send was attempted on API 19 or later with an emitter present; it does not show
     * that the type had a pattern, since unmatched types reach a default case that sends nothing.
     */
    public boolean transmitOn(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
            doTransmit(deviceType, true);
            return true;
        }
        return false;
    }

    /**
     * Mirrors transmitOn with isOn false and the same meaning of the returned flag.
     */
    public boolean transmitOff(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
            doTransmit(deviceType, false);
            return true;
        }
        return false;
    }

    public final void doTransmit(DeviceType deviceType, boolean isOn) {
        Logger.v(LOG_TAG, "doTransmit : " + isOn);
        // Repeats the API level and emitter check, so a direct call on a device without an emitter
        // sends nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCIR.hasIrEmitter()) {
            String releaseVersion = Build.VERSION.RELEASE;
            // Only the third dot-separated part is parsed, so "4.4.2" gives 2 and "4.4" gives 0,
            // and both take the legacy path. A release string whose third part is not a plain
            // integer makes this throw NumberFormatException.
            String[] releaseParts = releaseVersion.split("\\.");
            int build = releaseParts.length > 2 ? Integer.valueOf(releaseParts[2]) : 0;
            // Android 4.4 before 4.4.3 expects carrier cycle counts instead of microseconds
            if (Build.VERSION.SDK_INT == 19 && build < 3) {
                transmitLegacy(deviceType, isOn);
            } else {
                transmitPattern(deviceType, isOn);
            }
        }
    }

    /**
     * isOn is a Boolean that is unboxed by each if, so a null value throws NullPointerException;
     * doTransmit passes a primitive boolean, which is never null. A null deviceType also throws
     * when the switch runs.
     */
    public final void transmitLegacy(DeviceType deviceType, Boolean isOn) {
        switch (deviceType) {
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_1, SAMSUNG_LEGACY_ON);
                else
                    mCIR.transmit(CARRIER_38K_1, SAMSUNG_LEGACY_OFF);
                break;

            case VIZIO:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_2, VIZIO_ON);
                else
                    mCIR.transmit(CARRIER_38K_2, VIZIO_OFF);
                break;

            case SONYTV_2014:
                if (isOn)
                    mCIR.transmit(CARRIER_40K, SONY_ON);
                else
                    mCIR.transmit(CARRIER_40K, SONY_OFF);
                break;

            case LG_NETCAST:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_3, LG_ON);
                else
                    mCIR.transmit(CARRIER_38K_3, LG_OFF);
                break;

            // LG_WEBOS sends exactly the same carrier and tables as LG_NETCAST.
            case LG_WEBOS:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_3, LG_ON);
                else
                    mCIR.transmit(CARRIER_38K_3, LG_OFF);
                break;

            // Any type outside these six cases sends nothing and raises no error.
            default:
                break;
        }
    }

    /**
     * Same brand-to-carrier mapping as transmitLegacy but with the microsecond tables, reached on
     * API 19 from release 4.4.3 and on every later API level.
     */
    public final void transmitPattern(DeviceType deviceType, Boolean isOn) {
        switch (deviceType) {
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_1, SAMSUNG_ALT_ON);
                else
                    mCIR.transmit(CARRIER_38K_1, SAMSUNG_ALT_OFF);
                break;

            case VIZIO:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_2, VIZIO_ALT_ON);
                else
                    mCIR.transmit(CARRIER_38K_2, VIZIO_ALT_OFF);
                break;

            case SONYTV_2014:
                if (isOn)
                    mCIR.transmit(CARRIER_40K, SONY_ALT_ON);
                else
                    mCIR.transmit(CARRIER_40K, SONY_ALT_OFF);
                break;

            case LG_NETCAST:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_3, LG_ALT_ON);
                else
                    mCIR.transmit(CARRIER_38K_3, LG_ALT_OFF);
                break;

            case LG_WEBOS:
                if (isOn)
                    mCIR.transmit(CARRIER_38K_3, LG_ALT_ON);
                else
                    mCIR.transmit(CARRIER_38K_3, LG_ALT_OFF);
                break;

            default:
                break;
        }
    }

    // Converts a space separated Pronto hex code into "frequency,count,count,..."
    public final String convertProntoToCountPattern(String prontoCode) {
        // Splitting on a single space means doubled or leading spaces leave empty words that
        // parseInt rejects, and fewer than four words make one of the removes throw
        // IndexOutOfBoundsException.
        List<String> list = new ArrayList<>(Arrays.asList(prontoCode.split(" ")));
        list.remove(0);
        // The second word is read as hexadecimal once the first has been dropped unchecked.
        int frequencyCode = Integer.parseInt(list.remove(0), 16);
        // Dropping the third and fourth words means every word that remains is treated as a count.
        list.remove(0);
        list.remove(0);
        for (int index = 0; index < list.size(); index++) {
            // Each remaining hex word is replaced by its decimal text, so "0016" becomes "22".
            list.set(index, Integer.toString(Integer.parseInt(list.get(index), 16)));
        }
        // A frequency word of 006D gives 1E06 / (109 * 0.241246), about 38028.9, which the cast
        // cuts to 38028 and puts at the front; a frequency word of 0 divides by 0.0, giving
        // Infinity, which the cast turns into Integer.MAX_VALUE.
        list.add(0, Integer.toString((int) (1E06 / (frequencyCode * 0.241246))));
        // Every value, the last included, is followed by a comma, so a result looks like
        // "38028,22,".
        String pattern = "";
        for (String value : list) {
            pattern = pattern + value + ",";
        }
        Logger.d("TAG", "Count Pattern: " + pattern);
        return pattern;
    }

    // Converts "frequency,count,count,..." into durations in microseconds
    public final String convertCountToDurationPattern(String countPattern) {
        // split drops trailing empty strings, so the trailing comma from
        // convertProntoToCountPattern parses cleanly, but an empty field between two commas makes
        // parseInt throw.
        List<String> list = new ArrayList<>(Arrays.asList(countPattern.split(",")));
        int frequency = Integer.parseInt(list.get(0));
        // Integer division: 38028 gives a 26 microsecond period; a frequency above 1000000 gives 0
        // and so all-zero durations, and a frequency of 0 throws ArithmeticException.
        int period = MICROS_PER_SECOND / frequency;
        list.remove(0);
        for (int index = 0; index < list.size(); index++) {
            // Each count becomes count times period, so 22 at a period of 26 becomes 572.
            list.set(index, Integer.toString(Integer.parseInt(list.get(index)) * period));
        }
        String pattern = "";
        for (String value : list) {
            pattern = pattern + value + ",";
        }
        Logger.d("TAG", "Frequency: " + frequency);
        Logger.d("TAG", "Duration Pattern: " + pattern);
        // The result again ends in a comma and, unlike the input, no longer carries the frequency
        // at its front.
        return pattern;
    }
}
