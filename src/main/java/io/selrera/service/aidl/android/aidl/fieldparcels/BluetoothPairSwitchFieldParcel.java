/*
 * Wraps the Bluetooth pairing switch field so the enum-parcel base can write it out and rebuild
 * it, with PAIR_MODE as its enum type. Decoding goes through the creator, which turns a select
 * value into a new field and then into a new instance of this class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.settings.java.fields.SelectField;

public class BluetoothPairSwitchFieldParcel extends EnumActionParcel<BluetoothPairSwitchField, BluetoothPairSwitchField.PAIR_MODE> {

	public static final EnumActionParcel.EnumActionCreator<BluetoothPairSwitchField, BluetoothPairSwitchField.PAIR_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<BluetoothPairSwitchField, BluetoothPairSwitchField.PAIR_MODE>() {

		@Override
		protected BluetoothPairSwitchFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<BluetoothPairSwitchField.PAIR_MODE>> fieldValue) {
			return new BluetoothPairSwitchFieldParcel(new BluetoothPairSwitchField(fieldValue));
		}

		// Returns an array of the requested length whose slots all start out null.
		@Override
		public BluetoothPairSwitchFieldParcel[] newArray(int size) {
			return new BluetoothPairSwitchFieldParcel[size];
		}

		// The base creator gets the PAIR_MODE class token here, because erased type parameters
		// give it no run-time handle on the enum.
		@Override
		protected Class<BluetoothPairSwitchField.PAIR_MODE> getEnumClass() {
			return BluetoothPairSwitchField.PAIR_MODE.class;
		}
		
	};

	public BluetoothPairSwitchFieldParcel(BluetoothPairSwitchField field) {
		super(field);
	}
}
