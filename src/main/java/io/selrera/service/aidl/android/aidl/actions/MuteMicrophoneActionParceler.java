/*
 * Converts a SwitchRequirement to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the requirement in the nested Wrapper, which writes the single
 * switch field through SwitchModeParcelable. unparcelSettings reads the Wrapper back with its
 * CREATOR and returns the requirement rebuilt around that field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.MuteMicrophoneAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.android.actions.SwitchRequirement;
import io.selrera.settings.java.fields.SwitchField;

public class MuteMicrophoneActionParceler implements ActionParceler<SwitchRequirement> {
    @Override
    public void parcelSettings(Parcel out, SwitchRequirement settings, int flags) {
        // The wrapper carries only the reference; writeToParcel writes the switch field's bytes.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public SwitchRequirement unparcelSettings(Parcel in) {
        // The returned requirement is newly built by Wrapper(Parcel) from the next value in the
        // parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind handled here.
        return MuteMicrophoneAction.Type.MUTE_MICROPHONE;
    }

    public static class Wrapper implements Parcelable {
        public final SwitchRequirement settings;

        public Wrapper(SwitchRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The parcel's field member is cast to SwitchField, so a parcel holding another field
            // type throws ClassCastException.
            this.settings = new SwitchRequirement(
                    (SwitchField) ParcelHelper.readParcelable(src, SwitchModeParcelable.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The switch field is the only value written, and it matches the single read in the
            // Parcel constructor.
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are in the parcel.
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
