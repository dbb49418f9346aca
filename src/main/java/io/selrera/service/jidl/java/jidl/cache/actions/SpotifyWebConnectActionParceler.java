/*
 * Converts SpotifyWebConnectActionSettings to and from a Parcel for the action kind that getType
 * returns. parcelSettings wraps the settings in SpotifyWebConnectActionSettingsParcel. That
 * wrapper's writeToParcel writes six typed objects in a fixed order, and unparcelSettings reads
 * them back through its CREATOR in the same order. Three nested codecs fit enum-valued select
 * fields to EnumFieldCache, and two fit the device and URI fields to NullableValueFieldCodec by
 * writing and reading their string parts. Each nested codec has a static creator that
 * readTypedObject uses to rebuild its field, and the caller then takes the field from
 * settingsField.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.SpotifyWebConnectAction;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.EnumFieldCache;
import io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.NullableValueFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.ParcelableValue;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;
import io.selrera.settings.java.fields.ItemField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.settings.java.fields.UriField;

/**
 * Encodes SpotifyWebConnectActionSettings settings as one typed object. Its six fields go through the
 * per-field codecs nested below.
 */
public class SpotifyWebConnectActionParceler implements ActionParceler<SpotifyWebConnectActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, SpotifyWebConnectActionSettings settings) {
        // The settings object is not written directly; the wrapper sets the layout. Any change to
        // its writeToParcel must be matched in its Parcel constructor, or reading will go out of
        // step.
        parcel.writeTypedObject(new SpotifyWebConnectActionSettingsParcel(settings));
    }

    @Override
    public SpotifyWebConnectActionSettings unparcelSettings(Parcel parcel) {
        // The CREATOR builds a fresh wrapper from the parcel, and only its settings are kept.
        return parcel.readTypedObject(SpotifyWebConnectActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Ties this parceler to the Spotify Web Connect action kind, so settings of that kind are
        // routed here.
        return SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT;
    }

    /**
     * Adapts the action-type enum field to the shared enum codec. It holds no state beyond the
     * field passed to the base constructor.
     */
    public static class SpotifyWebConnectActionTypeParceler extends EnumFieldCache<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> {
        /**
         * readTypedObject uses this creator when reading the action-type entry. wrapData receives
         * the decoded select value and wraps it in a new field and codec, so the caller can take
         * the field from settingsField.
         */
        public static final EnumFieldCache.EnumCreator<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> actionTypeParceler = new EnumFieldCache.EnumCreator<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE>() {
            @Override
            protected SpotifyWebConnectActionTypeParceler wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE>> data) {
                return new SpotifyWebConnectActionTypeParceler(new SpotifyWebConnectActionTypeField(data));
            }

            @Override
            protected Class<SpotifyWebConnectActionTypeField.ACTION_TYPE> getEnumClass() {
                return SpotifyWebConnectActionTypeField.ACTION_TYPE.class;
            }

            @Override
            public SpotifyWebConnectActionTypeParceler[] newArray(int size) {
                return new SpotifyWebConnectActionTypeParceler[size];
            }
        };

        public SpotifyWebConnectActionTypeParceler(SpotifyWebConnectActionTypeField field) {
            super(field);
        }
    }

    /**
     * Codec for the chosen device, an ItemField whose state is three strings.
     */
    public static class SpotifyWebConnectDeviceParceler extends NullableValueFieldCodec<ItemField, ItemField.ItemState> {
        public static final NullableValueFieldCodec.NullableValueFieldCreator<ItemField, ItemField.ItemState> deviceParceler
                = new NullableValueFieldCodec.NullableValueFieldCreator<ItemField, ItemField.ItemState>() {
            @Override
            protected SpotifyWebConnectDeviceParceler wrapData(SelectField.SelectFieldValue<ItemField.ItemState> data) {
                return new SpotifyWebConnectDeviceParceler(new ItemField(data));
            }

            // Reads three strings in the order writeValue writes them: id, name, type. Java
            // evaluates constructor arguments left to right, so the first string read becomes the
            // first argument.
            protected ItemField.ItemState readDevice(Parcel parcel) {
                return new ItemField.ItemState(parcel.readString(), parcel.readString(), parcel.readString());
            }

            @Override
            public ParcelableValue<ItemField, SelectField.SelectFieldValue<ItemField.ItemState>>[] newArray(int size) {
                // Java cannot create an array of a parameterized type directly, so this builds an
                // array of the raw ParcelableValue type instead.
                return new ParcelableValue[size];
            }

            @Override
            protected ItemField.ItemState readValue(Parcel parcel) {
                return readDevice(parcel);
            }
        };

        public SpotifyWebConnectDeviceParceler(ItemField data) {
            super(data);
        }

        @Override
        protected void writeValue(Parcel parcel, ItemField.ItemState value) {
            parcel.writeString(value.id);
            parcel.writeString(value.name);
            parcel.writeString(value.type);
        }
    }

    /**
     * Enum codec for the device-type field, built the same way as the action-type parceler.
     */
    public static class SpotifyWebConnectDeviceTypeParceler extends EnumFieldCache<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> {
        public static final EnumFieldCache.EnumCreator<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> deviceTypeParceler = new EnumFieldCache.EnumCreator<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE>() {
            @Override
            protected SpotifyWebConnectDeviceTypeParceler wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE>> data) {
                return new SpotifyWebConnectDeviceTypeParceler(new SpotifyWebConnectDeviceTypeField(data));
            }

            @Override
            protected Class<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> getEnumClass() {
                return SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.class;
            }

            @Override
            public SpotifyWebConnectDeviceTypeParceler[] newArray(int size) {
                return new SpotifyWebConnectDeviceTypeParceler[size];
            }
        };

        public SpotifyWebConnectDeviceTypeParceler(SpotifyWebConnectDeviceTypeField field) {
            super(field);
        }
    }

    /**
     * Wrapper that fixes the wire layout of the whole settings object: action type, navigate,
     * device type, URI type, URI, then device.
     */
    public static class SpotifyWebConnectActionSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<SpotifyWebConnectActionSettingsParcel> CREATOR = new Parcelable.Creator<SpotifyWebConnectActionSettingsParcel>() {
            @Override
            public SpotifyWebConnectActionSettingsParcel[] newArray(int size) {
                return new SpotifyWebConnectActionSettingsParcel[size];
            }

            @Override
            public SpotifyWebConnectActionSettingsParcel createFromParcel(Parcel parcel) {
                return new SpotifyWebConnectActionSettingsParcel(parcel);
            }
        };
        public final SpotifyWebConnectActionSettings settings;

        public SpotifyWebConnectActionSettingsParcel(SpotifyWebConnectActionSettings settings) {
            this.settings = settings;
        }

        /**
         * Reads the six entries in the order writeToParcel writes them, because constructor
         * arguments are evaluated left to right. Each settingsField is cast to its concrete type,
         * and a cast to the wrong type throws ClassCastException.
         */
        protected SpotifyWebConnectActionSettingsParcel(Parcel parcel) {
            settings = new SpotifyWebConnectActionSettings(
                    (SpotifyWebConnectActionTypeField) parcel.readTypedObject(SpotifyWebConnectActionTypeParceler.actionTypeParceler).settingsField,
                    (MusicNavigateField) parcel.readTypedObject(MusicNavigateCache.factory).settingsField,
                    (SpotifyWebConnectDeviceTypeField) parcel.readTypedObject(SpotifyWebConnectDeviceTypeParceler.deviceTypeParceler).settingsField,
                    (SpotifyWebConnectUriTypeField) parcel.readTypedObject(SpotifyWebConnectUriTypeParceler.uriTypeParceler).settingsField,
                    (UriField) parcel.readTypedObject(SpotifyWebConnectUriParceler.uriParceler).settingsField,
                    (ItemField) parcel.readTypedObject(SpotifyWebConnectDeviceParceler.deviceParceler).settingsField);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // The order of these six writes is the wire contract. For example, inserting an entry
            // after the navigate field shifts the device-type read onto the new entry and moves
            // every later read by one.
            parcel.writeTypedObject(new SpotifyWebConnectActionTypeParceler(settings.actionTypeField));
            parcel.writeTypedObject(new MusicNavigateCache(settings.navigateField));
            parcel.writeTypedObject(new SpotifyWebConnectDeviceTypeParceler(settings.deviceTypeField));
            parcel.writeTypedObject(new SpotifyWebConnectUriTypeParceler(settings.uriTypeField));
            // extraField is the URI field and goes fifth; chooseField is the device field and goes
            // sixth, matching the reader.
            parcel.writeTypedObject(new SpotifyWebConnectUriParceler(settings.extraField));
            parcel.writeTypedObject(new SpotifyWebConnectDeviceParceler(settings.chooseField));
        }
    }

    /**
     * Codec for the URI field, whose state is two strings.
     */
    public static class SpotifyWebConnectUriParceler extends NullableValueFieldCodec<UriField, UriField.UriState> {
        public static final NullableValueFieldCodec.NullableValueFieldCreator<UriField, UriField.UriState> uriParceler
                = new NullableValueFieldCodec.NullableValueFieldCreator<UriField, UriField.UriState>() {
            @Override
            protected SpotifyWebConnectUriParceler wrapData(SelectField.SelectFieldValue<UriField.UriState> data) {
                return new SpotifyWebConnectUriParceler(new UriField(data));
            }

            // Reads uri and then name, matching the order in writeValue.
            protected UriField.UriState readUri(Parcel parcel) {
                return new UriField.UriState(parcel.readString(), parcel.readString());
            }

            @Override
            protected UriField.UriState readValue(Parcel parcel) {
                return readUri(parcel);
            }

            @Override
            public ParcelableValue<UriField, SelectField.SelectFieldValue<UriField.UriState>>[] newArray(int size) {
                return new ParcelableValue[size];
            }
        };

        public SpotifyWebConnectUriParceler(UriField data) {
            super(data);
        }

        @Override
        protected void writeValue(Parcel parcel, UriField.UriState value) {
            parcel.writeString(value.uri);
            parcel.writeString(value.name);
        }
    }

    /**
     * Enum codec for the URI-type field, built the same way as the other enum parcelers here.
     */
    public static class SpotifyWebConnectUriTypeParceler extends EnumFieldCache<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> {
        public static final EnumFieldCache.EnumCreator<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> uriTypeParceler = new EnumFieldCache.EnumCreator<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE>() {
            @Override
            protected SpotifyWebConnectUriTypeParceler wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectUriTypeField.URI_TYPE>> data) {
                return new SpotifyWebConnectUriTypeParceler(new SpotifyWebConnectUriTypeField(data));
            }

            @Override
            protected Class<SpotifyWebConnectUriTypeField.URI_TYPE> getEnumClass() {
                return SpotifyWebConnectUriTypeField.URI_TYPE.class;
            }

            @Override
            public SpotifyWebConnectUriTypeParceler[] newArray(int size) {
                return new SpotifyWebConnectUriTypeParceler[size];
            }
        };

        public SpotifyWebConnectUriTypeParceler(SpotifyWebConnectUriTypeField field) {
            super(field);
        }
    }
}
