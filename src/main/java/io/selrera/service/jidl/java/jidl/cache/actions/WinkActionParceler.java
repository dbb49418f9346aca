/*
 * Moves WinkActionSettings through an rpc Parcel by wrapping it in a Parcelable whose single
 * field, the scene, travels inside a LifxLanFieldParcel. parcelSettings writes the wrapper as a
 * typed object. unparcelSettings reads it back through CREATOR and returns a newly constructed
 * settings object. getType binds the parceler to the WINK action kind.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.WinkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.WinkActionSettings;

public class WinkActionParceler implements ActionParceler<WinkActionSettings> {
    public static class WinkActionWrapper implements Parcelable {
        public static final Parcelable.Creator<WinkActionWrapper> CREATOR =
                new Parcelable.Creator<WinkActionWrapper>() {
                    @Override
                    public WinkActionWrapper createFromParcel(Parcel parcel) {
                        return new WinkActionWrapper(parcel);
                    }

                    @Override
                    public WinkActionWrapper[] newArray(int i) {
                        return new WinkActionWrapper[i];
                    }
                };

        public final WinkActionSettings settings;

        public WinkActionWrapper(WinkActionSettings wla) {
            this.settings = wla;
        }

        /**
         * Reads the one LifxLanFieldParcel that writeToParcel wrote and builds new settings from
         * its field.
         */
        protected WinkActionWrapper(Parcel rp) {
            settings = new WinkActionSettings(
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel.CREATOR).field );
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Only the scene field is written, so it is the only state a receiver gets; any field
            // added here must also be read in the Parcel constructor.
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel(settings.getSceneField()));
        }
    }

    @Override
    public void parcelSettings(Parcel parcel, WinkActionSettings winkActionSettings) {
        parcel.writeTypedObject(new WinkActionWrapper(winkActionSettings));
    }

    @Override
    public WinkActionSettings unparcelSettings(Parcel parcel) {
        return parcel.<WinkActionWrapper>readTypedObject(WinkActionWrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WinkAction.Type.WINK;
    }
}
