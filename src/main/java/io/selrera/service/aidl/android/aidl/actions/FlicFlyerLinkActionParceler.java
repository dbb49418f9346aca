/*
 * Wraps a FlicFlyerInstalledRequirement in FlicFlyerLinkActionHolder for parcelling. The holder
 * has no slots: writeToParcel is empty, and the Parcel constructor ignores source and makes a new
 * no-argument requirement. Only the holder written by ParcelHelper travels. getType returns the
 * FLIC_FLYER_LINK kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FlicFlyerLinkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.FlicFlyerInstalledRequirement;

public class FlicFlyerLinkActionParceler implements ActionParceler<FlicFlyerInstalledRequirement> {

    @Override
    public void parcelSettings(Parcel dest, FlicFlyerInstalledRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new FlicFlyerLinkActionHolder(settings), flags);
    }

    @Override
    public FlicFlyerInstalledRequirement unparcelSettings(Parcel source) {
        // Returns a requirement created by the holder's Parcel constructor, not the instance given
        // to parcelSettings.
        return ParcelHelper.readParcelable(source, FlicFlyerLinkActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlicFlyerLinkAction.Type.FLIC_FLYER_LINK;
    }

    public static class FlicFlyerLinkActionHolder implements Parcelable {
        public final FlicFlyerInstalledRequirement settings;

        public FlicFlyerLinkActionHolder(FlicFlyerInstalledRequirement settings) {
            this.settings = settings;
        }

        protected FlicFlyerLinkActionHolder(Parcel source) {
            // Reads nothing, which keeps this in step with the empty writeToParcel.
            settings = new FlicFlyerInstalledRequirement();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any slot written here must be read in the same order in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<FlicFlyerLinkActionHolder> CREATOR = new Creator<FlicFlyerLinkActionHolder>() {
            // unparcelSettings hands this creator to ParcelHelper.readParcelable to rebuild the
            // holder.
            @Override
            public FlicFlyerLinkActionHolder createFromParcel(Parcel source) {
                return new FlicFlyerLinkActionHolder(source);
            }

            @Override
            public FlicFlyerLinkActionHolder[] newArray(int size) {
                return new FlicFlyerLinkActionHolder[size];
            }
        };
    }
}
