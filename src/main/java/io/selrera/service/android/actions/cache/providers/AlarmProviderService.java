/*
 * Bridges the alarm provider's AlarmConfiguration records to the service-side Alarm, AlarmList and
 * AlarmStore types. Reads (getProviderData, getAlarm, getAlarms) run on the caller's thread and
 * wrap each configuration in an Alarm view. Each getter of that view delegates to the
 * configuration every time it is called, so the view holds no copied field values. Writes (save,
 * activateAlarm, deleteAlarm, settings and disable) are wrapped in Runnables for
 * Threads.getInstance().submit and reach the AlarmProviderExecuter from there. Day enums are
 * translated by constant name, except that getProviderData uses an explicit switch.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.actions.android.providers.AlarmProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.AlarmProvider.Alarm;
import io.selrera.service.android.cache.providers.AlarmProvider.AlarmList;
import io.selrera.service.android.cache.providers.AlarmProvider.AlarmStore;
import io.selrera.service.android.cache.providers.AlarmProvider.DAY;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.WakeUpSoundField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmProviderService implements ProviderService<AlarmProviderSettings, AlarmProvider.AlarmData, AlarmProvider, AlarmProviderExecuter, AlarmList, AlarmStore> {
    /**
     * The list records which alarms exist at the moment this method runs. Later additions or
     * removals in the alarms map do not appear in the returned AlarmList, while each Alarm still
     * reads its own configuration live.
     */
    @Override
    public AlarmList getProviderData(AlarmProvider provider) {
        final List<Alarm> alarms = new ArrayList<>();
        // Only the map's values are walked. The keys are dropped, so an Alarm from this list
        // exposes only what its configuration's getters return.
        Iterator<AlarmProvider.AlarmConfiguration> iterator = provider.getData().alarms.values().iterator();
        while (iterator.hasNext()) {
            // config is a fresh local on each pass of the loop, so each anonymous Alarm captures
            // its own configuration rather than the last one iterated.
            final AlarmProvider.AlarmConfiguration config = iterator.next();
            alarms.add(new Alarm() {
                @Override
                public int getHour() {
                    return config.getHour();
                }

                @Override
                public int getMinute() {
                    return config.getMinute();
                }

                // A new list is built on every call, so editing the returned list does not change
                // the configuration.
                @Override
                public List<DAY> getDays() {
                    List<DAY> days = new ArrayList<>();
                    for (AlarmProvider.AlarmConfiguration.DAY day : config.getDays()) {
                        // Each of the seven provider constants maps to the service constant of the
                        // same name, in the configuration's order. For example, [MONDAY, FRIDAY]
                        // yields [DAY.MONDAY, DAY.FRIDAY]. Any other constant reaches default, and
                        // an unchecked RuntimeException with no message escapes getDays.
                        switch (day) {
                            case MONDAY:
                                days.add(DAY.MONDAY);
                                break;
                            case TUESDAY:
                                days.add(DAY.TUESDAY);
                                break;
                            case WEDNESDAY:
                                days.add(DAY.WEDNESDAY);
                                break;
                            case THURSDAY:
                                days.add(DAY.THURSDAY);
                                break;
                            case FRIDAY:
                                days.add(DAY.FRIDAY);
                                break;
                            case SATURDAY:
                                days.add(DAY.SATURDAY);
                                break;
                            case SUNDAY:
                                days.add(DAY.SUNDAY);
                                break;
                            default:
                                throw new RuntimeException();
                        }
                    }
                    return days;
                }

                @Override
                public String getName() {
                    return config.getName();
                }

                @Override
                public boolean isActivated() {
                    return config.isActivated();
                }

                // getSound returns the configuration's id. save passes getSound as the first
                // AlarmConfiguration constructor argument, so a view that is saved back keeps that
                // value in the same position.
                @Override
                public String getSound() {
                    return config.getId();
                }

                @Override
                public float getVolume() {
                    return config.getVolume();
                }

                @Override
                public long getTriggerTime() {
                    return config.getTriggerTime();
                }

                // Several getters read configuration members under other names. getSnoozeUntil
                // returns the snooze time, getRepeatCount the snooze number and getRingDuration
                // the current snooze number. Among the booleans, isRepeating reads isEasyMode,
                // isSilent reads isRinging, isSmart reads isContinuous and isNotify reads
                // isIncreasing.
                @Override
                public long getSnoozeUntil() {
                    return config.getSnoozeTime();
                }

                @Override
                public int getRepeatCount() {
                    return config.getSnoozeNumber();
                }

                @Override
                public int getRingDuration() {
                    return config.getCurrentSnoozeNumber();
                }

                @Override
                public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                    return config.getSong();
                }

                @Override
                public String getTrackName() {
                    return config.getCustomSoundPath();
                }

                @Override
                public boolean isRepeating() {
                    return config.isEasyMode();
                }

                @Override
                public boolean isSilent() {
                    return config.isRinging();
                }

                // The configuration's list is returned without a copy here, so changes a caller
                // makes may land in whatever list getPendingIntents hands out.
                @Override
                public List<Integer> getOffsets() {
                    return config.getPendingIntents();
                }

                @Override
                public boolean isSmart() {
                    return config.isContinuous();
                }

                @Override
                public boolean isNotify() {
                    return config.isIncreasing();
                }
            });
        }
        // The AlarmList returns the same ArrayList instance on every getAlarms call. A removal
        // made through one caller's result is therefore seen by the next caller.
        return new AlarmList() {
            @Override
            public List<? extends Alarm> getAlarms() {
                return alarms;
            }
        };
    }

    /**
     * Each AlarmStore is bound to a single executer. Its reads go straight to
     * executer.getProvider().getData() on the calling thread, while its writes are submitted as
     * Runnables.
     */
    @Override
    public AlarmStore getRemoteProvider(final AlarmProviderExecuter executer) {
        return new AlarmStore() {
            @Override
            public void save(final Alarm alarm) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Both the day conversion and every alarm getter run inside run(), so the
                        // alarm's values are read when the task executes, not when save is called.
                        // If a DAY has no provider constant of the same name, valueOf throws
                        // IllegalArgumentException inside run() rather than from save itself.
                        List<AlarmProvider.AlarmConfiguration.DAY> days = new ArrayList<>();
                        for (DAY day : alarm.getDays()) {
                            days.add(AlarmProvider.AlarmConfiguration.DAY.valueOf(day.name()));
                        }
                        // The eighteen arguments are passed in a fixed order. Swapping same-typed
                        // getters here, such as hour and minute or any of the booleans, would
                        // still compile and would store values in the wrong fields.
                        executer.saveAlarm(new AlarmProvider.AlarmConfiguration(alarm.getSound(), alarm.getName(), alarm.getHour(), alarm.getMinute(), days, alarm.isActivated(), alarm.getVolume(), alarm.getTriggerTime(), alarm.getSnoozeUntil(), alarm.getRepeatCount(), alarm.getRingDuration(), alarm.getMusicMode(), alarm.getTrackName(), alarm.isRepeating(), alarm.isSilent(), alarm.getOffsets(), alarm.isSmart(), alarm.isNotify()));
                    }
                });
            }

            // activateAlarm always passes true to setAlarm along with the id.
            @Override
            public void activateAlarm(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.setAlarm(id, true);
                    }
                });
            }

            @Override
            public void deleteAlarm(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.deleteAlarm(id);
                    }
                });
            }

            // Unlike the writes, the lookup is synchronous. The result is null when the alarms map
            // holds no entry for the id, so callers must check before using it.
            @Override
            public Alarm getAlarm(String id) throws ServiceException {
                final AlarmProvider.AlarmConfiguration configuration = executer.getProvider().getData().alarms.get(id);
                return configuration != null ? new Alarm() {
                    @Override
                    public int getHour() {
                        return configuration.getHour();
                    }

                    @Override
                    public int getMinute() {
                        return configuration.getMinute();
                    }

                    // Days are converted with valueOf on the constant name rather than the switch
                    // used in getProviderData. An unmatched constant therefore raises
                    // IllegalArgumentException instead of a bare RuntimeException.
                    @Override
                    public List<DAY> getDays() {
                        List<DAY> days = new ArrayList<>();
                        for (AlarmProvider.AlarmConfiguration.DAY day : configuration.getDays()) {
                            days.add(DAY.valueOf(day.name()));
                        }
                        return days;
                    }

                    @Override
                    public String getName() {
                        return configuration.getName();
                    }

                    @Override
                    public boolean isActivated() {
                        return configuration.isActivated();
                    }

                    @Override
                    public String getSound() {
                        return configuration.getId();
                    }

                    @Override
                    public float getVolume() {
                        return configuration.getVolume();
                    }

                    @Override
                    public long getTriggerTime() {
                        return configuration.getTriggerTime();
                    }

                    @Override
                    public long getSnoozeUntil() {
                        return configuration.getSnoozeTime();
                    }

                    @Override
                    public int getRepeatCount() {
                        return configuration.getSnoozeNumber();
                    }

                    @Override
                    public int getRingDuration() {
                        return configuration.getCurrentSnoozeNumber();
                    }

                    @Override
                    public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                        return configuration.getSong();
                    }

                    @Override
                    public String getTrackName() {
                        return configuration.getCustomSoundPath();
                    }

                    @Override
                    public boolean isRepeating() {
                        return configuration.isEasyMode();
                    }

                    @Override
                    public boolean isSilent() {
                        return configuration.isRinging();
                    }

                    @Override
                    public List<Integer> getOffsets() {
                        return configuration.getPendingIntents();
                    }

                    @Override
                    public boolean isSmart() {
                        return configuration.isContinuous();
                    }

                    @Override
                    public boolean isNotify() {
                        return configuration.isIncreasing();
                    }
                } : null;
            }

            // A fresh list of live views is built on each call, in the order the map's values
            // iterator yields them. Unlike getProviderData's AlarmList, the list is not shared
            // between calls.
            @Override
            public List<Alarm> getAlarms() throws ServiceException {
                final List<Alarm> alarms = new ArrayList<>();
                Iterator<AlarmProvider.AlarmConfiguration> iterator = executer.getProvider().getData().alarms.values().iterator();
                while (iterator.hasNext()) {
                    final AlarmProvider.AlarmConfiguration config = iterator.next();
                    alarms.add(new Alarm() {
                        @Override
                        public int getHour() {
                            return config.getHour();
                        }

                        @Override
                        public int getMinute() {
                            return config.getMinute();
                        }

                        @Override
                        public List<DAY> getDays() {
                            List<DAY> days = new ArrayList<>();
                            for (AlarmProvider.AlarmConfiguration.DAY day : config.getDays()) {
                                days.add(DAY.valueOf(day.name()));
                            }
                            return days;
                        }

                        @Override
                        public String getName() {
                            return config.getName();
                        }

                        @Override
                        public boolean isActivated() {
                            return config.isActivated();
                        }

                        @Override
                        public String getSound() {
                            return config.getId();
                        }

                        @Override
                        public float getVolume() {
                            return config.getVolume();
                        }

                        @Override
                        public long getTriggerTime() {
                            return config.getTriggerTime();
                        }

                        @Override
                        public long getSnoozeUntil() {
                            return config.getSnoozeTime();
                        }

                        @Override
                        public int getRepeatCount() {
                            return config.getSnoozeNumber();
                        }

                        @Override
                        public int getRingDuration() {
                            return config.getCurrentSnoozeNumber();
                        }

                        @Override
                        public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                            return config.getSong();
                        }

                        @Override
                        public String getTrackName() {
                            return config.getCustomSoundPath();
                        }

                        @Override
                        public boolean isRepeating() {
                            return config.isEasyMode();
                        }

                        @Override
                        public boolean isSilent() {
                            return config.isRinging();
                        }

                        @Override
                        public List<Integer> getOffsets() {
                            return config.getPendingIntents();
                        }

                        @Override
                        public boolean isSmart() {
                            return config.isContinuous();
                        }

                        @Override
                        public boolean isNotify() {
                            return config.isIncreasing();
                        }
                    });
                }
                return alarms;
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The settings must be AlarmProviderSettings, or the cast throws ClassCastException before
                // anything is queued.
                updateSettings((AlarmProviderSettings) settings);
            }

            public void updateSettings(final AlarmProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }

            // The boolean is captured when setDisabled is called, so the task applies that value
            // even if the caller's own state changes before the task runs.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return AlarmProvider.Type.ALARM;
    }
}
