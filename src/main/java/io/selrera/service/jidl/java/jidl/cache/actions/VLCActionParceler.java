/*
 * Converts VLCActionSettings to and from a Parcel. VLCActionSettingsParcel writes four typed
 * entries: music navigation, volume action, volume level and remote selection. Each uses a shared
 * codec, and the protected constructor reads them back in the same order.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.VLCAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.VLCActionSettings;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class VLCActionParceler implements ActionParceler<VLCActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, VLCActionSettings settings) {
        parcel.writeTypedObject(new VLCActionSettingsParcel(settings));
    }

    @Override
    public VLCActionSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(VLCActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VLCAction.Type.VLC;
    }

    /**
     * Wrapper that defines the VLC wire layout. Each codec's creator in the constructor must match
     * the codec used at the same position in writeToParcel.
     */
    public static class VLCActionSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<VLCActionSettingsParcel> CREATOR = new Parcelable.Creator<VLCActionSettingsParcel>() {
            @Override
            public VLCActionSettingsParcel[] newArray(int size) {
                return new VLCActionSettingsParcel[size];
            }

            @Override
            public VLCActionSettingsParcel createFromParcel(Parcel parcel) {
                return new VLCActionSettingsParcel(parcel);
            }
        };
        public final VLCActionSettings settings;

        public VLCActionSettingsParcel(VLCActionSettings settings) {
            this.settings = settings;
        }

        protected VLCActionSettingsParcel(Parcel parcel) {
            // Reads four entries in the order they are written, relying on left-to-right argument
            // evaluation. Each result is cast to the field type its codec produced.
            settings = new VLCActionSettings(
                    (MusicNavigateField) parcel.readTypedObject(MusicNavigateCache.factory).settingsField,
                    (VolumeActionField) parcel.readTypedObject(VolumeActionFieldParceler.CREATOR).settingsField,
                    (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).settingsField,
                    (SingleStringSelectField) parcel.readTypedObject(ActionFieldParceler.CREATOR).settingsField);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Order: navigate, volume action, volume level, remote select. Moving any write
            // changes which field every later read receives.
            parcel.writeTypedObject(new MusicNavigateCache(settings.getMusicNavigateField()));
            parcel.writeTypedObject(new VolumeActionFieldParceler(settings.getVolumeActionField()));
            parcel.writeTypedObject(new IntegerGroupFieldCodec(settings.getVolumeField()));
            parcel.writeTypedObject(new ActionFieldParceler(settings.getVlcRemoteSelectField()));
        }
    }
}
