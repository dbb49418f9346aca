/*
 * Converts public transport departure settings, which hold a single station field, to and from an
 * Android Parcel for the AIDL layer. parcelSettings wraps the settings in SettingsParcel and
 * writes it through ParcelHelper; unparcelSettings reads it back with SettingsParcel.CREATOR and
 * returns the settings it holds. getType ties this parceler to its entity kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PublicTransportDeparturesAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.IdNameParcelable;
import io.selrera.settings.android.actions.PublicTransportDeparturesSettings;
import io.selrera.settings.java.fields.IdNameField;

public class PublicTransportDeparturesActionParceler implements ActionParceler<PublicTransportDeparturesSettings> {

    @Override
    public void parcelSettings(Parcel dest, PublicTransportDeparturesSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public PublicTransportDeparturesSettings unparcelSettings(Parcel source) {
        // Returns the settings built by SettingsParcel(Parcel) from the station field just read,
        // not the object that was written.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PublicTransportDeparturesAction.Type.PUBLIC_TRANSPORT_STATION_DEPARTURES;
    }

    public static class SettingsParcel implements Parcelable {
        public final PublicTransportDeparturesSettings settings;

        public SettingsParcel(PublicTransportDeparturesSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // The one field read here is the station written by writeToParcel; it is cast to
            // IdNameField, so a parcel yielding another field type throws ClassCastException.
            settings = new PublicTransportDeparturesSettings(
                    (IdNameField) ParcelHelper.readParcelable(in, IdNameParcelable.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the station field is written; any other state in the settings object does not
            // cross the parcel.
            ParcelHelper.writeParcelable(dest, new IdNameParcelable(settings.getStationField()), flags);
        }

        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };
    }
}
