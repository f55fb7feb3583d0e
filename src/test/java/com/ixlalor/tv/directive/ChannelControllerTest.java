package com.ixlalor.tv.directive;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.tv.directive.SignedInTv.name;
import static com.ixlalor.tv.directive.SignedInTv.value;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChannelControllerTest {
    @Test
    public void changeChannelTunesTheListedChannelAndSkipChannelsWraps() throws Exception {
        try (SignedInTv tv = new SignedInTv()) {
            JsonObject reply = tv.send("ChannelController", "ChangeChannel", "{\"channel\":{\"number\":\"5\"}}");
            assertEquals("ChangeChannel.Response", name(reply));
            assertEquals("content://android.media.tv/channel/15", tv.nextActivity().getDataString());
            JsonObject channel = value(reply, "channel").getAsJsonObject();
            assertEquals("5", channel.get("number").getAsString());
            assertEquals("Channel 5", channel.get("callSign").getAsString());

            // The call sign is given in lower case and still resolves to number 2 (channel/12), so
            // matching on call sign does not depend on case.
            reply = tv.send("ChannelController", "ChangeChannel", "{\"channel\":{\"callSign\":\"bbc two\"}}");
            assertEquals("content://android.media.tv/channel/12", tv.nextActivity().getDataString());
            assertEquals("2", value(reply, "channel").getAsJsonObject().get("number").getAsString());

            // SkipChannels counts from tv.current, so it is set by hand first: from the entry at
            // index 2, a count of -1 lands on number 1.
            tv.tv.current = tv.tv.channels.get(2);
            reply = tv.send("ChannelController", "SkipChannels", "{\"channelCount\":-1}");
            assertEquals("SkipChannels.Response", name(reply));
            assertEquals("content://android.media.tv/channel/11", tv.nextActivity().getDataString());
            assertEquals("1", value(reply, "channel").getAsJsonObject().get("number").getAsString());

            tv.tv.current = tv.tv.channels.get(0);
            reply = tv.send("ChannelController", "SkipChannels", "{\"channelCount\":1}");
            assertEquals("content://android.media.tv/channel/15", tv.nextActivity().getDataString());
            assertEquals("5", value(reply, "channel").getAsJsonObject().get("number").getAsString());
        }
    }
}
