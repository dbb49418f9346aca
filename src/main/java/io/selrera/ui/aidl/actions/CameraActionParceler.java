/*
 * Moves CameraSettings across an Android Parcel for the AIDL layer. parcelSettings wraps the
 * settings in a SettingsParcelable and writes it through ParcelHelper, and unparcelSettings reads
 * it back with the matching CREATOR. SettingsParcelable writes each of the four camera fields as
 * its own field parcel. Its reading constructor rebuilds the settings from those field parcels in
 * the same order.
 */
package io.selrera.ui.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.CameraFlashModeFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.CameraModeFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.CameraSwitchModeFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.CameraUsageModeFieldParcel;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.ui.actions.CameraAction;

public class CameraActionParceler implements ActionParceler<CameraSettings> {
    /**
     * Parcelable wrapper around one CameraSettings, which it stores exactly as it is given.
     */
    public static class SettingsParcelable implements android.os.Parcelable {
        public final CameraSettings settings;

        public SettingsParcelable(CameraSettings settings) {
            this.settings = settings;
        }

        /**
         * Reads flash, mode, switch and usage in exactly the order that writeToParcel writes them.
         * A Parcel is a flat stream, so swapping two lines on either side would hand one field's
         * bytes to another field's creator. The field of each field parcel is cast to the concrete
         * type that the CameraSettings constructor expects.
         */
        protected SettingsParcelable(Parcel in) {
            settings = new CameraSettings((CameraFlashModeField) io.selrera.parcel.ParcelHelper.read(in, CameraFlashModeFieldParcel.CREATOR).field,
                 (CameraModeField) io.selrera.parcel.ParcelHelper.read(in, CameraModeFieldParcel.CREATOR).field,
                 (CameraSwitchModeField) io.selrera.parcel.ParcelHelper.read(in, CameraSwitchModeFieldParcel.CREATOR).field,
                 (CameraUsageModeField) io.selrera.parcel.ParcelHelper.read(in, CameraUsageModeFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            io.selrera.parcel.ParcelHelper.write(dest, new CameraFlashModeFieldParcel(settings.getCameraFlash()), flags);
            io.selrera.parcel.ParcelHelper.write(dest, new CameraModeFieldParcel(settings.getCameraMode()), flags);
            io.selrera.parcel.ParcelHelper.write(dest, new CameraSwitchModeFieldParcel(settings.getCameraSwitch()), flags);
            io.selrera.parcel.ParcelHelper.write(dest, new CameraUsageModeFieldParcel(settings.getCameraUsage()), flags);
        }

        /**
         * Android uses this creator to rebuild instances, and ParcelHelper.read takes it to decode
         * the wrapper, just as the constructor above passes each field parcel's creator.
         */
        public static final Parcelable.Creator<SettingsParcelable> CREATOR = new Parcelable.Creator<SettingsParcelable>() {
            @Override
            public SettingsParcelable createFromParcel(Parcel in) {
                return new SettingsParcelable(in);
            }

            @Override
            public SettingsParcelable[] newArray(int size) {
                return new SettingsParcelable[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, CameraSettings settings, int flags) {
        io.selrera.parcel.ParcelHelper.write(parcel, new SettingsParcelable(settings), flags);
    }

    @Override
    public CameraSettings unparcelSettings(Parcel parcel) {
        return io.selrera.parcel.ParcelHelper.read(parcel, SettingsParcelable.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return CameraAction.Type.CAMERA;
    }
}
