/*
 * Single-select field whose option is a track URI with a title. Its anonymous converter turns a
 * state into {"track_uri":...,"title":...} and fills a fresh state from those keys, with JSON null
 * becoming null. Matching between TrackUriState values looks only at the URI.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class TrackUriField extends SelectField<TrackUriField, TrackUriField.TrackUriState> {
    public TrackUriField(SelectFieldValue<TrackUriState> value) {
        super(value, new Converter<JsonElement, TrackUriState>() {
            @Override
            public JsonElement toJson(TrackUriState t) {
                JsonObject o = new JsonObject();
                o.addProperty("track_uri", t.trackUri);
                o.addProperty("title", t.title);
                return o;
            }

            @Override
            public TrackUriState fromJson(JsonElement json) {
                // The state is built empty and then each field is assigned from its key.
                TrackUriState state = new TrackUriState();
                // Reading throws if either key is missing. A key holding JSON null reads back as
                // null.
                state.trackUri = json.getAsJsonObject().get("track_uri").isJsonNull() ? null : json.getAsJsonObject().get("track_uri").getAsString();
                state.title = json.getAsJsonObject().get("title").isJsonNull() ? null : json.getAsJsonObject().get("title").getAsString();
                return state;
            }
        });
    }

    public TrackUriField() {
        // The no-arg field starts from an empty SelectFieldValue.
        this(new SelectFieldValue<TrackUriState>());
    }

    public static class TrackUriState extends Equatable.MatcherBase<TrackUriState> {
        @Override
        public boolean matches(TrackUriState other) {
            return hasSameContent(other);
        }

        public TrackUriState() {
            // Both fields start null until set by a constructor argument or by fromJson.
            trackUri = null;
            title = null;
        }

        public TrackUriState(String trackUri, String title) {
            this.trackUri = trackUri;
            this.title = title;
        }

        public String trackUri;
        public String title;

        public boolean hasSameContent(TrackUriState other) {
            // The title plays no part here: ("x","A") and ("x","B") match, ("x","A") and ("y","A")
            // do not, and two null URIs match.
            return Objects.equals(trackUri, other.trackUri);
        }
    }
}
