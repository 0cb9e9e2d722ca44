/*
 * Converts a ServiceEndpointImpl to a flat JSON object and back, using a fixed table of field
 * codecs keyed by JSON name. Serializing asks every codec to write its own name and value.
 * Deserializing reads each key, looks up its codec and lets it feed the value into a
 * ServiceEndpointImpl.Builder, then builds the endpoint. Adding a field means adding a codec to
 * the table, since neither direction knows field names any other way.
 */
package com.amazon.whisperlink.impl;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceEndpointImplSerializer implements EndpointSerializer {
    /**
     * Unmodifiable and shared by all instances; each codec's JSON name is its key, so two codecs
     * with the same name would leave only the later one.
     */
    private static final Map<String, JsonCodec> ENDPOINT_CODECS = createCodecMap(
        new UUIDCodec(), new ServiceIdCodec(), new AccessLevelCodec(), new SecurityCodec(), new FlagsCodec(), new VersionCodec(), new AppDataCodec());

    private static Map<String, JsonCodec> createCodecMap(JsonCodec... codecs) {
        Map<String, JsonCodec> codecMap = new HashMap<String, ServiceEndpointImplSerializer.JsonCodec>();
        for (JsonCodec codec : codecs) {
            codecMap.put(codec.getName(), codec);
        }

        return Collections.unmodifiableMap(codecMap);
    }

    private static String getNullableString(JsonReader jsonReader) throws IOException {
        // Consumes an explicit JSON null and returns null, so a field written as null can be read
        // back where nextString would not accept it.
        if (jsonReader.peek().equals(JsonToken.NULL)) {
            jsonReader.nextNull();
            return null;
        }
        return jsonReader.nextString();
    }

    @Override
    public ServiceEndpoint deserialize(String endpointJson) throws IOException {
        ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
        // The string must hold one JSON object; reading starts with beginObject, so any other
        // top-level value makes the reader throw.
        JsonReader reader = new JsonReader(new StringReader(endpointJson));

        reader.beginObject();
        while (reader.hasNext()) {
            // Looks up each JSON key directly; an unknown key returns no codec and its value is
            // skipped.
            JsonCodec codec = ENDPOINT_CODECS.get(reader.nextName());
            if (codec == null) {
                reader.skipValue();
            } else {
                // A codec must consume exactly one value, or the next nextName call finds the
                // reader at the wrong token.
                codec.decode(reader, builder);
            }
        }
        // Keys missing from the JSON are never passed to the builder, so build sees only the
        // fields that were present.
        reader.close();
        return builder.build();
    }

    @Override
    public String serialize(ServiceEndpoint endpoint) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        if (endpoint instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl endpointImpl = (ServiceEndpointImpl) endpoint;
            jsonWriter.beginObject();
            // The values come from a HashMap, so key order in the output follows its iteration
            // order, not the order the codecs were listed in; deserialize matches keys by name, so
            // order does not matter there.
            for (JsonCodec codec : ENDPOINT_CODECS.values()) {
                codec.encode(endpointImpl, jsonWriter);
            }
            jsonWriter.endObject();
            jsonWriter.close();
            return stringWriter.toString();
        }
        // Input that is not a ServiceEndpointImpl is reported as an IOException rather than a cast
        // failure.
        throw new IOException("No mechanism to serialize non ServiceEndpointImpl objects");
    }

    /**
     * Each implementation owns one JSON key: getName gives it, decode reads its value from the
     * reader's current position into the builder, and encode writes the name and value pair.
     */
    public interface JsonCodec {
        String getName();

        void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException;

        void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException;
    }

    public static class AppDataCodec implements JsonCodec {
        private AppDataCodec() {
        }

        @Override
        public String getName() {
            return "appdata";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            // The JSON key is appdata, but the value lives in extended info under appData; a JSON
            // null stores null there.
            builder.extendedInfo("appData", getNullableString(jsonReader));
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            // JsonWriter writes a null extended-info value as JSON null, which getNullableString
            // accepts on the way back.
            jsonWriter.name(getName()).value(endpoint.getExtendedInfo().getValue("appData"));
        }
    }

    public static class VersionCodec implements JsonCodec {
        private VersionCodec() {
        }

        @Override
        public String getName() {
            return "version";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            // The int is narrowed to short, which keeps the low 16 bits: 65537 becomes 1 and 40000
            // becomes -25536.
            builder.version((short) jsonReader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getVersion());
        }
    }

    public static class FlagsCodec implements JsonCodec {
        private FlagsCodec() {
        }

        @Override
        public String getName() {
            return "flags";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            builder.flags(jsonReader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getFlags());
        }
    }

    public static class SecurityCodec implements JsonCodec {
        private SecurityCodec() {
        }

        @Override
        public String getName() {
            return "security";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            builder.security(jsonReader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getSecurity());
        }
    }

    public static class AccessLevelCodec implements JsonCodec {
        private AccessLevelCodec() {
        }

        @Override
        public String getName() {
            return "accessLevel";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            builder.accessLevel(jsonReader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getAccessLevel());
        }
    }

    public static class ServiceIdCodec implements JsonCodec {
        private ServiceIdCodec() {
        }

        @Override
        public String getName() {
            return "sid";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            // Uses plain nextString, so unlike appdata, a JSON null here makes the reader throw.
            builder.serviceId(jsonReader.nextString());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getServiceId());
        }
    }

    public static class UUIDCodec implements JsonCodec {
        private UUIDCodec() {
        }

        @Override
        public String getName() {
            return "uuid";
        }

        @Override
        public void decode(JsonReader jsonReader, ServiceEndpointImpl.Builder builder) throws IOException {
            builder.uuid(jsonReader.nextString());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(getName()).value(endpoint.getUuid());
        }
    }

}
