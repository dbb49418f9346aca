/*
 * Supplies the Android resources the core task interface asks for: icons, colour triples, oval
 * drawables, the activity class and a default task name. Each lookup reads from the application
 * held by the Android service at call time. No state is kept, so initialize has nothing to do.
 * getIcon picks a white variant for a selected task and a grey one otherwise, and getColor returns
 * three related shades for each task colour.
 */
package io.selrera.ui.services;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Manager;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.main.MainActivity;

import java.util.Map;
import java.util.Set;

public class TaskInterface extends io.selrera.core.android.services.TaskInterface {
	@Override
	public ServiceType getServiceType() {
		// Registers under the TASK key of this class's own enum.
		return Type.TASK;
	}

	/**
	 * No other service is needed; resources come straight from the Android singleton.
	 */
	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	/**
	 * Nothing to prepare, since every method looks up resources on demand.
	 */
	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> resolvedDependencies) {

	}

	/**
	 * Key by which this service is identified; it has the single value TASK.
	 */
	public enum Type implements ServiceType {
		TASK
	}

	/**
	 * Chained identity checks map each icon to its drawable pair. selected picks the white variant
	 * and unselected the grey one. A null icon matches no branch and ends in the final else.
	 */
	@Override
	public Drawable getIcon(Manager.Task.Icon task, boolean selected) {
		// Identity comparison is enough here because the icons are enum constants.
		if (task == Manager.Task.Icon.SOUND) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_sound_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_sound_grey);
		} else if (task == Manager.Task.Icon.FLIC) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_grey);
		} else if (task == Manager.Task.Icon.BUTTON) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_button_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_button_grey);
		} else if (task == Manager.Task.Icon.INVERTED_BUTTON) {
			// INVERTED_BUTTON has its own task_button_inverted pair, separate from BUTTON's.
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_button_inverted_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_button_inverted_grey);
		} else if (task == Manager.Task.Icon.TASK) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_task_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_task_grey);
		} else if (task == Manager.Task.Icon.SMILE) {
			// SMILE maps to the task_happy drawables, so the constant and resource names differ.
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_happy_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_happy_grey);
		} else if (task == Manager.Task.Icon.BULB) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_bulb_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_bulb_grey);
		} else if (task == Manager.Task.Icon.STAR) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_star_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_star_grey);
		} else if (task == Manager.Task.Icon.LETTER) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_letter_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_letter_grey);
		} else if (task == Manager.Task.Icon.BULLS_EYE) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_bulls_eye_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_bulls_eye_grey);
		} else if (task == Manager.Task.Icon.COMMUNICATION) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_communication_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_communication_grey);
		} else if (task == Manager.Task.Icon.HOME) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_home_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_home_grey);
		} else if (task == Manager.Task.Icon.CAR) {
			if(selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_car_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_car_grey);
		} else if (task == Manager.Task.Icon.HEART) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_heart_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_heart_grey);
		} else if (task == Manager.Task.Icon.CRAZY) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_crazy_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_crazy_grey);
		} else if (task == Manager.Task.Icon.FLAG) {
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flag_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flag_grey);
		} else {
			// Any icon not matched above, including null, falls back to the FLIC drawables; for
			// example, an unlisted icon that is selected shows task_flic_white.
			if (selected)
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_white);
			else
				return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_grey);
		}
	}

	/**
	 * Each colour yields three colour ints read from resources named base, base2 and base3; for
	 * example, BLUE gives task_blue, task_blue2 and task_blue3, in that order.
	 */
	@Override
	public Triple<Integer, Integer, Integer> getColor(Manager.Task.Color color) {
		// Switching on a null colour throws NullPointerException, unlike getIcon, which tolerates
		// null.
		switch (color) {
			case RED: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_red),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_red2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_red3));
			case ORANGE: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_orange),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_orange2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_orange3));
			case GRAY: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_gray),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_gray2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_gray3));
			case BROWN: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_brown),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_brown2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_brown3));
			case TEAL: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal3));
			case BLUE: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_blue),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_blue2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_blue3));
			case PURPLE: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_purple),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_purple2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_purple3));
			case PINK: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_pink),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_pink2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_pink3));
			// Any other colour constant gets the teal triple, the same as TEAL.
			default: return new Triple<>(
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal2),
					ContextCompat.getColor(Android.getInstance().getApplication(), R.color.task_teal3));
		}
	}

	/**
	 * Builds an oval filled with the given colour, with the given width and height as its
	 * intrinsic size. Equal values such as 40 by 40 give a circle, while 60 by 40 gives a wider
	 * ellipse. A fresh drawable is returned on each call.
	 */
	@Override
	public ShapeDrawable createCircle(int width, int height, int color) {
		ShapeDrawable circle = new ShapeDrawable (new OvalShape());
		// Intrinsic height and width are the size reported to views that measure the drawable
		// before it has bounds.
		circle.setIntrinsicHeight(height);
		circle.setIntrinsicWidth(width);
		circle.getPaint().setColor(color);
		return circle;
	}

	/**
	 * Tasks are tied to MainActivity as their activity class.
	 */
	@Override
	public Class getTaskClass() {
		return MainActivity.class;
	}

	@Override
	public String translate(String name) {
		// Null or empty names are replaced by the localized default task name; any other name,
		// including one made only of spaces, is returned unchanged.
		if (name == null || name.equals(""))
			return Android.getInstance().getApplication().getString(R.string.task_default_name);
		return name;
	}
}
