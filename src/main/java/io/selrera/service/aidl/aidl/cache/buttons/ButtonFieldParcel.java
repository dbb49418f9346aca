/*
 * Parcels keyed collections of button field selectors. The outer ButtonFieldParcel and the nested
 * SelectorParcel, a PairParcel, both write String keys and FieldSelector items. Each item goes
 * through FieldParcel, which encodes a button Field as its ordinal and each state as a
 * BooleanSelector<FieldData> wrapped in EntryParcel. SelectorParcel repeats the outer class's
 * hooks line for line, so both write keys and items the same way. Changing one without the other
 * makes their encodings differ.
 */
package io.selrera.service.aidl.aidl.cache.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.patch.ParcelableField;
import io.selrera.cache.parcel.ParcelableFlag;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields.FieldData;
import io.selrera.service.cache.buttons.Field;

public class ButtonFieldParcel extends io.selrera.cache.parcel2.SelectorParcel {

	public static final Parcelable.Creator<ButtonFieldParcel> CREATOR = new Parcelable.Creator<ButtonFieldParcel>() {
		@Override
		public ButtonFieldParcel createFromParcel(Parcel parcel) {
			return new ButtonFieldParcel(parcel);
		}

		@Override
		public ButtonFieldParcel[] newArray(int size) {
			return new ButtonFieldParcel[size];
		}
	};

	/**
	 * The only constructor reads from a Parcel, so outer instances are built by CREATOR or by
	 * subclasses.
	 */
	protected ButtonFieldParcel(Parcel in) {
		super(in);
	}

	@Override
	protected void writeKey(Parcel out, Object s, int flags) {
		// Keys are cast to String. A key of another type throws ClassCastException, and null is
		// written as a null string.
		writeString(out, (String) s, flags);
	}

	@Override
	protected void writeItem(Parcel out, State state, int flags) {
		// Items must be FieldSelectors and are handed to writeFieldValue for nested wrapping.
		writeFieldValue(out, (FieldSelector) state, flags);
	}

	@Override
	protected String readKey(Parcel in) {
		return readText(in);
	}

	@Override
	protected State readItem(Parcel in) {
		// readItem must read exactly what writeItem wrote, here one nested FieldParcel.
		return readFieldValue(in);
	}


	protected void writeString(Parcel out, String s, int flags) {
		out.writeString(s);
	}

	protected String readText(Parcel in) {
		return in.readString();
	}



	protected void writeFieldValue(Parcel out, FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>> state, int flags) {
		// The selector is wrapped in a FieldParcel and written as a nested parcelable through
		// ParcelHelper.
		ParcelHelper.write(out, new FieldParcel(state), flags);
	}

	protected FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>> readFieldValue(Parcel in) {
		// Reads back the nested FieldParcel and returns its fieldMap.
		return ParcelHelper.read(in, FieldParcel.CREATOR).fieldMap;
	}



	/**
	 * Fills in ParcelableField's hooks for button fields: each key becomes a Field ordinal and
	 * each state becomes a nested EntryParcel.
	 */
	public static class FieldParcel extends ParcelableField {
		// Fields are encoded by their enum ordinal.
		@Override
		protected void writeField(Parcel out, Object key, int flags) {
			// The ordinal depends on the declaration order of the buttons Field enum, so
			// reordering its constants changes what gets written.
			out.writeInt(((Field) key).ordinal());
		}
		@Override
		protected Field readField(Parcel in) {
			// An int that does not index into Field.values() throws
			// ArrayIndexOutOfBoundsException.
			return Field.values()[in.readInt()];
		}
		@Override
		protected void writeState(Parcel out, State state, int flags) {
			// Field states must be BooleanSelectors. Anything else fails the cast.
			writeEntry(out, (BooleanSelector) state, flags);
		}
		@Override
		protected State readState(Parcel in) {
			return readEntry(in);
		}

		public static final Parcelable.Creator<FieldParcel> CREATOR = new Parcelable.Creator<FieldParcel>() {
			@Override
			public FieldParcel createFromParcel(Parcel parcel) {
				return new FieldParcel(parcel);
			}

			@Override
			public FieldParcel[] newArray(int size) {
				return new FieldParcel[size];
			}
		};

		protected FieldParcel(Parcel src) {
			super(src);
		}

		/**
		 * Wraps a FieldSelector for writing, while the Parcel constructor above rebuilds one for
		 * reading.
		 */
		public FieldParcel(FieldSelector state) {
			super(state);
		}

		protected void writeEntry(Parcel out, BooleanSelector<FieldData> state, int flags) {
			ParcelHelper.write(out, new EntryParcel(state), flags);
		}
		protected BooleanSelector<FieldData> readEntry(Parcel in) {
			// Unwraps the flag from the rebuilt EntryParcel, which mirrors writeEntry.
			return ParcelHelper.read(in, EntryParcel.CREATOR).flag;
		}

		/**
		 * Binds ParcelableFlag to FieldData and adds the CREATOR that readEntry uses.
		 */
		public static class EntryParcel extends ParcelableFlag<FieldData> {
			public static final Parcelable.Creator<EntryParcel> CREATOR = new Parcelable.Creator<EntryParcel>() {
				@Override
				public EntryParcel createFromParcel(Parcel parcel) {
					return new EntryParcel(parcel);
				}

				@Override
				public EntryParcel[] newArray(int size) {
					return new EntryParcel[size];
				}
			};

			protected EntryParcel(Parcel src) {
				super(src);
			}

			public EntryParcel(BooleanSelector<FieldData> flag) {
				super(flag);
			}
		}
	}


	/**
	 * A PairParcel that carries a SelectorPatch, using the same key and item encoding as the outer
	 * class.
	 */
	public static class SelectorParcel extends io.selrera.cache.parcel2.SelectorParcel.PairParcel {

		public static final Parcelable.Creator<SelectorParcel> CREATOR = new Parcelable.Creator<SelectorParcel>() {
			@Override
			public SelectorParcel createFromParcel(Parcel parcel) {
				return new SelectorParcel(parcel);
			}

			@Override
			public SelectorParcel[] newArray(int size) {
				return new SelectorParcel[size];
			}
		};

		protected SelectorParcel(Parcel in) {
			super(in);
		}

		/**
		 * Wraps a selector patch for writing, and CREATOR rebuilds it through the Parcel
		 * constructor.
		 */
		public SelectorParcel(Selector.SelectorPatch o) {
			super(o);
		}

		@Override
		protected void writeKey(Parcel out, Object s, int flags) {
			// Keys must be Strings here as well, the same as in the outer writeKey.
			writeString(out, (String) s, flags);
		}

		@Override
		protected void writeItem(Parcel out, State state, int flags) {
			// Each item goes through writeFieldValue, which uses the shared FieldParcel.
			writeFieldValue(out, (FieldSelector) state, flags);
		}

		@Override
		protected String readKey(Parcel in) {
			return readText(in);
		}

		@Override
		protected State readItem(Parcel in) {
			return readFieldValue(in);
		}


		protected void writeString(Parcel out, String s, int flags) {
			out.writeString(s);
		}

		protected String readText(Parcel in) {
			return in.readString();
		}



		protected void writeFieldValue(Parcel out, FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>> state, int flags) {
			// Uses the same FieldParcel as the outer class, so items nest in the same way.
			ParcelHelper.write(out, new FieldParcel(state), flags);
		}

		protected FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>> readFieldValue(Parcel in) {
			// Reads back the nested FieldParcel and returns its fieldMap, which mirrors
			// writeFieldValue.
			return ParcelHelper.read(in, FieldParcel.CREATOR).fieldMap;
		}
	}
}
