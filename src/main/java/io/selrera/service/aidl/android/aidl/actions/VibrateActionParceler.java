/*
 * Carries a vibrate action's single integer field across a Parcel. parcelSettings wraps the
 * ValueAction in ParcelHolder, whose writeToParcel writes the value field as a
 * NullableIntegerFieldParcel. unparcelSettings reads a holder through CREATOR, whose Parcel
 * constructor reads that parcel back into a new ValueAction.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.settings.android.actions.ValueAction;
import io.selrera.settings.java.fields.MultiIntegerField;

public class VibrateActionParceler implements ActionParceler<ValueAction> {
    @Override
    public void parcelSettings(Parcel p, ValueAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public ValueAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VibrateAction.Type.VIBRATE;
    }

    public static class ParcelHolder implements Parcelable {
        public final ValueAction settings;

        public ParcelHolder(ValueAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // Reads the one parcel that writeToParcel writes. The cast to MultiIntegerField
            // assumes NullableIntegerFieldParcel yields that type; a mismatch throws
            // ClassCastException.
            this.settings = new ValueAction(
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getValueField()), flags);
        }

        /**
         * Android finds this static field by its name to rebuild the holder, and unparcelSettings
         * also uses it directly.
         */
        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
