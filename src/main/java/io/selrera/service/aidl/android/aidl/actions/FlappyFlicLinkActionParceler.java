/*
 * Parcels a FlappyFlicInstalledRequirement, built with no arguments, through
 * FlappyFlicLinkActionHolder. The holder writes no slots of its own and its Parcel constructor
 * reads none, creating a fresh requirement instead. The round trip therefore carries only the
 * holder that ParcelHelper writes and reads. getType returns the FLAPPY_FLIC_LINK kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FlappyFlicLinkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.FlappyFlicInstalledRequirement;

public class FlappyFlicLinkActionParceler implements ActionParceler<FlappyFlicInstalledRequirement> {

    @Override
    public void parcelSettings(Parcel dest, FlappyFlicInstalledRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new FlappyFlicLinkActionHolder(settings), flags);
    }

    @Override
    public FlappyFlicInstalledRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, FlappyFlicLinkActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlappyFlicLinkAction.Type.FLAPPY_FLIC_LINK;
    }

    public static class FlappyFlicLinkActionHolder implements Parcelable {
        public final FlappyFlicInstalledRequirement settings;

        public FlappyFlicLinkActionHolder(FlappyFlicInstalledRequirement settings) {
            this.settings = settings;
        }

        protected FlappyFlicLinkActionHolder(Parcel source) {
            // Nothing is read from source, matching the empty writeToParcel. The result is a new
            // instance, not the one that was parcelled.
            settings = new FlappyFlicInstalledRequirement();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes no slots. Anything added here has to be read back in the Parcel constructor in
         * the same order, since the two sides pair by position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<FlappyFlicLinkActionHolder> CREATOR = new Creator<FlappyFlicLinkActionHolder>() {
            @Override
            public FlappyFlicLinkActionHolder createFromParcel(Parcel source) {
                return new FlappyFlicLinkActionHolder(source);
            }

            @Override
            public FlappyFlicLinkActionHolder[] newArray(int size) {
                return new FlappyFlicLinkActionHolder[size];
            }
        };
    }
}
