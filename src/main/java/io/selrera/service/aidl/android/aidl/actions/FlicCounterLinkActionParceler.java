/*
 * Carries a FlicCounterInstalledRequirement through a Parcel inside FlicCounterLinkActionHolder,
 * but the requirement's contents are not written: writeToParcel emits nothing and the Parcel
 * constructor builds a new requirement with no arguments. parcelSettings and unparcelSettings
 * write and read only the holder via ParcelHelper, and getType returns the FLIC_COUNTER_LINK kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FlicCounterLinkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.FlicCounterInstalledRequirement;

public class FlicCounterLinkActionParceler implements ActionParceler<FlicCounterInstalledRequirement> {

    @Override
    public void parcelSettings(Parcel dest, FlicCounterInstalledRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new FlicCounterLinkActionHolder(settings), flags);
    }

    @Override
    public FlicCounterInstalledRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, FlicCounterLinkActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlicCounterLinkAction.Type.FLIC_COUNTER_LINK;
    }

    public static class FlicCounterLinkActionHolder implements Parcelable {
        public final FlicCounterInstalledRequirement settings;

        public FlicCounterLinkActionHolder(FlicCounterInstalledRequirement settings) {
            this.settings = settings;
        }

        protected FlicCounterLinkActionHolder(Parcel source) {
            // No read from source; this pairs with the empty writeToParcel, and the settings after
            // a round trip are a new object.
            settings = new FlicCounterInstalledRequirement();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes no slots, so the Parcel constructor must read none; adding a slot here needs the
         * matching read there, in the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<FlicCounterLinkActionHolder> CREATOR = new Creator<FlicCounterLinkActionHolder>() {
            @Override
            public FlicCounterLinkActionHolder createFromParcel(Parcel source) {
                return new FlicCounterLinkActionHolder(source);
            }

            @Override
            public FlicCounterLinkActionHolder[] newArray(int size) {
                // Returns an array of the requested size with every element null.
                return new FlicCounterLinkActionHolder[size];
            }
        };
    }
}
