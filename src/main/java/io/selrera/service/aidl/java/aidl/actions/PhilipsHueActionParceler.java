/*
 * Parcels PhilipsHueActionSettings for the PHILIPS_HUE kind. parcelSettings wraps them in
 * PhilipsHueSettingsParcel, whose writeToParcel emits eleven field wrappers. unparcelSettings
 * reads the wrapper back through its CREATOR, and the Parcel constructor turns the same eleven
 * wrappers into constructor arguments. Several scene and group getters are written through pair-
 * or string-based wrappers and read back as bridge field types, so the write line and the read
 * cast for each position must be kept consistent.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.DoubleValueParcel;
import io.selrera.service.aidl.java.aidl.parcel.FloatsAndFlagFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LightColorModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PairDualMultiSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PairLabelFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PairMultiSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PairValueFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PhilipsHueOtherActionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PhilipsHueTypeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.SingleStringFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.parcel.ParcelHelper;

/**
 * Converts PhilipsHueActionSettings settings to and from a Parcel through PhilipsHueSettingsParcel.
 * Writing and reading must stay symmetric.
 */
public class PhilipsHueActionParceler implements ActionParceler<PhilipsHueActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, PhilipsHueActionSettings settings, int flags) {
        // Passes the flags through to every nested field wrapper and writes the settings as a
        // single nested Parcelable.
        ParcelHelper.writeParcelable(dest, new PhilipsHueSettingsParcel(settings), flags);
    }

    @Override
    public PhilipsHueActionSettings unparcelSettings(Parcel source) {
        // Reads one PhilipsHueSettingsParcel from the current position and returns the settings it
        // holds.
        return ParcelHelper.readParcelable(source, PhilipsHueSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the PHILIPS_HUE kind that identifies this parceler.
        return PhilipsHueAction.Type.PHILIPS_HUE;
    }

    /**
     * Parcelable wrapper whose only state is the settings reference.
     */
    public static class PhilipsHueSettingsParcel implements Parcelable {
        public final PhilipsHueActionSettings settings;

        public PhilipsHueSettingsParcel(PhilipsHueActionSettings settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected PhilipsHueSettingsParcel(Parcel in) {
            // Eleven reads in write order. Each parcel type is paired with one field class:
            // PairDualMultiSelectFieldParcel with HueLightField, SingleStringFieldParcel with
            // BridgeField, PairLabelFieldParcel with BridgeMacSceneField, PairValueFieldParcel
            // with BridgeSceneField, and PairMultiSelectFieldParcel with BridgeGroupField.
            this.settings = new PhilipsHueActionSettings((PhilipsHueTypeField) ParcelHelper.readParcelable(in, PhilipsHueTypeParcelable.CREATOR).field, (HueLightField) ParcelHelper.readParcelable(in, PairDualMultiSelectFieldParcel.CREATOR).field, (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field, (LightColorModeField) ParcelHelper.readParcelable(in, LightColorModeFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (DoubleField) ParcelHelper.readParcelable(in, DoubleValueParcel.CREATOR).field, (BridgeField) ParcelHelper.readParcelable(in, SingleStringFieldParcel.CREATOR).field, (BridgeMacSceneField) ParcelHelper.readParcelable(in, PairLabelFieldParcel.CREATOR).field, (BridgeSceneField) ParcelHelper.readParcelable(in, PairValueFieldParcel.CREATOR).field, (BridgeGroupField) ParcelHelper.readParcelable(in, PairMultiSelectFieldParcel.CREATOR).field, (PhilipsHueOtherActionField) ParcelHelper.readParcelable(in, PhilipsHueOtherActionFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no special contents are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write sequence: hue type, light, switch mode, color mode, chosen color, random
            // color, scene, scene A, scene B, group, other action. Each position must match the
            // wrapper and cast used at the same position in the constructor.
            ParcelHelper.writeParcelable(dest, new PhilipsHueTypeParcelable(settings.getHueType()), flags);
            // The light is written as the second value, using a dual pair multi-select wrapper.
            ParcelHelper.writeParcelable(dest, new PairDualMultiSelectFieldParcel(settings.getHueLight()), flags);
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchMode()), flags);
            ParcelHelper.writeParcelable(dest, new LightColorModeFieldParcel(settings.getColorMode()), flags);
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getChosenColor()), flags);
            // Random color is written with DoubleValueParcel in the sixth position and read back
            // there as a DoubleField.
            ParcelHelper.writeParcelable(dest, new DoubleValueParcel(settings.getRandomColor()), flags);
            // getHueScene goes through SingleStringFieldParcel in the seventh position, so it
            // comes back as the BridgeField argument of the constructor.
            ParcelHelper.writeParcelable(dest, new SingleStringFieldParcel(settings.getHueScene()), flags);
            // Scene A and scene B are written eighth and ninth through different pair wrappers.
            // They come back as the BridgeMacSceneField and BridgeSceneField arguments.
            ParcelHelper.writeParcelable(dest, new PairLabelFieldParcel(settings.getHueSceneA()), flags);
            ParcelHelper.writeParcelable(dest, new PairValueFieldParcel(settings.getHueSceneB()), flags);
            // The group is the tenth value and becomes the BridgeGroupField argument.
            ParcelHelper.writeParcelable(dest, new PairMultiSelectFieldParcel(settings.getHueGroup()), flags);
            // The other-action field is written last and read last.
            ParcelHelper.writeParcelable(dest, new PhilipsHueOtherActionFieldParcel(settings.getHueOtherAction()), flags);
        }

        /**
         * Used by unparcelSettings to rebuild the wrapper through the Parcel constructor.
         */
        public static final Creator<PhilipsHueSettingsParcel> CREATOR = new Creator<PhilipsHueSettingsParcel>() {
            @Override
            public PhilipsHueSettingsParcel createFromParcel(Parcel in) {
                return new PhilipsHueSettingsParcel(in);
            }

            @Override
            public PhilipsHueSettingsParcel[] newArray(int size) {
                // Array factory required by Parcelable.Creator. The slots start out null.
                return new PhilipsHueSettingsParcel[size];
            }
        };
    }
}
