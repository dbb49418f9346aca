/*
 * Moves a TrackField, whose state holds a track URI and a title, across a Parcel through the
 * optional-field parceler. writeItem stores trackUri and then title, and readTrackState in CREATOR
 * reads two strings in that order and passes them positionally to the TrackState constructor.
 * createField wraps the rebuilt value in a new TrackField and parcelable.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TrackField;

public class TrackParcelable extends OptionalFieldParceler<TrackField, TrackField.TrackState> {

    public static final OptionalFieldCreator<TrackField, TrackField.TrackState> CREATOR = new OptionalFieldCreator() {

        @Override
        public FieldParcel<TrackField, SelectField.SelectFieldValue<TrackField.TrackState>>[] newArray(int size) {
            // Allocates a FieldParcel array of the requested size, with every slot null.
            return new FieldParcel[size];
        }

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return new TrackParcelable(new TrackField(value));
        }

        @Override
        protected MatcherBase readItem(Parcel in) {
            return readTrackState(in);
        }

        protected TrackField.TrackState readTrackState(Parcel in) {
            // Left-to-right argument evaluation makes the first string read, which is trackUri,
            // the first constructor argument, so the read order must keep matching writeItem.
            return new TrackField.TrackState(in.readString(), in.readString());
        }
    };

    public TrackParcelable(TrackField trackField) {
        super(trackField);
    }

    @Override
    protected void writeItem(Parcel dest, TrackField.TrackState value) {
            dest.writeString(value.trackUri);
            dest.writeString(value.title);
    }
}
