/*
 * Serializes YoActionSettings for the rpc Parcel layer through a Parcelable wrapper that splits
 * the settings into four codec objects, one per field. parcelSettings writes the wrapper as a
 * typed object. unparcelSettings reads it through CREATOR, which runs the Parcel constructor, and
 * returns the newly built settings. getType reports the YO action kind for this parceler.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.YoAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.YoActionSettings;

public class YoActionParceler implements ActionParceler<YoActionSettings> {
    public static class YoActionWrapper implements Parcelable {
        public static final Parcelable.Creator<YoActionWrapper> CREATOR =
                new Parcelable.Creator<YoActionWrapper>() {
                    @Override
                    public YoActionWrapper createFromParcel(Parcel parcel) {
                        return new YoActionWrapper(parcel);
                    }

                    @Override
                    public YoActionWrapper[] newArray(int i) {
                        return new YoActionWrapper[i];
                    }
                };

        public final YoActionSettings settings;

        /**
         * Reads the mode, username, type and URL codecs in that order, matching writeToParcel
         * position for position, and passes each decoded field to the YoActionSettings
         * constructor. A mismatch in order would make one field's codec read the data written for
         * another.
         */
        protected YoActionWrapper(Parcel rp) {
            settings = new YoActionSettings(
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.YoModeCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.YoTypeCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.InternetRequestValueFieldParcel.CREATOR).field );
        }

        public YoActionWrapper(YoActionSettings wla) {
            this.settings = wla;
        }

        /**
         * The username travels in a SettingsFieldsParcel and the URL in an
         * InternetRequestValueFieldParcel; these codec choices must stay aligned with the reads in
         * the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.YoModeCache(settings.getModeField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel(settings.getUsernameField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.YoTypeCache(settings.getTypeField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.InternetRequestValueFieldParcel(settings.getUrlField()));
        }
    }

    @Override
    public void parcelSettings(Parcel parcel, YoActionSettings yoActionSettings) {
        parcel.writeTypedObject(new YoActionWrapper(yoActionSettings));
    }

    @Override
    public YoActionSettings unparcelSettings(Parcel parcel) {
        // Returns only the settings held by the wrapper; the wrapper itself is discarded.
        return parcel.<YoActionWrapper>readTypedObject(YoActionWrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoAction.Type.YO;
    }
}
