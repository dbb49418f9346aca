/*
 * Carries a Waze action's one enabled-flag field across a Parcel. parcelSettings wraps the
 * EnabledFlagAction in ParcelHolder, whose writeToParcel writes the flag as a
 * StringSelectFieldParcel. unparcelSettings reads a holder through CREATOR, whose Parcel
 * constructor reads that parcel back and wraps its field in a new EnabledFlagAction.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.WazeAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.EnabledFlagAction;
import io.selrera.settings.java.fields.PlainStringField;

public class WazeActionParceler implements ActionParceler<EnabledFlagAction> {
    @Override
    public void parcelSettings(Parcel p, EnabledFlagAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public EnabledFlagAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WazeAction.Type.WAZE;
    }

    public static class ParcelHolder implements Parcelable {
        public final EnabledFlagAction settings;

        public ParcelHolder(EnabledFlagAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // The single read matches the single write. The field is cast to PlainStringField, so
            // a parcel yielding another field type throws ClassCastException.
            this.settings = new EnabledFlagAction(
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getEnabledFlag()), flags);
        }

        /**
         * Android locates this static field by name to rebuild the holder, and unparcelSettings
         * also passes it to ParcelHelper.read.
         */
        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
