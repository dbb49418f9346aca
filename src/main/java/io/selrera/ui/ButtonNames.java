/*
 * Picks the label shown for a button. A non-empty name from the caller always wins. Otherwise a
 * default string resource, chosen by the button's SPU kind, is read from the application.
 */
package io.selrera.ui;

import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.SPU;

public class ButtonNames {
	public static String getDisplayName(String info, String spuName){
		SPU spu = SPU.getSPUEnum(spuName);
		return resolveName(info,spu);
	}


	/**
	 * Each case reads its own default through the application context. The default is used only
	 * when info is null or empty.
	 */
	public static String resolveName(String info, SPU spu){
		try {
			switch (spu) {
				case FLIC:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name));
				case UNKNOWN:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_unknown));
				case FIND_MY_PHONE:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_find));
				case LIGHT:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_lights));
				case ATTENTION:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_location));
				case AUDIO:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_music));
				case SELFIE:
					return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_selfie));
			}
		}catch(IllegalArgumentException e){
			return getName(info, Android.getInstance().getApplication().getString(R.string.activity_main_default_name_unknown));
		}
		// Reached for any SPU constant without a case above, and returns an empty string even when
		// info is set.
		return "";
	}

	private static String getName(String info, String name) {
		// Null and empty info both count as no name. For example, info "Kitchen" returns
		// "Kitchen", while null returns the resource default.
		return (info == null || info.isEmpty()) ? name : info;
	}
}
