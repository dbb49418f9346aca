/*
 * Converts SonosActionSettings to and from a Parcel through the nested SonosSettingsParcel, which
 * writes eight fields in a fixed order and reads them back in that same order into the settings
 * constructor. parcelSettings and unparcelSettings wrap and unwrap the settings around a single
 * typed object, the CREATOR turns a parcel into the wrapper, and getType names the action kind.
 * The two directions share no state; the field order alone ties them together.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.SonosAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SonosActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.SonosSpotifyTypeFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.TrackFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.TrackUriFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.TrackField;
import io.selrera.settings.java.fields.TrackUriField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class SonosActionParceler implements ActionParceler<SonosActionSettings> {


    @Override
    public void parcelSettings(Parcel p, SonosActionSettings settings) {
        p.writeTypedObject(new SonosSettingsParcel(settings));
    }

    @Override
    public SonosActionSettings unparcelSettings(Parcel p) {
        // Reads the wrapper through CREATOR and returns the settings inside it.
        SonosSettingsParcel settings = p.readTypedObject(SonosSettingsParcel.CREATOR);
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SonosAction.Type.SONOS;
    }

    public static class SonosSettingsParcel implements Parcelable {
        public final SonosActionSettings settings;

        /**
         * createFromParcel and newArray forward to readSettings and settingsArray without further
         * checks.
         */
        public static final Creator<SonosSettingsParcel> CREATOR = new Creator<SonosSettingsParcel>() {
            public SonosSettingsParcel readSettings(Parcel source) {
                return new SonosSettingsParcel(source);
            }

            public SonosSettingsParcel[] settingsArray(int len) {
                return new SonosSettingsParcel[len];
            }

            @Override
            public SonosSettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public SonosSettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public SonosSettingsParcel(SonosActionSettings settings) {
            this.settings = settings;
        }

        protected SonosSettingsParcel(Parcel p) {
            // Each read pairs with the write at the same position: room, action, navigation,
            // volume action, volume level, type, then the two track fields. Most codecs are read
            // through their factory, but IntegerGroupFieldCodec is read through its CREATOR.
            this.settings = new SonosActionSettings(
                    (SingleStringSelectField) p.readTypedObject(ActionFieldParceler.factory).field,
                    (SonosActionField) p.readTypedObject(SonosActionFieldParceler.factory).field,
                    (MusicNavigateField) p.readTypedObject(MusicNavigateCache.factory).field,
                    (VolumeActionField) p.readTypedObject(VolumeActionFieldParceler.factory).field,
                    (MultiIntegerField) p.readTypedObject(IntegerGroupFieldCodec.CREATOR).field,
                    (SonosSpotifyTypeField) p.readTypedObject(SonosSpotifyTypeFieldParceler.factory).field,
                    (TrackField) p.readTypedObject(TrackFieldParceler.factory).field,
                    (TrackUriField) p.readTypedObject(TrackUriFieldParceler.factory).field
            );
        }

        @Override
        public void writeToParcel(Parcel p) {
            // The room goes first and is the only single-select slot in this layout;
            // ActionFieldParceler's factory decodes it.
            p.writeTypedObject(new ActionFieldParceler(settings.getSonosRoom()));
            p.writeTypedObject(new SonosActionFieldParceler(settings.getSonosAction()));
            p.writeTypedObject(new MusicNavigateCache(settings.getMusicNavigate()));
            p.writeTypedObject(new VolumeActionFieldParceler(settings.getVolumeAction()));
            // The volume level is a multi-integer field and uses IntegerGroupFieldCodec; its place
            // between the volume action and the type field must match the reader.
            p.writeTypedObject(new IntegerGroupFieldCodec(settings.getVolumeLevel()));
            p.writeTypedObject(new SonosSpotifyTypeFieldParceler(settings.getSpotifyType()));
            p.writeTypedObject(new TrackFieldParceler(settings.getSpotifyOther()));
            // The track URI is the last slot; any new field added after it needs the same addition
            // at the end of the Parcel constructor.
            p.writeTypedObject(new TrackUriFieldParceler(settings.getSpotifyTrack()));
        }
    }
}
