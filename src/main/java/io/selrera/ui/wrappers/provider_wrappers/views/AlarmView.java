/*
 * Shows the alarms held by the alarm provider's remote store as a list of cards, and lets the user
 * add, edit, toggle and delete them. Remote store calls run on the RPCThreads worker, and their
 * results come back to the UI thread through runOnUiThread. To add or edit an alarm, the activity
 * packs a WakeUpConfigurationSettings into an Action and starts ConfigureActionActivity with
 * ADD_REQUEST_CODE or EDIT_REQUEST_CODE. handleActivityResult then turns the returned settings
 * back into an alarm through saveAlarm, which saves it and then activates it. onLoaded binds the
 * fixed views once and rebuilds the list with refreshContent on every call, while scrollY carries
 * the scroll position across an edit.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.Color;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.android.cache.providers.AlarmProvider;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.ServiceException;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.android.fields.AlarmDaysMultiSelectField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.WakeUpModeField;
import io.selrera.settings.java.fields.WakeUpSoundField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ConfigureActionActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.AlarmProviderWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments bind the ProviderActivity base to the alarm list, store, settings and wrapper
 * types. getProvider().getRemote() is used throughout as the AlarmStore that reads and writes
 * alarms.
 */
public class AlarmView extends ProviderActivity<AlarmProvider.AlarmList, AlarmProvider.AlarmStore, AlarmProviderSettings, AlarmProviderWrapper> {
    private LinearLayout alarmList;
    /**
     * Vertical offset of the ScrollView that holds alarmList. It is captured just before an alarm
     * is opened for editing and reapplied after the next refreshContent lays out its cards. It
     * starts at 0, so the first list shows from the top.
     */
    private int scrollY = 0;
    /**
     * Set when the activity was started with the go_to_add extra. handleActivityResult then
     * finishes the activity once the configure screen returns, whether the user saved or
     * cancelled.
     */
    private boolean openedForAdd = false;
    /**
     * Guards onLoaded so the view lookups and click listeners are bound once, while the list
     * itself is rebuilt on every onLoaded call.
     */
    private boolean viewsBound = false;
    private static final Logger logger = LoggerFactory.getLogger(AlarmView.class);
    /**
     * Request codes that tell handleActivityResult whether the configure screen returned a new
     * alarm or an edit of an existing one, so the two values must differ.
     */
    private static int ADD_REQUEST_CODE = 888;
    private static int EDIT_REQUEST_CODE = 889;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the superclass onCreate runs, so the layout already
        // exists during that call.
        setContentView(R.layout.provider_alarm);
        super.onCreate(savedInstanceState);
        // Reset on each creation, so only an intent carrying go_to_add makes this instance close
        // itself after the configure screen returns.
        openedForAdd = false;
        boolean add = getIntent().getBooleanExtra("go_to_add", false);
        if (add) {
            openedForAdd = true;
            // Default settings for a new alarm: activated, melody sound, name "My Alarm",
            // increasing on, regular mode and volume 50, which saveAlarm later turns into 0.5f.
            // These are the same defaults the create-new button in onLoaded uses.
            AlarmProviderWrapper.WakeUpConfigurationSettings fieldSet = new AlarmProviderWrapper.WakeUpConfigurationSettings();
            fieldSet.getActivated().getValue().value = true;
            ((SelectField.SelectFieldValue) fieldSet.getTypeField().getValue()).value = new Equatable.ScalarValue<>(WakeUpSoundField.MUSIC_MODE.MELODY);
            ((ValueField.ValueFieldValue) fieldSet.getName().getValue()).value = new Equatable.ValueBox<>("My Alarm");
            fieldSet.getIncreasing().getValue().value = true;
            ((SelectField.SelectFieldValue) fieldSet.getEasyMode().getValue()).value = new Equatable.ScalarValue<>(WakeUpModeField.MODE.REGULAR);
            ((ValueField.ValueFieldValue) fieldSet.getVolume().getValue()).value = new Equatable.ValueBox<>(50);

            // The Action wraps the settings with the wake-up configuration type, a fresh random id
            // and an empty Duration, so it can be parcelled to the configure screen.
            Action action = new Action(
                    AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString(),
                    UUID.randomUUID().toString(),
                    fieldSet,
                    new Manager.Duration());

            Intent intent = new Intent(this, ConfigureActionActivity.class);
            intent.putExtra("action", new ActionParcel(action));
            intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_ALARM);
            intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_HOLD);
            // An empty device_id marks a new alarm; the edit path puts the alarm's getSound value
            // here instead.
            intent.putExtra("device_id", "");
            startActivityForResult(intent, ADD_REQUEST_CODE);
        }
    }

    /**
     * Acts only on RESULT_OK; any other result code skips saving. In both branches the returned
     * Action's data is cast to WakeUpConfigurationSettings, so data of another type would throw
     * ClassCastException.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_REQUEST_CODE) {
                final ActionParcel actionParcel = data.getParcelableExtra("action");
                // device_id carries the getSound value that the card click put into the intent,
                // and here it serves as the id for loading the stored alarm.
                final String id = data.getStringExtra("device_id");
                final AlarmProvider.AlarmStore alarmStore = getProvider().getRemote();
                // getAlarm is a remote call, so it runs on the RPC worker. saveAlarm is then
                // called from the UI thread and posts its own save back to the worker. A
                // ServiceException from getAlarm is only logged, and the edit is dropped.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmProvider.Alarm originalAlarm;
                        try {
                            originalAlarm = alarmStore.getAlarm(id);
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // The stored alarm supplies only its getSound id and its
                                    // offsets; every other value comes from the edited settings.
                                    saveAlarm(originalAlarm, (AlarmProviderWrapper.WakeUpConfigurationSettings) actionParcel.action.getData());
                                }
                            });
                        } catch (ServiceException e) {
                            logger.error("onActivityResult", e);
                        }
                    }
                });

            } else if (requestCode == ADD_REQUEST_CODE) {
                ActionParcel actionParcel = data.getParcelableExtra("action");
                AlarmProviderWrapper.WakeUpConfigurationSettings fieldSet = (AlarmProviderWrapper.WakeUpConfigurationSettings) actionParcel.action.getData();
                // Random id for the new alarm. getSound returns it, so saveAlarm keeps it as the
                // id used for saving and activation.
                final String tempId = UUID.randomUUID().toString();
                // Placeholder alarm. saveAlarm reads only getSound and getOffsets from it, so the
                // other values returned here never reach the store.
                AlarmProvider.Alarm newAlarm = new AlarmProvider.Alarm() {

                    @Override
                    public String getSound() {
                        return tempId;
                    }

                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public int getHour() {
                        return 0;
                    }

                    @Override
                    public int getMinute() {
                        return 0;
                    }

                    @Override
                    public List<AlarmProvider.DAY> getDays() {
                        return new ArrayList<AlarmProvider.DAY>();
                    }

                    @Override
                    public boolean isActivated() {
                        return false;
                    }

                    @Override
                    public float getVolume() {
                        return 0;
                    }

                    @Override
                    public long getTriggerTime() {
                        return 0;
                    }

                    @Override
                    public long getSnoozeUntil() {
                        return 0;
                    }

                    @Override
                    public int getRepeatCount() {
                        return 0;
                    }

                    @Override
                    public int getRingDuration() {
                        return 0;
                    }

                    @Override
                    public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                        return WakeUpSoundField.MUSIC_MODE.MELODY;
                    }

                    @Override
                    public String getTrackName() {
                        return "";
                    }

                    @Override
                    public boolean isRepeating() {
                        return false;
                    }

                    @Override
                    public boolean isSilent() {
                        return false;
                    }

                    @Override
                    public List<Integer> getOffsets() {
                        return new ArrayList<Integer>();
                    }

                    @Override
                    public boolean isNotify() {
                        return false;
                    }

                    @Override
                    public boolean isSmart() {
                        return false;
                    }
                };
                // No remote read is needed for a new alarm, so saveAlarm is called directly from
                // the UI thread rather than after a worker round trip.
                saveAlarm(newAlarm, fieldSet);
            }
        } // if
        // Runs for every result code, so an add flow started from the go_to_add extra closes this
        // screen even when the user cancels.
        if (openedForAdd)
            finish();
    }

    /**
     * Binds the create-new button once, guarded by viewsBound, then rebuilds the alarm list on
     * every call.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!viewsBound) {
            // alarmList is kept in a field because refreshContent and the card listeners use it
            // later.
            alarmList = (LinearLayout) findViewById(R.id.provider_alarm_list);
            TextView text = (TextView) findViewById(R.id.provider_alarm_create_new_text);
            text.setTypeface(UiService.Fonts.fontRegular);
            LinearLayout newActionButton = (LinearLayout) findViewById(R.id.provider_alarm_create_new);
            // The ripple drawable is set only on Lollipop and later; older versions keep the
            // layout's background.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newActionButton.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
            }
            // Starts the configure screen for a new alarm with the same defaults as the go_to_add
            // path in onCreate. openedForAdd is not set here, so the list stays open after the
            // result.
            newActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmProviderWrapper.WakeUpConfigurationSettings fieldSet = new AlarmProviderWrapper.WakeUpConfigurationSettings();
                    fieldSet.getActivated().getValue().value = true;
                    ((SelectField.SelectFieldValue) fieldSet.getTypeField().getValue()).value = new Equatable.ScalarValue<>(WakeUpSoundField.MUSIC_MODE.MELODY);
                    ((ValueField.ValueFieldValue) fieldSet.getName().getValue()).value = new Equatable.ValueBox<>("My Alarm");
                    fieldSet.getIncreasing().getValue().value = true;
                    ((SelectField.SelectFieldValue) fieldSet.getEasyMode().getValue()).value = new Equatable.ScalarValue<>(WakeUpModeField.MODE.REGULAR);
                    ((ValueField.ValueFieldValue) fieldSet.getVolume().getValue()).value = new Equatable.ValueBox<>(50);

                    Action action = new Action(
                            AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString(),
                            UUID.randomUUID().toString(),
                            fieldSet,
                            new Manager.Duration());

                    Intent intent = new Intent(AlarmView.this, ConfigureActionActivity.class);
                    intent.putExtra("action", new ActionParcel(action));
                    intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_ALARM);
                    intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_HOLD);
                    intent.putExtra("device_id", "");
                    startActivityForResult(intent, ADD_REQUEST_CODE);
                }
            });
            LinearLayout newActionButtonBackground = (LinearLayout) findViewById(R.id.provider_alarm_create_new_background);

            // The create-new area's background is the config2 color passed through
            // HelpFunctions.toTranslucent.
            newActionButtonBackground.setBackgroundColor(HelpFunctions.toTranslucent(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.config2)));
            viewsBound = true;
        } // if
        // Called outside the guard so that every load refreshes the cards.
        refreshContent();
    }

    /**
     * Formats an hour from 0 to 23 and a minute for display, following the device's 12- or 24-hour
     * setting. A minute from 0 to 59 always gets two digits. In 12-hour form the hour is not
     * padded: 0:05 gives "12:05 AM", 12:30 gives "12:30 PM" and 13:07 gives "1:07 PM". In 24-hour
     * form both parts are padded, so 9:05 gives "09:05".
     */
    public static String getTimeString(int hour, int minute) {
        String minuteStr = "" + (minute < 10 ? "0" : "") + minute;
        if (!DateFormat.is24HourFormat(Android.getInstance().getApplication())) {
            if (hour >= 12) {
                return ((hour != 12 ? (hour - 12) : 12) + "") + ":" + minuteStr + " PM";
            } else {
                return ((hour != 0 ? hour : 12) + "") + ":" + minuteStr + " AM";
            }
        } else {
            String hourStr = "" + (hour < 10 ? "0" : "") + hour;
            return hourStr + ":" + minuteStr;
        }
    }

    /**
     * Maps the provider's day enum to the settings field's day enum one to one. The default branch
     * throws for any value outside the seven cases, and a null day fails at the switch with
     * NullPointerException.
     */
    AlarmDaysMultiSelectField.Day toDayField(AlarmProvider.DAY day) {
        switch (day) {
            case MONDAY:
                return AlarmDaysMultiSelectField.Day.MONDAY;
            case TUESDAY:
                return AlarmDaysMultiSelectField.Day.TUESDAY;
            case WEDNESDAY:
                return AlarmDaysMultiSelectField.Day.WEDNESDAY;
            case THURSDAY:
                return AlarmDaysMultiSelectField.Day.THURSDAY;
            case FRIDAY:
                return AlarmDaysMultiSelectField.Day.FRIDAY;
            case SATURDAY:
                return AlarmDaysMultiSelectField.Day.SATURDAY;
            case SUNDAY:
                return AlarmDaysMultiSelectField.Day.SUNDAY;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Inverse of toDayField. saveAlarm uses it to turn the days selected in the settings back into
     * provider days, with the same throwing rules.
     */
    AlarmProvider.DAY toProviderDay(AlarmDaysMultiSelectField.Day day) {
        switch (day) {
            case MONDAY:
                return AlarmProvider.DAY.MONDAY;
            case TUESDAY:
                return AlarmProvider.DAY.TUESDAY;
            case WEDNESDAY:
                return AlarmProvider.DAY.WEDNESDAY;
            case THURSDAY:
                return AlarmProvider.DAY.THURSDAY;
            case FRIDAY:
                return AlarmProvider.DAY.FRIDAY;
            case SATURDAY:
                return AlarmProvider.DAY.SATURDAY;
            case SUNDAY:
                return AlarmProvider.DAY.SUNDAY;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Loads all alarms from the remote store on the RPC worker, then replaces the cards on the UI
     * thread. A ServiceException from getAlarms is only logged and leaves the old cards in place.
     */
    @Override
    protected void refreshContent() {
        final AlarmProvider.AlarmStore alarmStore = getProvider().getRemote();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AlarmProvider.Alarm> alarms = alarmStore.getAlarms();
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            // The old cards are removed before the new ones are added, so repeated
                            // refreshes do not stack duplicates. invalidate and requestLayout ask
                            // for a redraw after removeAllViewsInLayout.
                            alarmList.removeAllViewsInLayout();
                            alarmList.invalidate();
                            alarmList.requestLayout();
                            // One-element array so the anonymous classes can write and read the
                            // last card built. After the loop it holds the card of the last alarm,
                            // or null when there are none.
                            final ClickableCardView[] viewHolder = new ClickableCardView[]{null};
                            for (final AlarmProvider.Alarm alarm : alarms) {
                                // The card is inflated with attachToRoot false; the view later
                                // added to alarmList is the one with id activity_alarm found
                                // inside it.
                                ClickableCardView card = (ClickableCardView) getLayoutInflater().inflate(R.layout.item_alarm_scroll, alarmList, false);

                                TextView timeView = (TextView) card.findViewById(R.id.activity_alarm_time);
                                timeView.setText(getTimeString(alarm.getHour(), alarm.getMinute()));

                                TextView iconTextView = (TextView) card.findViewById(R.id.activity_alarm_icon_text);
                                iconTextView.setText(alarm.isActivated() ? "Activated" : "Disabled");

                                // Repeating alarms get an empty days text; the others get one
                                // letter per weekday from addDayLabels.
                                if (alarm.isRepeating()) {
                                    TextView daysTextView = (TextView) card.findViewById(R.id.activity_alarm_days_text);
                                    daysTextView.setText("");
                                } else {
                                    LinearLayout daysTextView = (LinearLayout) card.findViewById(R.id.activity_alarm_days);
                                    addDayLabels(daysTextView, alarm);
                                }

                                // The icon's drawable follows isActivated, matching the Activated
                                // or Disabled label set above.
                                ImageView callActivateAlarm = (ImageView) card.findViewById(R.id.activity_alarm_icon);
                                if (alarm.isActivated()) {
                                    callActivateAlarm.setBackground(ContextCompat.getDrawable(AlarmView.this, R.drawable.action_alarm_icon_activated));
                                } else {
                                    callActivateAlarm.setBackground(ContextCompat.getDrawable(AlarmView.this, R.drawable.action_alarm_icon));
                                }

                                RelativeLayout editButton = (RelativeLayout) card.findViewById(R.id.activity_alarm_icon_wrapper);
                                // Tapping the icon toggles activation. The wrapper forwards every
                                // getter to the shown alarm except isActivated, which it negates.
                                // The alarm it captures is the one from this refresh, so it
                                // reflects the state at the time the list was built.
                                editButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        final AlarmProvider.Alarm updatedAlarm = new AlarmProvider.Alarm() {
                                            @Override
                                            public String getSound() {
                                                return alarm.getSound();
                                            }

                                            @Override
                                            public String getName() {
                                                return alarm.getName();
                                            }

                                            @Override
                                            public int getHour() {
                                                return alarm.getHour();
                                            }

                                            @Override
                                            public int getMinute() {
                                                return alarm.getMinute();
                                            }

                                            @Override
                                            public List<AlarmProvider.DAY> getDays() {
                                                return alarm.getDays();
                                            }

                                            @Override
                                            public boolean isActivated() {
                                                // An active alarm is saved as inactive, and an
                                                // inactive one as active.
                                                return !alarm.isActivated();
                                            }

                                            @Override
                                            public float getVolume() {
                                                return alarm.getVolume();
                                            }

                                            @Override
                                            public long getTriggerTime() {
                                                return alarm.getTriggerTime();
                                            }

                                            @Override
                                            public long getSnoozeUntil() {
                                                return alarm.getSnoozeUntil();
                                            }

                                            @Override
                                            public int getRepeatCount() {
                                                return alarm.getRepeatCount();
                                            }

                                            @Override
                                            public int getRingDuration() {
                                                return alarm.getRingDuration();
                                            }

                                            @Override
                                            public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                                                return alarm.getMusicMode();
                                            }

                                            @Override
                                            public String getTrackName() {
                                                return alarm.getTrackName();
                                            }

                                            @Override
                                            public boolean isRepeating() {
                                                return alarm.isRepeating();
                                            }

                                            @Override
                                            public boolean isSilent() {
                                                return alarm.isSilent();
                                            }

                                            @Override
                                            public List<Integer> getOffsets() {
                                                return alarm.getOffsets();
                                            }

                                            @Override
                                            public boolean isNotify() {
                                                return alarm.isNotify();
                                            }

                                            @Override
                                            public boolean isSmart() {
                                                return alarm.isSmart();
                                            }
                                        };

                                        // On the RPC worker, save runs before activateAlarm, so a
                                        // ServiceException from save is logged and activateAlarm
                                        // is not reached. activateAlarm goes to the store of the
                                        // executor looked up by the ALARM type, with the alarm's
                                        // getSound value as the id.
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    alarmStore.save(updatedAlarm);
                                                    AlarmProvider.AlarmStore activateStore = ExecutorMirror.getInstance().<AlarmProviderSettings, AlarmProvider.AlarmList, AlarmProvider.AlarmStore>getExecutor(io.selrera.actions.android.providers.AlarmProvider.Type.ALARM.toString()).getRemote();
                                                    activateStore.activateAlarm(alarm.getSound());
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }
                                });

                                RelativeLayout layout = ((RelativeLayout) card.findViewById(R.id.activity_alarm_ripple));
                                final ClickableCardView clickable = ((ClickableCardView) card.findViewById(R.id.activity_alarm));

                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    layout.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
                                }

                                // A null or empty name falls back to the default alarm name
                                // string.
                                TextView nameView = (TextView) card.findViewById(R.id.activity_alarm_name);
                                nameView.setText(alarm.getName() != null && !alarm.getName().isEmpty() ? alarm.getName() :
                                        Android.getInstance().getApplication().getString(R.string.activity_main_alarm_default_name));

                                // Overwritten on each pass, so only the last card's reference
                                // survives the loop.
                                viewHolder[0] = clickable;

                                LinearLayout delete = (LinearLayout) card.findViewById(R.id.activity_alarm_remove);
                                // Deletes through the ALARM executor's store, by the alarm's
                                // getSound id, on the RPC worker. This listener does not rebuild
                                // the list itself, and a ServiceException is only logged.
                                delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    AlarmProvider.AlarmStore deleteStore = ExecutorMirror.getInstance().<AlarmProviderSettings, AlarmProvider.AlarmList, AlarmProvider.AlarmStore>getExecutor(io.selrera.actions.android.providers.AlarmProvider.Type.ALARM.toString()).getRemote();
                                                    deleteStore.deleteAlarm(alarm.getSound());
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }
                                });

                                // Tapping the card opens the configure screen with settings filled
                                // in from this alarm, which is the reverse of the mapping in
                                // saveAlarm.
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlarmProviderWrapper.WakeUpConfigurationSettings action = new AlarmProviderWrapper.WakeUpConfigurationSettings();
                                        action.getTimeField().getValue().hour = alarm.getHour();
                                        action.getTimeField().getValue().minute = alarm.getMinute();

                                        ((ValueField.ValueFieldValue) action.getName().getValue()).value = new Equatable.ValueBox<>(alarm.getName());
                                        // isNotify is shown in the increasing field, and saveAlarm
                                        // reads that field back into isNotify. Volume is held as a
                                        // fraction from 0 to 1 and shown as a whole percent,
                                        // truncated: 0.5f gives 50 and 0.755f gives 75.
                                        action.getIncreasing().getValue().value = alarm.isNotify();
                                        ((ValueField.ValueFieldValue) action.getVolume().getValue()).value = new Equatable.ValueBox<>((int)(alarm.getVolume() * 100));
                                        action.getAudioFileField().getValue().path = alarm.getTrackName();
                                        action.getActivated().getValue().value = alarm.isActivated();
                                        // Each provider day is added to the field's selected set
                                        // through toDayField.
                                        for (AlarmProvider.DAY day : alarm.getDays()) {
                                            ((GenericMultiSelectField.MultiSelectFieldValue) action.getDayField().getValue()).selected
                                                    .add(new Equatable.ObjectValue<>(toDayField(day)));
                                        }

                                        ((SelectField.SelectFieldValue) action.getTypeField().getValue()).value = new Equatable.ScalarValue<>(alarm.getMusicMode());
                                        // Repeating maps to REGULAR and non-repeating to ADVANCED.
                                        // saveAlarm sets repeating only when the mode is REGULAR,
                                        // so the round trip keeps the flag.
                                        if (alarm.isRepeating())
                                            ((SelectField.SelectFieldValue) action.getEasyMode().getValue()).value = new Equatable.ScalarValue<>(WakeUpModeField.MODE.REGULAR);
                                        else
                                            ((SelectField.SelectFieldValue) action.getEasyMode().getValue()).value = new Equatable.ScalarValue<>(WakeUpModeField.MODE.ADVANCED);

                                        Action cacheAction = new Action(
                                                AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString(),
                                                UUID.randomUUID().toString(),
                                                action,
                                                new Manager.Duration());
                                        // Saves the scroll position so that the refresh after
                                        // editing can restore it through the layout listener
                                        // below. The cast requires alarmList's direct parent to be
                                        // a ScrollView.
                                        scrollY = ((ScrollView) alarmList.getParent()).getScrollY();
                                        Intent intent = new Intent(AlarmView.this, ConfigureActionActivity.class);
                                        intent.putExtra("action", new ActionParcel(cacheAction));
                                        intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_ALARM);
                                        intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_HOLD);
                                        // The alarm's getSound value goes in device_id so that
                                        // handleActivityResult can load the stored alarm with
                                        // getAlarm.
                                        intent.putExtra("device_id", alarm.getSound());
                                        startActivityForResult(intent, EDIT_REQUEST_CODE);
                                    }
                                });
                                alarmList.addView(clickable);
                            } // for(alarms)
                            // With no alarms there is no card to lay out or scroll, so the UI task
                            // stops here.
                            if (viewHolder[0] == null)
                                return;
                            // Margins of 7dp on every side are set on the last card only; the
                            // other cards keep the layout params they already have.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7));
                            viewHolder[0].setLayoutParams(params);
                            // Restores the scroll position saved when an alarm was opened for
                            // editing. The listener runs on the first global layout of this card
                            // and then removes itself.
                            viewHolder[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    viewHolder[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    ((ScrollView) (alarmList.getParent())).setScrollY(scrollY);
                                }
                            });
                        } // run()
                    });
                } catch (ServiceException e) {
                    logger.error("providerUpdated", e);
                }
            }
        });
    }

    /**
     * Builds a fixed alarm from the edited settings, then saves and activates it on the RPC
     * worker. The settings are read on the calling thread into final locals, so the anonymous
     * alarm returns a snapshot that later changes to fieldSet do not affect. From the given alarm,
     * only getSound (the id) and getOffsets are kept.
     */
    private void saveAlarm(final AlarmProvider.Alarm alarm, AlarmProviderWrapper.WakeUpConfigurationSettings fieldSet) {
        // Each cast requires the field to hold the value type that the defaults and the card click
        // put in: a String name, an Integer volume and enum modes. Any other type throws
        // ClassCastException.
        final String name = (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) fieldSet.getName().getValue()).value).value;
        final int hour = fieldSet.getTimeField().getValue().hour;
        final int minute = fieldSet.getTimeField().getValue().minute;
        // repeat is true only for REGULAR mode; ADVANCED or any other value gives false.
        final boolean repeat = ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) fieldSet.getEasyMode().getValue()).value).value == WakeUpModeField.MODE.REGULAR;
        // Converts the integer percent to a float from 0 to 1: 50 gives 0.5f and 100 gives 1.0f.
        final float volume = ((Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) fieldSet.getVolume().getValue()).value).value).intValue() / 100f;
        final String path = fieldSet.getAudioFileField().getValue().path;
        final WakeUpSoundField.MUSIC_MODE tone = (WakeUpSoundField.MUSIC_MODE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) fieldSet.getTypeField().getValue()).value).value;
        // A fresh list of provider days converted from the selected day values; an empty selection
        // gives an empty list.
        final List<AlarmProvider.DAY> days = new ArrayList<>();
        for (Object day : ((GenericMultiSelectField.MultiSelectFieldValue) fieldSet.getDayField().getValue()).selected) {
            days.add(toProviderDay((AlarmDaysMultiSelectField.Day) ((Equatable.ObjectValue) day).value));
        }
        // The increasing field is stored as isNotify, matching the reverse mapping in the card
        // click.
        final boolean notify = fieldSet.getIncreasing().getValue().value;
        final AlarmProvider.Alarm newAlarm = new AlarmProvider.Alarm() {
            @Override
            public String getSound() {
                return alarm.getSound();
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getHour() {
                return hour;
            }

            @Override
            public int getMinute() {
                return minute;
            }

            @Override
            public List<AlarmProvider.DAY> getDays() {
                return days;
            }

            @Override
            public float getVolume() {
                return volume;
            }

            @Override
            public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                return tone;
            }

            @Override
            public String getTrackName() {
                return path;
            }

            @Override
            public boolean isRepeating() {
                return repeat;
            }

            @Override
            public List<Integer> getOffsets() {
                return alarm.getOffsets();
            }

            @Override
            public boolean isNotify() {
                return notify;
            }

            // Values not edited on the configure screen are fixed: not smart, not silent, counters
            // and times zero. isActivated always returns true, regardless of the settings'
            // activated field.
            @Override
            public boolean isSmart() {
                return false;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public int getRingDuration() {
                return 0;
            }

            @Override
            public int getRepeatCount() {
                return 0;
            }

            @Override
            public long getSnoozeUntil() {
                return 0;
            }

            @Override
            public boolean isActivated() {
                return true;
            }

            @Override
            public long getTriggerTime() {
                return 0;
            }
        };
        // The store is taken on the calling thread, and the remote calls run in order on the RPC
        // worker: save, then activateAlarm with the same id. A ServiceException from save skips
        // activation and is only logged.
        final AlarmProvider.AlarmStore alarmStore = getProvider().getRemote();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    alarmStore.save(newAlarm);
                    alarmStore.activateAlarm(newAlarm.getSound());
                } catch (ServiceException e) {
                    logger.error("save", e);
                }
            }
        });
    }

    /**
     * Appends one TextView per DAY constant to the container, in the enum's declaration order.
     * Letters for days contained in the alarm's days get the regular font; the rest keep the
     * default typeface. Each call adds new views, and refreshContent calls it once for each
     * freshly inflated card.
     */
    public void addDayLabels(LinearLayout scrollContainer, AlarmProvider.Alarm alarm) {
        for (AlarmProvider.DAY day : AlarmProvider.DAY.values()) {
            TextView textView = new TextView(this);
            String dayString = "";
            switch (day) {
                case MONDAY:
                    dayString = "M ";
                    break;
                case TUESDAY:
                    dayString = "T ";
                    break;
                case WEDNESDAY:
                    dayString = "W ";
                    break;
                case THURSDAY:
                    dayString = "T ";
                    break;
                case FRIDAY:
                    dayString = "F ";
                    break;
                case SATURDAY:
                    dayString = "S ";
                    break;
                case SUNDAY:
                    // Only Sunday's label has no trailing space.
                    dayString = "S";
                    break;
            }
            textView.setText(dayString);
            // Every label gets a 15sp text size, whether or not its day is selected.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (alarm.getDays().contains(day)) {
                textView.setTypeface(UiService.Fonts.fontRegular);
            }
            scrollContainer.addView(textView);
        }
    }
}
