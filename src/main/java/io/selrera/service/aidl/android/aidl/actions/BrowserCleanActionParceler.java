/*
 * Parcels NoOpAction settings, which carry no data, for the BROWSER_CLEAN action kind.
 * parcelSettings wraps the settings in a BrowserCleanActionHolder and writes it. unparcelSettings
 * reads a holder back and returns the NoOpAction that the holder's parcel constructor creates
 * fresh.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.BrowserCleanAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.NoOpAction;

public class BrowserCleanActionParceler implements ActionParceler<NoOpAction> {
    @Override
    public void parcelSettings(Parcel out, NoOpAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new BrowserCleanActionHolder(settings), parcelableFlags);
    }

    @Override
    public NoOpAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, BrowserCleanActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return BrowserCleanAction.Type.BROWSER_CLEAN;
    }

    public static class BrowserCleanActionHolder implements Parcelable {
        public final NoOpAction settings;

        public BrowserCleanActionHolder(NoOpAction settings) {
            this.settings = settings;
        }

        protected BrowserCleanActionHolder(Parcel in) {
            // Nothing was written for these settings, so nothing is read. A new NoOpAction is
            // built without consuming any data from in, which leaves the parcel position where it
            // was for whatever follows.
            settings = new NoOpAction();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // The settings have no fields, so nothing is written.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * createFromParcel goes through the parcel constructor, so reading a holder does not read
         * any parcel data itself.
         */
        public static final Parcelable.Creator<BrowserCleanActionHolder> CREATOR = new Parcelable.Creator<BrowserCleanActionHolder>() {
            @Override
            public BrowserCleanActionHolder createFromParcel(Parcel in) {
                return new BrowserCleanActionHolder(in);
            }

            @Override
            public BrowserCleanActionHolder[] newArray(int size) {
                return new BrowserCleanActionHolder[size];
            }
        };
    }
}
