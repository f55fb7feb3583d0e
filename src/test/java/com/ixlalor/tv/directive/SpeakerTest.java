/*
 * Drives the Speaker handler against the music stream, which SignedInTv gives 100 steps, so the
 * volumes here are stream steps. The test sets an absolute level, applies a relative change and
 * mutes the stream, and checks both the AudioManager and each reply's reported property.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.media.AudioManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    @Test
    public void setAdjustAndMuteWorkTheMusicStream() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            // The real AudioManager is queried, so the handler's effect is checked directly rather
            // than only through its reply.
            AudioManager audio = (AudioManager) tv.app.getSystemService(Context.AUDIO_SERVICE);
            // With 100 steps, volume 30 is written as stream step 30.
            JsonObject reply = tv.send("Speaker", "SetVolume", "{\"volume\":30}");
            assertEquals("SetVolume.Response", name(reply));
            assertEquals(30, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(30, value(reply, "volume").getAsInt());

            // AdjustVolume is relative to the current level: 30 - 5 = 25.
            reply = tv.send("Speaker", "AdjustVolume", "{\"volume\":-5}");
            assertEquals(25, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(25, value(reply, "volume").getAsInt());

            // Muting is checked on the stream and reported in the reply as "muted", a name that
            // differs from the directive's "mute".
            reply = tv.send("Speaker", "SetMute", "{\"mute\":true}");
            assertEquals("SetMute.Response", name(reply));
            assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
            assertTrue(value(reply, "muted").getAsBoolean());
        }
    }
}
