/*
 * Parcels a path field as a single string. writeField writes the path, and parseField forwards to
 * parsePath, which reads the string back into new PathData, a new field and a new wrapper.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.settings.android.fields.PathField;

public class PathFieldParcel extends FieldParcel<PathField, PathField.PathData> {

	public static final FieldParcel.FieldCreator<PathField, PathField.PathData> CREATOR = new FieldCreator<PathField, PathField.PathData>() {

		// A null path written with writeString reads back as null here.
		protected PathFieldParcel parsePath(Parcel parcel) {
			return new PathFieldParcel(new PathField(new PathField.PathData(parcel.readString())));
		}

		@Override
		protected FieldParcel parseField(Parcel parcel) {
			return parsePath(parcel);
		}

		@Override
		public PathFieldParcel[] newArray(int size) {
			return new PathFieldParcel[size];

		}
	};

	public PathFieldParcel(PathField field) {
		super(field);
	}

	@Override
	protected void writeField(PathField field, Parcel parcel, int flags) {
		parcel.writeString(field.getValue().path);
	}

}
