/*
 * Parcels a keyed collection of task field selectors by filling in SelectorParcel's key and item
 * hooks. Keys are written as strings. Each item is a FieldSelector wrapped in a TaskFieldParcel,
 * which writes each Field as its enum ordinal and each state as a BooleanSelector wrapped in a
 * TaskEntryParcel. Reading unwraps the same layers in the same order, taking fieldMap and then
 * flag from the rebuilt wrappers. TaskSelectorParcel separately carries a single BooleanPatch.
 */
package io.selrera.service.aidl.aidl.cache.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.patch.ParcelableField;
import io.selrera.cache.parcel.ParcelableFlag;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData.TaskFieldData.TaskFieldValue;

public class TaskFieldsParcel extends io.selrera.cache.parcel2.SelectorParcel {

	public static final Parcelable.Creator<TaskFieldsParcel> CREATOR = new Parcelable.Creator<TaskFieldsParcel>() {
		@Override
		public TaskFieldsParcel createFromParcel(Parcel parcel) {
			return new TaskFieldsParcel(parcel);
		}

		@Override
		public TaskFieldsParcel[] newArray(int size) {
			return new TaskFieldsParcel[size];
		}
	};

	/**
	 * The only constructor reads from a Parcel, so instances of this class come from CREATOR or
	 * from subclasses.
	 */
	protected TaskFieldsParcel(Parcel src) {
		super(src);
	}

	@Override
	protected void writeKey(Parcel out, Object state, int flags) {
		// Keys must be Strings. writeString also accepts null, and readText gives null back.
		writeString(out, (String) state, flags);
	}

	@Override
	protected void writeItem(Parcel out, State state, int flags) {
		// Items must be FieldSelectors, otherwise the cast throws ClassCastException.
		writeFieldValue(out, (FieldSelector) state, flags);
	}

	@Override
	protected String readKey(Parcel src) {
		return readText(src);
	}

	@Override
	protected State readItem(Parcel src) {
		return readFieldValue(src);
	}

	protected void writeString(Parcel out, String text, int flags) {
		out.writeString(text);
	}

	protected String readText(Parcel src) {
		return src.readString();
	}

	protected void writeFieldValue(Parcel out, FieldSelector<Field, BooleanSelector<TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldValue>> text, int flags) {
		// The selector is wrapped in a TaskFieldParcel and written as a nested parcelable through
		// ParcelHelper.
		ParcelHelper.write(out, new TaskFieldParcel(text), flags);
	}

	protected FieldSelector<Field, BooleanSelector<TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldValue>> readFieldValue(Parcel src) {
		// Reads back the nested TaskFieldParcel and unwraps its fieldMap, which mirrors
		// writeFieldValue.
		return ParcelHelper.read(src, TaskFieldParcel.CREATOR).fieldMap;
	}

	public static class TaskFieldParcel extends ParcelableField {
		public static final Creator<TaskFieldParcel> CREATOR = new Creator<TaskFieldParcel>() {
			@Override
			public TaskFieldParcel createFromParcel(Parcel parcel) {
				return new TaskFieldParcel(parcel);
			}

			@Override
			public TaskFieldParcel[] newArray(int size) {
				return new TaskFieldParcel[size];
			}
		};

		protected TaskFieldParcel(Parcel src) {
			super(src);
		}

		public TaskFieldParcel(FieldSelector s) {
			super(s);
		}

		// Fields are encoded by their enum ordinal.
		@Override
		protected void writeField(Parcel out, Object key, int flags) {
			// Both ends must share the same Field constants in the same order, because reordering
			// or inserting constants shifts the ordinals. For example, the third constant is
			// written as 2.
			out.writeInt(((Field) key).ordinal());
		}

		@Override
		protected Field readField(Parcel src) {
			// An int outside the range of Field.values() throws ArrayIndexOutOfBoundsException.
			return Field.values()[src.readInt()];
		}

		@Override
		protected void writeState(Parcel out, State state, int flags) {
			// The state for each field must be a BooleanSelector, and it is written as a nested
			// TaskEntryParcel.
			writeEntry(out, (BooleanSelector) state, flags);
		}

		@Override
		protected State readState(Parcel in) {
			return readEntry(in);
		}

		protected void writeEntry(Parcel out, BooleanSelector<TaskFieldValue> state, int flags) {
			ParcelHelper.write(out, new TaskEntryParcel(state), flags);
		}
		protected BooleanSelector<TaskFieldValue> readEntry(Parcel in) {
			// Unwraps the flag from the rebuilt TaskEntryParcel, which mirrors writeEntry.
			return ParcelHelper.read(in, TaskEntryParcel.CREATOR).flag;
		}

		/**
		 * Binds ParcelableFlag to TaskFieldValue and adds the CREATOR that readEntry uses.
		 */
		public static class TaskEntryParcel extends ParcelableFlag<TaskFieldValue> {
			public static final Creator<TaskEntryParcel> CREATOR = new Creator<TaskEntryParcel>() {
				@Override
				public TaskEntryParcel createFromParcel(Parcel parcel) {
					return new TaskEntryParcel(parcel);
				}

				@Override
				public TaskEntryParcel[] newArray(int size) {
					return new TaskEntryParcel[size];
				}
			};

			protected TaskEntryParcel(Parcel src) {
				super(src);
			}

			public TaskEntryParcel(BooleanSelector<TaskFieldValue> flag) {
				super(flag);
			}
		}
	}

	/**
	 * Unlike the button SelectorParcel, this carries a BooleanPatch through
	 * ParcelableFlag.ParcelableFlagValue, not a selector patch. It therefore defines no key or item hooks
	 * of its own.
	 */
	public static class TaskSelectorParcel extends ParcelableFlag.ParcelableFlagValue {

		public static final Creator<TaskSelectorParcel> CREATOR = new Creator<TaskSelectorParcel>() {
			@Override
			public TaskSelectorParcel createFromParcel(Parcel parcel) {
				return new TaskSelectorParcel(parcel);
			}

			@Override
			public TaskSelectorParcel[] newArray(int size) {
				return new TaskSelectorParcel[size];
			}
		};

		protected TaskSelectorParcel(Parcel src) {
			super(src);
		}

		/**
		 * Wraps the patch for writing. The Parcel constructor above rebuilds it on the reading
		 * side.
		 */
		public TaskSelectorParcel(BooleanSelector.BooleanPatch state) {
			super(state);
		}
	}
}
