/*
 * Moves a ReceiverField through an Android Parcel, storing each ReceiverValue as three strings.
 * OptionalFieldParceler handles the optional field as a whole. writeItem encodes one item, and
 * CREATOR supplies the matching readItem plus createField, which wraps a decoded SelectFieldValue
 * back into a parcel object.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.settings.java.fields.SelectField;

public class AppInfoFieldParcel extends OptionalFieldParceler<ReceiverField, ReceiverField.ReceiverValue> {

    public static final OptionalFieldCreator<ReceiverField, ReceiverField.ReceiverValue> CREATOR = new OptionalFieldCreator<ReceiverField, ReceiverField.ReceiverValue>() {
        @Override
        protected AppInfoFieldParcel createField(SelectField.SelectFieldValue<ReceiverField.ReceiverValue> value) {
            return new AppInfoFieldParcel(new ReceiverField(value));
        }

        @Override
        protected ReceiverField.ReceiverValue readItem(Parcel p) {
            // Java evaluates arguments left to right, so the three reads consume appName,
            // packageName and receiverName in the same order writeItem wrote them.
            return new ReceiverField.ReceiverValue(p.readString(), p.readString(), p.readString());
        }

        @Override
        public AppInfoFieldParcel[] newArray(int size) {
            return new AppInfoFieldParcel[size];
        }
    };

    @Override
    protected void writeItem(Parcel p, ReceiverField.ReceiverValue value) {
        p.writeString(value.appName);
        p.writeString(value.packageName);
        p.writeString(value.receiverName);
    }

    public AppInfoFieldParcel(ReceiverField receiverField) {
        super(receiverField);
    }
}
