/*
 * Carries WebOSActionSettings across the rpc Parcel layer by placing it in a Parcelable wrapper
 * that sends each of its eight fields inside its own codec object. parcelSettings writes the
 * wrapper as a typed object. unparcelSettings reads it back through the wrapper's CREATOR, which
 * runs the Parcel constructor, and returns the rebuilt settings. The write sequence in
 * writeToParcel and the read sequence in the Parcel constructor make up one fixed layout that both
 * ends share. getType ties this parceler to the WEB_OS action kind.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.WebOSAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.WebOSActionSettings;

public class WebOSActionParceler implements ActionParceler<WebOSActionSettings> {
    public static class WebOSActionWrapper implements Parcelable {
        /**
         * unparcelSettings uses this to rebuild the wrapper. createFromParcel delegates to the
         * protected Parcel constructor, and newArray only allocates an empty array of the
         * requested length.
         */
        public static final Parcelable.Creator<WebOSActionWrapper> CREATOR =
                new Parcelable.Creator<WebOSActionWrapper>() {
                    @Override
                    public WebOSActionWrapper createFromParcel(Parcel parcel) {
                        return new WebOSActionWrapper(parcel);
                    }

                    @Override
                    public WebOSActionWrapper[] newArray(int i) {
                        return new WebOSActionWrapper[i];
                    }
                };

        public final WebOSActionSettings settings;

        public WebOSActionWrapper(WebOSActionSettings wla) {
            this.settings = wla;
        }

        /**
         * Reads eight typed objects and passes each one's field to the WebOSActionSettings
         * constructor. The codec type at each position matches the one written at the same
         * position in writeToParcel, so reordering only one side would make every later read
         * decode the wrong field. MusicNavigateCache is read through its factory rather than a
         * CREATOR.
         */
        protected WebOSActionWrapper(Parcel rp) {
            settings = new WebOSActionSettings(
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.LabeledOptionCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.WebOSActionCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.ChannelActionCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.LabeledIdCache.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache.factory).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler.CREATOR).field ,
                    rp.readTypedObject(io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec.CREATOR).field );
        }

        /**
         * Puts each settings getter result into its codec and writes them in a fixed order: input,
         * action, channel action, select, app, music navigate, volume action, volume.
         */
        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.LabeledOptionCache(settings.getInputField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.WebOSActionCache(settings.getActionField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.ChannelActionCache(settings.getChannelActionField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler(settings.getWebOsSelectField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.LabeledIdCache(settings.getAppField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.MusicNavigateCache(settings.getMusicNavigateField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.VolumeActionFieldParceler(settings.getVolumeActionField()));
            parcel.writeTypedObject(new io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec(settings.getVolumeField()));
        }
    }

    @Override
    public void parcelSettings(Parcel parcel, WebOSActionSettings webOSActionSettings) {
        parcel.writeTypedObject(new WebOSActionWrapper(webOSActionSettings));
    }

    @Override
    public WebOSActionSettings unparcelSettings(Parcel parcel) {
        // Returns the settings of the wrapper that CREATOR builds, so the caller receives a newly
        // constructed WebOSActionSettings rather than the sent instance.
        return parcel.<WebOSActionWrapper>readTypedObject(WebOSActionWrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WebOSAction.Type.WEB_OS;
    }
}
