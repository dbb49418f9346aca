/*
 * Converts WebOSActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a WebOSActionHolder. The holder writes eight fields in a
 * fixed order, each inside a dedicated wrapper parcel: input, action, channel action, select
 * value, app, music navigation, volume action and volume. The holder's Parcel constructor reads
 * the same eight wrappers in the same order and hands their field values to the
 * WebOSActionSettings constructor. A Parcel has no field names, so the order is the only link
 * between each written value and its constructor argument.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.WebOSAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.ChannelActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.IdLabelFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.IdLabelOptionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.WebOSActionFieldParcel;
import io.selrera.settings.java.actions.WebOSActionSettings;

public class WebOSActionParceler implements ActionParceler<WebOSActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, WebOSActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new WebOSActionHolder(settings), flags);
    }

    @Override
    public WebOSActionSettings unparcelSettings(Parcel in) {
        // The settings returned are the ones the holder's Parcel constructor assembled from the
        // eight unparcelled fields.
        return ParcelHelper.readParcelable(in, WebOSActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WebOSAction.Type.WEB_OS;
    }

    public static class WebOSActionHolder implements Parcelable {
        public final WebOSActionSettings settings;

        public WebOSActionHolder(WebOSActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The input field uses IdLabelOptionFieldParcel, while the app field below uses
            // IdLabelFieldParcel. Each read must use the CREATOR of the wrapper written at the
            // same position.
            ParcelHelper.writeParcelable(dest, new IdLabelOptionFieldParcel(settings.getInputField()), flags);
            ParcelHelper.writeParcelable(dest, new WebOSActionFieldParcel(settings.getActionField()), flags);
            ParcelHelper.writeParcelable(dest, new ChannelActionParcel(settings.getChannelActionField()), flags);
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getWebOsSelectField()), flags);
            ParcelHelper.writeParcelable(dest, new IdLabelFieldParcel(settings.getAppField()), flags);
            // The last three fields use the same wrappers, in the same order, as the VLC holder:
            // music navigation, volume action, then nullable volume.
            ParcelHelper.writeParcelable(dest, new MusicNavigateFieldParcel(settings.getMusicNavigateField()), flags);
            ParcelHelper.writeParcelable(dest, new VolumeActionFieldParcel(settings.getVolumeActionField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getVolumeField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<WebOSActionHolder> CREATOR = new Creator<WebOSActionHolder>() {

            @Override
            public WebOSActionHolder createFromParcel(Parcel in) {
                return new WebOSActionHolder(in);
            }

            @Override
            public WebOSActionHolder[] newArray(int size) {
                return new WebOSActionHolder[size];
            }
        };

        protected WebOSActionHolder(Parcel in) {
            // The eight reads mirror writeToParcel line for line. Java evaluates arguments left to
            // right, so the first read takes the input wrapper and the last takes the volume
            // wrapper. Inserting a field on only one side would shift every later read onto the
            // wrong data.
            settings = new WebOSActionSettings(
                    ParcelHelper.readParcelable(in, IdLabelOptionFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, WebOSActionFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, ChannelActionParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field,
                    ParcelHelper.readParcelable(in, IdLabelFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, MusicNavigateFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, VolumeActionFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field
            );
        }
    }
}
