/*
 * Parcels the app-intent select field through the optional-field base, with this class encoding
 * each AppIntentValue item. writeItem stores an item as appName followed by intent. The creator's
 * readItem hands off to readAppIntentValue, which reads the two strings back in that order and
 * passes them to the value's constructor.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.AppIntentField;
import io.selrera.settings.java.fields.SelectField;

public class ValuePairFieldParcel extends OptionalFieldParceler<AppIntentField, AppIntentField.AppIntentValue> {

	public static final OptionalFieldParceler.OptionalFieldCreator<AppIntentField, AppIntentField.AppIntentValue> CREATOR = new OptionalFieldCreator<AppIntentField, AppIntentField.AppIntentValue>() {
		@Override
		protected ValuePairFieldParcel createField(SelectField.SelectFieldValue<AppIntentField.AppIntentValue> fieldValue) {
			return new ValuePairFieldParcel(new AppIntentField(fieldValue));
		}

		@Override
		public ValuePairFieldParcel[] newArray(int size) {
			return new ValuePairFieldParcel[size];
		}

		@Override
		protected AppIntentField.AppIntentValue readItem(Parcel parcel) {
			return readAppIntentValue(parcel);
		}

		// The two readString calls run left to right, so the app name read first becomes the first
		// constructor argument. writeItem must keep appName ahead of intent for the values to land
		// in the right places.
		protected AppIntentField.AppIntentValue readAppIntentValue(Parcel parcel) {
			return new AppIntentField.AppIntentValue(parcel.readString(), parcel.readString());
		}
	};

	public ValuePairFieldParcel(AppIntentField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel parcel, AppIntentField.AppIntentValue item) {
		parcel.writeString(item.appName);
		parcel.writeString(item.intent);
	}

}
