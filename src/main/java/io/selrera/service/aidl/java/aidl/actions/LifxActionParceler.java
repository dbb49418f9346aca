/*
 * Turns LIFX action settings into Parcel data and back again, for the LIFX kind. Writing wraps the
 * settings in LifxSettingsParcel, which writes twelve field wrappers in sequence. Reading goes
 * through that class's CREATOR, whose constructor consumes the twelve wrappers in the same
 * sequence and passes the unwrapped fields straight to the LifxActionSettings constructor. Several
 * fields share a wrapper type, so argument position is the only thing linking a written value to
 * the constructor argument it fills.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.LifxAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.DoubleValueParcel;
import io.selrera.service.aidl.java.aidl.parcel.FloatsAndFlagFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LifxEffectTypeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LifxTypeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LightColorModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.TripleStringMultiSelectFieldParcel;
import io.selrera.settings.java.actions.LifxActionSettings;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.parcel.ParcelHelper;

/**
 * Converts LifxActionSettings settings to and from a Parcel through LifxSettingsParcel. Writing and
 * reading must stay symmetric.
 */
public class LifxActionParceler implements ActionParceler<LifxActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, LifxActionSettings settings, int flags) {
        // The settings are written as one nested Parcelable so the read side can recover them with
        // a single readParcelable call.
        ParcelHelper.writeParcelable(dest, new LifxSettingsParcel(settings), flags);
    }

    @Override
    public LifxActionSettings unparcelSettings(Parcel source) {
        // Consumes exactly the twelve wrappers that parcelSettings wrote and returns only the
        // settings; the wrapper object is discarded.
        return ParcelHelper.readParcelable(source, LifxSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the LIFX kind that this parceler is registered under.
        return LifxAction.Type.LIFX;
    }

    /**
     * Parcelable wrapper around one LifxActionSettings. Its only state is the settings reference.
     */
    public static class LifxSettingsParcel implements Parcelable {
        public final LifxActionSettings settings;

        public LifxSettingsParcel(LifxActionSettings settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected LifxSettingsParcel(Parcel in) {
            // Of the twelve reads, three use FloatsAndFlagFieldParcel (the 5th, 9th and 10th) and
            // two use DoubleValueParcel (the 6th and 11th). Those values reach the right
            // constructor arguments only because they are read in the same positions they were
            // written.
            this.settings = new LifxActionSettings((LifxTypeField) ParcelHelper.readParcelable(in, LifxTypeFieldParcel.CREATOR).field, (LocationGroupIdField) ParcelHelper.readParcelable(in, TripleStringMultiSelectFieldParcel.CREATOR).field, (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field, (LightColorModeField) ParcelHelper.readParcelable(in, LightColorModeFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (DoubleField) ParcelHelper.readParcelable(in, DoubleValueParcel.CREATOR).field, (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field, (LifxEffectTypeField) ParcelHelper.readParcelable(in, LifxEffectTypeFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (ColorField) ParcelHelper.readParcelable(in, FloatsAndFlagFieldParcel.CREATOR).field, (DoubleField) ParcelHelper.readParcelable(in, DoubleValueParcel.CREATOR).field, (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no special contents are reported for this wrapper.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write sequence is lifx type, light target, switch mode, color mode, chosen
            // color, random color, scene, effect type, two effect colors, effect cycle, effect
            // value. Each line must keep its position relative to the reads in the constructor.
            ParcelHelper.writeParcelable(dest, new LifxTypeFieldParcel(settings.getLifxType()), flags);
            ParcelHelper.writeParcelable(dest, new TripleStringMultiSelectFieldParcel(settings.getLightTarget()), flags);
            ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(settings.getSwitchMode()), flags);
            ParcelHelper.writeParcelable(dest, new LightColorModeFieldParcel(settings.getColorMode()), flags);
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getChosenColor()), flags);
            // A value named random color is written with DoubleValueParcel here, and the
            // constructor reads it back with DoubleValueParcel in the same sixth position.
            ParcelHelper.writeParcelable(dest, new DoubleValueParcel(settings.getRandomColor()), flags);
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getSceneSelection()), flags);
            ParcelHelper.writeParcelable(dest, new LifxEffectTypeFieldParcel(settings.getEffectType()), flags);
            // The ninth value written is getEffectColorB and the tenth is getEffectColorA. The
            // ninth and tenth constructor arguments therefore receive the two effect colors in
            // that B-then-A order.
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getEffectColorB()), flags);
            ParcelHelper.writeParcelable(dest, new FloatsAndFlagFieldParcel(settings.getEffectColorA()), flags);
            ParcelHelper.writeParcelable(dest, new DoubleValueParcel(settings.getEffectCycle()), flags);
            // The last value written is also the last value read, as a MultiIntegerField via
            // NullableIntegerFieldParcel.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getEffectValue()), flags);
        }

        /**
         * Used by unparcelSettings to reconstruct the wrapper by calling the Parcel constructor.
         */
        public static final Creator<LifxSettingsParcel> CREATOR = new Creator<LifxSettingsParcel>() {
            @Override
            public LifxSettingsParcel createFromParcel(Parcel in) {
                return new LifxSettingsParcel(in);
            }

            @Override
            public LifxSettingsParcel[] newArray(int size) {
                // Array factory required by Parcelable.Creator. The slots start out null.
                return new LifxSettingsParcel[size];
            }
        };
    }
}
