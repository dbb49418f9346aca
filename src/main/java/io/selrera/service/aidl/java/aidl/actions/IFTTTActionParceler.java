/*
 * Converts FineLocationOptionAction settings to and from a Parcel for the IFTTT kind.
 * parcelSettings wraps them in ParcelableIFTTTAction and writes it through ParcelHelper.
 * writeToParcel emits the fine-location boolean and then the tag. The Parcel constructor reads
 * them back in that order for unparcelSettings to return.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.FineLocationOptionAction;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class IFTTTActionParceler implements ActionParceler<FineLocationOptionAction> {
	@Override
	public void parcelSettings(Parcel out, final FineLocationOptionAction ifttttSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableIFTTTAction(ifttttSettings), flags);
	}

	@Override
	public FineLocationOptionAction unparcelSettings(Parcel in) {
		// Returns the settings rebuilt by the Parcel constructor. The read has to match what
		// parcelSettings wrote, so that later data in the same Parcel stays aligned.
		return ParcelHelper.readParcelable(in, ParcelableIFTTTAction.CREATOR).ifttttSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind comes from IFTTTAction.Type rather than from the settings class.
		return IFTTTAction.Type.IFTTT;
	}

	public static class ParcelableIFTTTAction implements Parcelable {
		/**
		 * Set by either constructor; unparcelSettings reads it after CREATOR rebuilds the wrapper.
		 */
		public final FineLocationOptionAction ifttttSettings;

		public ParcelableIFTTTAction(FineLocationOptionAction ifttttSettings) {
			this.ifttttSettings = ifttttSettings;
		}

		/**
		 * The boolean wrapper is read before the string wrapper, matching writeToParcel. A cast
		 * throws ClassCastException if a wrapper yields another field type.
		 */
		protected ParcelableIFTTTAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			ifttttSettings = new FineLocationOptionAction(
                (BooleanField) ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field,
                (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableIFTTTAction> CREATOR = new Creator<ParcelableIFTTTAction>() {
			@Override
			public ParcelableIFTTTAction createFromParcel(Parcel in) {
				return new ParcelableIFTTTAction(in);
			}

			@Override
			public ParcelableIFTTTAction[] newArray(int size) {
				return new ParcelableIFTTTAction[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(ifttttSettings.getFineLocation()), flags);
			// The tag goes second, as the StringValueParcelable that the constructor casts to
			// SingleStringSelectField.
			ParcelHelper.writeParcelable(dest, new StringValueParcelable(ifttttSettings.getTag()), flags);
		}
	}

}
