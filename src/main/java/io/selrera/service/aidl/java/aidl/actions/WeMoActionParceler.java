/*
 * Converts WeMoActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a WeMoActionHolder. The holder writes five fields in a
 * fixed sequence, each in its own wrapper type: type, light selection, switch selection, switch
 * mode and brightness. The holder's Parcel constructor reads the wrappers back in that sequence
 * and passes their field values, in the same order, to the WeMoActionSettings constructor. Any
 * field added or reordered must change on both sides, or later reads will pick up the wrong
 * wrapper.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.WeMoSwitchMultiSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.WeMoTypeFieldParcel;
import io.selrera.settings.java.actions.WeMoActionSettings;

public class WeMoActionParceler implements ActionParceler<WeMoActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, WeMoActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new WeMoActionHolder(settings), flags);
    }

    @Override
    public WeMoActionSettings unparcelSettings(Parcel in) {
        // Returns the settings rebuilt by the holder's Parcel constructor, a new object assembled
        // from the five unparcelled fields.
        return ParcelHelper.readParcelable(in, WeMoActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WeMoAction.Type.WEMO;
    }

    public static class WeMoActionHolder implements Parcelable {
        public final WeMoActionSettings settings;

        public WeMoActionHolder(WeMoActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is type, light, switch selection, switch mode, then brightness. It
            // must match the reads in the Parcel constructor one for one.
            ParcelHelper.writeParcelable(dest, new WeMoTypeFieldParcel(settings.getWeMoTypeField()), flags);
            // The light field is wrapped in the generic multi-select wrapper, while the switch
            // field below uses the WeMo-specific one. The read side uses the same two CREATORs in
            // the same positions.
            ParcelHelper.writeParcelable(dest, new GenericMultiSelectFieldParcel(settings.getWeMoLightField()), flags);
            ParcelHelper.writeParcelable(dest, new WeMoSwitchMultiSelectFieldParcel(settings.getWeMoSwitchField()), flags);
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchField()), flags);
            // Brightness goes through NullableIntegerFieldParcel, the same wrapper the VLC and
            // WebOS holders use for their volume field.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getBrightnessField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings hands it to
         * ParcelHelper.readParcelable to rebuild the holder.
         */
        public static final Creator<WeMoActionHolder> CREATOR = new Creator<WeMoActionHolder>() {

            @Override
            public WeMoActionHolder createFromParcel(Parcel in) {
                return new WeMoActionHolder(in);
            }

            @Override
            public WeMoActionHolder[] newArray(int size) {
                return new WeMoActionHolder[size];
            }
        };

        protected WeMoActionHolder(Parcel in) {
            // Arguments are evaluated left to right, so each read takes the next wrapper in the
            // order writeToParcel wrote it.
            settings = new WeMoActionSettings(
                    ParcelHelper.readParcelable(in, WeMoTypeFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, GenericMultiSelectFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, WeMoSwitchMultiSelectFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field,
                    ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field
            );
        }
    }
}
