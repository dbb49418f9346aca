/*
 * Uses the same two-string layout as the track field codec, but for TrackUriField. writeValue puts
 * the URI and then the title. readTrackUriState reads two strings back in that order into a
 * TrackUriState, which wrapData wraps in a new field and codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TrackUriField;

public class TrackUriFieldParceler extends NullableValueFieldCodec<TrackUriField, TrackUriField.TrackUriState> {
    public static final NullableValueFieldCreator<TrackUriField, TrackUriField.TrackUriState> factory = new NullableValueFieldCreator<TrackUriField, TrackUriField.TrackUriState>() {
        @Override
        public ParcelableValue<TrackUriField, SelectField.SelectFieldValue<TrackUriField.TrackUriState>>[] newArray(int size) {
            // A generic array cannot be created directly, so a raw ParcelableValue array of the
            // requested size is returned instead of one typed as this class.
            return new ParcelableValue[size];
        }

        @Override
        protected TrackUriFieldParceler wrapData(SelectField.SelectFieldValue<TrackUriField.TrackUriState> data) {
            return new TrackUriFieldParceler(new TrackUriField(data));
        }

        @Override
        protected TrackUriField.TrackUriState readValue(Parcel parcel) {
            return readTrackUriState(parcel);
        }

        protected TrackUriField.TrackUriState readTrackUriState(Parcel parcel) {
            return new TrackUriField.TrackUriState(parcel.readString(), parcel.readString());
        }
    };

    public TrackUriFieldParceler(TrackUriField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, TrackUriField.TrackUriState state) {
        parcel.writeString(state.trackUri);
        parcel.writeString(state.title);
    }
}
