/*
 * Converts Sonos action settings to and from an Android Parcel. parcelSettings wraps the settings
 * in SonosActionHolder and writes it with ParcelHelper. unparcelSettings reads a holder back
 * through SonosActionHolder.CREATOR and returns only its settings. The reading side picks the
 * CREATOR of the wrapper used at each position and casts that wrapper's field back to the settings
 * type. getType reports the SONOS kind from SonosAction.Type.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.SonosAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SonosActionParcelable;
import io.selrera.service.aidl.java.aidl.parcel.SonosSpotifyTypeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.TrackParcelable;
import io.selrera.service.aidl.java.aidl.parcel.TrackUriParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;
import io.selrera.settings.java.fields.TrackField;
import io.selrera.settings.java.fields.TrackUriField;
import io.selrera.settings.java.fields.VolumeActionField;

/**
 * Parcels SonosActionSettings settings as eight nested parcelables, one per field, through
 * SonosActionHolder.
 */
public class SonosActionParceler implements ActionParceler<SonosActionSettings> {

    @Override
    public void parcelSettings(Parcel parcel, SonosActionSettings action, int flags) {
        ParcelHelper.write(parcel, new SonosActionHolder(action), flags);
    }

    @Override
    public SonosActionSettings unparcelSettings(Parcel parcel) {
        // The parcel must sit where parcelSettings began writing. The holder wrapper itself is
        // dropped once its settings are taken.
        return ParcelHelper.read(parcel, SonosActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SonosAction.Type.SONOS;
    }

    public static class SonosActionHolder implements Parcelable {
        /**
         * The wrapped settings; for a holder built by the Parcel constructor this is a newly
         * constructed SonosActionSettings.
         */
        public final SonosActionSettings settings;

        public SonosActionHolder(SonosActionSettings settings) {
            this.settings = settings;
        }

        protected SonosActionHolder(Parcel in) {
            // Eight fields are read in the order writeToParcel writes them: room, action,
            // navigate, volume action, volume level, Spotify type, other, track. Each result is
            // cast to the type the SonosActionSettings constructor expects. A change on only one side
            // leaves every later read out of step with the bytes written.
            settings = new SonosActionSettings(
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (SonosActionField) ParcelHelper.read(in, SonosActionParcelable.CREATOR).field,
                    (MusicNavigateField) ParcelHelper.read(in, MusicNavigateFieldParcel.CREATOR).field,
                    (VolumeActionField) ParcelHelper.read(in, VolumeActionFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (SonosSpotifyTypeField) ParcelHelper.read(in, SonosSpotifyTypeParcelable.CREATOR).field,
                    (TrackField) ParcelHelper.read(in, TrackParcelable.CREATOR).field,
                    (TrackUriField) ParcelHelper.read(in, TrackUriParcelable.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            // Zero marks the contents as holding no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The room is written with the generic StringValueParcelable and read back cast to
            // SingleStringSelectField. This wrapper and the first CREATOR in the Parcel
            // constructor must match.
            ParcelHelper.write(dest, new StringValueParcelable(settings.getSonosRoom()), flags);
            ParcelHelper.write(dest, new SonosActionParcelable(settings.getSonosAction()), flags);
            // Navigation reuses MusicNavigateFieldParcel, the same wrapper the Spotify Web Connect
            // parceler uses for its navigate field.
            ParcelHelper.write(dest, new MusicNavigateFieldParcel(settings.getMusicNavigate()), flags);
            ParcelHelper.write(dest, new VolumeActionFieldParcel(settings.getVolumeAction()), flags);
            // The volume level goes through NullableIntegerFieldParcel and is read back, cast to
            // MultiIntegerField, as the fifth constructor argument.
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getVolumeLevel()), flags);
            ParcelHelper.write(dest, new SonosSpotifyTypeParcelable(settings.getSpotifyType()), flags);
            // getSpotifyOther pairs with TrackParcelable and is read back as a TrackField.
            // getSpotifyTrack pairs with TrackUriParcelable and is read back as a
            // TrackUriField. Keep each getter matched to its wrapper.
            ParcelHelper.write(dest, new TrackParcelable(settings.getSpotifyOther()), flags);
            ParcelHelper.write(dest, new TrackUriParcelable(settings.getSpotifyTrack()), flags);
        }

        /**
         * unparcelSettings passes this CREATOR to ParcelHelper.read. createFromParcel delegates to
         * the Parcel constructor, and newArray returns an array of the requested size with every
         * slot null.
         */
        public static final Creator<SonosActionHolder> CREATOR = new Creator<SonosActionHolder>() {
            @Override
            public SonosActionHolder createFromParcel(Parcel in) {
                return new SonosActionHolder(in);
            }

            @Override
            public SonosActionHolder[] newArray(int size) {
                return new SonosActionHolder[size];
            }
        };
    }

}
