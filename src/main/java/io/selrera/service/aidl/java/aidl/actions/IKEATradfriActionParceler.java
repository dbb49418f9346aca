/*
 * Converts IkeaLightAction settings to and from a Parcel for the IKEA_TRADFRI kind. parcelSettings
 * wraps them in ParcelableIKEATradfriAction and writes it through ParcelHelper. writeToParcel
 * emits five wrapped fields: light, switch, color mode, color and brightness. The Parcel
 * constructor reads the same five in that order to build a new IkeaLightAction, which
 * unparcelSettings returns.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.ColorFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LightColorModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MultiSelectParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.settings.java.actions.IkeaLightAction;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;

public class IKEATradfriActionParceler implements ActionParceler<IkeaLightAction> {
	@Override
	public void parcelSettings(Parcel out, IkeaLightAction ikeaTradfriSettings, int flags) {
		ParcelHelper.writeParcelable(out, new ParcelableIKEATradfriAction(ikeaTradfriSettings), flags);
	}

	@Override
	public IkeaLightAction unparcelSettings(Parcel in) {
		// Reads the wrapper through CREATOR and returns its rebuilt settings. This read must
		// consume exactly what parcelSettings wrote.
		return ParcelHelper.readParcelable(in, ParcelableIKEATradfriAction.CREATOR).ikeaTradfriSettings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		// The kind is fixed from IKEATradfriAction.Type rather than taken from the settings.
		return IKEATradfriAction.Type.IKEA_TRADFRI;
	}

	public static class ParcelableIKEATradfriAction implements Parcelable {
		public final IkeaLightAction ikeaTradfriSettings;

		public ParcelableIKEATradfriAction(IkeaLightAction ikeaTradfriSettings) {
			this.ikeaTradfriSettings = ikeaTradfriSettings;
		}

		/**
		 * The light is read with MultiSelectParcel but cast to HubLightField, and the color is
		 * read with ColorFieldParcel and cast to IKEATradlosColorField. Each cast throws
		 * ClassCastException if its wrapper returns another field type.
		 */
		protected ParcelableIKEATradfriAction(Parcel in) {
			// Fields are read in the order writeToParcel writes them.
			ikeaTradfriSettings = new IkeaLightAction(
                (HubLightField) ParcelHelper.readParcelable(in, MultiSelectParcel.CREATOR).field,
                (SwitchField) ParcelHelper.readParcelable(in, SwitchModeParcelable.CREATOR).field,
                (LightColorModeField) ParcelHelper.readParcelable(in, LightColorModeFieldParcel.CREATOR).field,
                (IKEATradlosColorField) ParcelHelper.readParcelable(in, ColorFieldParcel.CREATOR).field,
                (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field
            );
		}

		/**
		 * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls
		 * of the requested size.
		 */
		public static final Creator<ParcelableIKEATradfriAction> CREATOR = new Creator<ParcelableIKEATradfriAction>() {
			@Override
			public ParcelableIKEATradfriAction createFromParcel(Parcel in) {
				return new ParcelableIKEATradfriAction(in);
			}

			@Override
			public ParcelableIKEATradfriAction[] newArray(int size) {
				return new ParcelableIKEATradfriAction[size];
			}
		};

		@Override
		public int describeContents() {
			// Zero means nothing written is flagged as a special object such as a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Five writes in a fixed order (light, switch, color mode, color, brightness); the
			// argument order of the Parcel constructor depends on it.
			ParcelHelper.writeParcelable(dest, new MultiSelectParcel(ikeaTradfriSettings.getLight()), flags);
			ParcelHelper.writeParcelable(dest, new SwitchModeParcelable(ikeaTradfriSettings.getSwitch()), flags);
			ParcelHelper.writeParcelable(dest, new LightColorModeFieldParcel(ikeaTradfriSettings.getColorMode()), flags);
			ParcelHelper.writeParcelable(dest, new ColorFieldParcel(ikeaTradfriSettings.getIkeaColor()), flags);
			// Brightness goes last, through NullableIntegerFieldParcel, the same wrapper the Eon
			// parceler uses for its dim level.
			ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(ikeaTradfriSettings.getBrightnessField()), flags);
		}
	}

}
