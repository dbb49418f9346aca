/*
 * Single-select field whose option is a track URI with a title. The converter writes
 * {"track_uri":...,"title":...} and reads both keys back, mapping JSON null to null. TrackState
 * matches on trackUri alone, so the title is carried along but never affects matching.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class TrackField extends SelectField<TrackField, TrackField.TrackState> {
    public TrackField() {
        // Starts from an empty SelectFieldValue.
        this(new SelectFieldValue<TrackState>());
    }

    public TrackField(SelectFieldValue<TrackState> value) {
        super(value, new Converter<JsonElement, TrackState>() {
            @Override
            public JsonElement toJson(TrackState t) {
                JsonObject o = new JsonObject();
                o.addProperty("track_uri", t.trackUri);
                o.addProperty("title", t.title);
                return o;
            }

            @Override
            public TrackState fromJson(JsonElement json) {
                TrackState state = new TrackState();
                // Both keys must be present; a missing key makes reading throw, and a JSON null
                // reads back as null.
                state.trackUri = json.getAsJsonObject().get("track_uri").isJsonNull() ? null : json.getAsJsonObject().get("track_uri").getAsString();
                state.title = json.getAsJsonObject().get("title").isJsonNull() ? null : json.getAsJsonObject().get("title").getAsString();
                return state;
            }
        });
    }

    public static class TrackState extends Equatable.MatcherBase<TrackState> {
        @Override
        public boolean matches(TrackState other) {
            return hasSameContent(other);
        }

        public TrackState() {
            // The default state has both fields null and is filled in by fromJson one key at a
            // time.
            trackUri = null;
            title = null;
        }

        public TrackState(String trackUri, String title) {
            this.trackUri = trackUri;
            this.title = title;
        }

        public String trackUri;
        public String title;

        public boolean hasSameContent(TrackState other) {
            // Only the URI is compared, so ("u1","Song") matches ("u1","Song (live)") but not
            // ("u2","Song"). Two null URIs also match.
            return Objects.equals(trackUri, other.trackUri);
        }
    }
}
