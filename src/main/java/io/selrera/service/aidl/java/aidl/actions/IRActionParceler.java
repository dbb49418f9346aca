/*
 * Converts ConfigAction settings to and from a Parcel for the IR kind. parcelSettings wraps them
 * in ParcelableIRAction and writes it through ParcelHelper. writeToParcel emits the primary field
 * and then the secondary field, and the Parcel constructor reads them in that order into a new
 * ConfigAction that unparcelSettings returns. Unlike the other wrappers here, it reads the public
 * primary and secondary fields directly instead of calling getters.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.IRAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.ItemListFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.RecordingItemsField;

public class IRActionParceler implements ActionParceler<ConfigAction> {
	@Override
	public void parcelSettings(Parcel out, ConfigAction irSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableIRAction(irSettings), flags);
	}

	@Override
	public ConfigAction unparcelSettings(Parcel in) {
		// Returns the settings rebuilt by the Parcel constructor; the read has to match what
		// parcelSettings wrote.
		return ParcelHelper.readParcelable(in, ParcelableIRAction.CREATOR).irSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind comes from IRAction.Type, not from the ConfigAction settings.
		return IRAction.Type.IR;
	}

	public static class ParcelableIRAction implements Parcelable {
		public final ConfigAction irSettings;

		public ParcelableIRAction(ConfigAction irSettings) {
			this.irSettings = irSettings;
		}

		/**
		 * primary is read with StringSelectFieldParcel and cast to PlainStringField, and secondary
		 * is read with ItemListFieldParcel and cast to RecordingItemsField. A cast throws
		 * ClassCastException if a wrapper yields another type. This constructor is public, so
		 * callers may use it directly with a Parcel positioned at the primary field.
		 */
		public ParcelableIRAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			irSettings = new ConfigAction(
                (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field,
                (RecordingItemsField) ParcelHelper.readParcelable(in, ItemListFieldParcel.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableIRAction> CREATOR = new Creator<ParcelableIRAction>() {
			@Override
			public ParcelableIRAction createFromParcel(Parcel in) {
				return new ParcelableIRAction(in);
			}

			@Override
			public ParcelableIRAction[] newArray(int size) {
				return new ParcelableIRAction[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// primary is written before secondary, the order the Parcel constructor reads them.
			ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(irSettings.primary), flags);
			ParcelHelper.writeParcelable(dest, new ItemListFieldParcel(irSettings.secondary), flags);
		}
	}

}
