/*
 * Converts FlicSwitchAction settings to and from a Parcel for the FLIC_CONTROL kind.
 * parcelSettings wraps them in ParcelableFlicControlAction, whose writeToParcel writes the target
 * and then the switch field. unparcelSettings reads the wrapper back through CREATOR and returns
 * its flicControlSettings. The two fields are identified only by position, so the write and read
 * sequences must agree.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.FlicControlAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.FlicSwitchParcel;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.settings.java.actions.FlicSwitchAction;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.MultiStringSelectField;

public class FlicControlActionParceler implements ActionParceler<FlicSwitchAction> {

	@Override
	public void parcelSettings(Parcel out, FlicSwitchAction settings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableFlicControlAction(settings), flags);
	}

	@Override
	public FlicSwitchAction unparcelSettings(Parcel in) {
		// Returns the settings rebuilt by the Parcel constructor. This read must consume exactly
		// what parcelSettings wrote, so that later data in the same Parcel stays aligned.
		return ParcelHelper.readParcelable(in, ParcelableFlicControlAction.CREATOR).flicControlSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind comes from FlicControlAction.Type, not from the FlicSwitchAction settings
		// class.
		return FlicControlAction.Type.FLIC_CONTROL;
	}

	public static class ParcelableFlicControlAction implements Parcelable {
		public final FlicSwitchAction flicControlSettings;

		public ParcelableFlicControlAction(FlicSwitchAction settings) {
			flicControlSettings = settings;
		}

		/**
		 * The target comes first, as a MultiStringSelectField, and the switch second, as a
		 * FlicSwitchField. A cast throws ClassCastException if a wrapper yields another field
		 * type.
		 */
		protected ParcelableFlicControlAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			flicControlSettings = new FlicSwitchAction(
                (MultiStringSelectField) ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field,
                (FlicSwitchField) ParcelHelper.readParcelable(in, FlicSwitchParcel.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableFlicControlAction> CREATOR = new Creator<ParcelableFlicControlAction>() {
			@Override
			public ParcelableFlicControlAction createFromParcel(Parcel in) {
				return new ParcelableFlicControlAction(in);
			}

			@Override
			public ParcelableFlicControlAction[] newArray(int size) {
				return new ParcelableFlicControlAction[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The target is written before the switch, the order in which the Parcel constructor
			// reads them back.
			ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(flicControlSettings.getTarget()), flags);
			ParcelHelper.writeParcelable(dest, new FlicSwitchParcel(flicControlSettings.getFlicSwitch()), flags);
		}
	}
}
