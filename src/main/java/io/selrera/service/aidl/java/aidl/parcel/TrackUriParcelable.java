/*
 * Moves a TrackUriField across a Parcel through the optional-field parceler. Its TrackUriState is
 * written as two strings, trackUri and then title, and readTrackUriState in CREATOR reads them
 * back in the same order. createField turns the rebuilt select value into a new TrackUriField and
 * wraps it in a new parcelable.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TrackUriField;

public class TrackUriParcelable extends OptionalFieldParceler<TrackUriField, TrackUriField.TrackUriState> {

    public static final OptionalFieldCreator<TrackUriField, TrackUriField.TrackUriState> CREATOR = new OptionalFieldCreator() {

        @Override
        public FieldParcel<TrackUriField, SelectField.SelectFieldValue<TrackUriField.TrackUriState>>[] newArray(int size) {
            // Returns a FieldParcel array of the given size, with every slot null and nothing
            // filled here.
            return new FieldParcel[size];
        }

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return new TrackUriParcelable(new TrackUriField(value));
        }

        @Override
        protected MatcherBase readItem(Parcel in) {
            return readTrackUriState(in);
        }

        protected TrackUriField.TrackUriState readTrackUriState(Parcel in) {
            // Arguments are evaluated left to right, so the string written first becomes the first
            // constructor argument. Reordering the writes at the bottom of this file would swap
            // the two fields.
            return new TrackUriField.TrackUriState(in.readString(), in.readString());
        }
    };

    public TrackUriParcelable(TrackUriField trackUriField) {
        super(trackUriField);
    }

    @Override
    protected void writeItem(Parcel dest, TrackUriField.TrackUriState value) {
            dest.writeString(value.trackUri);
            dest.writeString(value.title);
    }
}
