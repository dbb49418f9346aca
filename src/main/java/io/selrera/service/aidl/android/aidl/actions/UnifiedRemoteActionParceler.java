/*
 * Carries a Unified Remote action's device and enabled fields across a Parcel. parcelSettings
 * wraps the DeviceEnabledAction in ParcelHolder, whose writeToParcel writes the device field and
 * then the enabled field. unparcelSettings reads a holder through CREATOR, whose Parcel
 * constructor reads them back in that order into a new DeviceEnabledAction.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.UnifiedRemoteAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.ValueFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.DeviceEnabledAction;
import io.selrera.settings.android.fields.UriField;
import io.selrera.settings.java.fields.PlainStringField;

public class UnifiedRemoteActionParceler implements ActionParceler<DeviceEnabledAction> {
    @Override
    public void parcelSettings(Parcel p, DeviceEnabledAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public DeviceEnabledAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnifiedRemoteAction.Type.UNIFIED_REMOTE;
    }

    public static class ParcelHolder implements Parcelable {
        public final DeviceEnabledAction settings;

        public ParcelHolder(DeviceEnabledAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // The device field comes back through ValueFieldParcel and is cast to UriField. The
            // enabled field comes back through StringSelectFieldParcel and is cast to
            // PlainStringField. If the write order changed without this one, each read would hit
            // the other field's data.
            this.settings = new DeviceEnabledAction(
                    (UriField) ParcelHelper.read(in, ValueFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Device goes before enabled, the order the Parcel constructor expects.
            ParcelHelper.write(dest, new ValueFieldParcel(settings.getDeviceField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getEnabledField()), flags);
        }

        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
