/*
 * Serializes generated structs to bytes with `SerializeUtil` and reads them back into empty
 * instances. `assertAgree` then checks that `equals`, `compareTo` and `hashCode` agree. The tests
 * also check that optional fields never set stay unset after the read, and that changing one field
 * breaks both equality and ordering. A plain annotated class, `Named`, goes through `Serializer`
 * twice with identical bytes and reads back through `Deserializer`.
 */
package com.amazon.whisperplay.thrift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.thrift.Deserializer;
import com.amazon.whisperlink.thrift.Serializer;
import com.amazon.whisperlink.util.SerializeUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Structs written and read back through SerializeUtil's TBinaryProtocol. */
public class StructRoundTripTest {

    /**
     * Not generated: field id 1 is given only by `TFieldMetadata` on the public field.
     */
    public static class Named {
        @TFieldMetadata(id = 1)
        public String name;

        public void validate() {
        }
    }

    /**
     * The three are checked together because a struct defines each of them separately. A mismatch
     * between any of them fails here.
     */
    private static void assertAgree(SerializableStruct sent, SerializableStruct received) {
        assertEquals(sent, received);
        assertEquals(0, sent.compareTo(received));
        assertEquals(sent.hashCode(), received.hashCode());
    }

    @Test
    public void nestedStructWithSetAndUnsetFieldsSurvivesRoundTrip() throws Exception {
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(4321);
        Device device = new Device("Living room", "uuid-1", 2);
        device.setRoutes(Collections.singletonMap("inet", route));
        Description withAppData = new Description("svc.a", "A", 2, 0, 4, (short) 1);
        withAppData.setAppData("data");
        DeviceServices sent = new DeviceServices(device,
                Arrays.asList(withAppData, new Description("svc.b", "B", 64, 1, 0, (short) 2)));

        DeviceServices received = new DeviceServices();
        SerializeUtil.deserialize(received, SerializeUtil.serialize(sent));

        assertAgree(sent, received);
        // Routes were set on the sender and arrive set. `accountHint`, `exInfo` and svc.b's
        // `appData` were never set and read back as unset.
        assertTrue(received.device.isSetRoutes());
        assertFalse(received.device.isSetAccountHint());
        assertFalse(received.device.isSetExInfo());
        assertFalse(received.services.get(1).isSetAppData());

        // Changing `appData` only on the received copy of svc.b makes `equals` false and
        // `compareTo` nonzero.
        received.services.get(1).setAppData("other");
        assertFalse(sent.equals(received));
        assertTrue(sent.compareTo(received) != 0);
    }

    @Test
    public void enumFieldsSurviveRoundTripAndOrderByValue() throws Exception {
        SimplePlayerStatus sent = new SimplePlayerStatus(SimplePlayerState.PLAYING, SimplePlayerCondition.GOOD);
        // Volume is set and mute is not, so the read checks both a set and an unset optional
        // field.
        sent.setVolume(0.5);

        SimplePlayerStatus received = new SimplePlayerStatus();
        SerializeUtil.deserialize(received, SerializeUtil.serialize(sent));

        assertAgree(sent, received);
        assertFalse(received.isSetMute());
        received.setState(SimplePlayerState.PAUSED);
        // With `PAUSED` on the received copy, the sent copy compares lower in both directions. So
        // `PLAYING` orders below `PAUSED`, the ordering by value the test name states.
        assertTrue(sent.compareTo(received) < 0);
        assertTrue(received.compareTo(sent) > 0);
    }

    @Test
    public void aSerializerWritesTheSameValueTheSameWayEachTime() throws Exception {
        Named sent = new Named();
        sent.name = "Living room";
        Serializer<Named> serializer = new Serializer<>();
        byte[] first = serializer.serialize(sent);
        byte[] second = serializer.serialize(sent);

        // The same `Serializer` instance is used twice, and both byte arrays must match exactly.
        assertArrayEquals(first, second);
        assertEquals("Living room", new Deserializer<Named>().deserialize(Named.class, second).name);
    }
}
