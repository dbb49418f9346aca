/*
 * Converts TelldusActionSettings to and from a Parcel. TelldusActionSettingsParcel writes six
 * typed entries in a fixed order and reads them back in the same order in its protected
 * constructor. The same LifxLanFieldParcel codec carries two multi-string select fields, the
 * switch setting and the dimmer step, so only their position in the stream tells them apart.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.DimmerActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.TelldusTypeFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.TelldusActionSettings;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;

/**
 * Encodes TelldusActionSettings settings as six typed fields, each handled by a shared codec.
 */
public class TelldusActionParceler implements ActionParceler<TelldusActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, TelldusActionSettings settings) {
        parcel.writeTypedObject(new TelldusActionSettingsParcel(settings));
    }

    @Override
    public TelldusActionSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(TelldusActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TelldusAction.Type.TELLDUS;
    }

    /**
     * Wrapper that defines the Telldus wire layout. Reading depends on constructor arguments being
     * evaluated left to right.
     */
    public static class TelldusActionSettingsParcel implements Parcelable {
        public final static Parcelable.Creator<TelldusActionSettingsParcel> CREATOR = new Parcelable.Creator<TelldusActionSettingsParcel>() {
            @Override
            public TelldusActionSettingsParcel createFromParcel(Parcel parcel) {
                return new TelldusActionSettingsParcel(parcel);
            }
            @Override
            public TelldusActionSettingsParcel[] newArray(int size) {
                return new TelldusActionSettingsParcel[size];
            }
        };

        protected TelldusActionSettingsParcel(Parcel parcel) {
            // Reads in the same order as writeToParcel. The third and sixth reads both use
            // LifxLanFieldParcel and both cast to MultiStringSelectField. Swapping them in only
            // one method would pass every cast but exchange the switch-setting and dimmer-step
            // values.
            settings = new TelldusActionSettings((TelldusTypeField) parcel.readTypedObject(TelldusTypeFieldParceler.CREATOR).settingsField, (SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).settingsField, (MultiStringSelectField) parcel.readTypedObject(LifxLanFieldParcel.CREATOR).settingsField, (DimmerActionField) parcel.readTypedObject(DimmerActionCache.CREATOR).settingsField, (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).settingsField, (MultiStringSelectField) parcel.readTypedObject(LifxLanFieldParcel.CREATOR).settingsField);
        }

        public final TelldusActionSettings settings;

        public TelldusActionSettingsParcel(TelldusActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Order: type, switch, switch setting, dimmer action, level, dimmer step. The
            // constructor above must read in exactly this sequence.
            parcel.writeTypedObject(new TelldusTypeFieldParceler(settings.getTelldusType()));
            parcel.writeTypedObject(new SwitchFieldParcel(settings.getSwitchField()));
            parcel.writeTypedObject(new LifxLanFieldParcel(settings.getSwitchSettingField()));
            parcel.writeTypedObject(new DimmerActionCache(settings.getDimmerActionField()));
            parcel.writeTypedObject(new IntegerGroupFieldCodec(settings.getLevelField()));
            parcel.writeTypedObject(new LifxLanFieldParcel(settings.getDimmerStepField()));
        }
    }
}
