/*
 * Moves LightifyActionSettings across a Parcel in both directions for the LIGHTIFY kind.
 * LightifySettingsParcel writes six field wrappers in order: light target, switch mode, color
 * mode, chosen color, random mode, random color. Its Parcel constructor reads the same six in the
 * same order and passes them to the settings constructor. Because reads are matched to writes only
 * by position, any change to one sequence needs the same change in the other.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.FloatsAndFlagFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.service.aidl.java.aidl.parcel.LightColorModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LightColorRandomModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.LightifyActionSettings;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.GenericStringField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.parcel.ParcelHelper;

/**
 * Converts LightifyActionSettings settings, registered under the LIGHTIFY kind, to and from a Parcel
 * through LightifySettingsParcel.
 */
public class LightifyActionParceler implements ActionParceler<LightifyActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, LightifyActionSettings settings, int flags) {
        // Writes the settings as one nested Parcelable, so unparcelSettings can read the whole
        // block back with a single call.
        ParcelHelper.writeParcelable(dest, new LightifySettingsParcel(settings), flags);
    }

    @Override
    public LightifyActionSettings unparcelSettings(Parcel source) {
        // Expects the source to be at the start of a block written by parcelSettings. Returns only
        // the rebuilt settings.
        return ParcelHelper.readParcelable(source, LightifySettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the LIGHTIFY kind that this parceler is registered under.
        return LightifyAction.Type.LIGHTIFY;
    }

    /**
     * Parcelable wrapper carrying a single settings reference.
     */
    public static class LightifySettingsParcel implements Parcelable {
        public final LightifyActionSettings settings;

        public LightifySettingsParcel(LightifyActionSettings settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected LightifySettingsParcel(Parcel in) {
            // Six reads with six different wrapper types. Each .field is cast to the type the
            // constructor expects, so a stream written in another order would fail with a cast
            // error instead of silently swapping values.
            this.settings = new LightifyActionSettings((MultiStringSelectField) ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field, (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field, (LightColorModeField) ParcelHelper.readParcelable(in, LightColorModeFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (LightColorRandomModeField) ParcelHelper.readParcelable(in, LightColorRandomModeFieldParcel.CREATOR).field, (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The first value is written from getLightOn through GenericMultiSelectParcelable and
            // is read back first as a MultiStringSelectField.
            ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(settings.getLightOn()), flags);
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchMode()), flags);
            ParcelHelper.writeParcelable(dest, new LightColorModeFieldParcel(settings.getColorMode()), flags);
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getChosenColor()), flags);
            // The random mode is written fifth through its own LightColorRandomModeFieldParcel,
            // and the random color follows as the sixth and last value.
            ParcelHelper.writeParcelable(dest, new LightColorRandomModeFieldParcel(settings.getRandomMode()), flags);
            // Random color is written with NullableIntegerFieldParcel and read back as a
            // MultiIntegerField.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getRandomColor()), flags);
        }

        /**
         * Used by unparcelSettings to reconstruct the wrapper by calling the Parcel constructor.
         */
        public static final Creator<LightifySettingsParcel> CREATOR = new Creator<LightifySettingsParcel>() {
            @Override
            public LightifySettingsParcel createFromParcel(Parcel in) {
                return new LightifySettingsParcel(in);
            }

            @Override
            public LightifySettingsParcel[] newArray(int size) {
                // Array factory required by Parcelable.Creator. The slots start out null.
                return new LightifySettingsParcel[size];
            }
        };
    }
}
