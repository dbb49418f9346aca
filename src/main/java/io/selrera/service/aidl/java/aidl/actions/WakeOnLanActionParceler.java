/*
 * Converts WakeOnLanActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a WakeOnLanActionHolder. The holder writes the MAC address
 * field and then the broadcast address field, each as a StringSelectFieldParcel. The Parcel
 * constructor reads two such wrappers in the same order and builds new settings from their field
 * values.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.WakeOnLanAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;

public class WakeOnLanActionParceler implements ActionParceler<WakeOnLanActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, WakeOnLanActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new WakeOnLanActionHolder(settings), flags);
    }

    @Override
    public WakeOnLanActionSettings unparcelSettings(Parcel in) {
        // The settings returned here are rebuilt from the two wrappers by the holder's Parcel
        // constructor.
        return ParcelHelper.readParcelable(in, WakeOnLanActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeOnLanAction.Type.WAKE_ON_LAN;
    }

    public static class WakeOnLanActionHolder implements Parcelable {
        public final WakeOnLanActionSettings settings;

        public WakeOnLanActionHolder(WakeOnLanActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The MAC address goes first and the broadcast address second. The Parcel constructor
            // passes them to WakeOnLanActionSettings in that same order.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getMacAddressField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getBroadcastAddressField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<WakeOnLanActionHolder> CREATOR = new Creator<WakeOnLanActionHolder>() {

            @Override
            public WakeOnLanActionHolder createFromParcel(Parcel in) {
                return new WakeOnLanActionHolder(in);
            }

            @Override
            public WakeOnLanActionHolder[] newArray(int size) {
                return new WakeOnLanActionHolder[size];
            }
        };

        protected WakeOnLanActionHolder(Parcel in) {
            // Both reads use StringSelectFieldParcel, so only their position separates them.
            // Swapping the two write lines would swap the addresses with no type error.
            settings = new WakeOnLanActionSettings(
                    ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field
            );
        }
    }
}
