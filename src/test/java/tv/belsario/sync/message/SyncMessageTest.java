/*
 * Checks that every sync message kind converts to JSON and back without losing its class or
 * content, and that input naming no known message reads as null. The round-trip test fills each
 * message and sets the same header on all of them. It then requires fromJson of toJson to give the
 * same class and the same JSON text again. Field checks on a few read-back messages confirm that
 * header, video, closed caption, seek, event and error values reach the typed getters.
 */
package tv.belsario.sync.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class SyncMessageTest {

    /**
     * Sets every video field, including nested custom metadata with a mixed-type array. It returns
     * the same message typed as its own class, so callers can go on setting kind-specific fields.
     */
    private static <T extends VideoInfoMessage> T video(T message) throws Exception {
        message.setTitle("Title");
        message.setGUID("guid-1");
        message.setVideoURL("http://127.0.0.1/v.m3u8");
        message.setIsLive(true);
        message.setImageURL("http://127.0.0.1/i.png");
        message.setVideoDescription("Description");
        message.setCuepoints(Arrays.asList(1000L, 2000L));
        message.setCustomMetadata(new JSONObject("{\"a\":{\"b\":[1,\"x\"]}}"));
        message.setProtocolType("HLS");
        message.setDrmType("WIDEVINE");
        message.setDrmLicenseURL("http://127.0.0.1/license");
        message.setDrmCustomData("custom");
        message.setCustomStreamInfo(new JSONObject("{\"k\":\"v\"}"));
        return message;
    }

    @Test
    public void everyMessageKindSurvivesTheWireFormat() throws Exception {
        HelloMessage hello = video(new HelloMessage());
        hello.setType("rsp");
        hello.setVideoInProgress(true);
        hello.setVideoStatus("PLAYING");
        hello.setVideoPosition(1500);
        hello.setVideoDuration(60000);
        VideoStatusMessage status = video(new VideoStatusMessage());
        status.setVideoStatus("PAUSED_BY_USER");
        // Track 3 in English is both listed and set as current, and the field checks below read
        // both back.
        status.getClosedCaptions().getAvailableTracks().add(new SyncTextTrack(3, "en"));
        status.getClosedCaptions().setCurrentTextTrack(new SyncTextTrack(3, "en"));
        SenderTestGetVideoInfoMessage info = video(new SenderTestGetVideoInfoMessage());
        // The error field is set directly, and the read-back below expects both its code and its
        // message.
        info.error = BelsarioError.newError("COMMAND_FAILED", "no such video");
        StopMessage stop = new StopMessage();
        stop.setParam("stop_by_user");
        ExitMessage exit = new ExitMessage();
        exit.setParam("user_invoked_disconnect");
        SyncMessageEvent event = new SyncMessageEvent();
        event.setEventName("score");
        event.setEventData(new JSONObject("{\"home\":2}"));
        // Thirteen kinds in all. Those with a constructor argument get distinct values: start
        // 42000, seek 30000, closed captions "3" and applet "applet-7".
        List<SyncMessage> messages = Arrays.asList(hello, new OllehMessage(), status, video(new StartMessage(42000)),
                stop, exit, new PlayMessage(), new PauseMessage(), new SeekMessage(30000),
                new ClosedCaptionsMessage("3"), new LaunchAppletMessage("applet-7"), event, info);

        for (SyncMessage message : messages) {
            message.getHeader().ss = "mobile";
            message.getHeader().senderID = "sender-1";
            // Sender type and id live in the header, so they are set on each message before it is
            // written.
            SyncMessage read = SyncMessage.fromJson(message.toJson());
            assertSame(message.getClass(), read.getClass());
            // Comparing the two JSON strings requires equal content to produce the same text, key
            // order included.
            assertEquals(message.toJson(), read.toJson());
        }

        HelloMessage helloRead = (HelloMessage) SyncMessage.fromJson(hello.toJson());
        assertEquals("rsp", helloRead.getType());
        assertTrue(helloRead.isVideoInProgress());
        // The header's ss field reads back as the sender type.
        assertEquals("mobile", helloRead.getSenderType());
        assertEquals("sender-1", helloRead.getSenderID());
        assertEquals(1500, helloRead.getVideoPosition());
        VideoStatusMessage statusRead = (VideoStatusMessage) SyncMessage.fromJson(status.toJson());
        assertEquals("en", statusRead.getClosedCaptions().getCurrentTextTrack().getLanguageCode());
        assertEquals(3, statusRead.getClosedCaptions().getAvailableTracks().get(0).getTrackId());
        // A fresh start message, filled like the one in the list, checks the position argument and
        // the video fields together.
        StartMessage startRead = (StartMessage) SyncMessage.fromJson(video(new StartMessage(42000)).toJson());
        assertEquals(42000, startRead.getPosition());
        assertEquals("guid-1", startRead.getGUID());
        assertTrue(startRead.isLive());
        // The seek position comes back as the string parameter "30000".
        assertEquals("30000", SyncMessage.fromJson(new SeekMessage(30000).toJson()).getParam());
        assertEquals(2, ((SyncMessageEvent) SyncMessage.fromJson(event.toJson())).getEventData().getInt("home"));
        BelsarioError error = ((SenderTestGetVideoInfoMessage) SyncMessage.fromJson(info.toJson())).error;
        assertEquals("COMMAND_FAILED", error.getError());
        assertEquals("no such video", error.getMessage());
    }

    @Test
    public void textThatIsNoKnownMessageReadsAsNull() {
        // An unknown name, a message without a name and text that is not JSON all give null, not
        // an exception.
        assertNull(SyncMessage.fromJson("{\"name\":\"teleport\"}"));
        assertNull(SyncMessage.fromJson("{\"type\":\"req\"}"));
        assertNull(SyncMessage.fromJson("not json"));
    }
}
