/*
 * Sends a TaskIdField through an Android Parcel as one string, its taskId. writeField writes that
 * string, and CREATOR's parseField reads it back and rebuilds the TaskIdValue and the field around
 * it.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.settings.android.fields.TaskIdField;

public class StringValueFieldParcel extends FieldParcel<TaskIdField, TaskIdField.TaskIdValue> {
    public static final FieldParcel.FieldCreator<TaskIdField, TaskIdField.TaskIdValue> CREATOR = new FieldParcel.FieldCreator<TaskIdField, TaskIdField.TaskIdValue>() {
        @Override
        protected StringValueFieldParcel parseField(Parcel parcel) {
            return new StringValueFieldParcel(new TaskIdField(new TaskIdField.TaskIdValue(parcel.readString())));
        }

        @Override
        public StringValueFieldParcel[] newArray(int size) {
            return new StringValueFieldParcel[size];
        }
    };

    public StringValueFieldParcel(TaskIdField field) {
        super(field);
    }

    @Override
    protected void writeField(TaskIdField field, Parcel parcel, int flags) {
        // This single string is the whole layout; parseField reads exactly one string back, so
        // both must change together.
        parcel.writeString(field.getValue().taskId);
    }
}
