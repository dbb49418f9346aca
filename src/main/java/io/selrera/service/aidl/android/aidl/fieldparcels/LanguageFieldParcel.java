/*
 * Sends the language select field through a parcel using the optional-field base, which leaves
 * each item's encoding to this class. writeItem stores a LanguageValue as two strings, language
 * first and then languageCode. The creator's readItem hands off to readLanguageValue, which reads
 * both strings back in that same order.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.SelectField;

public class LanguageFieldParcel extends OptionalFieldParceler<LanguageField, LanguageField.LanguageValue> {

	public static final OptionalFieldParceler.OptionalFieldCreator<LanguageField, LanguageField.LanguageValue> CREATOR = new OptionalFieldCreator<LanguageField, LanguageField.LanguageValue>() {
		@Override
		protected LanguageFieldParcel createField(SelectField.SelectFieldValue<LanguageField.LanguageValue> fieldValue) {
			return new LanguageFieldParcel(new LanguageField(fieldValue));
		}

		@Override
		public LanguageFieldParcel[] newArray(int size) {
			return new LanguageFieldParcel[size];
		}

		@Override
		protected LanguageField.LanguageValue readItem(Parcel parcel) {
			return readLanguageValue(parcel);
		}

		// Java evaluates arguments left to right, so the first string read becomes the first
		// constructor argument. This order must stay in step with writeItem, or the two strings
		// would be swapped.
		protected LanguageField.LanguageValue readLanguageValue(Parcel parcel) {
			return new LanguageField.LanguageValue(parcel.readString(), parcel.readString());
		}
	};

	public LanguageFieldParcel(LanguageField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel parcel, LanguageField.LanguageValue item) {
		parcel.writeString(item.language);
		parcel.writeString(item.languageCode);
	}
}
