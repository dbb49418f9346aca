/*
 * Converts Bose action settings to and from an RPC Parcel. The outer parceler wraps the settings
 * in BoseSettingsParcel for writing and unwraps it after reading through CREATOR.
 * BoseSettingsParcel writes six fields, each through a per-field codec, and reads them back
 * positionally. The reads are matched to the writes only by order, so reordering either side
 * shifts every later field onto the wrong codec.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.BoseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.BoseActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerValueFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.BoseActionSettings;

public class BoseActionParceler implements ActionParceler<BoseActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Identifies the Bose action kind this parceler serves.
        return BoseAction.Type.BOSE;
    }

    @Override
    public void parcelSettings(Parcel out, BoseActionSettings settings) {
        out.writeTypedObject(new BoseSettingsParcel(settings));
    }

    @Override
    public BoseActionSettings unparcelSettings(Parcel in) {
        // Reads the whole nested parcel and returns just the settings it holds.
        return in.readTypedObject(BoseSettingsParcel.CREATOR).settings;
    }

    public static class BoseSettingsParcel implements Parcelable {

        public static final Creator<BoseSettingsParcel> CREATOR = new Creator<BoseSettingsParcel>() {
            @Override
            public BoseSettingsParcel createFromParcel(Parcel source) {
                return new BoseSettingsParcel(source);
            }

            @Override
            public BoseSettingsParcel[] newArray(int size) {
                return new BoseSettingsParcel[size];
            }
        };

        public final BoseActionSettings settings;

        public BoseSettingsParcel(BoseActionSettings settings) {
            this.settings = settings;
        }

        protected BoseSettingsParcel(Parcel in) {
            // The arguments are evaluated left to right, so the six reads follow the sequence
            // written in writeToParcel: action, speaker, navigation, volume action, preset value,
            // then volume group. The constructor's parameter order must line up with that
            // sequence.
            this.settings = new BoseActionSettings(
                    in.readTypedObject(BoseActionCache.CREATOR).field,
                    in.readTypedObject(ActionFieldParceler.CREATOR).field,
                    in.readTypedObject(MusicNavigateCache.factory).field,
                    in.readTypedObject(VolumeActionFieldParceler.CREATOR).field,
                    in.readTypedObject(IntegerValueFieldCodec.CREATOR).field,
                    in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // Each getter's value is wrapped in the codec matching its type. The two integer
            // codecs differ in kind (value versus group), so swapping the preset and volume writes
            // would not line up with the reads.
            dest.writeTypedObject(new BoseActionCache(settings.getActionField()));
            dest.writeTypedObject(new ActionFieldParceler(settings.getBoseSpeakerField()));
            dest.writeTypedObject(new MusicNavigateCache(settings.getNavigateField()));
            dest.writeTypedObject(new VolumeActionFieldParceler(settings.getVolumeActionField()));
            dest.writeTypedObject(new IntegerValueFieldCodec(settings.getBosePresetField()));
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getVolumeField()));
        }
    }
}
