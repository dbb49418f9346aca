/*
 * Converts a PlaySoundSettings to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the settings in the nested Wrapper and passes it to ParcelHelper.
 * unparcelSettings reads the Wrapper back through its CREATOR and returns the rebuilt settings.
 * Wrapper writes the audio file field first, as a path parcel, and the loop flag second. The
 * Parcel constructor reads them in that order and passes them positionally to the settings
 * constructor.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PlaySoundAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.PathFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.PlaySoundSettings;
import io.selrera.settings.android.fields.PathField;
import io.selrera.settings.java.fields.BooleanField;

public class PlaySoundActionParceler implements ActionParceler<PlaySoundSettings> {
    @Override
    public void parcelSettings(Parcel out, PlaySoundSettings settings, int flags) {
        // Only the reference is wrapped; writeToParcel writes the two fields.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public PlaySoundSettings unparcelSettings(Parcel in) {
        // The result is a new PlaySoundSettings built by Wrapper(Parcel) from the next two values
        // in the parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler handles.
        return PlaySoundAction.Type.PLAY_SOUND;
    }

    public static class Wrapper implements Parcelable {
        public final PlaySoundSettings settings;

        public Wrapper(PlaySoundSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The path is read first and the boolean second, mirroring writeToParcel; each field
            // is cast, so mismatched field types throw ClassCastException.
            this.settings = new PlaySoundSettings(
                    (PathField) ParcelHelper.readParcelable(src, PathFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(src, BooleanFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The audio file field must stay ahead of the loop flag, because swapping them would
            // make each reader consume the other's bytes.
            ParcelHelper.writeParcelable(dest, new PathFieldParcel(settings.getAudioFileField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getLoopField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are written.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR; newArray returns an array
         * of null slots.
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
