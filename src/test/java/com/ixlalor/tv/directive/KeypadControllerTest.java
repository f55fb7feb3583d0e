/*
 * Checks that KeypadController turns a named keystroke into an Android key code on the TV, and
 * that an unsupported name is refused without sending any key.
 */
package com.ixlalor.tv.directive;

import android.view.KeyEvent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.errorType;
import static com.ixlalor.tv.directive.SignedInTv.name;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeypadControllerTest {
    @Test
    public void sendKeystrokeReachesTheTvAsItsKeyCode() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            JsonObject reply = tv.send("KeypadController", "SendKeystroke", "{\"keystroke\":\"UP\"}");
            assertEquals("SendKeystroke.Response", name(reply));
            assertEquals(KeyEvent.KEYCODE_DPAD_UP, tv.tv.lastKey);

            // "MORE" has no mapping, so the reply is INVALID_VALUE, and lastKey still holding
            // DPAD_UP shows that no key was injected.
            reply = tv.send("KeypadController", "SendKeystroke", "{\"keystroke\":\"MORE\"}");
            assertEquals("ErrorResponse", name(reply));
            assertEquals("INVALID_VALUE", errorType(reply));
            assertEquals(KeyEvent.KEYCODE_DPAD_UP, tv.tv.lastKey);
        }
    }
}
