/*
 * Parcels the LightColorAction settings used by the LIFX_LAN kind, going through
 * LifxLanSettingsParcel in both directions. writeToParcel emits five field wrappers: target,
 * switch, color mode, color and brightness. The Parcel constructor reads them back in that order
 * into the LightColorAction constructor. The two sequences must match exactly because nothing in
 * the stream labels the fields.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.DoubleValueParcel;
import io.selrera.service.aidl.java.aidl.parcel.FloatsAndFlagFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.service.aidl.java.aidl.parcel.LightColorModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.LightColorAction;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.parcel.ParcelHelper;

/**
 * Handles LightColorAction settings directly, rather than a class named after LIFX LAN, and ties
 * them to the LIFX_LAN kind through getType.
 */
public class LifxLanActionParceler implements ActionParceler<LightColorAction> {
    @Override
    public void parcelSettings(Parcel dest, LightColorAction settings, int flags) {
        // Writes the settings as one nested Parcelable and passes the flags through to each field
        // wrapper.
        ParcelHelper.writeParcelable(dest, new LifxLanSettingsParcel(settings), flags);
    }

    @Override
    public LightColorAction unparcelSettings(Parcel source) {
        // Reads one LifxLanSettingsParcel from the current position and returns the settings it
        // rebuilt.
        return ParcelHelper.readParcelable(source, LifxLanSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the LIFX_LAN kind that identifies this parceler.
        return LifxLanAction.Type.LIFX_LAN;
    }

    /**
     * Parcelable wrapper whose only state is the settings reference.
     */
    public static class LifxLanSettingsParcel implements Parcelable {
        public final LightColorAction settings;

        public LifxLanSettingsParcel(LightColorAction settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected LifxLanSettingsParcel(Parcel in) {
            // The target is read through GenericMultiSelectParcelable and cast to
            // MultiStringSelectField. A wrapper that yields another field class fails here with a
            // ClassCastException.
            this.settings = new LightColorAction((MultiStringSelectField) ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field, (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field, (LightColorModeField) ParcelHelper.readParcelable(in, LightColorModeFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (DoubleField) ParcelHelper.readParcelable(in, DoubleValueParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no special contents are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is target, switch, color mode, color, brightness. Each line must stay in
            // step with the matching read in the constructor.
            ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(settings.getTarget()), flags);
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitch()), flags);
            ParcelHelper.writeParcelable(dest, new LightColorModeFieldParcel(settings.getColorMode()), flags);
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getColor()), flags);
            // Brightness is written last with DoubleValueParcel and read back last as a
            // DoubleField.
            ParcelHelper.writeParcelable(dest, new DoubleValueParcel(settings.getBrightness()), flags);
        }

        /**
         * Used by unparcelSettings to rebuild the wrapper from the stream.
         */
        public static final Creator<LifxLanSettingsParcel> CREATOR = new Creator<LifxLanSettingsParcel>() {
            @Override
            public LifxLanSettingsParcel createFromParcel(Parcel in) {
                return new LifxLanSettingsParcel(in);
            }

            @Override
            public LifxLanSettingsParcel[] newArray(int size) {
                return new LifxLanSettingsParcel[size];
            }
        };
    }
}
