/*
 * Converts EonActionSettings to and from a Parcel for the EON kind. parcelSettings wraps the
 * settings in ParcelableEonAction and hands it to ParcelHelper. unparcelSettings reads the wrapper
 * back through CREATOR, whose Parcel constructor rebuilds the settings from six field wrappers,
 * and returns the rebuilt settings. The write sequence in writeToParcel and the read sequence in
 * that constructor together define the layout, so a field added or moved on one side must be
 * matched on the other.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.EonAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.EonDimmerActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.EonTypeParcel;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.EonActionSettings;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;

/**
 * Moves EonActionSettings settings through a Parcel by wrapping them in ParcelableEonAction.
 * parcelSettings and unparcelSettings must stay mirror images of each other.
 */
public class EonActionParceler implements ActionParceler<EonActionSettings> {
	@Override
	public void parcelSettings(Parcel out, final EonActionSettings eonSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableEonAction(eonSettings), flags);
	}

	@Override
	public EonActionSettings unparcelSettings(Parcel in) {
		// Reads the wrapper with ParcelableEonAction.CREATOR and unwraps its settings. The read
		// has to consume exactly what parcelSettings wrote, because a Parcel is read sequentially
		// and later reads from the same Parcel would otherwise start at the wrong position.
		return ParcelHelper.readParcelable(in, ParcelableEonAction.CREATOR).eonSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind is fixed here from EonAction.Type rather than taken from the settings object.
		return EonAction.Type.EON;
	}

	public static class ParcelableEonAction implements Parcelable {
		/**
		 * Set once by either constructor; unparcelSettings takes it from the wrapper that CREATOR
		 * rebuilds.
		 */
		public final EonActionSettings eonSettings;

		public ParcelableEonAction(EonActionSettings eonSettings) {
			this.eonSettings = eonSettings;
		}

		/**
		 * GenericMultiSelectParcelable is read twice here: the first read yields the switch target
		 * and the second the dimmer target, because writeToParcel writes getSwitchTarget before
		 * getDimmerTarget. Both reads use the same wrapper and cast, so swapping them would
		 * compile and run but exchange the two targets. Each cast throws ClassCastException if a
		 * wrapper returns a field of another type.
		 */
		protected ParcelableEonAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			eonSettings = new EonActionSettings(
                (EonTypeField) ParcelHelper.readParcelable(in, EonTypeParcel.CREATOR).field,
                (MultiStringSelectField) ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field,
                (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field,
                (MultiStringSelectField) ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field,
                (EonDimmerActionField) ParcelHelper.readParcelable(in, EonDimmerActionParcel.CREATOR).field,
                (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field
            );
		}

		/**
		 * unparcelSettings passes this to ParcelHelper.readParcelable. createFromParcel delegates
		 * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
		 */
		public static final Creator<ParcelableEonAction> CREATOR = new Creator<ParcelableEonAction>() {
			@Override
			public ParcelableEonAction createFromParcel(Parcel in) {
				return new ParcelableEonAction(in);
			}

			@Override
			public ParcelableEonAction[] newArray(int size) {
				return new ParcelableEonAction[size];
			}
		};

		@Override
		public int describeContents() {
			// Zero means none of the written content is flagged as a special object such as a file
			// descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order defines the layout: type, switch target, switch mode, dimmer target,
			// dimmer action, dim level. Each getter's field goes into its own wrapper, and flags
			// pass through unchanged.
			ParcelHelper.writeParcelable(dest, new EonTypeParcel(eonSettings.getEonType()), flags);
			ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(eonSettings.getSwitchTarget()), flags);
			ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(eonSettings.getSwitchField()), flags);
			ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(eonSettings.getDimmerTarget()), flags);
			ParcelHelper.writeParcelable(dest, new EonDimmerActionParcel(eonSettings.getDimmerAction()), flags);
			ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(eonSettings.getDimLevelField()), flags);
		}
	}
}
