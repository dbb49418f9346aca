/*
 * Converts FineLocationAction settings to and from a Parcel for the FLOW kind, carrying a single
 * boolean field. parcelSettings wraps the settings in ParcelableFlowAction and writes it through
 * ParcelHelper. unparcelSettings reads it back with CREATOR and returns the settings rebuilt from
 * the one BooleanFieldParcel.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.FlowAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.java.actions.FineLocationAction;
import io.selrera.settings.java.fields.BooleanField;

public class FlowActionParceler implements ActionParceler<FineLocationAction> {
	@Override
	public void parcelSettings(Parcel out, final FineLocationAction flowSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableFlowAction(flowSettings), flags);
	}

	@Override
	public FineLocationAction unparcelSettings(Parcel in) {
		// Reads the wrapper that parcelSettings wrote and unwraps the rebuilt settings.
		return ParcelHelper.readParcelable(in, ParcelableFlowAction.CREATOR).flowSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return FlowAction.Type.FLOW;
	}

	public static class ParcelableFlowAction implements Parcelable {
		public final FineLocationAction flowSettings;

		public ParcelableFlowAction(FineLocationAction flowSettings) {
			this.flowSettings = flowSettings;
		}

		/**
		 * With one field there is no order to keep, but the wrapper read here must be the
		 * BooleanFieldParcel that writeToParcel writes. The cast throws ClassCastException if that
		 * wrapper yields another field type.
		 */
		protected ParcelableFlowAction(Parcel in) {
			flowSettings = new FineLocationAction(
                (BooleanField) ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field
            );
		}

		public static final Creator<ParcelableFlowAction> CREATOR = new Creator<ParcelableFlowAction>() {
			@Override
			public ParcelableFlowAction createFromParcel(Parcel in) {
				return new ParcelableFlowAction(in);
			}

			@Override
			public ParcelableFlowAction[] newArray(int size) {
				return new ParcelableFlowAction[size];
			}
		};

		@Override
		public int describeContents() {
			// Zero means nothing written is flagged as a special object such as a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the sole field, in the wrapper type the Parcel constructor reads back.
			ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(flowSettings.getFineLocation()), flags);
		}
	}

}
