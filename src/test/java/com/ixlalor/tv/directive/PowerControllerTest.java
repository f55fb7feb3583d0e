package com.ixlalor.tv.directive;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PowerControllerTest {
    @Test
    public void turnOffThenOnReachTheTv() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            JsonObject reply = tv.send("PowerController", "TurnOff", "{}");
            assertEquals("TurnOff.Response", name(reply));
            assertEquals("OFF", value(reply, "powerState").getAsString());
            assertFalse(tv.tv.interactive);

            // The TV is put into dreaming first, so the test also requires TurnOn to end the dream
            // as well as making the screen interactive.
            tv.tv.dreaming = true;
            reply = tv.send("PowerController", "TurnOn", "{}");
            assertEquals("ON", value(reply, "powerState").getAsString());
            assertTrue(tv.tv.interactive);
            assertFalse(tv.tv.dreaming);
        }
    }
}
