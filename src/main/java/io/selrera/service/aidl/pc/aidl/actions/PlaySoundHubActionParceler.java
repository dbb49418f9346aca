/*
 * Parcels the settings of the play-sound hub action for transfer between processes.
 * PlaySoundHubActionWrapper2 writes only the settings' soundField, through
 * PlaySoundHubSettingsParceler. Reading builds a new PlaySoundHubSettings from that field.
 * PlaySoundHubSettingsParceler plugs into OptionalFieldParceler and supplies how each
 * IdNameField.Entry is written and read.
 */
package io.selrera.service.aidl.pc.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.hub.actions.PlaySoundHubSettings;
import io.selrera.settings.idname.IdNameField;
import io.selrera.settings.java.fields.SelectField;

public class PlaySoundHubActionParceler implements ActionParceler<PlaySoundHubSettings> {

	@Override
	public void parcelSettings(Parcel dest, PlaySoundHubSettings settings, int flags) {
		ParcelHelper.writeParcelable(dest, new PlaySoundHubActionWrapper2(settings), flags);
	}

	@Override
	public PlaySoundHubSettings unparcelSettings(Parcel source) {
		return ParcelHelper.readParcelable(source, PlaySoundHubActionWrapper2.CREATOR).settings;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return Type.PLAY_SOUND_HUB;
	}

	/**
	 * A kind with a single constant, used as this parceler's type key.
	 */
	enum Type implements Manager.Entity.Kind {
		PLAY_SOUND_HUB
	}

	public static class PlaySoundHubActionWrapper2 implements Parcelable {

		public final PlaySoundHubSettings settings;

		public PlaySoundHubActionWrapper2(PlaySoundHubSettings settings) {
			this.settings = settings;
		}

		/**
		 * Reads back the one nested parcel written by writeToParcel, and only its field goes into
		 * the new PlaySoundHubSettings.
		 */
		protected PlaySoundHubActionWrapper2(Parcel in) {
			settings = new PlaySoundHubSettings(ParcelHelper.readParcelable(in, PlaySoundHubSettingsParceler.CREATOR).field);
		}

		public static final Creator<PlaySoundHubActionWrapper2> CREATOR = new Creator<PlaySoundHubActionWrapper2>() {
			@Override
			public PlaySoundHubActionWrapper2 createFromParcel(Parcel in) {
				return new PlaySoundHubActionWrapper2(in);
			}

			@Override
			public PlaySoundHubActionWrapper2[] newArray(int size) {
				return new PlaySoundHubActionWrapper2[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelHelper.writeParcelable(dest, new PlaySoundHubSettingsParceler(settings.soundField), flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	public static class PlaySoundHubSettingsParceler extends OptionalFieldParceler<IdNameField, IdNameField.Entry> {

		/**
		 * This is the read counterpart of writeItem below. createField returns its result as a
		 * PlaySoundHubSettingsParceler so the caller can take its field.
		 */
		public static final OptionalFieldCreator<IdNameField, IdNameField.Entry> CREATOR = new OptionalFieldParceler.OptionalFieldCreator<IdNameField, IdNameField.Entry>() {
			@Override
			protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
				return new PlaySoundHubSettingsParceler(new IdNameField(value));
			}

			@Override
			protected IdNameField.Entry readItem(Parcel in) {
				// Java evaluates constructor arguments left to right, so the first string read is
				// the id and the second the name, matching the order writeItem uses.
				return new IdNameField.Entry(in.readString(), in.readString());
			}

			@Override
			public FieldParcel<IdNameField, SelectField.SelectFieldValue<IdNameField.Entry>>[] newArray(int size) {
				return new FieldParcel[size];
			}
		};

		public PlaySoundHubSettingsParceler(IdNameField field) {
			super(field);
		}
		@Override
		protected void writeItem(Parcel dest, IdNameField.Entry item) {
			// Id is written first, then name. readItem in CREATOR relies on this order, so
			// changing one side without the other swaps the two values.
			dest.writeString(item.id);
			dest.writeString(item.name);
		}
	}
}
