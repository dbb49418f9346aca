/*
 * Passes ZapierActionSettings through an rpc Parcel by wrapping it in a Parcelable that carries
 * just one field, the location-needed field, inside a FieldParcel codec. parcelSettings writes the
 * wrapper as a typed object. unparcelSettings reads it back via CREATOR and returns a new settings
 * object built from the decoded field. getType ties the parceler to the ZAPIER action kind.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.ZapierAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.ZapierActionSettings;

public class ZapierActionParceler implements ActionParceler<ZapierActionSettings> {
    public static class ZapierActionWrapper implements Parcelable {
        public static final Parcelable.Creator<ZapierActionWrapper> CREATOR =
                new Parcelable.Creator<ZapierActionWrapper>() {
                    @Override
                    public ZapierActionWrapper createFromParcel(Parcel parcel) {
                        return new ZapierActionWrapper(parcel);
                    }

                    @Override
                    public ZapierActionWrapper[] newArray(int i) {
                        return new ZapierActionWrapper[i];
                    }
                };

        public final ZapierActionSettings settings;

        public ZapierActionWrapper(ZapierActionSettings wla) {
            this.settings = wla;
        }

        /**
         * Reads the single FieldParcel that writeToParcel wrote and constructs new settings from
         * its field.
         */
        protected ZapierActionWrapper(Parcel rp) {
            settings = new ZapierActionSettings(
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel.CREATOR).field );
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // This one field is everything a receiver learns about the settings; a field added
            // here needs a matching read in the Parcel constructor.
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel(settings.getLocationNeededField()));
        }
    }

    @Override
    public void parcelSettings(Parcel parcel, ZapierActionSettings zapierActionSettings) {
        parcel.writeTypedObject(new ZapierActionWrapper(zapierActionSettings));
    }

    @Override
    public ZapierActionSettings unparcelSettings(Parcel parcel) {
        return parcel.<ZapierActionWrapper>readTypedObject(ZapierActionWrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ZapierAction.Type.ZAPIER;
    }
}
