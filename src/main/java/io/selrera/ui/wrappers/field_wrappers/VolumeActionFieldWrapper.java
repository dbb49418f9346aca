/*
 * Builds the volume action list from caller flags, adding an option with a localized label only
 * for each enabled action.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class VolumeActionFieldWrapper extends EnumListFieldWrapper<VolumeActionField, VolumeActionField.VOLUME_ACTION> {

	public VolumeActionFieldWrapper(VolumeActionField field, String fieldName, Notice notice, boolean modeUp, boolean modeDown, boolean setAmount, boolean modeMute) {
		super(field, fieldName, notice, buildOptions(modeUp, modeDown, setAmount, modeMute));
	}

	/**
	 * Static because it runs in the super() argument, before the instance exists. Options appear
	 * in the fixed order UP, DOWN, SET, MUTE whatever the flags: modeUp and modeMute true with the
	 * others false gives [UP, MUTE], and all four false gives an empty list.
	 */
	private static ImmutableList<Pair2<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>, String>> buildOptions(boolean modeUp, boolean modeDown, boolean setAmount, boolean modeMute) {
		ImmutableList.Builder<Pair2<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>, String>> builder = new ImmutableList.Builder<>();
		if (modeUp) {
			// Each entry pairs the enum value, wrapped as a ScalarValue, with the text the user
			// sees.
			builder.add(new Pair2<>(new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.UP), Android.getInstance().getApplication().getString(R.string.setting_volume_action_up)));
		}
		if (modeDown) {
			builder.add(new Pair2<>(new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.DOWN), Android.getInstance().getApplication().getString(R.string.setting_volume_action_down)));
		}
		if (setAmount) {
			builder.add(new Pair2<>(new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.SET), Android.getInstance().getApplication().getString(R.string.setting_volume_action_set)));
		}
		if (modeMute) {
			builder.add(new Pair2<>(new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.MUTE), Android.getInstance().getApplication().getString(R.string.setting_volume_action_mute)));
		}

		return builder.build();
	}
}
