package tv.belsario.homeos.discovery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HomeDeviceTypeTest {

    @Test
    public void ofValueMapsAConfigNameAndAnyOtherNameToUnknown() {
        assertEquals(HomeDeviceType.ROKU, HomeDeviceType.ofValue("ROKU"));
        assertEquals(HomeDeviceType.VIZIO_PELMENIX, HomeDeviceType.ofValue("VIZIO_PELMENIX"));
        assertEquals(HomeDeviceType.UNKNOWN, HomeDeviceType.ofValue("TOASTER"));
        assertEquals(HomeDeviceType.UNKNOWN, HomeDeviceType.ofValue(null));
    }
}
