/*
 * Converts Spotify Web Connect action settings to and from an Android Parcel.
 * SpotifyWebConnectActionHolder writes six fields in this order: action type, navigation, device
 * type, URI type, URI item and chosen item. Its Parcel constructor reads them back in the same
 * order. The three enum fields use EnumActionParcel subclasses that only name their enum class and
 * build their field. The two item fields use OptionalFieldParceler subclasses that define how one
 * item's strings are written and read, and navigation reuses MusicNavigateFieldParcel. The reading
 * constructor passes each nested type's static CREATOR to ParcelHelper.read.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.SpotifyWebConnectAction;
import io.selrera.core.java.services.Manager;
import io.selrera.core.events.Equatable;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;
import io.selrera.settings.java.fields.ItemField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.settings.java.fields.UriField;

/**
 * getType pairs this parceler with the SPOTIFY_WEB_CONNECT kind. parcelSettings and
 * unparcelSettings both go through SpotifyWebConnectActionHolder.
 */
public class SpotifyWebConnectActionParceler implements ActionParceler<SpotifyWebConnectActionSettings> {

    @Override
    public void parcelSettings(Parcel parcel, SpotifyWebConnectActionSettings action, int flags) {
        ParcelHelper.write(parcel, new SpotifyWebConnectActionHolder(action), flags);
    }

    @Override
    public SpotifyWebConnectActionSettings unparcelSettings(Parcel parcel) {
        return ParcelHelper.read(parcel, SpotifyWebConnectActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT;
    }


    /**
     * Carries an ItemField. This subclass supplies how a single ItemState is written, and its
     * CREATOR supplies how one is read and how the field is rebuilt from the read value.
     */
    public static class SpotifyWebConnectItemHolder extends OptionalFieldParceler<ItemField, ItemField.ItemState> {
        public SpotifyWebConnectItemHolder(
                ItemField field) {
            super(field);
        }

        /**
         * Writes id, name and type as three strings. readItem in CREATOR reads three strings in
         * the same order, so adding, dropping or reordering one must be done in both places.
         */
        @Override
        protected void writeItem(Parcel out, ItemField.ItemState item) {
            out.writeString(item.id);
            out.writeString(item.name);
            out.writeString(item.type);
        }

        public static final OptionalFieldCreator<ItemField, ItemField.ItemState> CREATOR = new OptionalFieldCreator() {
            // Builds a new ItemField from the given value and wraps it in a new holder.
            @Override
            protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
                return new SpotifyWebConnectItemHolder(new ItemField(value));
            }

            @Override
            protected ItemField.ItemState readItem(Parcel in) {
                // Java evaluates arguments left to right, so the three readString calls take id,
                // name and type in the order writeItem wrote them.
                return new ItemField.ItemState(in.readString(), in.readString(), in.readString());
            }

            // Delegates to newFieldArray, which returns a FieldParcel array of the requested size
            // with every slot null.
            @Override
            public Object[] newArray(int size) {
                return newFieldArray(size);
            }

            public FieldParcel<ItemField, SelectField.SelectFieldValue<ItemField.ItemState>>[] newFieldArray(int size) {
                return new FieldParcel[size];
            }
        };
    }


    /**
     * Carries a UriField the same way SpotifyWebConnectItemHolder carries an ItemField, except
     * that each UriState is two strings rather than three.
     */
    public static class SpotifyWebConnectUriItemHolder extends OptionalFieldParceler<UriField, UriField.UriState> {
        public SpotifyWebConnectUriItemHolder(
                UriField field) {
            super(field);
        }

        /**
         * Writes uri, then name; readItem below must read two strings in this order.
         */
        @Override
        protected void writeItem(Parcel out, UriField.UriState item) {
            out.writeString(item.uri);
            out.writeString(item.name);
        }

        public static final OptionalFieldCreator<UriField, UriField.UriState> CREATOR = new OptionalFieldCreator() {
            @Override
            protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
                return new SpotifyWebConnectUriItemHolder(new UriField(value));
            }

            @Override
            protected UriField.UriState readItem(Parcel in) {
                // Left-to-right argument evaluation makes the first readString the uri and the
                // second the name.
                return new UriField.UriState(in.readString(), in.readString());
            }

            @Override
            public Object[] newArray(int size) {
                return newFieldArray(size);
            }

