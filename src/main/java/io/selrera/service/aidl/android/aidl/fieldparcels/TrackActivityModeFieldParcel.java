/*
 * Carries a TrackActivityModeField across a Parcel. The selected MODE value is written and read by
 * the inherited EnumActionParcel code. This class contributes only the field constructor call, the
 * array factory and the enum Class that the shared creator needs.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.SelectField;

public class TrackActivityModeFieldParcel extends EnumActionParcel<TrackActivityModeField, TrackActivityModeField.MODE> {
    public static final EnumActionParcel.EnumActionCreator<TrackActivityModeField, TrackActivityModeField.MODE> CREATOR = new EnumActionParcel.EnumActionCreator<TrackActivityModeField, TrackActivityModeField.MODE>() {
        @Override
        protected TrackActivityModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<TrackActivityModeField.MODE>> value) {
            return new TrackActivityModeFieldParcel(new TrackActivityModeField(value));
        }

        @Override
        public TrackActivityModeFieldParcel[] newArray(int size) {
            return new TrackActivityModeFieldParcel[size];
        }

        @Override
        protected Class<TrackActivityModeField.MODE> getEnumClass() {
            return TrackActivityModeField.MODE.class;
        }
    };

    public TrackActivityModeFieldParcel(TrackActivityModeField field) {
        super(field);
    }
}
