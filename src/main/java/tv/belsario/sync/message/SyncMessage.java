package tv.belsario.sync.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.belsario.utils.BelsarioError;

/**
 * A message between the SDK and the app on the TV. Every message travels as one JSON object: its
 * kind under "name", then "type" ("req" or "rsp"), "param", "status", the "header" and the fields
 * of its class, e.g.
 * {"name":"seek","type":"req","param":"30000","header":{"ss":"mobile","senderID":"..."}}.
 * This class holds that format for every message; the channels only move the strings.
 */
public abstract class SyncMessage {

    /** Wire name of each message class. */
    private static final Map<String, Class<? extends SyncMessage>> KINDS = new LinkedHashMap<>();

    static {
        // Used both ways: fromJson finds the class by name, and the constructor finds the name by
        // class. A class without an entry gets a null name.
        KINDS.put("hello", HelloMessage.class);
        KINDS.put("olleh", OllehMessage.class);
        KINDS.put("videoStatus", VideoStatusMessage.class);
        KINDS.put("start", StartMessage.class);
        KINDS.put("stop", StopMessage.class);
        KINDS.put("exit", ExitMessage.class);
        KINDS.put("play", PlayMessage.class);
        KINDS.put("pause", PauseMessage.class);
        KINDS.put("seek", SeekMessage.class);
        KINDS.put("closedCaptions", ClosedCaptionsMessage.class);
        KINDS.put("launchApplet", LaunchAppletMessage.class);
        KINDS.put("event", SyncMessageEvent.class);
        KINDS.put("getVideoInfo", SenderTestGetVideoInfoMessage.class);
    }

    /**
     * Gson cannot map org.json objects or BelsarioError by itself, so both get adapters here.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new TypeAdapter<JSONObject>() {
                @Override
                public void write(JsonWriter out, JSONObject value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Written raw so that the object nests as JSON instead of as a quoted
                        // string.
                        out.jsonValue(value.toString());
                    }
                }

                @Override
                public JSONObject read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    try {
                        // Parsed through text because JSONObject reads only strings; its errors
                        // reach Gson as an IOException.
                        return new JSONObject(JsonParser.parseReader(in).toString());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
            })
            .registerTypeAdapter(BelsarioError.class, new TypeAdapter<BelsarioError>() {
                @Override
                public void write(JsonWriter out, BelsarioError value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Only error and message travel; anything else on the error is lost.
                        out.beginObject().name("error").value(value.getError())
                                .name("message").value(value.getMessage()).endObject();
                    }
                }

                @Override
                public BelsarioError read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                    // Missing keys become null values rather than failing.
                    return BelsarioError.newError(o.has("error") ? o.get("error").getAsString() : null,
                            o.has("message") ? o.get("message").getAsString() : null);
                }
            })
            .create();

    /**
     * Who sent the message: {@code ss} is the sending side ("mobile" for this SDK, "tv" for the
     * app on the screen) and {@code senderID} the sending channel end.
     */
    public static class Header {
        public String ss;
        public String senderID;
    }

    private String name;
    /**
     * New messages are requests by default; replies set "rsp".
     */
    private String type = "req";
    private String param;
    private String status;
    private Header header = new Header();

    protected SyncMessage() {
        for (Map.Entry<String, Class<? extends SyncMessage>> kind : KINDS.entrySet()) {
            // Exact class match: a subclass of a listed class does not get that class's name.
            if (kind.getValue() == getClass()) {
                name = kind.getKey();
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStatus() {
        return status;
    }

    public Header getHeader() {
        // Null after reading JSON that lacks a header, so one is made on first use.
        if (header == null) {
            header = new Header();
        }
        return header;
    }

    /** The message in the wire format. */
    public String toJson() {
        // Null fields are left out, because this Gson does not serialize nulls.
        return GSON.toJson(this);
    }

    /**
     * Reads a message in the wire format.
     *
     * @return the message, or null when the text is not a message of a known kind
     */
    public static SyncMessage fromJson(String json) {
        try {
            // Text that is not a JSON object, or a name that is not a string, throws and ends as
            // null below.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            Class<? extends SyncMessage> kind = o.has("name") ? KINDS.get(o.get("name").getAsString()) : null;
            // The name on the wire decides the class, whatever the caller expected.
            return kind == null ? null : GSON.fromJson(o, kind);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
