/*
 * Converts a MusicNavigateRequirement to and from an Android Parcel for the action kind that
 * getType returns. parcelSettings wraps the requirement in the nested Wrapper and passes it to
 * ParcelHelper. unparcelSettings reads the Wrapper back through its CREATOR and returns the
 * rebuilt requirement. Wrapper stores three fields in a fixed order: the music-navigate field, the
 * target field as an app-info parcel, and the enabled flag. The Parcel constructor consumes them
 * in the same sequence and passes them positionally to the requirement's constructor, so the write
 * order, read order and constructor argument order must all agree.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.NavigateMusicAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.AppInfoFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.settings.android.actions.MusicNavigateRequirement;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MusicNavigateField;

public class NavigateMusicActionParceler implements ActionParceler<MusicNavigateRequirement> {
    @Override
    public void parcelSettings(Parcel out, MusicNavigateRequirement settings, int flags) {
        // The Wrapper carries only the reference; writeToParcel writes the three fields.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public MusicNavigateRequirement unparcelSettings(Parcel in) {
        // The returned requirement is newly constructed by Wrapper(Parcel) from the next three
        // values in the parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler handles.
        return NavigateMusicAction.Type.NAVIGATE_MUSIC;
    }

    public static class Wrapper implements Parcelable {
        public final MusicNavigateRequirement settings;

        public Wrapper(MusicNavigateRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The middle value is read with AppInfoFieldParcel and cast to ReceiverField, so the
            // target field must be a ReceiverField or a ClassCastException is thrown; the other
            // two are cast the same way.
            this.settings = new MusicNavigateRequirement(
                    (MusicNavigateField) ParcelHelper.readParcelable(src, MusicNavigateFieldParcel.CREATOR).field,
                    (ReceiverField) ParcelHelper.readParcelable(src, AppInfoFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(src, BooleanFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written as music-navigate, then target, then enabled, which is the
            // order the constructor above reads.
            ParcelHelper.writeParcelable(dest, new MusicNavigateFieldParcel(settings.getMusicNavigateField()), flags);
            ParcelHelper.writeParcelable(dest, new AppInfoFieldParcel(settings.getTargetField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getEnabledField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are written.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR to rebuild a Wrapper;
         * newArray returns an array of null slots.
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
