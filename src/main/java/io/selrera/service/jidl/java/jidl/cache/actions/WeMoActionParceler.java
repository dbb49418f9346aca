/*
 * Converts WeMoActionSettings to and from a Parcel. WeMoActionSettingsParcel writes five typed
 * entries: device type, light, switch multi-select, switch state and brightness. Each uses its own
 * codec, and the protected constructor reads them back in the same order through those codecs'
 * creators. The light is stored as a BridgeLightField through WeMoDeviceFieldParceler.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.WeMoDeviceFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.WeMoSwitchMultiSelectFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.WeMoTypeCache;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.WeMoActionSettings;
import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.settings.java.fields.WeMoTypeField;

public class WeMoActionParceler implements ActionParceler<WeMoActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, WeMoActionSettings settings) {
        parcel.writeTypedObject(new WeMoActionSettingsParcel(settings));
    }

    @Override
    public WeMoActionSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(WeMoActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WeMoAction.Type.WEMO;
    }

    /**
     * Wrapper that defines the WeMo wire layout. The settings field is final and is set by one of
     * the two constructors.
     */
    public static class WeMoActionSettingsParcel implements Parcelable {
        public final static Parcelable.Creator<WeMoActionSettingsParcel> CREATOR = new Parcelable.Creator<WeMoActionSettingsParcel>() {
            @Override
            public WeMoActionSettingsParcel createFromParcel(Parcel parcel) {
                return new WeMoActionSettingsParcel(parcel);
            }

            @Override
            public WeMoActionSettingsParcel[] newArray(int size) {
                return new WeMoActionSettingsParcel[size];
            }
        };

        protected WeMoActionSettingsParcel(Parcel parcel) {
            // Reads five entries in write order; constructor arguments are evaluated left to
            // right. Every entry uses a different codec, so a misordered stream fails a cast with
            // ClassCastException rather than silently swapping values.
            settings = new WeMoActionSettings((WeMoTypeField) parcel.readTypedObject(WeMoTypeCache.CREATOR).settingsField, (BridgeLightField) parcel.readTypedObject(WeMoDeviceFieldParceler.CREATOR).settingsField, (WeMoSwitchMultiSelectField) parcel.readTypedObject(WeMoSwitchMultiSelectFieldParceler.CREATOR).settingsField, (SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).settingsField, (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).settingsField);
        }

        public final WeMoActionSettings settings;

        public WeMoActionSettingsParcel(WeMoActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Order: type, light, switch multi-select, switch state, brightness. The constructor
            // above must read in exactly this sequence.
            parcel.writeTypedObject(new WeMoTypeCache(settings.getWeMoTypeField()));
            parcel.writeTypedObject(new WeMoDeviceFieldParceler(settings.getWeMoLightField()));
            parcel.writeTypedObject(new WeMoSwitchMultiSelectFieldParceler(settings.getWeMoSwitchField()));
            parcel.writeTypedObject(new SwitchFieldParcel(settings.getSwitchField()));
            parcel.writeTypedObject(new IntegerGroupFieldCodec(settings.getBrightnessField()));
        }
    }
}
