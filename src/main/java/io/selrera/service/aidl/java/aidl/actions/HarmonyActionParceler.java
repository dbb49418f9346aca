/*
 * Converts SwitchAction settings to and from a Parcel for the HARMONY kind. parcelSettings wraps
 * them in ParcelableHarmonyAction and writes it through ParcelHelper. writeToParcel emits the
 * switch field and then the device field. The Parcel constructor reads them in that order to
 * rebuild the SwitchAction that unparcelSettings returns.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringPairMultiSelectFieldParceler;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.SwitchAction;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.SwitchField;

public class HarmonyActionParceler implements ActionParceler<SwitchAction> {
	@Override
	public void parcelSettings(Parcel out, SwitchAction settings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableHarmonyAction(settings), flags);
	}

	@Override
	public SwitchAction unparcelSettings(Parcel in) {
		return ParcelHelper.readParcelable(in, ParcelableHarmonyAction.CREATOR).harmonySettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind is fixed here from HarmonyAction.Type rather than derived from the settings.
		return HarmonyAction.Type.HARMONY;
	}

	public static class ParcelableHarmonyAction implements Parcelable {
		public final SwitchAction harmonySettings;

		public ParcelableHarmonyAction(SwitchAction harmonySettings) {
			this.harmonySettings = harmonySettings;
		}

		/**
		 * The switch is read first. The device is then read with
		 * StringPairMultiSelectFieldParceler and cast to HubDeviceField; the cast throws
		 * ClassCastException if the wrapper produces a different field type.
		 */
		protected ParcelableHarmonyAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			harmonySettings = new SwitchAction(
                (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field,
                (HubDeviceField) ParcelHelper.readParcelable(in, StringPairMultiSelectFieldParceler.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableHarmonyAction> CREATOR = new Creator<ParcelableHarmonyAction>() {
			@Override
			public ParcelableHarmonyAction createFromParcel(Parcel in) {
				return new ParcelableHarmonyAction(in);
			}

			@Override
			public ParcelableHarmonyAction[] newArray(int size) {
				return new ParcelableHarmonyAction[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Switch first, then device. Swapping these two writes without also swapping the reads
			// would hand the device data to the switch reader.
			ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(harmonySettings.getSwitch()), flags);
			ParcelHelper.writeParcelable(dest, new StringPairMultiSelectFieldParceler(harmonySettings.getDevice()), flags);
		}
	}

}
