/*
 * Checks the AddReport event that a signed-in TV sends. The endpoint must carry a
 * SmartHome.WakeOnLANController capability. Where the host has an eth0 interface with a hardware
 * address, that MAC must also appear in both the capability's configuration and the endpoint's
 * macAddresses. SignedInTv is opened and closed by try-with-resources, so its setup and teardown
 * happen within this one test.
 */
package com.ixlalor.tv.directive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.NetworkInterface;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WakeOnLANControllerTest {
    @Test
    public void addReportCarriesTheCapabilityWithTheMacAddresses() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            JsonObject endpoint = tv.next("AddOrUpdateReport", e -> name(e).equals("AddReport"))
                    .getAsJsonObject("payload").getAsJsonObject("endpoint");
            // If several capabilities name the interface, the last one found is kept; if none
            // does, wol stays null and the assertion fails.
            JsonObject wol = null;
            for (JsonElement c : endpoint.getAsJsonArray("capabilities")) {
                if (c.getAsJsonObject().get("interface").getAsString().equals("SmartHome.WakeOnLANController")) {
                    wol = c.getAsJsonObject();
                }
            }
            assertNotNull(wol);
            NetworkInterface eth0 = NetworkInterface.getByName("eth0");
            // On a host without eth0, or with no hardware address for it, only the capability's
            // presence is checked.
            if (eth0 != null && eth0.getHardwareAddress() != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : eth0.getHardwareAddress()) {
                    // Bytes become two lowercase hex digits joined by dashes, e.g. {0x0a, 0xff}
                    // gives 0a-ff. Java's formatter treats a negative Byte as unsigned, so 0xff
                    // prints as ff, not ffffffff.
                    mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02x", b));
                }
                // The JSON array is matched as text, so the MAC only has to appear somewhere in
                // it, whatever the array's exact layout.
                assertTrue(wol.getAsJsonObject("configuration").get("MACAddresses").toString().contains(mac));
                assertTrue(endpoint.get("macAddresses").toString().contains(mac));
            }
        }
    }
}