            public FieldParcel<UriField, SelectField.SelectFieldValue<UriField.UriState>>[] newFieldArray(int size) {
                return new FieldParcel[size];
            }
        };
    }


    /**
     * Carries the URI type field. Its creator supplies the URI_TYPE enum class through
     * getEnumClass and builds the field through createHolder.
     */
    public static class SpotifyWebConnectUriTypeHolder extends EnumActionParcel<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> {
        public SpotifyWebConnectUriTypeHolder(SpotifyWebConnectUriTypeField field) {
            super(field);
        }

        public static final EnumActionCreator<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> CREATOR = new EnumActionCreator() {
            @Override
            protected Class<SpotifyWebConnectUriTypeField.URI_TYPE> getEnumClass() {
                return SpotifyWebConnectUriTypeField.URI_TYPE.class;
            }

            @Override
            protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
                // createField passes the raw value on to createHolder. createHolder's parameter
                // gives the value the ScalarValue<URI_TYPE> type that the field constructor takes.
                return createHolder(value);
            }

            protected SpotifyWebConnectUriTypeHolder createHolder(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectUriTypeField.URI_TYPE>> value) {
                return new SpotifyWebConnectUriTypeHolder(new SpotifyWebConnectUriTypeField(value));
            }

            @Override
            public Object[] newArray(int size) {
                // Unlike the item holders, these array factories allocate arrays of the holder
                // class itself.
                return newHolderArray(size);
            }

            public SpotifyWebConnectUriTypeHolder[] newHolderArray(int size) {
                return new SpotifyWebConnectUriTypeHolder[size];
            }
        };
    }


    /**
     * Follows the same pattern as SpotifyWebConnectUriTypeHolder, for the DEVICE_TYPE enum.
     * getEnumClass must name the enum of the field that createHolder builds.
     */
    public static class SpotifyWebConnectDeviceTypeHolder extends EnumActionParcel<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> {
        public SpotifyWebConnectDeviceTypeHolder(SpotifyWebConnectDeviceTypeField field) {
            super(field);
        }

        public static final EnumActionCreator<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> CREATOR = new EnumActionCreator() {
            @Override
            protected Class<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> getEnumClass() {
                return SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.class;
            }

            @Override
            protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
                return createHolder(value);
            }

            protected SpotifyWebConnectDeviceTypeHolder createHolder(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE>> value) {
                return new SpotifyWebConnectDeviceTypeHolder(new SpotifyWebConnectDeviceTypeField(value));
            }

            @Override
            public Object[] newArray(int size) {
                return newHolderArray(size);
            }

            public SpotifyWebConnectDeviceTypeHolder[] newHolderArray(int size) {
                return new SpotifyWebConnectDeviceTypeHolder[size];
            }
        };
    }


    /**
     * Follows the same pattern again, for ACTION_TYPE. This holder carries the first field the
     * outer holder writes.
     */
    public static class SpotifyWebConnectActionTypeHolder extends EnumActionParcel<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> {
        public SpotifyWebConnectActionTypeHolder(SpotifyWebConnectActionTypeField field) {
            super(field);
        }

        public static final EnumActionCreator<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> CREATOR = new EnumActionCreator() {
            @Override
            protected Class<SpotifyWebConnectActionTypeField.ACTION_TYPE> getEnumClass() {
                return SpotifyWebConnectActionTypeField.ACTION_TYPE.class;
            }

            @Override
            protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
                return createHolder(value);
            }

            protected SpotifyWebConnectActionTypeHolder createHolder(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE>> value) {
                return new SpotifyWebConnectActionTypeHolder(new SpotifyWebConnectActionTypeField(value));
            }

            @Override
            public Object[] newArray(int size) {
                return newHolderArray(size);
            }

            public SpotifyWebConnectActionTypeHolder[] newHolderArray(int size) {
                return new SpotifyWebConnectActionTypeHolder[size];
            }
        };
    }


    public static class SpotifyWebConnectActionHolder implements Parcelable {
        /**
         * The wrapped settings; for a holder built from a parcel this is a newly constructed
         * SpotifyWebConnectActionSettings.
         */
        public final SpotifyWebConnectActionSettings settings;

        public SpotifyWebConnectActionHolder(SpotifyWebConnectActionSettings settings) {
            this.settings = settings;
        }

        protected SpotifyWebConnectActionHolder(Parcel in) {
            // Each read uses the CREATOR of the wrapper that writeToParcel used at the same
            // position. The last two are not interchangeable: the URI item reader takes two
            // strings per item and the chosen-item reader takes three, so swapping them would
            // misread the parcel.
            settings = new SpotifyWebConnectActionSettings(
                    (SpotifyWebConnectActionTypeField) ParcelHelper.read(in, SpotifyWebConnectActionTypeHolder.CREATOR).field,
                    (MusicNavigateField) ParcelHelper.read(in, MusicNavigateFieldParcel.CREATOR).field,
                    (SpotifyWebConnectDeviceTypeField) ParcelHelper.read(in, SpotifyWebConnectDeviceTypeHolder.CREATOR).field,
                    (SpotifyWebConnectUriTypeField) ParcelHelper.read(in, SpotifyWebConnectUriTypeHolder.CREATOR).field,
                    (UriField) ParcelHelper.read(in, SpotifyWebConnectUriItemHolder.CREATOR).field,
                    (ItemField) ParcelHelper.read(in, SpotifyWebConnectItemHolder.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Values come from the settings object's public fields rather than from getters, in
            // the order the Parcel constructor reads them.
            ParcelHelper.write(dest, new SpotifyWebConnectActionTypeHolder(settings.actionTypeField), 0);
            ParcelHelper.write(dest, new MusicNavigateFieldParcel(settings.navigateField), 0);
            ParcelHelper.write(dest, new SpotifyWebConnectDeviceTypeHolder(settings.deviceTypeField), 0);
            ParcelHelper.write(dest, new SpotifyWebConnectUriTypeHolder(settings.uriTypeField), 0);
            // extraField pairs with the URI item holder and is read back as UriField. chooseField
            // pairs with the item holder and is read back as ItemField.
            ParcelHelper.write(dest, new SpotifyWebConnectUriItemHolder(settings.extraField), 0);
            ParcelHelper.write(dest, new SpotifyWebConnectItemHolder(settings.chooseField), 0);
        }

        public static final Creator<SpotifyWebConnectActionHolder> CREATOR = new Creator<SpotifyWebConnectActionHolder>() {
            @Override
            public SpotifyWebConnectActionHolder createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor; unparcelSettings passes this CREATOR to
                // ParcelHelper.read.
                return new SpotifyWebConnectActionHolder(in);
            }

            @Override
            public SpotifyWebConnectActionHolder[] newArray(int size) {
                return new SpotifyWebConnectActionHolder[size];
            }
        };
    }

}
