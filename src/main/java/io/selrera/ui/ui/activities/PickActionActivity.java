/*
 * Shows a picker where the user chooses the action to attach to a button trigger, a task or a
 * config, themed with that device's colours. onCreate reads the device id, device type, trigger
 * type and colour from the saved state or the launching intent. load() then subscribes to the task
 * cache and, for buttons, the button cache, and builds the list of action wrappers, using a
 * shorter hub list while a Flic Hub is connected over BLE. onLoaded turns that list into cards in
 * one of three ways: a sorted list limited to what a non-FLIC SPU supports, a flat sorted list for
 * the hub, or a category grid with search and task cards. Choosing an action opens
 * ConfigureActionActivity for request 2, and its result is passed straight back to the caller.
 * Choosing a task returns an EXECUTE_TASK action at once.
 */
package io.selrera.ui.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selrera.actions.android.actions.AndroidTVAction;
import io.selrera.actions.android.actions.BuzzerAction;
import io.selrera.actions.android.actions.ConnectBluetoothAction;
import io.selrera.actions.android.actions.ConnectNetworkAction;
import io.selrera.actions.android.actions.DeadMansGripAction;
import io.selrera.actions.android.actions.DeezerMusicAction;
import io.selrera.actions.android.actions.EggClockAction;
import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.actions.android.actions.FakeCallAction;
import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.actions.android.actions.FlappyFlicLinkAction;
import io.selrera.actions.android.actions.FlashLightAction;
import io.selrera.actions.android.actions.FlicCounterLinkAction;
import io.selrera.actions.android.actions.FlicFlyerLinkAction;
import io.selrera.actions.android.actions.HangUpAction;
import io.selrera.actions.android.actions.HotspotAction;
import io.selrera.actions.android.actions.LaunchApplicationAction;
import io.selrera.actions.android.actions.LaunchShortcutAction;
import io.selrera.actions.android.actions.MuteMicrophoneAction;
import io.selrera.actions.android.actions.NavigateAction;
import io.selrera.actions.android.actions.NavigateMusicAction;
import io.selrera.actions.android.actions.OpenInternetBrowserAction;
import io.selrera.actions.android.actions.PhoneCallAction;
import io.selrera.actions.android.actions.PlayFartSoundAction;
import io.selrera.actions.android.actions.PlaySoundAction;
import io.selrera.actions.android.actions.PomodoroAction;
import io.selrera.actions.android.actions.PresetMessageAction;
import io.selrera.actions.android.actions.PublicTransportDeparturesAction;
import io.selrera.actions.android.actions.ReadTextMessageAction;
import io.selrera.actions.android.actions.RecordAudioAction;
import io.selrera.actions.android.actions.RunkeeperAction;
import io.selrera.actions.android.actions.SendEmailAction;
import io.selrera.actions.android.actions.SendGmailAction;
import io.selrera.actions.android.actions.SendIntentAction;
import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.actions.android.actions.SendSMSAction;
import io.selrera.actions.android.actions.ShazamAction;
import io.selrera.actions.android.actions.SkypeAction;
import io.selrera.actions.android.actions.SpeechRecognitionAction;
import io.selrera.actions.android.actions.SpotifyAction;
import io.selrera.actions.android.actions.StravaAction;
import io.selrera.actions.android.actions.SystemControlAction;
import io.selrera.actions.android.actions.TaskKillerAction;
import io.selrera.actions.android.actions.TextToSpeakAction;
import io.selrera.actions.android.actions.TimelyAction;
import io.selrera.actions.android.actions.UberAction;
import io.selrera.actions.android.actions.UnifiedRemoteAction;
import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.actions.android.actions.VolumeControlAction;
import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.actions.android.actions.WazeAction;
import io.selrera.actions.android.actions.YoutubeAction;
import io.selrera.actions.java.actions.BoseAction;
import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.actions.java.actions.ChromeCastAction;
import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.actions.java.actions.EonAction;
import io.selrera.actions.java.actions.FlicControlAction;
import io.selrera.actions.java.actions.FlowAction;
import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.actions.java.actions.IRAction;
import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.actions.java.actions.LifxAction;
import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.actions.java.actions.SamsungMultiroomAction;
import io.selrera.actions.java.actions.SlackAction;
import io.selrera.actions.java.actions.SonosAction;
import io.selrera.actions.java.actions.SpotifyWebConnectAction;
import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.actions.java.actions.TweetAction;
import io.selrera.actions.java.actions.UnknownAction;
import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.actions.java.actions.VLCAction;
import io.selrera.actions.java.actions.WakeOnLanAction;
import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.actions.java.actions.WebOSAction;
import io.selrera.actions.java.actions.WinkAction;
import io.selrera.actions.java.actions.ZapierAction;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.settings.android.fields.TaskIdField;
import io.selrera.ui.R;
import io.selrera.ui.UiConstants;
import io.selrera.ui.actions.CameraAction;
import io.selrera.ui.services.Countries;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.PlaySoundHubActionWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PickActionActivity extends BaseActivity {

    /**
     * Category positions 0 to 8. They must match the loop index i in layoutCategories, because its
     * click handler passes i to filterByCategory, which switches on these constants. Changing the
     * order in one place means changing it in the other.
     */
    private final int categoryNewIndex = 0;
    private final int categoryTasksIndex = 1;
    private final int categoryPhoneIndex = 2;
    private final int categoryLifestyleIndex = 3;
    private final int categoryCommsIndex = 4;
    private final int categoryMusicIndex = 5;
    private final int categoryHomeIndex = 6;
    private final int categoryFunIndex = 7;
    private final int categoryToolsIndex = 8;
    /**
     * Type strings looked up in the wrapper registry by load(). When a hub is connected over BLE,
     * load() replaces this array with hubActionTypes.
     */
    private String[] actionTypes;
    private String deviceId;
    /**
     * Compared against HelpFunctions.DEVICE_TYPE_TASK, DEVICE_TYPE_BUTTON and DEVICE_TYPE_CONFIG.
     * It is -1 when the launching intent carries no "device_type" extra, and then no theme branch
     * in onCreate matches.
     */
    private int deviceType;
    /**
     * Read in onCreate and saved in onSaveInstanceState. It picks the toolbar title. The
     * "trigger_type" extra passed on to ConfigureActionActivity and returned with results is
     * re-read from getIntent() rather than from this field.
     */
    Executor.FlicButton.TriggerType triggerType;
    /**
     * Set only for task devices. onSaveInstanceState stores it as "color" so a recreated activity
     * can rebuild its theme without the cache.
     */
    private Manager.Task.Color taskColor;

    /**
     * Set to true only in showActionList, the category-grid mode. onBackPressed uses it to decide
     * whether back returns from a category's action list to the grid or leaves the activity.
     */
    private boolean showingAllActions = false;

    private ScrollView scrollView;
    /**
     * Grid scroll offset, stored when a category tile is tapped and restored by onBackPressed once
     * the grid has been laid out again.
     */
    private int savedScrollY = 0;
    /**
     * Set once cards exist. It stops onLoaded from building twice, makes category taps do nothing
     * until then, and makes back before it fall through to the default behaviour.
     */
    private boolean viewsBuilt = false;
    /**
     * first colours the toolbar and, made translucent, the content background and category icons.
     * second is used for the status bar.
     */
    private Triple<Integer, Integer, Integer> themeColors;
    private LinearLayout categoriesLayout;
    private LinearLayout actionsLayout;
    private List<ActionWrapper> actions;
    /**
     * Cards keyed by action type string. Entries exist only for available actions chosen for
     * display, so later lookups are made only for actions that pass isAvailable.
     */
    private Map<String, ClickableCardView> actionCards;
    /**
     * Task cards keyed by task UUID. They are filled only in showActionList mode and stay hidden
     * until the Tasks category is opened.
     */
    private Map<String, ClickableCardView> taskCards;
    /**
     * Checked first by the search TextWatcher. It is cleared while showActionList builds cards and
     * set again before they are added.
     */
    private boolean searchEnabled = true;
    private TextView titleText;
    private LinearLayout searchContainer;
    private EditText searchField;
    private Color color;
    /**
     * Replaced with a new ButtonList on every button-cache update, so readers always see the most
     * recent snapshot.
     */
    private ButtonList buttonCache;
    /**
     * Kept so unload() can unsubscribe it. It stays null unless the device is a button.
     */
    private io.selrera.service.cache.buttons.ButtonsCache.Provider buttonListener;
    private TaskIndex taskCache;
    /**
     * Kept so unload() can unsubscribe from the task cache.
     */
    private io.selrera.service.cache.tasks.AbstractTaskCache.TaskCacheBuilder taskListener;
    private String[] hubActionTypes;
    private LinearLayout backButton;


    /**
     * True when the release date is less than 14 days before now. Example: released 10 days ago
     * gives a difference of 864,000,000 ms, which is below 1,209,600,000 ms, so the card gets the
     * New badge and counts in the New category.
     */
    private boolean isReleasedRecently(ActionWrapper action) {
        return System.currentTimeMillis() - action.getReleaseDate() < TimeUnit.DAYS.toMillis(14);
    }

    /**
     * Applied everywhere an action is about to be shown or counted: grid counts, card creation,
     * search and category filtering. Keeping one filter means each lookup in actionCards matches a
     * card that was actually created.
     */
    private boolean isAvailable(ActionWrapper action) {
        if (!Countries.isAvailableForAction(action))
            return false;
        // A required API of 0 means no minimum. Example: a wrapper needing API 26 is hidden on an
        // API 24 device, while one reporting 0 always passes this check.
        if (action.requiredAndroidApi() > Build.VERSION.SDK_INT && action.requiredAndroidApi() != 0)
            return false;
        // EXECUTE_TASK is never listed as an action, because tasks appear through their own task
        // cards, which create that action type directly.
        if (action.getType() == ExecuteTaskAction.Type.EXECUTE_TASK)
            return false;
        if (action.getType() == UnsupportedAction.Type.UNSUPPORTED||action.getType()== UnknownAction.Type.UNKNOWN)
            return false;
        if (deviceType == HelpFunctions.DEVICE_TYPE_TASK && (action.getType() == IFTTTAction.Type.IFTTT || action.getType() == ZapierAction.Type.ZAPIER || action.getType() == CameraAction.Type.CAMERA)) //tasks don't offer IFTTT, Zapier and Camera actions
            return false;
        return true;
    }

    /**
     * Called before onLoaded. It shows the progress dialog, which the onLoaded paths hide when
     * their cards are built. It returns false only when the button's cached colour is null. It
     * needs deviceId and deviceType, which onCreate has already set.
     */
    @Override
    public boolean load() throws ServiceException {
        showProgressDialog();
        // Subscribes to the task cache with only the colour, name, config and icon fields
        // selected. Those are the fields read by the theme, the task cards and the grid's Tasks
        // count.
        taskListener = new io.selrera.service.cache.tasks.AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(new HashMap<Field, TaskSelector.TaskFieldMap.TaskFieldFlag>(){{
            put(io.selrera.service.cache.tasks.Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));

        }}))), new AbstractTaskCache.TaskCacheItem() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                // Each update swaps in a new index over the latest data. Code that reads taskCache
                // later sees newer tasks, but cards that were already built are not rebuilt.
                taskCache = new TaskIndex(data);
            }
        });
        // After the subscription, taskCache is built right away from getData(), so the theme and
        // grid do not wait for the first onUpdate callback.
        CacheMirror.getInstance().getTasks().update(taskListener, true);
        taskCache = new TaskIndex(taskListener.getData());
        if(deviceType == HelpFunctions.DEVICE_TYPE_TASK)
            this.themeColors = TaskInterface.getInstance().getColor(taskCache.findTask(deviceId).getColor());
        else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            // Selects only the SPU, colour and config fields of the single button deviceId. These
            // cover the SPU branch in onLoaded, the ripple and theme colours, and the config
            // comparison below.
            this.buttonListener = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>(){{
                put(deviceId, new ButtonSelector.ButtonFieldSelector(new HashMap<io.selrera.service.cache.buttons.Field, ButtonSelector.ButtonFieldSelector.FlagField>(){{
                    put(io.selrera.service.cache.buttons.Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(io.selrera.service.cache.buttons.Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(io.selrera.service.cache.buttons.Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                }}));
            }})), new ButtonsCache.Spec() {
                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.buttons.Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.buttons.Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.buttons.Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                    // The previous snapshot is kept so a change to this button's config can be
                    // detected.
                    ButtonList previousCache = buttonCache;
                    buttonCache = new ButtonList(data);
                    // buttonConfig is null when the button is missing from the new snapshot, and
                    // then nothing else in this callback runs.
                    ButtonConfig buttonConfig = buttonCache.getAll().contains(deviceId) ? buttonCache.getById(deviceId).getConfig() : null;
                    // The first delivery has no previous cache, so it never counts as a change.
                    // Only a later update with a config that differs from the previous one updates
                    // the static counters in EditActionsActivity.
                    if(buttonConfig != null && previousCache != null && previousCache.getById(deviceId) != null && !buttonConfig.equals(previousCache.getById(deviceId).getConfig())) {
                        // All three counters are given the same value, the size of the action list
                        // of the config's first element.
                        EditActionsActivity.onClickSize =buttonConfig.getFirst().getActions().size() ;
                        EditActionsActivity.onDoubleClickSize = buttonConfig.getFirst().getActions().size();
                        EditActionsActivity.onHoldSize = buttonConfig.getFirst().getActions().size() ;
                    }
                }
            });
            // As with tasks, the button list is read immediately from the provider's current data
            // after subscribing.
            CacheMirror.getInstance().getButtons().update(this.buttonListener, true);
            this.buttonCache = new ButtonList(this.buttonListener.getData());
            // A button without a colour makes load() return false, before any action list is
            // built.
            if(buttonCache.getById(deviceId).getColor() == null)
                return false;
            this.themeColors = HelpFunctions.getButtonColors(buttonCache.getById(deviceId).getColor());
        }
        else if(deviceType == HelpFunctions.DEVICE_TYPE_CONFIG)
            this.themeColors = HelpFunctions.getButtonColors(Color.CONFIG_COLOR);

        // The complete set of action types offered when no hub is connected. The display order
        // does not depend on this order, since every view sorts by name.
        this.actionTypes = new String[] {
                BoseAction.Type.BOSE.toString(),
                ChangeConfigAction.Type.CHANGE_CONFIG.toString(),
                ChromeCastAction.Type.CHROME_CAST.toString(),
                EonAction.Type.EON.toString(),
                DeezerMusicAction.Type.DEEZER.toString(),
                IFTTTAction.Type.IFTTT.toString(),
                ZapierAction.Type.ZAPIER.toString(),
                WinkAction.Type.WINK.toString(),
                CountPressesAction.Type.COUNT_PRESSES.toString(),
                EcobeeAction.Type.ECOBEE.toString(),
                FlicControlAction.Type.FLIC_CONTROL.toString(),
                FlowAction.Type.FLOW.toString(),
                IKEATradfriAction.Type.IKEA_TRADFRI.toString(),
                HarmonyAction.Type.HARMONY.toString(),
                InternetRequestAction.Type.INTERNET_REQUEST.toString(),
                WeMoAction.Type.WEMO.toString(),
                WebOSAction.Type.WEB_OS.toString(),
                WakeOnLanAction.Type.WAKE_ON_LAN.toString(),
                VLCAction.Type.VLC.toString(),
                TweetAction.Type.TWEET.toString(),
                TelldusAction.Type.TELLDUS.toString(),
                SonosAction.Type.SONOS.toString(),
                SlackAction.Type.SLACK.toString(),
                PhilipsHueAction.Type.PHILIPS_HUE.toString(),
                LightifyAction.Type.LIGHTIFY.toString(),
                LifxAction.Type.LIFX.toString(),
                SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM.toString(),
                CameraAction.Type.CAMERA.toString(),
                FindMyPhoneAction.Type.FIND_MY_PHONE.toString(),
                VibrateAction.Type.VIBRATE.toString(),
                AndroidTVAction.Type.ANDROID_TV.toString(),
                TimelyAction.Type.TIMELY.toString(),
                BuzzerAction.Type.BUZZER.toString(),
                ConnectBluetoothAction.Type.CONNECT_BLUETOOTH.toString(),
                ConnectNetworkAction.Type.CONNECT_NETWORK.toString(),
                DeadMansGripAction.Type.DEAD_MANS_GRIP.toString(),
                EggClockAction.Type.EGG_CLOCK.toString(),
                FakeCallAction.Type.FAKE_CALL.toString(),
                FlappyFlicLinkAction.Type.FLAPPY_FLIC_LINK.toString(),
                FlashLightAction.Type.FLASH_LIGHT.toString(),
                FlicCounterLinkAction.Type.FLIC_COUNTER_LINK.toString(),
                FlicFlyerLinkAction.Type.FLIC_FLYER_LINK.toString(),
                HangUpAction.Type.HANG_UP.toString(),
                HotspotAction.Type.HOTSPOT.toString(),
                LaunchShortcutAction.Type.LAUNCH_SHORTCUT.toString(),
                MuteMicrophoneAction.Type.MUTE_MICROPHONE.toString(),
                NavigateMusicAction.Type.NAVIGATE_MUSIC.toString(),
                NavigateAction.Type.NAVIGATE.toString(),
                YoutubeAction.Type.YOUTUBE.toString(),
                WazeAction.Type.WAZE.toString(),
                WakeUpAction.Type.WAKE_UP.toString(),
                VolumeControlAction.Type.VOLUME_CONTROL.toString(),
                UnifiedRemoteAction.Type.UNIFIED_REMOTE.toString(),
                UberAction.Type.UBER.toString(),
                TextToSpeakAction.Type.TEXT_TO_SPEAK.toString(),
                TaskKillerAction.Type.TASK_KILLER.toString(),
                SystemControlAction.Type.SYSTEM_CONTROL.toString(),
                StravaAction.Type.STRAVA.toString(),
                PhoneCallAction.Type.PHONE_CALL.toString(),
                OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER.toString(),
                PlayFartSoundAction.Type.FART_SOUND.toString(),
                PomodoroAction.Type.POMODORO.toString(),
                PublicTransportDeparturesAction.Type.PUBLIC_TRANSPORT_STATION_DEPARTURES.toString(),
                RecordAudioAction.Type.RECORD_AUDIO.toString(),
                RunkeeperAction.Type.RUNKEEPER.toString(),
                SendEmailAction.Type.SEND_EMAIL.toString(),
                SendGmailAction.Type.SEND_GMAIL.toString(),
                SendIntentAction.Type.SEND_INTENT.toString(),
                SendLocationSMSAction.Type.SEND_LOCATION_SMS.toString(),
                ShazamAction.Type.SHAZAM.toString(),
                SkypeAction.Type.SKYPE.toString(),
                SpeechRecognitionAction.Type.SPEECH_RECOGNITION.toString(),
                SpotifyAction.Type.SPOTIFY.toString(),
                PlaySoundAction.Type.PLAY_SOUND.toString(),
                LaunchApplicationAction.Type.LAUNCH_APPLICATION.toString(),
                LifxLanAction.Type.LIFX_LAN.toString(),
                ReadTextMessageAction.Type.READ_TEXT_MESSAGE.toString(),
                SendSMSAction.Type.SEND_SMS.toString(),
                PresetMessageAction.Type.PRESET_MESSAGE.toString()
        };
        // The action types offered while a Flic Hub is connected. It includes some types missing
        // from the phone list, such as IR, Spotify Web Connect and the hub sound wrapper.
        this.hubActionTypes = new String[] {
                FlowAction.Type.FLOW.toString(),
                IKEATradfriAction.Type.IKEA_TRADFRI.toString(),
                IFTTTAction.Type.IFTTT.toString(),
                InternetRequestAction.Type.INTERNET_REQUEST.toString(),
                PhilipsHueAction.Type.PHILIPS_HUE.toString(),
                LifxAction.Type.LIFX.toString(),
                SlackAction.Type.SLACK.toString(),
                SonosAction.Type.SONOS.toString(),
                TelldusAction.Type.TELLDUS.toString(),
                VLCAction.Type.VLC.toString(),
                WeMoAction.Type.WEMO.toString(),
                ZapierAction.Type.ZAPIER.toString(),
                ChromeCastAction.Type.CHROME_CAST.toString(),
                IRAction.Type.IR.toString(),
                LifxLanAction.Type.LIFX_LAN.toString(),
                HarmonyAction.Type.HARMONY.toString(),
                WinkAction.Type.WINK.toString(),
                SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT.toString(),
                PlaySoundHubActionWrapper.Type.PLAY_SOUND_HUB.toString()};
        // With a BLE hub connection the phone list is discarded entirely, so every later filter,
        // count and card comes from the hub list.
        if(MirrorConnector.getInstance().isBleConnected()) {
            this.actionTypes = this.hubActionTypes;
        }
        // Each type string is resolved against the registry with SPU.FLIC. The actions list keeps
        // the order of actionTypes, and all later views iterate it.
        actions = new ArrayList<>(actionTypes.length);
        for (String a : actionTypes) {
            ActionWrapper wrapper = ActionWrapper.ActionWrapperRegistry.findByType(a, SPU.FLIC);
            actions.add(wrapper);
        }

        return true;
    }

    @Override
    public void unload() throws ServiceException {
        if (buttonListener != null) {
            CacheMirror.getInstance().getButtons().unsubscribe(buttonListener);
        }
        if (taskListener != null)
            CacheMirror.getInstance().getTasks().unsubscribe(taskListener);
    }

    @Override
    public void onLoaded() {
        if (viewsBuilt)
            return;
        actionCards = new HashMap<>();
        taskCards = new HashMap<>();

        // The toolbar's spinner view is used as the help button and opens the menu dialog.
        LinearLayout helpButton = (LinearLayout) findViewById(R.id.toolbar_edit_action_spinner);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        backButton = (LinearLayout) findViewById(R.id.toolbar_edit_action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        categoriesLayout = (LinearLayout) findViewById(R.id.activity_pick_action_categories);

        actionsLayout = (LinearLayout) findViewById(R.id.activity_pick_action_actions);
        scrollView = (ScrollView) findViewById(R.id.activity_pick_action_scroll);
        // Ripple drawables need API 21 (Lollipop). searchContainer must already be set, which
        // onCreate does. Config devices keep their default backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
                helpButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
                searchContainer.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
            } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
                helpButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
                searchContainer.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
            }

        }

        // Three modes follow. A button whose SPU is not FLIC gets only the actions its SPU
        // supports. A FLIC button, task or config gets the category grid. A hub connection gets a
        // flat list of every available hub action.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                // Non-FLIC SPU buttons skip the category grid and the search listener entirely.
                // Only cards for the actions their SPU reports are added.
                if (!SPU.getSPUEnum(buttonCache.getById(deviceId).getSpu()).equals(SPU.FLIC)) {
                    hideTaskCards();
                    try {
                        List<String> supportedActions;
                        switch (SPU.getSPUEnum(buttonCache.getById(deviceId).getSpu())) {
                            // An UNKNOWN SPU shows the update dialog, whose button cancels it and
                            // closes the picker. The method returns here without building cards or
                            // setting viewsBuilt.
                            case UNKNOWN:
                                HelpFunctions.showUpdateDialog(PickActionActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                                return;
                            // Each known SPU kind reads its list of supported type strings from a
                            // different SPUMirror getter. Any other enum value is turned into a
                            // RuntimeException.
                            case FIND_MY_PHONE:
                                supportedActions = SPUMirror.getInstance().getTags();
                                break;
                            case LIGHT:
                                supportedActions = SPUMirror.getInstance().getDevices();
                                break;
                            case ATTENTION:
                                supportedActions = SPUMirror.getInstance().getServices();
                                break;
                            case AUDIO:
                                supportedActions = SPUMirror.getInstance().getBuckets();
                                break;
                            case SELFIE:
                                supportedActions = SPUMirror.getInstance().getKeys();
                                break;
                            default:
                                throw new RuntimeException("Unknown SPU");
                        }

                        List<ActionWrapper> actionsToShow = new ArrayList<>();
                        for (final ActionWrapper action : actions) {
                            if (!isAvailable(action))
                                continue;
                            // An action is shown only if it passes isAvailable and its exact type
                            // string is in the SPU's supported list. A card is inflated for it in
                            // the same step, so addActionCards finds one for each.
                            if (supportedActions.contains(action.getType().toString())) {
                                actionCards.put(action.getType().toString(), (ClickableCardView) getLayoutInflater().inflate(R.layout.item_edit_actions_scroll, actionsLayout, false));
                                actionsToShow.add(action);
                            }
                        }

                        // Sorts by display name with String.compareTo, which is case-sensitive.
                        // Uppercase letters sort before lowercase ones, so "Zapier" comes before
                        // "alarm".
                        Collections.sort(actionsToShow, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                ActionWrapper a1 = (ActionWrapper) lhs;
                                ActionWrapper a2 = (ActionWrapper) rhs;
                                return a1.getName().compareTo(a2.getName());
                            }
                        });

                        // Cards are added in sorted order. The list is made visible here because
                        // no category grid precedes it in this mode.
                        addActionCards(actionsToShow);
                        actionsLayout.setVisibility(View.VISIBLE);

                        viewsBuilt = true;
                        hideProgressDialog();
                    } catch (ServiceException e) {
                        // A ServiceException from SPUMirror is rethrown unchecked, so a failed SPU
                        // query crashes the activity instead of showing an empty list.
                        throw new RuntimeException(e);
                    }
                } else {
                    showActionList();
                }
            } else {
                showActionList();
            }
        }
        else { //if user is using Flic Hub
            // Hub mode has no category grid, task cards or search listener. Every available hub
            // action is shown at once in name order.
            List<ActionWrapper> actionsToShow = new ArrayList<>();
            for (final ActionWrapper action : this.actions) {
                if (!isAvailable(action))
                    continue;
                actionCards.put(action.getType().toString(), (ClickableCardView) getLayoutInflater().inflate(R.layout.item_edit_actions_scroll, actionsLayout, false));
                actionsToShow.add(action);
            }

            Collections.sort(actionsToShow, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    ActionWrapper a1 = (ActionWrapper) lhs;
                    ActionWrapper a2 = (ActionWrapper) rhs;
                    return a1.getName().compareTo(a2.getName());
                }
            });

            addActionCards(actionsToShow);
            actionsLayout.setVisibility(View.VISIBLE);

            viewsBuilt = true;
            hideProgressDialog();
        }

    }

    /**
     * Grid mode. It starts the grid build, creates and binds a card for every available action and
     * every task, and wires the search UI. The action list itself is shown later through a
     * category tap or search.
     */
    private void showActionList() {
        showingAllActions = true;
        searchEnabled = false;
        // layoutCategories posts its view work to the UI thread and reads taskCache, so the cache
        // must already be loaded.
        layoutCategories();
        List<ActionWrapper> actionsToShow = new ArrayList<>();
        for (final ActionWrapper action : actions) {
            if (!isAvailable(action))
                continue;
            // One card per available action, keyed by type string. The search watcher and
            // filterByCategory rely on this: they call get() without a null check for every action
            // that passes isAvailable.
            actionCards.put(action.getType().toString(), (ClickableCardView) getLayoutInflater().inflate(R.layout.item_edit_actions_scroll, actionsLayout, false));
            actionsToShow.add(action);
        }

        Collections.sort(actionsToShow, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ActionWrapper a1 = (ActionWrapper) lhs;
                ActionWrapper a2 = (ActionWrapper) rhs;
                return a1.getName().compareTo(a2.getName());
            }
        });
        searchEnabled = true;
        addActionCards(actionsToShow);
        viewsBuilt = true;

        // One task card per cached task, keyed by UUID. bindTaskCards iterates the same
        // listTasks() result, so each get() there finds its card.
        for (final TaskEntry task : taskCache.listTasks()) {
            taskCards.put(task.getUuid(), (ClickableCardView) getLayoutInflater().inflate(R.layout.item_edit_actions_scroll, actionsLayout, false));
        }
        bindTaskCards();

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        // Filters action cards live as the query changes. Task cards are not searched; showSearch
        // hides them.
        searchField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!searchEnabled)
                    return;
                // An empty query hides every action card. showSearch clears the field on open,
                // which triggers this branch, so search starts with an empty list rather than
                // everything.
                if (charSequence.toString().equals("")) {
                    for (ClickableCardView cardView : actionCards.values()) {
                        cardView.setVisibility(View.GONE);
                    }
                    return;
                }

                for (ActionWrapper action : actions) {
                    if (!isAvailable(action))
                        continue;
                    // Case-insensitive substring match on the display name. Example: typing "hue"
                    // shows "Philips Hue" and hides names without that sequence.
                    if (action.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                    } else {
                        actionCards.get(action.getType().toString()).setVisibility(View.GONE);
                    }
                }
            }
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            public void afterTextChanged(Editable editable) {

            }
        });
        hideProgressDialog();
    }

    private void showTaskCards() {
        for (ClickableCardView cardView : taskCards.values()) {
            cardView.setVisibility(View.VISIBLE);
        }
    }

    private void hideTaskCards() {
        for (ClickableCardView cardView : taskCards.values()) {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * True for the read-text-message and preset-message actions only. Tapping them shows an
     * explanatory dialog instead of opening configuration.
     */
    private boolean isPermissionRestricted(ActionWrapper actionWrapper) {
        return actionWrapper.getType() == ReadTextMessageAction.Type.READ_TEXT_MESSAGE || actionWrapper.getType() == PresetMessageAction.Type.PRESET_MESSAGE;
    }


    /**
     * Fills the pre-inflated card of each wrapper: name, description, icon, tap handler, New or
     * Improved badge and country flags. It then appends the card's action view to actionsLayout in
     * list order. The caller must have put a card in actionCards for every wrapper passed in.
     */
    private void addActionCards(List<ActionWrapper> actionsToShow) {
        for (final ActionWrapper wrapper : actionsToShow) {
            ClickableCardView card = actionCards.get(wrapper.getType().toString());
            TextView actionName = (TextView) card.findViewById(R.id.activity_edit_action_action_name);
            TextView actionDescription = (TextView) card.findViewById(R.id.activity_edit_action_action_description);
            ImageView actionIcon = (ImageView) card.findViewById(R.id.activity_edit_action_action_icon);
            LinearLayout availableCountriesLayout = (LinearLayout) card.findViewById(R.id.activity_edit_action_location_wrapper);
            View actionReplyRipple = card.findViewById(R.id.activity_edit_action_action_ripple);
            ClickableCardView actionView = (ClickableCardView) card.findViewById(R.id.activity_edit_action_action);
            final ImageView newLabel = (ImageView) card.findViewById(R.id.activity_edit_action_new);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Task and button devices get a ripple tinted to their colour. Config devices keep
                // the layout's ripple.
                if(deviceType == HelpFunctions.DEVICE_TYPE_TASK)
                    actionReplyRipple.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
                else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON)
                    actionReplyRipple.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
            }
            actionName.setText(wrapper.getName());
            actionDescription.setText(wrapper.getDescription());
            actionIcon.setBackground(wrapper.getIcon());
            actionReplyRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a hub is connected, an action newer than the hub firmware's
                    // supportedVersion opens an update dialog. UPDATE starts
                    // HubFirmwareUpdateActivity with must_update false, CLOSE does nothing, and
                    // configuration does not start.
                    if(MirrorConnector.getInstance().isBleConnected() && !wrapper.availableForHubApiVersion(MirrorConnector.getInstance().supportedVersion)) {
                        String content = "You need to upgrade your Hub to the latest version before using the " + wrapper.getName() + " action.";
                        Pair2<CharSequence, Runnable> leftButton = new Pair2<>("UPDATE", new Runnable() {
                            @Override
                            public void run() {
                                Intent hubFirmwareUpdateIntent = new Intent(PickActionActivity.this, HubFirmwareUpdateActivity.class);
                                hubFirmwareUpdateIntent.putExtra("must_update", false);
                                startActivity(hubFirmwareUpdateIntent);
                            }
                        });
                        Pair2<CharSequence, Runnable> rightButton = new Pair2<>("CLOSE", new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        UiService.getInstance().showDialog("Hub update needed", content, leftButton, rightButton);
                        return;
                    }
                    // Permission-restricted actions stop here with a dialog that has a single
                    // close button.
                    if (isPermissionRestricted(wrapper)){
                        Pair2<CharSequence, Runnable> sendEmail = new Pair2<CharSequence, Runnable>("OK", new Runnable() {
                            public void run(){
                            }
                        });
                        Pair2<CharSequence, Runnable> closeDialog = new Pair2<>("CLOSE", new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        UiService.getInstance().showDialog("Sorry", "Due to new permission rules in Android we can no longer offer this action.", closeDialog);
                        return;
                    }
                    // Every other action goes on to configuration, which creates a fresh Action
                    // for this wrapper.
                    startConfigureAction(wrapper);
                }
            });
            // A recent release shows the New badge. The country-flag row is moved to the top and
            // placed just before the badge so they do not overlap.
            if (isReleasedRecently(wrapper)) {
                newLabel.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) HelpFunctions.dpToPx(10);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.START_OF, newLabel.getId());
                availableCountriesLayout.setLayoutParams(lp);
                // Improved recent actions reuse the badge view with the improved drawable, resized
                // to 80 by 20 dp and pulled 3 dp past the parent's end edge.
                if (wrapper.isImproved()) {
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)HelpFunctions.dpToPx(80), (int)HelpFunctions.dpToPx(20));
                    lp2.topMargin = (int) HelpFunctions.dpToPx(5);
                    lp2.rightMargin=(int) HelpFunctions.dpToPx(-3);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    newLabel.setBackground(ContextCompat.getDrawable(this, R.drawable.action_improved));
                    newLabel.setLayoutParams(lp2);
                }
            }
            // One 20 by 20 dp flag per available country, each with a 10 dp gap after it. A
            // wrapper with an empty set shows no flags.
            for (String availableCountry : (Set<String>) wrapper.availableCountries()) {
                ImageView locationImage = new ImageView(this);
                locationImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), Countries.getLocationResource(availableCountry)));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(20));
                lp.rightMargin = (int) HelpFunctions.dpToPx(10);
                locationImage.setLayoutParams(lp);
                availableCountriesLayout.addView(locationImage);
            }
            actionsLayout.addView(actionView);
        }
    }

    /**
     * Fills every task card and adds it to actionsLayout hidden. Cards become visible only when
     * filterByCategory opens the Tasks category.
     */
    private void bindTaskCards() {
        for (final TaskEntry task : taskCache.listTasks()) {
            ClickableCardView card = taskCards.get(task.getUuid());
            card.setVisibility(View.GONE);
            TextView actionName = (TextView) card.findViewById(R.id.activity_edit_action_action_name);
            TextView actionDescription = (TextView) card.findViewById(R.id.activity_edit_action_action_description);
            ImageView actionIcon = (ImageView) card.findViewById(R.id.activity_edit_action_action_icon);
            View actionReplyRipple = card.findViewById(R.id.activity_edit_action_action_ripple);
            ClickableCardView actionView = (ClickableCardView) card.findViewById(R.id.activity_edit_action_action);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(deviceType == HelpFunctions.DEVICE_TYPE_TASK)
                    actionReplyRipple.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
                else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON)
                    actionReplyRipple.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
            }

            actionName.setText(TaskInterface.getInstance().translate(task.getName()));
            // Shows the number of actions in the task config's first element, with the singular
            // string for exactly one. Example: 1 gives "1" plus R.string.action, and 3 gives "3"
            // plus R.string.actions.
            actionDescription.setText(task.getConfig().getFirst().getActions().size() + ""+(task.getConfig().getFirst().getActions().size() == 1 ? Android.getInstance().getApplication().getString(R.string.action) : Android.getInstance().getApplication().getString(R.string.actions)));
            actionIcon.setBackground(HelpFunctions.createTaskIconDrawable(PickActionActivity.this, task));
            actionReplyRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is built on the Threads pool. The activity returns an
                    // EXECUTE_TASK action directly, with no configuration screen.
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // The default device setting's task id value is pointed at this task's
                            // UUID. That setting becomes the settings of the new action.
                            DeviceSettingAction settings = new DeviceSettingAction();
                            TaskIdField.TaskIdValue taskIdValue = settings.getDeviceSetting().getValue();
                            taskIdValue.taskId = task.getUuid();
                            // Each pick gets a new random UUID as its action id. The caller
                            // receives it under "action" together with the original
                            // "trigger_type".
                            Action action = new Action(ExecuteTaskAction.Type.EXECUTE_TASK.toString(), UUID.randomUUID().toString(), settings, new Manager.Duration());
                            Intent intent = new Intent();
                            intent.putExtra("action", new ActionParcel(action));
                            intent.putExtra("trigger_type", getIntent().getSerializableExtra("trigger_type"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
            actionsLayout.addView(actionView);
        }
    }

    /**
     * Posts to the UI thread and launches ConfigureActionActivity with a new Action that uses the
     * wrapper's default settings and a random id. Request code 2 is matched in onActivityResult.
     */
    private void startConfigureAction(ActionWrapper wrapper) {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                Intent intent = new Intent(PickActionActivity.this, ConfigureActionActivity.class);
                intent.putExtra("action", new ActionParcel(new Action(wrapper.getType().toString(), UUID.randomUUID().toString(), wrapper.defaultSettings(), new Manager.Duration())));
                intent.putExtra("trigger_type", getIntent().getSerializableExtra("trigger_type"));
                intent.putExtra("device_id", deviceId);
                intent.putExtra("device_type", deviceType);
                // The configure screen gets the device colour from the cache: the task colour for
                // tasks, and the colour plus SPU enum for buttons. Config devices send no colour.
                if(deviceType == HelpFunctions.DEVICE_TYPE_TASK)
                    intent.putExtra("color", taskCache.findTask(deviceId).getColor());
                else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                    intent.putExtra("color", buttonCache.getById(deviceId).getColor());
                    intent.putExtra("spu", SPU.getSPUEnum(buttonCache.getById(deviceId).getSpu()));
                }
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful configuration is forwarded unchanged to this activity's caller, and the
        // picker closes. A cancelled configuration leaves the picker open so another action can be
        // chosen.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!viewsBuilt)
            super.onBackPressed();
        else if (searchField == null)
            finish();
        else if (searchField.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            // Only grid mode returns to the grid. In the SPU and hub modes the action list is the
            // whole screen, so back leaves the activity.
            if (actionsLayout.getVisibility() == View.VISIBLE && showingAllActions) {
                actionsLayout.setVisibility(View.GONE);
                // The grid's old visibility is stored as its tag. The layout listener waits for a
                // layout pass where the visibility differs, meaning the grid is shown again, then
                // restores the saved scroll and removes itself, so the scroll applies to the
                // laid-out grid.
                categoriesLayout.setTag(categoriesLayout.getVisibility());
                categoriesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int visibility = categoriesLayout.getVisibility();
                        if ((Integer) categoriesLayout.getTag() != visibility) {
                            categoriesLayout.setTag(categoriesLayout.getVisibility());
                            scrollView.scrollTo(0, savedScrollY);
                            categoriesLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                categoriesLayout.setVisibility(View.VISIBLE);
                // The grid is rebuilt so its tiles and counts reflect the current cache and
                // orientation.
                layoutCategories();

            } else
                super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("device_id", deviceId);
        savedInstanceState.putInt("device_type", deviceType);
        savedInstanceState.putSerializable("trigger_type", triggerType);
        if(deviceType == HelpFunctions.DEVICE_TYPE_TASK)
            savedInstanceState.putSerializable("color", taskColor);
        else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON)
            savedInstanceState.putSerializable("color", color);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null actionsLayout means onLoaded never ran, so the activity finishes instead of
        // rebuilding a grid that does not exist.
        if (actionsLayout == null) {
            finish();
            return;
        }
        // The grid is rebuilt only while it is the visible screen, so the column count follows the
        // new orientation. isDestroyed needs API 17.
        if (!isFinishing() && !isDestroyed() && actionsLayout.getVisibility() != View.VISIBLE) {
            layoutCategories();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be known before the first draw, so it comes from the saved state or
        // intent colour here. load() later recomputes themeColors from the cached task or button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_action);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("device_id");
            deviceType = savedInstanceState.getInt("device_type");
            triggerType = (Executor.FlicButton.TriggerType) savedInstanceState.getSerializable("trigger_type");
            if(deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                taskColor = (Manager.Task.Color) savedInstanceState.getSerializable("color");
                this.themeColors = TaskInterface.getInstance().getColor(taskColor);
            }
            else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                color = (Color) savedInstanceState.getSerializable("color");
                this.themeColors = HelpFunctions.getButtonColors(color);
            }
            else if(deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
                this.themeColors = HelpFunctions.getButtonColors(Color.CONFIG_COLOR);
            }
        } else {
            deviceId = getIntent().getStringExtra("device_id");
            // -1 marks a missing device type. None of the three theme branches match then, and
            // themeColors stays null for the lines that use it below.
            deviceType = getIntent().getIntExtra("device_type", -1);
            triggerType = (Executor.FlicButton.TriggerType) getIntent().getSerializableExtra("trigger_type");
            if(deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                taskColor = (Manager.Task.Color) getIntent().getSerializableExtra("color");
                this.themeColors = TaskInterface.getInstance().getColor(taskColor);
            }
            else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                color = (Color) getIntent().getSerializableExtra("color");
                this.themeColors = HelpFunctions.getButtonColors(color);
            }
            else if(deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
                this.themeColors = HelpFunctions.getButtonColors(Color.CONFIG_COLOR);
            }
        }

        HelpFunctions.setStatusBarColor(this, this.themeColors.second);
        findViewById(R.id.activity_pick_action_content).setBackgroundColor(HelpFunctions.toTranslucent(this.themeColors.first));
        titleText = (TextView) findViewById(R.id.toolbar_edit_action_text);
        titleText.setTypeface(UiService.Fonts.fontRegular);

        View backIcon = findViewById(R.id.toolbar_edit_action_back_icon);

        searchField = (EditText) findViewById(R.id.toolbar_edit_action_search);
        searchContainer = (LinearLayout) findViewById(R.id.toolbar_pick_action_search);

        // Light themes use gray text and gray toolbar icons so they stay readable on a white or
        // yellow toolbar.
        if (HelpFunctions.isWhiteOrYellow(themeColors)) {
            searchField.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            titleText.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            backIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_back_arrow_icon_grey));
            findViewById(R.id.pick_action_meny_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_menu_icon_grey));
            findViewById(R.id.pick_action_search_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_search_icon_grey));
        }

        // Trigger types other than click, double click and hold keep the title from the layout.
        if (triggerType == Executor.FlicButton.TriggerType.ON_CLICK) {
            titleText.setText(getResources().getString(R.string.toolbar_edit_action_click_title));
        }
        else if(triggerType == Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK) {
            titleText.setText(getResources().getString(R.string.toolbar_edit_action_double_click_title));
        }
        else if(triggerType == Executor.FlicButton.TriggerType.ON_HOLD) {
            titleText.setText(getResources().getString(R.string.toolbar_edit_action_hold_title));
        }

        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.activity_pick_action_toolbar);
        toolbar.setBackgroundColor(themeColors.first);
    }

    /**
     * Clears the grid and shows the search container on the UI thread. It then counts available
     * actions per category on the calling thread and posts the tile building back to the UI
     * thread. An action in several categories counts in each one.
     */
    private void layoutCategories() {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                categoriesLayout.removeAllViewsInLayout();
                searchContainer.setVisibility(View.VISIBLE);
            }
        });

        final int columns = UiConstants.columnCount;
        // In landscape the column count is UiConstants.landscapeColumnCount instead of columnCount.
        int numCols = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? UiConstants.landscapeColumnCount : columns;
        int newCount = 0;
        int tasksCount = 0;
        int phoneControlCount = 0;
        int lifestyleCount = 0;
        int commCount = 0;
        int musicCount = 0;
        int homeAutomationCount = 0;
        int funCount = 0;
        int toolsCount = 0;
        // Example: an available action tagged MUSIC and FUN and released 5 days ago adds one to
        // newCount, musicCount and funCount.
        for (ActionWrapper actionWrapper : actions) {
            if (!isAvailable(actionWrapper))
                continue;
            if (isReleasedRecently(actionWrapper))
                newCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.TOOLS))
                toolsCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.PHONE_CONTROL))
                phoneControlCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.LIFESTYLE))
                lifestyleCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.COMMUNICATION))
                commCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.MUSIC))
                musicCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.HOME_AUTOMATION))
                homeAutomationCount++;
            if (actionWrapper.getCategories().contains(ActionWrapper.ActionCategory.FUN))
                funCount++;
        }
        // The Tasks tile shows the number of cached tasks. It is not filtered by isAvailable.
        tasksCount = taskCache.listTasks().size();
        // Final copies are needed because the counts are read inside the anonymous Runnable below.
        final int newCount_ = newCount;
        final int tasksCount_ = tasksCount;
        final int phoneControlCount_ = phoneControlCount;
        final int lifestyleCount_ = lifestyleCount;
        final int commCount_ = commCount;
        final int musicCount_ = musicCount;
        final int homeAutomationCount_ = homeAutomationCount;
        final int funCount_ = funCount;
        final int toolsCount_ = toolsCount;
        final int columns_ = numCols;
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                int deviceWidth = HelpFunctions.getDisplaySize(PickActionActivity.this).first;
                LinearLayout rows = null;
                // j counts only the categories that were actually added
                for (int i = 0, j = 0; i < 9; i++) {
                    if (j % columns_ == 0) {
                        rows = new LinearLayout(PickActionActivity.this);
                        rows.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // 15 / columns_ is integer division before the dp conversion. Example: 2
                        // columns give 7 dp margins, and 3 columns give 5 dp.
                        layoutParams2.leftMargin = (int) HelpFunctions.dpToPx(15 / columns_);
                        layoutParams2.bottomMargin = (int) HelpFunctions.dpToPx(15 / columns_);
                        if (i == 0)
                            layoutParams2.topMargin = (int) HelpFunctions.dpToPx(15 / columns_);
                        rows.setLayoutParams(layoutParams2);
                        categoriesLayout.addView(rows);
                    }
                    CardView category = (CardView) getLayoutInflater().inflate(R.layout.pick_action_category, rows, false);
                    // Square tiles are one column width minus the right margin and a share of the
                    // left margin. Example: a 1080 px wide display, 2 columns and a 21 px margin
                    // give 540 - 21 - 10.5, truncated to 508 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((deviceWidth / columns_) - HelpFunctions.dpToPx(15 / columns_) - ((HelpFunctions.dpToPx(15 / columns_) / columns_))),
                            (int) ((deviceWidth / columns_) - HelpFunctions.dpToPx(15 / columns_) - ((HelpFunctions.dpToPx(15 / columns_) / columns_))));
                    layoutParams.rightMargin = (int) HelpFunctions.dpToPx(15 / columns_);
                    category.setLayoutParams(layoutParams);
                    FrameLayout imageContainer = (FrameLayout) category.findViewById(R.id.pick_action_category_image_wrapper);
                    // The icon area is width / (columns * 1.5). Example: 1080 px with 2 columns
                    // gives a 360 px square, lifted by a negative top margin.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (deviceWidth / (columns_ * 1.5)), (int) (deviceWidth / (columns_ * 1.5)));
                    imageParams.topMargin = (int) -HelpFunctions.dpToPx(30 / columns_);
                    imageContainer.setLayoutParams(imageParams);
                    View imageBackground = category.findViewById(R.id.pick_action_category_image_background);
                    // The New and Tasks tiles are highlighted pink when they have content. Other
                    // tiles use gray on light themes and the theme's first colour otherwise.
                    if ((i == 0 && newCount_ != 0) || (i == 1 && tasksCount_ > 0))
                        imageBackground.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.pink));
                    else {
                        if (HelpFunctions.isWhiteOrYellow(themeColors))
                            imageBackground.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        else
                            imageBackground.setBackgroundColor(themeColors.first);
                    }
                    final View categoryImage = category.findViewById(R.id.pick_action_category_image);
                    final View rippleView = category.findViewById(R.id.pick_action_category_ripple);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                            rippleView.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskCache.findTask(deviceId).getColor())));
                        }
                        else if(deviceType == HelpFunctions.DEVICE_TYPE_BUTTON)
                            rippleView.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonCache.getById(deviceId).getColor())));
                    }
                    TextView categoryName = (TextView) category.findViewById(R.id.pick_action_category_name);
                    // The text size is also an integer division. Example: 2 columns give 13 and 3
                    // columns give 8 for the name, and 11 and 7 for the count.
                    categoryName.setTextSize((26 / columns_));
                    categoryName.setTypeface(UiService.Fonts.fontRegular);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.topMargin= (int) -HelpFunctions.dpToPx(30 / columns_);
                    categoryName.setLayoutParams(layoutParams1);
                    TextView categoryNumberOfActions = (TextView) category.findViewById(R.id.pick_action_category_number_of_actions);
                    categoryNumberOfActions.setPadding(0,0,0,(int) HelpFunctions.dpToPx(5));
                    categoryNumberOfActions.setTextSize((23 / columns_));
                    // A final copy of the loop index, captured by the click listener and passed to
                    // filterByCategory.
                    final int i_ = i;
                    switch (i) {
                        case 0:
                            if (newCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_new));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_new));
                                // Only the New tile picks singular or plural. The other action
                                // tiles always append the plural string, so a single action reads
                                // "1" plus R.string.actions.
                                categoryNumberOfActions.setText(newCount_ + (newCount_ == 1 ? Android.getInstance().getApplication().getResources().getString(R.string.action) : Android.getInstance().getApplication().getResources().getString(R.string.actions)));
                            } else continue;
                            break;
                        case 1:
                            // Tasks can be chosen only from the phone list. The tile is skipped
                            // when a hub is connected or there are no tasks.
                            if (tasksCount_ != 0 && deviceType != HelpFunctions.DEVICE_TYPE_TASK && !MirrorConnector.getInstance().isBleConnected()) { //user can't add tasks to tasks
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_task));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_tasks));
                                categoryNumberOfActions.setText(tasksCount_ + Android.getInstance().getApplication().getResources().getString(R.string.tasks));
                            } else continue;
                            break;
                        case 2:
                            if (phoneControlCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_phone));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_phone_control));
                                categoryNumberOfActions.setText(phoneControlCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 3:
                            if (lifestyleCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_lifestyle));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_lifestyle));
                                categoryNumberOfActions.setText(lifestyleCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 4:
                            if (commCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_comms));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_communication));
                                categoryNumberOfActions.setText(commCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 5:
                            if (musicCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_music));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_music));
                                categoryNumberOfActions.setText(musicCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 6:
                            if (homeAutomationCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_home));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_home_automation));
                                categoryNumberOfActions.setText(homeAutomationCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 7:
                            if (funCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_fun));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_fun));
                                categoryNumberOfActions.setText(funCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                        case 8:
                            if (toolsCount_ != 0) {
                                categoryImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.category_tools));
                                categoryName.setText(Android.getInstance().getApplication().getResources().getString(R.string.pick_action_activity_category_tools));
                                categoryNumberOfActions.setText(toolsCount_ + Android.getInstance().getApplication().getResources().getString(R.string.actions));
                            } else continue;
                            break;
                    }
                    // Taps before viewsBuilt are ignored. The current scroll is saved so back can
                    // return to the same place in the grid.
                    rippleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!viewsBuilt)
                                return;
                            savedScrollY = scrollView.getScrollY();
                            filterByCategory(i_);
                        }
                    });
                    rows.addView(category);
                    j++;
                }
            }
        });
    }

    /**
     * Switches from the grid to the action list, scrolled to the top. Tasks shows only task cards.
     * Any other index hides task cards, hides every available action card, then shows those
     * matching the category, or those released within 14 days for New.
     */
    private void filterByCategory(int categoryIndex) {
        scrollView.scrollTo(0, 0);
        categoriesLayout.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.VISIBLE);

        if (categoryIndex == categoryTasksIndex) {
            showTaskCards();
            for (ClickableCardView cardView : actionCards.values()) {
                cardView.setVisibility(View.GONE);
            }
        } else {
            for (ActionWrapper action : actions) {

                hideTaskCards();
                if (!isAvailable(action))
                    continue;
                // Each card is hidden first, so cards left visible by a previous category or
                // search are cleared before matches are shown again.
                actionCards.get(action.getType().toString()).setVisibility(View.GONE);
                if (categoryIndex == categoryNewIndex && isReleasedRecently(action)) {
                    actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                } else if(categoryIndex != categoryNewIndex){
                    switch (categoryIndex) {
                        case categoryPhoneIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.PHONE_CONTROL))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryLifestyleIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.LIFESTYLE))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryCommsIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.COMMUNICATION))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryMusicIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.MUSIC))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryHomeIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.HOME_AUTOMATION))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryFunIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.FUN))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                        case categoryToolsIndex:
                            if (action.getCategories().contains(ActionWrapper.ActionCategory.TOOLS))
                                actionCards.get(action.getType().toString()).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hides the header, title and grid and shows the action list without task cards. Clearing the
     * field makes the watcher hide every action card, so only matches appear once typing starts.
     * The keyboard is then forced open for the field.
     */
    private void showSearch() {
        searchContainer.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        categoriesLayout.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.VISIBLE);
        hideTaskCards();
        searchField.setText("");
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(searchField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Reverses showSearch. It shows the grid, hides the action list and field, rebuilds the grid
     * and closes the keyboard.
     */
    private void hideSearch() {
        categoriesLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.GONE);
        layoutCategories();
        searchContainer.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Shows the toolbar menu dialog fragment under the "myDialogFragment" tag.
     */
    void showHelpDialog() {
        ActionBarMenuDialog dialog = ActionBarMenuDialog.newInstance(8, "");
        dialog.show(getSupportFragmentManager(), "myDialogFragment");
    }


}
