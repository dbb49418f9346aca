/*
 * Carries a StorageRequirement across a Parcel by wrapping it in FakeCallActionHolder and writing
 * the holder through ParcelHelper. unparcelSettings reads a holder back with its CREATOR and
 * returns the settings it holds. The holder writes three field parcels in this order: storage
 * path, enabled flag and limit. Its Parcel constructor reads them in the same order and casts each
 * to the field type StorageRequirement takes. getType returns the FAKE_CALL kind for this
 * parceler.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FakeCallAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.PathFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.settings.android.actions.StorageRequirement;
import io.selrera.settings.android.fields.PathField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class FakeCallActionParceler implements ActionParceler<StorageRequirement> {

    @Override
    public void parcelSettings(Parcel dest, StorageRequirement settings, int flags) {
        // Only the holder reaches the parcel, so the slots written here are exactly those emitted
        // by FakeCallActionHolder.writeToParcel.
        ParcelHelper.writeParcelable(dest, new FakeCallActionHolder(settings), flags);
    }

    @Override
    public StorageRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, FakeCallActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FakeCallAction.Type.FAKE_CALL;
    }

    public static class FakeCallActionHolder implements Parcelable {
        public final StorageRequirement settings;

        public FakeCallActionHolder(StorageRequirement settings) {
            this.settings = settings;
        }

        protected FakeCallActionHolder(Parcel source) {
            // Slots are matched by position: path, then boolean, then nullable integer. Java
            // evaluates these arguments left to right, so the read order follows the argument
            // order. Reordering writeToParcel without reordering this line shifts every slot.
            settings = new StorageRequirement((PathField) ParcelHelper.readParcelable(source, PathFieldParcel.CREATOR).field, (BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field, (MultiIntegerField) ParcelHelper.readParcelable(source, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new PathFieldParcel(settings.getStorageField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getEnabledField()), flags);
            // The limit is the last slot and is read back as a MultiIntegerField.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getLimitField()), flags);
        }

        public static final Creator<FakeCallActionHolder> CREATOR = new Creator<FakeCallActionHolder>() {
            @Override
            public FakeCallActionHolder createFromParcel(Parcel source) {
                return new FakeCallActionHolder(source);
            }

            @Override
            public FakeCallActionHolder[] newArray(int size) {
                return new FakeCallActionHolder[size];
            }
        };
    }
}
