/*
 * Encodes a track select field's TrackState as two strings, the track URI followed by the title.
 * The creator reads two strings back into a new TrackState, and wrapData wraps it in a TrackField
 * and this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TrackField;

public class TrackFieldParceler extends NullableValueFieldCodec<TrackField, TrackField.TrackState> {
    public static final NullableValueFieldCreator<TrackField, TrackField.TrackState> factory = new NullableValueFieldCreator<TrackField, TrackField.TrackState>() {
        @Override
        public ParcelableValue<TrackField, SelectField.SelectFieldValue<TrackField.TrackState>>[] newArray(int size) {
            return new ParcelableValue[size];
        }

        @Override
        protected TrackFieldParceler wrapData(SelectField.SelectFieldValue<TrackField.TrackState> data) {
            return new TrackFieldParceler(new TrackField(data));
        }

        @Override
        protected TrackField.TrackState readValue(Parcel parcel) {
            return readTrackState(parcel);
        }

        protected TrackField.TrackState readTrackState(Parcel parcel) {
            // Java evaluates arguments left to right, so the first string read, the URI, goes to
            // the first TrackState constructor parameter. The constructor's parameter order must
            // match the order writeValue uses.
            return new TrackField.TrackState(parcel.readString(), parcel.readString());
        }
    };

    public TrackFieldParceler(TrackField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, TrackField.TrackState state) {
        parcel.writeString(state.trackUri);
        parcel.writeString(state.title);
    }
}
