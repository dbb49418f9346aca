/*
 * A ParcelableValue that carries an ObjectValuePatch over a String[] and passes no extra params to
 * its base. The base's untyped writeData and readData hooks are narrowed to typed helpers that use
 * Parcel's own string-array methods.
 */
package io.selrera.service.aidl.aidl.cache.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.parcel.ParcelableValue;
import io.selrera.cache.value.ObjectValue;

public class StringArrayParcel extends ParcelableValue {

	public static final Parcelable.Creator<StringArrayParcel> CREATOR = new Parcelable.Creator<StringArrayParcel>() {
		@Override
		public StringArrayParcel createFromParcel(Parcel parcel) {
			return new StringArrayParcel(parcel);
		}

		@Override
		public StringArrayParcel[] newArray(int size) {
			return new StringArrayParcel[size];
		}
	};

	public StringArrayParcel(ObjectValue.ObjectValuePatch<String[]> state) {
		// The params are null. The hooks cast them to Void, which succeeds for null.
		super(state, null);
	}

	protected StringArrayParcel(Parcel src) {
		super(src, null);
	}

	@Override
	protected void writeData(Parcel out, Object data, int flags, Object params) {
		// Data that is not a String[] fails here with ClassCastException.
		writeStringArray(out, (String[]) data, flags, (Void) params);
	}

	protected void writeStringArray(Parcel out, String[] data, int flags, Void params) {
		out.writeStringArray(data);
	}


	@Override
	protected String[] readData(Parcel src, Object params) {
		return readStringArray(src, (Void) params);
	}

	protected String[] readStringArray(Parcel src, Void params) {
		// createStringArray reads the length and the elements that writeStringArray wrote, and
		// gives back null for a null array.
		return src.createStringArray();
	}

}
