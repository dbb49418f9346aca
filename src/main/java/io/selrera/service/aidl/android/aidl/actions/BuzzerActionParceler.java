/*
 * Converts BuzzerSettings to and from a Parcel through a BuzzerActionHolder. parcelSettings wraps
 * the settings in the holder and writes it. unparcelSettings reads a holder with its CREATOR and
 * returns the settings rebuilt from that one field parcel.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.BuzzerAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.BuzzerSoundFieldParcel;
import io.selrera.settings.android.actions.BuzzerSettings;
import io.selrera.settings.java.fields.BuzzerSoundField;

/**
 * Parcels BuzzerSettings settings for the BUZZER kind, which hold a single buzzer sound field.
 */
public class BuzzerActionParceler implements ActionParceler<BuzzerSettings> {
    @Override
    public void parcelSettings(Parcel out, BuzzerSettings settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new BuzzerActionHolder(settings), parcelableFlags);
    }

    @Override
    public BuzzerSettings unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, BuzzerActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return BuzzerAction.Type.BUZZER;
    }

    public static class BuzzerActionHolder implements Parcelable {
        public final BuzzerSettings settings;

        public BuzzerActionHolder(BuzzerSettings settings) {
            this.settings = settings;
        }

        protected BuzzerActionHolder(Parcel in) {
            // Reads the single BuzzerSoundFieldParcel that writeToParcel wrote and casts its field
            // to BuzzerSoundField. A parcel holding another field type fails the cast with
            // ClassCastException.
            settings = new BuzzerSettings((BuzzerSoundField) ParcelHelper.readParcelable(in, BuzzerSoundFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This is the only value written, so writing and reading stay aligned as long as both
            // sides handle just this one field.
            ParcelHelper.writeParcelable(dest, new BuzzerSoundFieldParcel(settings.getBuzzerSound()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel rebuilds the holder through the parcel constructor. newArray supplies
         * typed arrays, as the Creator contract requires.
         */
        public static final Parcelable.Creator<BuzzerActionHolder> CREATOR = new Creator<BuzzerActionHolder>() {
            public BuzzerActionHolder createFromParcel(Parcel in) {
                return new BuzzerActionHolder(in);
            }

            public BuzzerActionHolder[] newArray(int size) {
                return new BuzzerActionHolder[size];
            }
        };
    }
}
