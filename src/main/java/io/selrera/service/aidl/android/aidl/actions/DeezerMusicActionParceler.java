/*
 * Parcels MusicNavigateAction settings for the action kind returned by getType. parcelSettings
 * wraps the settings in a DeezerMusicActionHolder and writes it. unparcelSettings reads a holder
 * back and returns the settings rebuilt from two field parcels. The music navigate field is
 * written first and the boolean flag second, and the parcel constructor reads them in that order.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.DeezerMusicAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.settings.android.actions.MusicNavigateAction;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MusicNavigateField;

public class DeezerMusicActionParceler implements ActionParceler<MusicNavigateAction> {
    @Override
    public void parcelSettings(Parcel out, MusicNavigateAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new DeezerMusicActionHolder(settings), parcelableFlags);
    }

    @Override
    public MusicNavigateAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, DeezerMusicActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return DeezerMusicAction.Type.DEEZER;
    }

    public static class DeezerMusicActionHolder implements Parcelable {
        public final MusicNavigateAction settings;

        public DeezerMusicActionHolder(MusicNavigateAction settings) {
            this.settings = settings;
        }

        protected DeezerMusicActionHolder(Parcel in) {
            // The MusicNavigateFieldParcel is read before the BooleanFieldParcel because arguments
            // are evaluated left to right. Swapping the writes in writeToParcel without swapping
            // these reads would hand each CREATOR the other field's data.
            settings = new MusicNavigateAction((MusicNavigateField) ParcelHelper.readParcelable(in, MusicNavigateFieldParcel.CREATOR).field, (BooleanField) ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new MusicNavigateFieldParcel(settings.getMusicNavigate()), flags);
            // The value from getFlagValue() comes back to the constructor as its BooleanField
            // argument.
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getFlagValue()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<DeezerMusicActionHolder> CREATOR = new Parcelable.Creator<DeezerMusicActionHolder>() {
            @Override
            public DeezerMusicActionHolder createFromParcel(Parcel in) {
                return new DeezerMusicActionHolder(in);
            }

            @Override
            public DeezerMusicActionHolder[] newArray(int size) {
                return new DeezerMusicActionHolder[size];
            }
        };
    }
}
