/*
 * Wraps a cache Action so it can cross a Binder boundary as a Parcelable. writeToParcel writes the
 * type, the uuid, the type-specific settings through the ActionParceler registered for that type,
 * then hours, minutes, seconds and the activated flag. The Parcel constructor reads them back in
 * that same order and rebuilds the Action. A Parcel carries no field names, so both sides must
 * keep that order.
 */
package io.selrera.service.aidl.aidl.cache.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.service.cache.entries.Action;

public class ActionParcel implements Parcelable {

	public ActionParcel(Action action) {
		this.action = action;
	}

	public final Action action;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action.getType());
		dest.writeString(action.getUuid());
		// The type string picks the parceler, and an unregistered type throws RuntimeException
		// partway through writing. The type is written first so the reader can find the same
		// parceler before it reads the settings.
		ActionParceler.ParcelerRegistry.forType(action.getType()).parcelSettings(dest, action.getData(), flags);
		dest.writeInt(action.getParams().hours);
		dest.writeInt(action.getParams().minutes);
		dest.writeInt(action.getParams().seconds);
		// Stored as one byte, 1 for true and 0 for false, which the reader turns back into a
		// boolean by comparing with 1.
		dest.writeByte((byte) (action.getParams().activated ? 1 : 0));
	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds ActionParcel objects from a
	 * Parcel.
	 */
	public static Parcelable.Creator<ActionParcel> CREATOR = new Creator<ActionParcel>() {

		@Override
		public ActionParcel createFromParcel(Parcel source) {
			return new ActionParcel(source);
		}

		@Override
		public ActionParcel[] newArray(int size) {
			return new ActionParcel[size];
		}
	};

	public ActionParcel(Parcel parcel) {
		String type = parcel.readString();
		String uuid = parcel.readString();
		Schema settings = ActionParceler.ParcelerRegistry.forType(type).unparcelSettings(parcel);
		// Java evaluates arguments left to right, so the three readInt calls return hours, minutes
		// and seconds in the order they were written.
		Manager.Duration duration = new Manager.Duration(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readByte() == 1);
		this.action = new Action<>(type, uuid, settings, duration);
	}
}
