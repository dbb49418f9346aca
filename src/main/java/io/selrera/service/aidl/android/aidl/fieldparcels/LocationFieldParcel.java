/*
 * Parcels a location field as three values in a fixed order: latitude, longitude, then name.
 * writeField writes them. On the way back, parseField forwards to parseLocation, which reads them
 * in the same order and builds new LocationData, a new field and a new wrapper.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.settings.android.fields.LocationField;

public class LocationFieldParcel extends FieldParcel<LocationField, LocationField.LocationData> {

	public static final FieldParcel.FieldCreator<LocationField, LocationField.LocationData> CREATOR = new FieldCreator<LocationField, LocationField.LocationData>() {
		
		// readValue reads a type-tagged value, so a coordinate written as null comes back as null
		// rather than failing the Double cast. For example, 52.5 and 13.4 are each written with a
		// tag and read back as boxed Doubles in that order.
		protected LocationFieldParcel parseLocation(Parcel source) {
			return new LocationFieldParcel(new LocationField(new LocationField.LocationData((Double)source.readValue(Double.class.getClassLoader()), (Double)source.readValue(Double.class.getClassLoader()), source.readString())));
		}

		@Override
		protected FieldParcel parseField(Parcel parcel) {
			return parseLocation(parcel);
		}

		@Override
		public LocationFieldParcel[] newArray(int size) {
			return new LocationFieldParcel[size];
			
		}
	};

	public LocationFieldParcel(LocationField field) {
		super(field);
	}
	
	@Override
	protected void writeField(LocationField field, Parcel parcel, int flags) {
		parcel.writeValue(field.getValue().latitude);
		parcel.writeValue(field.getValue().longitude);
		parcel.writeString(field.getValue().name);
	}
	
}
