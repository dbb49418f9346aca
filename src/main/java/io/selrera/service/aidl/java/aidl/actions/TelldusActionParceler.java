/*
 * Converts Telldus action settings to and from an Android Parcel. parcelSettings wraps the
 * settings in TelldusActionHolder and writes it with ParcelHelper. unparcelSettings reads a holder
 * back through TelldusActionHolder.CREATOR and returns only its settings. The holder writes type,
 * switch mode, switch setting, dimmer action, level and dimmer step in that order, and its Parcel
 * constructor reads them back in the same order. getType reports the TELLDUS kind from
 * TelldusAction.Type.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.DimmerActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.TelldusTypeParcelable;
import io.selrera.settings.java.actions.TelldusActionSettings;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;

/**
 * Parcels TelldusActionSettings settings as six nested parcelables through TelldusActionHolder.
 */
public class TelldusActionParceler implements ActionParceler<TelldusActionSettings> {

    @Override
    public void parcelSettings(Parcel parcel, TelldusActionSettings action, int flags) {
        ParcelHelper.write(parcel, new TelldusActionHolder(action), flags);
    }

    @Override
    public TelldusActionSettings unparcelSettings(Parcel parcel) {
        return ParcelHelper.read(parcel, TelldusActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TelldusAction.Type.TELLDUS;
    }

    public static class TelldusActionHolder implements Parcelable {
        /**
         * The wrapped settings; for a holder built from a parcel this is a newly constructed
         * TelldusActionSettings.
         */
        public final TelldusActionSettings settings;

        public TelldusActionHolder(TelldusActionSettings settings) {
            this.settings = settings;
        }

        protected TelldusActionHolder(Parcel in) {
            // The third and sixth reads both use GenericMultiSelectParcelable for a
            // MultiStringSelectField. Swapping switch setting and dimmer step on one side would
            // therefore not fail; each value would land in the other's field. The level is read
            // through NullableIntegerFieldParcel and cast to MultiIntegerField.
            settings = new TelldusActionSettings(
                    (TelldusTypeField) ParcelHelper.read(in, TelldusTypeParcelable.CREATOR).field,
                    (SwitchField) ParcelHelper.read(in, SwitchModeParcelable.CREATOR).field,
                    (MultiStringSelectField) ParcelHelper.read(in, GenericMultiSelectParcelable.CREATOR).field,
                    (DimmerActionField) ParcelHelper.read(in, DimmerActionParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (MultiStringSelectField) ParcelHelper.read(in, GenericMultiSelectParcelable.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            // Zero marks the contents as holding no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new TelldusTypeParcelable(settings.getTelldusType()), flags);
            ParcelHelper.write(dest, new SwitchModeParcelable(settings.getSwitchField()), flags);
            // The switch setting goes third, matching the third constructor argument. Dimmer step
            // reuses the same wrapper in sixth place.
            ParcelHelper.write(dest, new GenericMultiSelectParcelable(settings.getSwitchSettingField()), flags);
            ParcelHelper.write(dest, new DimmerActionParcel(settings.getDimmerActionField()), flags);
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getLevelField()), flags);
            ParcelHelper.write(dest, new GenericMultiSelectParcelable(settings.getDimmerStepField()), flags);
        }

        public static final Creator<TelldusActionHolder> CREATOR = new Creator<TelldusActionHolder>() {
            @Override
            public TelldusActionHolder createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor; unparcelSettings passes this CREATOR to
                // ParcelHelper.read.
                return new TelldusActionHolder(in);
            }

            @Override
            public TelldusActionHolder[] newArray(int size) {
                return new TelldusActionHolder[size];
            }
        };
    }

}
