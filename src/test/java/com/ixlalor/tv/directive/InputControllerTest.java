/*
 * Tests InputController with a shadowed TvInputManager, so the TV lists hardware inputs. A known
 * input name opens that input's passthrough URI, while an unknown name gets an error and starts
 * nothing.
 */
package com.ixlalor.tv.directive;

import com.google.gson.JsonObject;
import com.ixlalor.tv.stubs.tv.TvInputs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Both shadows are required, so that the inputs the handler looks up exist in the Robolectric
 * runtime.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TvInputs.ShadowTvInputManager.class, TvInputs.ShadowTvInputInfoBuilder.class})
public class InputControllerTest {
    @Test
    public void selectInputOpensAnInputTheTvHas() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            // "HDMI 1" resolves to an input whose id contains slashes, and these appear
            // URL-encoded as %2F in the passthrough URI.
            JsonObject reply = tv.send("InputController", "SelectInput", "{\"input\":{\"name\":\"HDMI 1\"}}");
            assertEquals("SelectInput.Response", name(reply));
            assertEquals("HDMI 1", value(reply, "input").getAsString());
            assertEquals("content://android.media.tv/passthrough/com.mediatek.tvinput%2F.hdmi.HDMIInputService%2FHW5",
                    tv.nextActivity().getDataString());

            // No input is named "Blu-ray", so the reply is an ErrorResponse, and nextActivity
            // returns null because no activity was started.
            reply = tv.send("InputController", "SelectInput", "{\"input\":{\"name\":\"Blu-ray\"}}");
            assertEquals("ErrorResponse", name(reply));
            assertNull(tv.nextActivity());
        }
    }
}
