/*
 * Drives BrightnessController through a signed-in TV. A value is set within range and reaches the
 * TV, a value out of range is refused and leaves the level alone, and a relative change is capped
 * at the top of the range.
 */
package com.ixlalor.tv.directive;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.errorType;
import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrightnessControllerTest {
    @Test
    public void setBrightnessReachesTheTvInRangeAndAdjustClamps() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            JsonObject reply = tv.send("BrightnessController", "SetBrightness", "{\"brightness\":40}");
            assertEquals("SetBrightness.Response", name(reply));
            assertEquals(40, tv.tv.brightness);
            assertEquals(40, value(reply, "brightness").getAsInt());

            // 140 is over the range, so the reply is an INVALID_VALUE error and the level stays at
            // 40.
            reply = tv.send("BrightnessController", "SetBrightness", "{\"brightness\":140}");
            assertEquals("INVALID_VALUE", errorType(reply));
            assertEquals(40, tv.tv.brightness);

            // The delta is applied to the current level, 40 + 70 = 110, which is clamped to 100
            // instead of being rejected like SetBrightness.
            reply = tv.send("BrightnessController", "AdjustBrightness", "{\"brightnessDelta\":70}");
            assertEquals("AdjustBrightness.Response", name(reply));
            assertEquals(100, tv.tv.brightness);
            assertEquals(100, value(reply, "brightness").getAsInt());
        }
    }
}
