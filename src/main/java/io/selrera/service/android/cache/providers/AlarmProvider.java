/*
 * Declares the alarm data and the remote store that manages it. AlarmList is the cached provider
 * data and wraps a list of Alarm values; AlarmStore saves, activates, deletes and fetches alarms
 * by an id string. Alarm compares and hashes by all eighteen of its getters, so any difference in
 * a single field makes two alarms unequal.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.WakeUpSoundField;
import java.util.List;
import java.util.Objects;

public interface AlarmProvider {

	public abstract class AlarmList extends ProviderData {
		/**
		 * The wildcard lets a list of any Alarm subtype serve as the value; equality still goes
		 * through List.equals, element by element in order.
		 */
		public abstract List<? extends AlarmProvider.Alarm> getAlarms();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AlarmList)) return false;
			AlarmList that = (AlarmList) o;
			return Objects.equals(getAlarms(), that.getAlarms());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getAlarms());
		}
	}

	public interface AlarmStore extends RemoteProvider<AlarmProviderSettings> {
		void save(AlarmProvider.Alarm alarm) throws ServiceException;
		void activateAlarm(String id) throws ServiceException;
		void deleteAlarm(String id) throws ServiceException;
		AlarmProvider.Alarm getAlarm(String id) throws ServiceException;
		List<AlarmProvider.Alarm> getAlarms() throws ServiceException;
	}

	/**
	 * Declared Monday first, so MONDAY has ordinal 0 and SUNDAY ordinal 6, which is the order
	 * compareTo and EnumSet follow.
	 */
	public enum DAY {
		MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
	}

	public abstract class Alarm {
		public abstract int getHour();
		public abstract int getMinute();
		public abstract List<AlarmProvider.DAY> getDays();
		public abstract String getName();
		public abstract boolean isActivated();
		public abstract String getSound();
		public abstract float getVolume();
		public abstract long getTriggerTime();
		public abstract long getSnoozeUntil();
		public abstract int getRepeatCount();
		public abstract int getRingDuration();
		public abstract WakeUpSoundField.MUSIC_MODE getMusicMode();
		public abstract String getTrackName();
		public abstract boolean isRepeating();
		public abstract boolean isSilent();
		public abstract List<Integer> getOffsets();
		public abstract boolean isSmart();
		public abstract boolean isNotify();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Alarm)) return false;
			Alarm that = (Alarm) o;
			// Values that change while an alarm runs, such as getTriggerTime, getSnoozeUntil and
			// getRepeatCount, take part, so an alarm whose getSnoozeUntil moves from 0 to a later
			// time no longer equals its earlier copy. getVolume is boxed to Float, whose equals
			// compares bits, so 0.0f and -0.0f differ.
			return Objects.equals(getHour(), that.getHour())
					&& Objects.equals(getMinute(), that.getMinute())
					&& Objects.equals(getDays(), that.getDays())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isActivated(), that.isActivated())
					&& Objects.equals(getSound(), that.getSound())
					&& Objects.equals(getVolume(), that.getVolume())
					&& Objects.equals(getTriggerTime(), that.getTriggerTime())
					&& Objects.equals(getSnoozeUntil(), that.getSnoozeUntil())
					&& Objects.equals(getRepeatCount(), that.getRepeatCount())
					&& Objects.equals(getRingDuration(), that.getRingDuration())
					&& Objects.equals(getMusicMode(), that.getMusicMode())
					&& Objects.equals(getTrackName(), that.getTrackName())
					&& Objects.equals(isRepeating(), that.isRepeating())
					&& Objects.equals(isSilent(), that.isSilent())
					&& Objects.equals(getOffsets(), that.getOffsets())
					&& Objects.equals(isSmart(), that.isSmart())
					&& Objects.equals(isNotify(), that.isNotify());
		}

		@Override
		public int hashCode() {
			// A getter added here but not to equals would give equal alarms different hash codes
			// and break HashMap and HashSet lookups.
			return Objects.hash(getHour(), getMinute(), getDays(), getName(), isActivated(), getSound(), getVolume(), getTriggerTime(), getSnoozeUntil(), getRepeatCount(), getRingDuration(), getMusicMode(), getTrackName(), isRepeating(), isSilent(), getOffsets(), isSmart(), isNotify());
		}
	}
}
