/*
 * Parcels a CameraRequirement by wrapping it in FlashLightActionHolder, whose single slot is the
 * mode field. That field is written as a NullableIntegerFieldParcel and read back as a
 * MultiIntegerField. parcelSettings and unparcelSettings pass the holder through ParcelHelper with
 * its CREATOR, and getType returns the FLASH_LIGHT kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FlashLightAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.settings.android.actions.CameraRequirement;
import io.selrera.settings.java.fields.MultiIntegerField;

public class FlashLightActionParceler implements ActionParceler<CameraRequirement> {

    @Override
    public void parcelSettings(Parcel dest, CameraRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new FlashLightActionHolder(settings), flags);
    }

    @Override
    public CameraRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, FlashLightActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlashLightAction.Type.FLASH_LIGHT;
    }

    public static class FlashLightActionHolder implements Parcelable {
        public final CameraRequirement settings;

        public FlashLightActionHolder(CameraRequirement settings) {
            this.settings = settings;
        }

        protected FlashLightActionHolder(Parcel source) {
            // One slot, one argument. If the field held by the parcel is not a MultiIntegerField
            // at run time, this cast throws ClassCastException.
            settings = new CameraRequirement((MultiIntegerField) ParcelHelper.readParcelable(source, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Zero reports, under the Parcelable contract, no special contents such as file
            // descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The mode field is the only slot, so the Parcel constructor reads exactly one.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getModeField()), flags);
        }

        /**
         * Android finds a Parcelable's Creator through this public static CREATOR field, and
         * unparcelSettings passes it to ParcelHelper.readParcelable.
         */
        public static final Creator<FlashLightActionHolder> CREATOR = new Creator<FlashLightActionHolder>() {
            @Override
            public FlashLightActionHolder createFromParcel(Parcel source) {
                return new FlashLightActionHolder(source);
            }

            @Override
            public FlashLightActionHolder[] newArray(int size) {
                return new FlashLightActionHolder[size];
            }
        };
    }
}
