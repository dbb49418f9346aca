/*
 * Parcels the app-info select field through the optional-field base, which leaves the encoding of
 * each AppInfoData item to this class. writeItem stores an item as two strings, packageName first
 * and then appName. The creator's readItem hands off to readAppInfoData, which reads them back in
 * the same order.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.java.fields.SelectField;

public class TextPairFieldParcel extends OptionalFieldParceler<AppInfoField, AppInfoField.AppInfoData> {

	public static final OptionalFieldParceler.OptionalFieldCreator<AppInfoField, AppInfoField.AppInfoData> CREATOR = new OptionalFieldCreator<AppInfoField, AppInfoField.AppInfoData>() {
		@Override
		protected TextPairFieldParcel createField(SelectField.SelectFieldValue<AppInfoField.AppInfoData> fieldValue) {
			return new TextPairFieldParcel(new AppInfoField(fieldValue));
		}

		@Override
		public TextPairFieldParcel[] newArray(int size) {
			return new TextPairFieldParcel[size];
		}

		@Override
		protected AppInfoField.AppInfoData readItem(Parcel parcel) {
			return readAppInfoData(parcel);
		}

		// Arguments are evaluated left to right, so the first string read, the package name,
		// becomes the first constructor argument. Reordering this line or writeItem alone would
		// swap the package name and the app name.
		protected AppInfoField.AppInfoData readAppInfoData(Parcel parcel) {
			return new AppInfoField.AppInfoData(parcel.readString(), parcel.readString());
		}
	};

	public TextPairFieldParcel(AppInfoField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel parcel, AppInfoField.AppInfoData item) {
		parcel.writeString(item.packageName);
		parcel.writeString(item.appName);
	}
}
