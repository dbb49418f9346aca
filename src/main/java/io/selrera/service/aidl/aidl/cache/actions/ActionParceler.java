/*
 * Plug-in contract for writing and reading one action kind's settings, plus a registry that finds
 * the implementations. The registry loads them through ServiceLoader once, when the class is
 * initialised, and looks them up by type string.
 */
package io.selrera.service.aidl.aidl.cache.actions;

import android.os.Parcel;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ActionParceler<S extends Schema> {

	Manager.Entity.Kind getType();

	S unparcelSettings(Parcel parcel);

	void parcelSettings(Parcel dest, S pojo, int flags);



	static class ParcelerRegistry {

		public static List<ActionParceler> parcelers;

		static {
			parcelers = new ArrayList<>();
			// ServiceLoader creates each provider declared for ActionParceler. List order follows
			// loading order, so if two providers report the same kind, forType returns the first
			// one.
			for (ActionParceler parceler : ServiceLoader.load(ActionParceler.class))
				parcelers.add(parceler);
		}

		/**
		 * Matching compares getType().toString() with the given string, and the result is an
		 * unchecked cast to the caller's settings type.
		 */
		public static <S extends Schema> ActionParceler<S> forType(String type) {
			for (ActionParceler parceler : parcelers)
				if (parceler.getType().toString().equals(type))
					return parceler;
			throw new RuntimeException("Unknown action type: " + type);
		}
	}
}
