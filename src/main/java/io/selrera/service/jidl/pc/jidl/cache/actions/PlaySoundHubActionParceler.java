/*
 * Carries a play-sound hub action's settings through a Parcel. parcelSettings wraps the settings
 * in an ActionWrapper, whose writeToParcel hands the sound field to ActionDataParceler.
 * unparcelSettings reverses the path: ActionWrapper.CREATOR builds a wrapper from the parcel,
 * which reads the field back through ActionDataParceler.PARCELER and builds new settings around
 * it. Entries travel as an id string followed by a name string.
 */
package io.selrera.service.jidl.pc.jidl.cache.actions;

import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.NullableValueFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.ParcelableValue;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.hub.actions.PlaySoundHubSettings;
import io.selrera.settings.idname.IdNameField;

/**
 * Parcels PlaySoundHubSettings by wrapping them in ActionWrapper. Only the sound field is
 * carried.
 */
public class PlaySoundHubActionParceler implements ActionParceler<PlaySoundHubSettings> {

    enum Type implements Manager.Entity.Kind {
        PLAY_SOUND_HUB
    }

    @Override
    public void parcelSettings(Parcel p, PlaySoundHubSettings settings) {
        p.writeTypedObject(new ActionWrapper(settings));
    }

    @Override
    public PlaySoundHubSettings unparcelSettings(Parcel p) {
        return p.readTypedObject(ActionWrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.PLAY_SOUND_HUB;
    }

    public static class ActionWrapper implements Parcelable {
        public static final Parcelable.Creator<ActionWrapper> CREATOR = new Parcelable.Creator<ActionWrapper>() {
            @Override
            public ActionWrapper createFromParcel(Parcel parcel) {
                return new ActionWrapper(parcel);
            }

            @Override
            public ActionWrapper[] newArray(int size) {
                return new ActionWrapper[size];
            }
        };

        public final PlaySoundHubSettings settings;

        public ActionWrapper(PlaySoundHubSettings settings) {
            this.settings = settings;
        }

        /**
         * The object read through PARCELER exposes the decoded field, which is cast to IdNameField
         * and becomes the only constructor argument of the new settings.
         */
        protected ActionWrapper(Parcel parcel) {
            settings = new PlaySoundHubSettings((IdNameField) parcel.readTypedObject(ActionDataParceler.PARCELER).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new ActionDataParceler(settings.soundField));
        }
    }

    /**
     * Codec for the IdNameField of the sound setting. Its write and read halves must stay in step:
     * writeValue writes id then name, and readEntry reads two strings in that order.
     */
    public static class ActionDataParceler extends NullableValueFieldCodec<IdNameField, IdNameField.Entry> {

        /**
         * Creator that the unparceling side uses. wrapData rebuilds a codec around a fresh
         * IdNameField made from the decoded value, and readValue delegates to readEntry.
         */
        public final static NullableValueFieldCreator<IdNameField, IdNameField.Entry> PARCELER = new NullableValueFieldCreator<IdNameField, IdNameField.Entry>() {
            @Override
            protected NullableValueFieldCodec<IdNameField, IdNameField.Entry> wrapData(SelectField.SelectFieldValue<IdNameField.Entry> value) {
                return new ActionDataParceler(new IdNameField(value));
            }

            @Override
            protected IdNameField.Entry readValue(Parcel p) {
                return readEntry(p);
            }

            @Override
            public ParcelableValue<IdNameField, SelectField.SelectFieldValue<IdNameField.Entry>>[] newArray(int size) {
                return new ParcelableValue[size];
            }
        };

        public ActionDataParceler(final IdNameField entry) {
            super(entry);
        }

        @Override
        protected void writeValue(Parcel p, IdNameField.Entry value) {
            p.writeString(value.id);
            p.writeString(value.name);
        }

        /**
         * Java evaluates arguments left to right, so the first string read becomes the first
         * constructor argument; this matches writeValue writing id before name.
         */
        static IdNameField.Entry readEntry(Parcel p) {
            return new IdNameField.Entry(p.readString(), p.readString());
        }
    }
}
