/*
 * Converts a PlayFartSoundSettings to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the settings in the nested Wrapper, which writes the single sound
 * field through FartSoundParcel. unparcelSettings reads the Wrapper back with its CREATOR and
 * returns the settings rebuilt from that field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PlayFartSoundAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.FartSoundParcel;
import io.selrera.settings.android.actions.PlayFartSoundSettings;
import io.selrera.settings.java.fields.FartSoundField;

public class PlayFartSoundActionParceler implements ActionParceler<PlayFartSoundSettings> {
    @Override
    public void parcelSettings(Parcel out, PlayFartSoundSettings settings, int flags) {
        // The wrapper carries only the reference; writeToParcel writes the sound field.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public PlayFartSoundSettings unparcelSettings(Parcel in) {
        // The returned settings are newly constructed by Wrapper(Parcel) from the next value in
        // the parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler encodes.
        return PlayFartSoundAction.Type.FART_SOUND;
    }

    public static class Wrapper implements Parcelable {
        public final PlayFartSoundSettings settings;

        public Wrapper(PlayFartSoundSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The parcel's field member is cast to FartSoundField, so a parcel with another field
            // type throws ClassCastException.
            this.settings = new PlayFartSoundSettings(
                    (FartSoundField) ParcelHelper.readParcelable(src, FartSoundParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The sound field is the only value written, which matches the single read in the
            // Parcel constructor.
            ParcelHelper.writeParcelable(dest, new FartSoundParcel(settings.getFartSoundField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are written.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR to rebuild a Wrapper;
         * newArray returns null-filled arrays.
         */
        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel src) {
                return new Wrapper(src);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
