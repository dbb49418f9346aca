/*
 * Each settings object travels as one ParcelableHomeConnectAction. writeToParcel emits device,
 * action, program target and program, and the Parcel constructor reads the same four wrappers back
 * into a new HomeConnectActionSettings. parcelSettings and unparcelSettings are thin entry points
 * that write or read that wrapper through ParcelHelper.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.HomeConnectAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.HomeConnectActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.ItemSetParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.HomeConnectActionSettings;
import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.settings.java.fields.SettingKeysField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Moves HomeConnectActionSettings settings through a Parcel under the HOME_CONNECT kind, as four
 * positional fields.
 */
public class HomeConnectActionParceler implements ActionParceler<HomeConnectActionSettings> {
	@Override
	public void parcelSettings(Parcel out, HomeConnectActionSettings homeConnectSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableHomeConnectAction(homeConnectSettings), flags);
	}

	@Override
	public HomeConnectActionSettings unparcelSettings(Parcel in) {
		// Reads the wrapper through CREATOR and returns the settings its Parcel constructor
		// rebuilt. This read must consume exactly what parcelSettings wrote.
		return ParcelHelper.readParcelable(in, ParcelableHomeConnectAction.CREATOR).homeConnectSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind comes from HomeConnectAction.Type, not from the settings object.
		return HomeConnectAction.Type.HOME_CONNECT;
	}

	public static class ParcelableHomeConnectAction implements Parcelable {
		public final HomeConnectActionSettings homeConnectSettings;

		public ParcelableHomeConnectAction(HomeConnectActionSettings homeConnectSettings) {
			this.homeConnectSettings = homeConnectSettings;
		}

		/**
		 * The device and the program target share the StringValueParcelable wrapper and the
		 * SingleStringSelectField cast, so only position tells them apart: the first read is the
		 * device and the third is the program target. Reordering either side alone would swap the
		 * two values with no error. A cast throws ClassCastException if a wrapper yields another
		 * field type.
		 */
		protected ParcelableHomeConnectAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			homeConnectSettings = new HomeConnectActionSettings(
                (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field,
                (HomeConnectActionField) ParcelHelper.readParcelable(in, HomeConnectActionParcel.CREATOR).field,
                (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field,
                (SettingKeysField) ParcelHelper.readParcelable(in, ItemSetParcel.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableHomeConnectAction> CREATOR = new Creator<ParcelableHomeConnectAction>() {
			@Override
			public ParcelableHomeConnectAction createFromParcel(Parcel in) {
				return new ParcelableHomeConnectAction(in);
			}

			@Override
			public ParcelableHomeConnectAction[] newArray(int size) {
				return new ParcelableHomeConnectAction[size];
			}
		};

		@Override
		public int describeContents() {
			// Zero means nothing written is flagged as a special object such as a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The device is written first; it shares its wrapper type with the program target
			// written two lines later.
			ParcelHelper.writeParcelable(dest, new StringValueParcelable(homeConnectSettings.getDevice()), flags);
			ParcelHelper.writeParcelable(dest, new HomeConnectActionParcel(homeConnectSettings.getAction()), flags);
			ParcelHelper.writeParcelable(dest, new StringValueParcelable(homeConnectSettings.getProgramTarget()), flags);
			// The program is written last, as an ItemSetParcel that the Parcel constructor casts
			// back to SettingKeysField.
			ParcelHelper.writeParcelable(dest, new ItemSetParcel(homeConnectSettings.getProgram()), flags);
		}
	}
}
