/*
 * Drives field wrappers of several action editors under Robolectric and checks that what a user
 * does in each field's view lands in that action's settings object. Each test takes the wrapper's
 * default settings, asks for its field wrappers and builds a view through the createView callback.
 * It then types, clicks, slides or answers a started screen, and idles the main looper so posted
 * work runs before the settings are read. setUp builds all wake-up fields into a live activity and
 * keeps their views in field order. Provider-backed fields get their data through UiProcess and
 * are validated before their view is built.
 */
package io.selrera.ui.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.HomeConnectProviderExecuter;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.util.Pair2;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.java.cache.providers.IRProvider;
import io.selrera.settings.android.fields.AlarmDaysMultiSelectField;
import io.selrera.settings.android.actions.EggClockSettings;
import io.selrera.settings.android.actions.ListAppRequirement;
import io.selrera.settings.android.actions.SendIntentSettings;
import io.selrera.settings.android.actions.ConditionalAction;
import io.selrera.settings.android.actions.DeviceEnabledAction;
import io.selrera.settings.android.actions.PlaySoundSettings;
import io.selrera.settings.android.actions.SendEmailSettings;
import io.selrera.settings.android.actions.SendSmsSettings;
import io.selrera.settings.java.actions.ChromeCastActionSettings;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.settings.java.actions.HomeConnectActionSettings;
import io.selrera.settings.java.actions.LifxActionSettings;
import io.selrera.settings.java.actions.LightColorAction;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.SettingKeysField;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.TextMultiKeyField;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import io.selrera.settings.java.fields.WakeUpModeField;
import io.selrera.settings.java.fields.WakeUpSoundField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.action_wrappers.ChromeCastActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.EggClockActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.HomeConnectActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.LaunchApplicationActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.LifxActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.LifxLanActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.PlaySoundActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.SendEmailActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.SendSMSActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.SlackActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.UberActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.UnifiedRemoteActionActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.SendIntentActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.ir.IRActionWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.provider_wrappers.AlarmProviderWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * An alarm is configured through the wake-up action's own field wrappers, as the configure screen
 * shows them: each kind of field writes what the user picks into the settings the alarm reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldWrappersTest {
    /**
     * A support-library activity: the color picker is found through its support fragment manager,
     * and the time picker through the platform one.
     */
    private FragmentActivity activity;
    /**
     * The wake-up settings that every setUp field writes into; the wake-up tests read their
     * results from here.
     */
    private AlarmProviderWrapper.WakeUpConfigurationSettings settings;
    /**
     * Holds one view per setUp field in field order, so index 0 is the name and index 7 is the
     * increasing switch.
     */
    private final List<View> views = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UiProcess.start();
        // setup() takes the activity through create, start and resume, so views can be attached
        // and dialog fragments shown.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlarmProviderWrapper.WakeUpConfigurationActionWrapper wrapper = new AlarmProviderWrapper.WakeUpConfigurationActionWrapper();
        // The same settings object is handed to getFieldWrappers below, so what the views write is
        // what the tests read.
        settings = wrapper.defaultSettings();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        // Order: name, time, mode, days, sound, audio file, volume, increasing.
        for (FieldWrapper fieldWrapper : wrapper.getFieldWrappers(settings)) {
            fieldWrapper.createView(activity, container, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(View view) {
                    views.add(view);
                }
            });
            // Runs whatever the view creation posted before the next field is built.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects root and every descendant that is an instance of type, depth first and in child
     * order. Subclasses count, so asking for TextView also yields EditText and CheckBox views.
     * Returns an empty list when nothing matches.
     */
    private static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void typedNameIsTheAlarmsName() {
        ((EditText) views.get(0).findViewById(R.id.field_generic_input_text)).setText("Morning");
        // The name is read right after setText with no looper idle, so it is expected to be
        // written on each text change.
        assertEquals("Morning", settings.getName().getValue().value.value);
    }

    @Test
    public void pickedModeIsTheAlarmsModeAndShowsTheDays() {
        // Only the mode field's subtree is searched, so a Repeat label elsewhere on the screen
        // cannot be clicked.
        for (TextView option : find(views.get(2).findViewById(R.id.field_mode_field_mode), TextView.class)) {
            if (option.getText().toString().equals("Repeat")) {
                option.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The option labelled Repeat is expected to set the ADVANCED mode, and that mode is
        // expected to reveal the day picker, view 3.
        assertEquals(WakeUpModeField.MODE.ADVANCED, settings.getEasyMode().getValue().value.value);
        assertEquals(View.VISIBLE, views.get(3).getVisibility());
    }

    @Test
    public void checkedDayIsOneOfTheAlarmsDays() {
        List<CheckBox> days = find(views.get(3), CheckBox.class);
        // There is one box per weekday; the check below expects the first one to be Monday.
        assertEquals(7, days.size());
        // A tap goes to the day's row; its box only shows the state.
        ((View) days.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new ObjectValue is built for the lookup, so the selected set is expected to match by
        // value rather than by identity.
        assertTrue(settings.getDayField().getValue().selected.contains(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.MONDAY)));
    }

    @Test
    public void pickedOwnSoundIsTheAlarmsSoundAndAsksForTheFile() {
        // The label comes from the app's strings, so the match holds in whatever language the
        // resources supply.
        String custom = activity.getString(R.string.setting_wakeup_sound_drive_custom);
        for (TextView label : find(views.get(4).findViewById(R.id.field_generic_select_list), TextView.class)) {
            if (label.getText().toString().equals(custom)) {
                ((View) label.getParent()).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WakeUpSoundField.MUSIC_MODE.CUSTOM, settings.getTypeField().getValue().value.value);
        // Picking the custom sound is expected to reveal the audio file field, view 5.
        assertEquals(View.VISIBLE, views.get(5).getVisibility());
    }

    @Test
    public void slidVolumeIsTheAlarmsVolume() {
        ((SeekBar) views.get(6).findViewById(R.id.field_generic_slider_seekbar)).setProgress(40);
        // SeekBar.setProgress reports the change as not coming from the user, and the volume is
        // still expected to follow it.
        assertEquals(Integer.valueOf(40), settings.getVolume().getValue().value.value);
    }

    @Test
    public void switchedOnIncreasingMakesTheAlarmGrowLouder() {
        ((Switch) views.get(7).findViewById(R.id.field_boolean_switch)).setChecked(true);
        // setChecked fires the switch's change listener at once, so no looper idle is needed
        // before the check.
        assertTrue(settings.getIncreasing().getValue().value);
    }

    @Test
    public void pickedDeviceFromTheProviderIsTheCastTarget() throws Exception {
        UiProcess.provideChromeCast("Kitchen", "Hall");
        ChromeCastActionWrapper wrapper = new ChromeCastActionWrapper();
        ChromeCastActionSettings castSettings = wrapper.defaultSettings();
        // The first field picks the device among those the provider has found.
        FieldWrapper devices = wrapper.getFieldWrappers(castSettings).get(0);
        // In this file, validate() runs before createView for every provider-backed field.
        devices.validate();
        final List<View> created = new ArrayList<>();
        devices.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are clicked through the label's parent, the row itself, the same way as in the
        // other list fields here.
        for (TextView label : find(created.get(0).findViewById(R.id.field_generic_select_list), TextView.class)) {
            if (label.getText().toString().equals("Hall")) {
                ((View) label.getParent()).performClick();
            }
        }
        // Unlike the typed fields, this test calls commit() before reading, and the pick is
        // expected in the settings once commit returns.
        devices.commit();
        // The stored value is the address the provider gave for Hall, not the name shown in the
        // list.
        assertEquals("127.0.0.2", castSettings.getChromeCastField().getValue().value.value);
    }

    @Test
    public void castActionOpensBeforeTheProviderHasFoundADevice() throws Exception {
        // The provider cache holds no Chromecast entry yet.
        UiProcess.provide("LIFX");
        ChromeCastActionWrapper wrapper = new ChromeCastActionWrapper();
        FieldWrapper devices = wrapper.getFieldWrappers(wrapper.defaultSettings()).get(0);
        devices.validate();
        // With no entry for this provider, the field is expected to show the empty-list text
        // rather than fail.
        assertTrue(UiProcess.shows(create(devices), activity.getString(R.string.global_no_items)));
    }

    @Test
    public void appFoundBySearchIsTheAppToLaunch() {
        // Two installed apps, each with a package name and a label, so the search below has one
        // match and one miss.
        for (String[] app : new String[][]{{"com.example.maps", "Maps"}, {"com.example.mail", "Mail"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            // Registers the package with Robolectric's package manager, so the app list field can
            // list it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        LaunchApplicationActionWrapper wrapper = new LaunchApplicationActionWrapper();
        ListAppRequirement launch = wrapper.defaultSettings();
        // The second field searches the installed apps.
        FieldWrapper apps = wrapper.getFieldWrappers(launch).get(1);
        final List<View> created = new ArrayList<>();
        apps.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) created.get(0).findViewById(R.id.field_generic_search_select_search)).setText("MAP");
        // Lets the filter run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (TextView label : find(created.get(0).findViewById(R.id.field_generic_select_list), TextView.class)) {
            shown.add(label.getText().toString());
            if (label.getText().toString().equals("Maps")) {
                ((View) label.getParent()).performClick();
            }
        }
        assertTrue(shown.contains("Maps"));
        // Typing MAP keeps Maps and drops Mail, so the search is expected to ignore case.
        assertTrue(!shown.contains("Mail"));
        // The stored value is the package name, not the label that was clicked.
        assertEquals("com.example.maps", launch.getAppListField().getValue().value.packageName);
    }

    @Test
    public void typedSecondsAreTheCastSkipAsANumber() {
        ChromeCastActionWrapper wrapper = new ChromeCastActionWrapper();
        ChromeCastActionSettings castSettings = wrapper.defaultSettings();
        // The last field takes the seconds to skip as digits.
        FieldWrapper seconds = wrapper.getFieldWrappers(castSettings).get(6);
        final List<View> created = new ArrayList<>();
        seconds.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        ((EditText) created.get(0).findViewById(R.id.field_generic_input_text)).setText("30");
        // The typed text is expected back as an Integer, converted on each change with no idle.
        assertEquals(Integer.valueOf(30), castSettings.getSkipField().getValue().value.value);
    }

    /**
     * Taps the alarm's time text (view 1), sets 7:30 in the platform time picker and presses its
     * positive button. The looper is idled after the tap because the fragment transaction that
     * shows the dialog is committed asynchronously, and findFragmentByTag returns null until it
     * runs. It is idled again after the press so any work the button posted has run.
     */
    private void pickHalfPastSevenInTheAlarmsTimeField() {
        views.get(1).findViewById(R.id.field_date_time_dialog_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(7, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeSetInThePickerIsTheAlarmsTime() {
        pickHalfPastSevenInTheAlarmsTimeField();
        // The hour and the minute are stored as separate values.
        assertEquals(Integer.valueOf(7), settings.getTimeField().getValue().hour);
        assertEquals(Integer.valueOf(30), settings.getTimeField().getValue().minute);
    }

    @Test
    public void timeSetInThePickerIsThatAlarmsTimeWhenAnotherTimeFieldIsShown() {
        // A second time field, made after the alarm's own, as on a screen with two time fields.
        AlarmProviderWrapper.WakeUpConfigurationActionWrapper wrapper = new AlarmProviderWrapper.WakeUpConfigurationActionWrapper();
        AlarmProviderWrapper.WakeUpConfigurationSettings other = wrapper.defaultSettings();
        // This extra field writes to other, and building its view puts two time fields on the
        // activity at once.
        create(wrapper.getFieldWrappers(other).get(1));
        pickHalfPastSevenInTheAlarmsTimeField();
        // The picked time is expected on the field whose text was tapped, not on the field built
        // last.
        assertEquals(Integer.valueOf(7), settings.getTimeField().getValue().hour);
        assertEquals(Integer.valueOf(30), settings.getTimeField().getValue().minute);
    }

    @Test
    public void typedMinutesAreTheEggClocksCountdown() {
        EggClockActionWrapper wrapper = new EggClockActionWrapper();
        EggClockSettings clock = wrapper.defaultSettings();
        // The second field is the countdown's length.
        FieldWrapper countdown = wrapper.getFieldWrappers(clock).get(1);
        final List<View> created = new ArrayList<>();
        countdown.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        ((EditText) created.get(0).findViewById(R.id.field_delay_minutes)).setText("4");
        // The countdown is stored as whole minutes.
        assertEquals(Integer.valueOf(4), clock.getCountField().getValue().minutes);
    }

    @Test
    public void savedCategoriesAreTheIntentsCategories() {
        SendIntentActionWrapper wrapper = new SendIntentActionWrapper();
        SendIntentSettings intent = wrapper.defaultSettings();
        // The second field collects the intent's categories one at a time.
        FieldWrapper categories = wrapper.getFieldWrappers(intent).get(1);
        final List<View> created = new ArrayList<>();
        categories.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        EditText input = (EditText) created.get(0).findViewById(R.id.field_text_multi_input_text);
        input.setText("android.intent.category.DEFAULT");
        // Saving moves the typed text into the list and clears the box, as the next check shows.
        created.get(0).findViewById(R.id.field_text_multi_input_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        // Text typed and not saved is kept when the screen is left.
        input.setText("android.intent.category.BROWSABLE");
        // Pausing is expected to take the unsaved text as one more input.
        categories.onPause();
        // Both the saved text and the text taken on pause are inputs, in the order they were
        // entered.
        assertEquals(Arrays.asList("android.intent.category.DEFAULT", "android.intent.category.BROWSABLE"), intent.getCategoriesField().getValue().inputs);
        // Only the saved entry is drawn as a row; the text taken on pause is in the settings but
        // not in the list view.
        assertEquals(1, ((LinearLayout) created.get(0).findViewById(R.id.field_text_multi_input_texts)).getChildCount());
    }

    @Test
    public void pickedGroupOfTheLifxLightsIsTheTargetGroup() throws Exception {
        LifxProviderExecuter executer = new LifxProviderExecuter();
        // A light as the LIFX cloud lists it: group id and name, then location id and name.
        LifxProvider.LifxLight lamp = new LifxProvider.LifxLight("d073d5", "u-1", "Lamp", true, true, true, 0f, 0f, 3500, 1f, true, "g-1", "Kitchen", "l-1", "Home");
        // One light and an empty group map are supplied, so the group and location rows asserted
        // below come from the light's own ids and names.
        executer.update(new LifxProvider(new LifxProviderSettings(), new LifxProvider.LifxData("client", "secret", "token", "refresh",
                ImmutableMap.of("d073d5", lamp), ImmutableMap.<String, LifxProvider.LifxGroup>of()), false));
        UiProcess.provideFrom(executer);
        LifxActionWrapper wrapper = new LifxActionWrapper();
        LifxActionSettings lifx = wrapper.defaultSettings();
        // The second field picks the lights, by location, group or one by one.
        FieldWrapper lights = wrapper.getFieldWrappers(lifx).get(1);
        lights.validate();
        final List<View> created = new ArrayList<>();
        lights.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Every TextView in the field is searched, so labels at each level of the list are
        // collected.
        for (TextView label : find(created.get(0), TextView.class)) {
            rows.add(label.getText().toString());
            if (label.getText().toString().equals("Home - Kitchen")) {
                ((View) label.getParent()).performClick();
            }
        }
        // Rows are labelled location, location - group and location - group - light, joined with "
        // - ".
        assertTrue(rows.containsAll(Arrays.asList("Home", "Home - Kitchen", "Home - Kitchen - Lamp")));
        // Picking the group row stores location id l-1 and group id g-1, with null in the third
        // place.
        assertTrue(lifx.getLightTarget().getValue().selected.contains(new LocationGroupIdField.LocationGroupIdValue("l-1", "g-1", null)));
    }

    /** Makes the wrapper's view as the configure screen does. */
    private View create(FieldWrapper wrapper) {
        final List<View> created = new ArrayList<>();
        wrapper.createView(activity, new LinearLayout(activity), new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View view) {
                created.add(view);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return created.get(0);
    }

    /** Answers the screen the wrapper started; the configure screen hands the result to the wrapper that owns its request code. */
    private Intent answer(FieldWrapper wrapper, Intent data) {
        // Takes the next started-for-result intent from Robolectric's record; the click before
        // this call must have started one, or started is null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails the test if the wrapper does not claim the request code of the screen it started.
        assertTrue(wrapper.matchesRequestCode(started.requestCode));
        wrapper.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so that a test can check which screen was asked for.
        return started.intent;
    }

    @Test
    public void pickedFileIsTheSoundToPlay() {
        // Granted up front so that no permission prompt stands between the tap on the file field
        // and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PlaySoundActionWrapper wrapper = new PlaySoundActionWrapper();
        PlaySoundSettings sound = wrapper.defaultSettings();
        // The first field picks the audio file.
        FieldWrapper file = wrapper.getFieldWrappers(sound).get(0);
        View view = create(file);
        view.findViewById(R.id.field_file_text).performClick();
        Intent picker = answer(file, new Intent().setData(Uri.parse("file:///sdcard/Music/bell.mp3")));
        // The picker was asked for audio files of any subtype.
        assertEquals("audio/*", picker.getType());
        assertEquals("/sdcard/Music/bell.mp3", sound.getAudioFileField().getValue().path);
        // The field shows only the file name, which is the last path segment.
        assertEquals("bell.mp3", ((TextView) view.findViewById(R.id.field_file_text)).getText().toString());
    }

    @Test
    public void pickedPlaceIsTheRidesPickup() {
        UberActionWrapper wrapper = new UberActionWrapper();
        ConditionalAction ride = wrapper.defaultSettings();
        // The first field is the pickup address, picked on the places screen.
        FieldWrapper pickup = wrapper.getFieldWrappers(ride).get(0);
        View view = create(pickup);
        view.findViewById(R.id.field_adress_input_text).performClick();
        // The places screen's answer carries the name and the coordinates as extras.
        answer(pickup, new Intent().putExtra("name", "Central Station").putExtra("latitude", 59.33).putExtra("longitude", 18.06));
        assertEquals("Central Station", ride.getPrimaryField().getValue().name);
        assertEquals(Double.valueOf(59.33), ride.getPrimaryField().getValue().latitude);
        assertEquals(Double.valueOf(18.06), ride.getPrimaryField().getValue().longitude);
    }

    @Test
    public void actionConfiguredInUnifiedRemoteIsTheUriToRun() {
        UnifiedRemoteActionActionWrapper wrapper = new UnifiedRemoteActionActionWrapper();
        DeviceEnabledAction remote = wrapper.defaultSettings();
        FieldWrapper action = wrapper.getFieldWrappers(remote).get(0);
        create(action).findViewById(R.id.field_unified_remote_action_button).performClick();
        Intent configure = answer(action, new Intent().putExtra("com.unifiedremote.EXTRA_URI", "unifiedremote://remote/Unified.Media/play_pause"));
        // The button is expected to start the other app's configure action, and the URI that comes
        // back is stored unchanged.
        assertEquals("com.unifiedremote.ACTION_URI_CONFIGURE", configure.getAction());
        assertEquals("unifiedremote://remote/Unified.Media/play_pause", remote.getDeviceField().getValue().uri);
    }

    @Test
    public void savedExtraIsOneOfTheIntentsExtras() {
        SendIntentActionWrapper wrapper = new SendIntentActionWrapper();
        SendIntentSettings intent = wrapper.defaultSettings();
        // The fifth field collects the intent's extras: key, value type and value.
        View view = create(wrapper.getFieldWrappers(intent).get(4));
        ((EditText) view.findViewById(R.id.field_text_multi_key_input_key)).setText("count");
        ((Spinner) view.findViewById(R.id.field_text_multi_key_input_value_type)).setSelection(TextMultiKeyField.Data.VALUE_TYPE.INT.ordinal());
        ((EditText) view.findViewById(R.id.field_text_multi_key_input_value)).setText("3");
        // The key count, the type INT and the value 3 are saved together as one entry.
        view.findViewById(R.id.field_text_multi_key_input_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value is kept as text with its type beside it, not converted to a number.
        assertEquals(Arrays.asList(new Triple<>("count", TextMultiKeyField.Data.VALUE_TYPE.INT, "3")), intent.getExtrasField().getValue().inputs);
        // The saved entry is drawn with its key.
        assertTrue(UiProcess.shows(view, "count"));
    }

    @Test
    public void typedNumberIsOneOfTheMessagesReceivers() {
        SendSMSActionWrapper wrapper = new SendSMSActionWrapper();
        SendSmsSettings sms = wrapper.defaultSettings();
        View view = create(wrapper.getFieldWrappers(sms).get(0));
        EditText number = (EditText) view.findViewById(R.id.field_phone_contact_number);
        number.setText("+46701234567");
        // Leaving the box takes the typed number as a receiver.
        number.getOnFocusChangeListener().onFocusChange(number, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The number fills both places of the pair, and the box is cleared for the next number.
        assertEquals(Arrays.asList(new Pair2<>("+46701234567", "+46701234567")), sms.getReceiversField().getValue().phoneNumbers);
        assertEquals("", number.getText().toString());
    }

    @Test
    public void numberTypedWhenSavingIsOneReceiver() {
        SendSMSActionWrapper wrapper = new SendSMSActionWrapper();
        SendSmsSettings sms = wrapper.defaultSettings();
        FieldWrapper receivers = wrapper.getFieldWrappers(sms).get(0);
        View view = create(receivers);
        ((EditText) view.findViewById(R.id.field_phone_contact_number)).setText("+46701234567");
        // The configure screen: the keyboard is open while typing, saving pauses the fields, then the keyboard closes.
        receivers.onKeyboardShown();
        receivers.onPause();
        receivers.onKeyboardHidden(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry is expected, even though both the pause and the closing keyboard see
        // the typed number.
        assertEquals(Arrays.asList(new Pair2<>("+46701234567", "+46701234567")), sms.getReceiversField().getValue().phoneNumbers);
    }

    @Test
    public void typedAddressIsOneOfTheMailsReceivers() {
        SendEmailActionWrapper wrapper = new SendEmailActionWrapper();
        SendEmailSettings mail = wrapper.defaultSettings();
        View view = create(wrapper.getFieldWrappers(mail).get(0));
        EditText address = (EditText) view.findViewById(R.id.field_email_address_number);
        address.setText("anna@example.com");
        address.getOnFocusChangeListener().onFocusChange(address, false);
        shadowOf(Looper.getMainLooper()).idle();
        // As with the text-message receivers, leaving the box takes the address and stores it in
        // both places of the pair.
        assertEquals(Arrays.asList(new Pair2<>("anna@example.com", "anna@example.com")), mail.receiversField().getValue().emails);
    }

    @Test
    public void colorAppliedInThePickerIsTheLightsColor() {
        LifxLanActionWrapper wrapper = new LifxLanActionWrapper();
        LightColorAction light = wrapper.defaultSettings();
        // The fourth field shows the color and opens the picker.
        create(wrapper.getFieldWrappers(light).get(3)).findViewById(R.id.field_light_color_preview_color).performClick();
        // Lets the fragment transaction that shows the color dialog run, so the tag lookup below
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a support-library dialog fragment, found by its tag.
        Dialog picker = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("colorpickup")).getDialog();
        ((SeekBar) picker.findViewById(R.id.popup_color_picker_content_saturation)).setProgress(75);
        // Pressing apply hands the picked color to the field.
        picker.findViewById(R.id.popup_color_picker_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A saturation progress of 75 becomes 0.75, so the slider works in hundredths.
        assertEquals(0.75f, light.getColor().getValue().saturation, 0.001f);
    }

    /** A dishwasher with an Eco program that has one option, and an action set to that appliance and program. */
    private static HomeConnectActionSettings ecoDishwasher(HomeConnectActionWrapper wrapper) {
        HomeConnectProvider.Program eco = new HomeConnectProvider.Program("Eco 50", "Dishcare.Eco50", Collections.singletonList(
                new HomeConnectProvider.ProgramOption("Start in", "BSH.Common.Option.StartInRelative", "seconds",
                        Arrays.asList(new HomeConnectProvider.OptionValue("0", "Now"), new HomeConnectProvider.OptionValue("3600", "In an hour")))));
        HomeConnectProviderExecuter executer = new HomeConnectProviderExecuter();
        // The first appliance type is used; nothing in these tests depends on which type it is.
        executer.update(new HomeConnectProvider(new HomeConnectProviderSettings(), new HomeConnectProvider.HomeConnectData("client", "secret", "token", "refresh",
                ImmutableMap.of("SIEMENS-1", new HomeConnectProvider.Appliance("SIEMENS-1", "Dishwasher", Collections.singletonList(eco), HomeConnectProvider.ApplianceType.values()[0], true))), false));
        UiProcess.provideFrom(executer);
        HomeConnectActionSettings dishes = wrapper.defaultSettings();
        // The device and the program are set directly, so the options field can look up that
        // program's settings.
        dishes.getDevice().getValue().value = new Equatable.ScalarValue<>("SIEMENS-1");
        dishes.getProgramTarget().getValue().value = new Equatable.ScalarValue<>("Dishcare.Eco50");
        return dishes;
    }

    @Test
    public void pickedOptionIsOneOfTheProgramsSettings() throws Exception {
        HomeConnectActionWrapper wrapper = new HomeConnectActionWrapper();
        // The appliance and its program, picked in the fields above; the fourth field then offers the program's settings.
        HomeConnectActionSettings dishes = ecoDishwasher(wrapper);
        FieldWrapper options = wrapper.getFieldWrappers(dishes).get(3);
        options.validate();
        View view = create(options);
        // The option is shown under its name.
        assertTrue(UiProcess.shows(view, "Start in"));
        for (TextView label : find(view, TextView.class)) {
            if (label.getText().toString().equals("In an hour")) {
                ((View) label.getParent()).performClick();
            }
        }
        // Clicking the In an hour value stores the option's unit, its key and the raw value 3600,
        // not the label.
        assertEquals(Collections.singletonList(new SettingKeysField.SettingKeysValue.SettingOption("seconds", "BSH.Common.Option.StartInRelative", "3600")), dishes.getProgram().getValue().items);
        // With one option chosen, the program field is expected to be valid.
        assertTrue(dishes.getProgram().isValid());
    }

    @Test
    public void channelPostShowsTheChannelsSelector() {
        SlackActionWrapper wrapper = new SlackActionWrapper();
        SlackActionSettings slack = wrapper.defaultSettings();
        // The post type is set before the fields are built, so their views are made for a channel
        // post.
        slack.getSlackType().getValue().value = new Equatable.ScalarValue<>(SlackTypeField.SLACK_TYPE.CHANNEL);
        // The channel's own selector is the one shown, so the channel picked there is the one posted to.
        for (FieldWrapper field : wrapper.getFieldWrappers(slack)) {
            // The field wrapper is matched by identity with the settings' channel field.
            if (field.getField() == slack.getSlackChannel()) {
                assertEquals(View.VISIBLE, create(field).getVisibility());
            }
        }
    }

    @Test
    public void savedOptionOfTheProgramStaysWhenTheActionIsOpenedAgain() throws Exception {
        HomeConnectActionWrapper wrapper = new HomeConnectActionWrapper();
        // A saved action: appliance, program and (below) the option picked for it earlier.
        HomeConnectActionSettings dishes = ecoDishwasher(wrapper);
        SettingKeysField.SettingKeysValue.SettingOption inAnHour = new SettingKeysField.SettingKeysValue.SettingOption("seconds", "BSH.Common.Option.StartInRelative", "3600");
        // This option is present before validate and createView, so the next lines show what
        // building the field does to an option chosen earlier.
        dishes.getProgram().getValue().items.add(inAnHour);
        FieldWrapper options = wrapper.getFieldWrappers(dishes).get(3);
        options.validate();
        create(options);
        // Validating and building are expected to keep the saved option exactly once, neither
        // clearing it nor adding to it.
        assertEquals(Collections.singletonList(inAnHour), dishes.getProgram().getValue().items);
    }

    @Test
    public void repeatCountTooLongForANumberLeavesTheCommandsRepeats() throws Exception {
        // Two classes share the name IRProvider. The imported one from the cache package types the
        // device, while Type comes from the actions package and is written out in full.
        UiProcess.provide(io.selrera.actions.java.providers.IRProvider.Type.IR.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new IRProvider.IrDevice() {
            @Override
            public List<? extends IRProvider.IrCommand> getCommands() {
                return Collections.singletonList(new IRProvider.IrCommand() {
                    @Override
                    public String getId() {
                        return "tv-power";
                    }

                    @Override
                    public String getName() {
                        return "TV power";
                    }

                    @Override
                    public int[] getCodes() {
                        return new int[]{9000, 4500, 560};
                    }
                });
            }
        }));
        IRActionWrapper wrapper = new IRActionWrapper();
        ConfigAction ir = wrapper.defaultSettings();
        // The second field is the chain of IR commands.
        FieldWrapper chain = wrapper.getFieldWrappers(ir).get(1);
        chain.validate();
        View view = create(chain);
        // Adds one command row to the chain; it is item 0 in the check below.
        view.findViewById(R.id.add_new).performClick();
        ((EditText) view.findViewById(R.id.repeat_edit_text)).setText("12345678901");
        // 12345678901 is past Integer.MAX_VALUE (2147483647), so the text cannot become an int,
        // and the multiplier is expected to stay at 0.
        assertEquals(0, ir.getSecondary().getValue().items.get(0).multiplier);
    }
}
