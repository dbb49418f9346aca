/*
 * Converts Apple TV action settings to and from an RPC Parcel. parcelSettings wraps the settings
 * in AppleTVSettingsParcel and writes it as one typed object. unparcelSettings reads that object
 * back through its CREATOR and returns only the rebuilt settings. The nested parcel writes four
 * fields, each wrapped in its own codec, and reads them back in the same order, so the write and
 * read sequences must stay in step.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.AppleTVAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.AppleTVActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.SeekDirectionFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.AppleTvActionSettings;

public class AppleTVActionParceler implements ActionParceler<AppleTvActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Ties this parceler to the Apple TV action kind returned by the shared ActionParceler
        // contract.
        return AppleTVAction.Type.APPLE_TV;
    }

    @Override
    public void parcelSettings(Parcel out, AppleTvActionSettings settings) {
        out.writeTypedObject(new AppleTVSettingsParcel(settings));
    }

    @Override
    public AppleTvActionSettings unparcelSettings(Parcel in) {
        // The wrapper is discarded once read; callers get only the settings it rebuilt.
        return in.readTypedObject(AppleTVSettingsParcel.CREATOR).settings;
    }

    public static class AppleTVSettingsParcel implements Parcelable {

        /**
         * unparcelSettings passes this creator to readTypedObject; createFromParcel delegates to
         * the Parcel constructor, and newArray only allocates an empty array.
         */
        public static final Creator<AppleTVSettingsParcel> CREATOR = new Creator<AppleTVSettingsParcel>() {
            @Override
            public AppleTVSettingsParcel createFromParcel(Parcel source) {
                return new AppleTVSettingsParcel(source);
            }

            @Override
            public AppleTVSettingsParcel[] newArray(int size) {
                return new AppleTVSettingsParcel[size];
            }
        };

        public final AppleTvActionSettings settings;

        public AppleTVSettingsParcel(AppleTvActionSettings settings) {
            this.settings = settings;
        }

        protected AppleTVSettingsParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so these four reads consume the
            // parcel in the same order writeToParcel produced them, and each codec's field is the
            // decoded value.
            this.settings = new AppleTvActionSettings(
                        in.readTypedObject(AppleTVActionCache.factory).field,
                        in.readTypedObject(ActionFieldParceler.CREATOR).field,
                        in.readTypedObject(SeekDirectionFieldParceler.factory).field,
                        in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The write order here must match the argument order in the Parcel constructor; a new
            // field has to be appended in both places at the same position.
            dest.writeTypedObject(new AppleTVActionCache(settings.getAppleTvAction()));
            dest.writeTypedObject(new ActionFieldParceler(settings.getActionState()));
            dest.writeTypedObject(new SeekDirectionFieldParceler(settings.getSeekDirection()));
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getOptionalValue()));
        }
    }
}
