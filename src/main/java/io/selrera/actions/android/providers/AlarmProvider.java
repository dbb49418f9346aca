/*
 * Defines the ALARM provider type, whose data is an immutable map of alarm configurations keyed by
 * alarm id. AlarmConfiguration holds one alarm's schedule (hour, minute, days), sound choice,
 * snooze counters and the request codes of its pending intents. Setters change the schedule,
 * times, ringing and easy mode in place, while the map itself cannot change.
 * AlarmProviderSerializer writes these fields to JSON and rebuilds them, and construct creates a
 * new provider from settings, data and the disabled flag.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.WakeUpSoundField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlarmProvider extends AbstractProvider<AlarmProviderSettings, AlarmProvider.AlarmData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return getAlarmType();
	}

	public AlarmProvider(AlarmProviderSettings settings, AlarmData data, boolean disabled) {
		super(settings, data, disabled);
	}

	public Type getAlarmType() {
		return Type.ALARM;
	}

	@Override
	public Executor.Provider<AlarmProviderSettings, AlarmData> construct(AlarmProviderSettings settings, AlarmData data, boolean disabled) {
		return new AlarmProvider(settings, data, disabled);
	}

	public enum Type implements Executor.Provider.ProviderType {
		ALARM
	}

	public static class AlarmData {
		/**
		 * Keys are expected to match each value's getId, because the serializer rebuilds the map
		 * keyed by id. Two AlarmData are equal when their maps are equal, so key order does not
		 * matter.
		 */
		public final ImmutableMap<String, AlarmConfiguration> alarms;

		public AlarmData(ImmutableMap<String, AlarmConfiguration> alarms) {
			this.alarms = alarms;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			AlarmData that = (AlarmData) o;

			return alarms.equals(that.alarms);
		}
	}

	public static class AlarmConfiguration {
		private final String id;
		private String name;
		private int hour;
		private int minute;
		private List<DAY> days;
		private boolean activated;
		private float volume;
		private long triggerTime;
		private long snoozeTime;
		private int snoozeNumber;
		private int currentSnoozeNumber;
		private WakeUpSoundField.MUSIC_MODE song;
		private String customSoundPath;
		private boolean easyMode;
		private boolean ringing;
		private List<Integer> pendingIntents;
		private boolean continuous;
		private boolean increasing;

		/**
		 * Copies field by field but shares the days and pendingIntents lists with the source. A
		 * request code added to one copy therefore shows up in the other, until
		 * clearPendingIntents gives one of them a new list.
		 */
		public AlarmConfiguration(AlarmConfiguration alarmConfiguration) {
			this(
						alarmConfiguration.id,
						alarmConfiguration.name,
						alarmConfiguration.hour,
						alarmConfiguration.minute,
						alarmConfiguration.days,
						alarmConfiguration.activated,
						alarmConfiguration.volume,
						alarmConfiguration.triggerTime,
						alarmConfiguration.snoozeTime,
						alarmConfiguration.snoozeNumber,
						alarmConfiguration.currentSnoozeNumber,
						alarmConfiguration.song,
						alarmConfiguration.customSoundPath,
						alarmConfiguration.easyMode,
						alarmConfiguration.ringing,
						alarmConfiguration.pendingIntents,
						alarmConfiguration.continuous,
						alarmConfiguration.increasing);
		}

		/**
		 * The text parameter becomes the alarm's name, and both lists are stored as passed rather
		 * than copied.
		 */
		public AlarmConfiguration(String id, String text, int hour, int minute, List<DAY> days, boolean activated, float volume, long triggerTime, long snoozeTime, int snoozeNumber,
								  int currentSnoozeNumber, WakeUpSoundField.MUSIC_MODE song, String customSoundPath, boolean easyMode, boolean ringing, List<Integer> pendingIntents, boolean continuous, boolean increasing) {
			this.id = id;
			this.name = text;
			this.hour = hour;
			this.minute = minute;
			this.days = days;
			this.activated = activated;
			this.volume = volume;
			this.triggerTime = triggerTime;
			this.snoozeTime = snoozeTime;
			this.snoozeNumber = snoozeNumber;
			this.currentSnoozeNumber = currentSnoozeNumber;
			this.song = song;
			this.customSoundPath = customSoundPath;
			this.easyMode = easyMode;
			this.ringing = ringing;
			this.pendingIntents = pendingIntents;
			this.continuous = continuous;
			this.increasing = increasing;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			AlarmConfiguration that = (AlarmConfiguration) o;

			if (!Objects.equals(id, that.id)) return false;
			if (!Objects.equals(name, that.name)) return false;
			if (hour != that.hour) return false;
			if (minute != that.minute) return false;
			if (!Objects.equals(days, that.days)) return false;
			if (activated != that.activated) return false;
			// Comparing floats with != treats 0.0f and -0.0f as equal and a NaN volume as unequal
			// to itself, so an alarm whose volume is NaN never equals even a field-for-field copy
			// of itself.
			if (volume != that.volume) return false;
			if (triggerTime != that.triggerTime) return false;
			if (snoozeTime != that.snoozeTime) return false;
			if (snoozeNumber != that.snoozeNumber) return false;
			if (currentSnoozeNumber != that.currentSnoozeNumber) return false;
			if (song != that.song) return false;
			if (!Objects.equals(customSoundPath, that.customSoundPath)) return false;
			if (easyMode != that.easyMode) return false;
			if (ringing != that.ringing) return false;
			// Lists compare element by element in order, so the same days listed in a different
			// order make two alarms unequal.
			if (!Objects.equals(pendingIntents, that.pendingIntents)) return false;
			if (continuous != that.continuous) return false;
			if (increasing != that.increasing) return false;

			return true;
		}

		public String getId() {
			return id;
		}

		public List<DAY> getDays() {
			return days;
		}

		public float getVolume() {
			return volume;
		}

		public boolean isActivated() {
			return activated;
		}


		public String getName() {
			return name;
		}

		public long getTriggerTime() {
			return triggerTime;
		}

		public void setTriggerTime(long triggerTime) {
			this.triggerTime = triggerTime;
		}

		public long getSnoozeTime() {
			return snoozeTime;
		}

		public void setSnoozeTime(long snoozeTime) {
			this.snoozeTime = snoozeTime;
		}

		public int getMinute() {
			return minute;
		}

		public void setMinute(int minute) {
			this.minute = minute;
		}

		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public void setActivated(boolean activated) {
			this.activated = activated;
		}

		public int getSnoozeNumber() {
			return snoozeNumber;
		}

		public int getCurrentSnoozeNumber() {
			return currentSnoozeNumber;
		}

		public WakeUpSoundField.MUSIC_MODE getSong() {
			return song;
		}

		public boolean isRinging() {
			return ringing;
		}

		public void setRinging(boolean ringing) {
			this.ringing = ringing;
		}

		public boolean isContinuous() {
			return continuous;
		}

		public boolean isIncreasing() {
			return increasing;
		}

		public String getCustomSoundPath() {
			return customSoundPath;
		}

		public boolean isEasyMode() {
			return easyMode;
		}

		public void setEasyMode(boolean easyMode) {
			this.easyMode = easyMode;
		}

		public List<Integer> getPendingIntents() {
			return pendingIntents;
		}

		public void addPendingIntent(int requestCode) {
			// Appends to the list held right now, which may be shared with a copy. It throws if
			// that list does not support add, as with an immutable list passed to the constructor.
			pendingIntents.add(requestCode);
		}

		public void clearPendingIntents() {
			// Replaces the list instead of emptying it, so a copy that still shares the old list
			// keeps its request codes.
			pendingIntents = new ArrayList<>();
		}

		/**
		 * Constants are written to JSON by name and read back with valueOf, so renaming one stops
		 * saved alarms that use it from loading.
		 */
		public enum DAY {
			MONDAY,
			TUESDAY,
			WEDNESDAY,
			THURSDAY,
			FRIDAY,
			SATURDAY,
			SUNDAY
		}
	}
}
