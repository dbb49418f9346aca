/*
 * Converts Chromecast action settings to and from an RPC Parcel. The outer parceler writes and
 * reads the settings as a single typed ChromeCastSettingsParcel. That wrapper serializes seven
 * fields, each through a per-field codec, and rebuilds the settings by reading them in the same
 * sequence. Two consecutive fields share a codec type, so only their position tells them apart.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.ChromeCastAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.ChromeCastActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.ChromeCastActionSettings;

public class ChromeCastActionParceler implements ActionParceler<ChromeCastActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Binds this parceler to the Chromecast action kind.
        return ChromeCastAction.Type.CHROME_CAST;
    }

    @Override
    public void parcelSettings(Parcel out, ChromeCastActionSettings settings) {
        out.writeTypedObject(new ChromeCastSettingsParcel(settings));
    }

    @Override
    public ChromeCastActionSettings unparcelSettings(Parcel in) {
        // Only the decoded settings leave this method; the wrapper object is not kept.
        return in.readTypedObject(ChromeCastSettingsParcel.CREATOR).settings;
    }

    public static class ChromeCastSettingsParcel implements Parcelable {

        public static final Creator<ChromeCastSettingsParcel> CREATOR = new Creator<ChromeCastSettingsParcel>() {
            @Override
            public ChromeCastSettingsParcel createFromParcel(Parcel source) {
                return new ChromeCastSettingsParcel(source);
            }

            @Override
            public ChromeCastSettingsParcel[] newArray(int size) {
                return new ChromeCastSettingsParcel[size];
            }
        };

        public final ChromeCastActionSettings settings;

        public ChromeCastSettingsParcel(ChromeCastActionSettings settings) {
            this.settings = settings;
        }

        protected ChromeCastSettingsParcel(Parcel in) {
            // The reads run left to right and mirror writeToParcel. The last two
            // IntegerGroupFieldCodec reads are the volume field and then the skip field. Because
            // both have the same codec type, swapping them in either place would still parse but
            // would put each value in the other's slot.
            this.settings = new ChromeCastActionSettings(
                    in.readTypedObject(ChromeCastActionCache.CREATOR).field,
                    in.readTypedObject(SettingsFieldsParcel.CREATOR).field,
                    in.readTypedObject(ActionFieldParceler.CREATOR).field,
                    in.readTypedObject(MusicNavigateCache.factory).field,
                    in.readTypedObject(VolumeActionFieldParceler.CREATOR).field,
                    in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field,
                    in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // Keep this sequence identical to the Parcel constructor's reads: action, YouTube URL,
            // device, navigation, volume action, volume, skip.
            dest.writeTypedObject(new ChromeCastActionCache(settings.getChromeCastActionField()));
            dest.writeTypedObject(new SettingsFieldsParcel(settings.getYoutubeUrlField()));
            dest.writeTypedObject(new ActionFieldParceler(settings.getChromeCastField()));
            dest.writeTypedObject(new MusicNavigateCache(settings.getMusicNavigateField()));
            dest.writeTypedObject(new VolumeActionFieldParceler(settings.getVolumeAction()));
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getVolumeField()));
            // The skip field is written last, after the volume group, through the same codec type
            // as the volume field.
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getSkipField()));
        }
    }
}
