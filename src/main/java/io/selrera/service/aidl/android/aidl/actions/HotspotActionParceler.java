/*
 * Parcels a PrimarySwitchRequirement through HotspotActionHolder, whose only slot is the switch
 * field. That field is written as a SwitchModeParcelable and read back with that class's CREATOR.
 * parcelSettings and unparcelSettings write and read the holder via ParcelHelper, and getType
 * returns the HOTSPOT kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.HotspotAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.android.actions.PrimarySwitchRequirement;
import io.selrera.settings.java.fields.SwitchField;

public class HotspotActionParceler implements ActionParceler<PrimarySwitchRequirement> {

    @Override
    public void parcelSettings(Parcel dest, PrimarySwitchRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new HotspotActionHolder(settings), flags);
    }

    @Override
    public PrimarySwitchRequirement unparcelSettings(Parcel source) {
        // Reads a holder with HotspotActionHolder.CREATOR, the counterpart of the holder written
        // in parcelSettings, and returns only its settings.
        return ParcelHelper.readParcelable(source, HotspotActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HotspotAction.Type.HOTSPOT;
    }

    public static class HotspotActionHolder implements Parcelable {
        public final PrimarySwitchRequirement settings;

        public HotspotActionHolder(PrimarySwitchRequirement settings) {
            this.settings = settings;
        }

        protected HotspotActionHolder(Parcel source) {
            // The single slot is cast to SwitchField; a parcel holding another field type makes
            // this throw ClassCastException.
            settings = new PrimarySwitchRequirement((SwitchField) ParcelHelper.readParcelable(source, SwitchModeParcelable.CREATOR).field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the switch field is written, so the constructor reads exactly one slot.
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchField()), flags);
        }

        /**
         * Android locates the holder's creator through this public static CREATOR field.
         */
        public static final Creator<HotspotActionHolder> CREATOR = new Creator<HotspotActionHolder>() {
            @Override
            public HotspotActionHolder createFromParcel(Parcel source) {
                return new HotspotActionHolder(source);
            }

            @Override
            public HotspotActionHolder[] newArray(int size) {
                return new HotspotActionHolder[size];
            }
        };
    }
}
