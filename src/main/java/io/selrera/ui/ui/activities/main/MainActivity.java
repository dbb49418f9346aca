/*
 * Runs the app's main screen. It shows a loading screen or progress dialog while it subscribes to
 * the button cache and, when no hub is linked over BLE, to the provider cache, then builds either
 * a hubs-plus-buttons tab pager or a single buttons page. Each button cache update becomes a
 * ButtonList snapshot, which is posted on the UI thread to listeners registered by key under a
 * shared lock. Choosing a hub checks Bluetooth and location permission, then connects through
 * BleLinkManager with a local callback that updates a progress dialog, swaps service bindings
 * after the handshake and restarts this activity when the service lifecycle stops. Intent extras
 * read in onCreate can kill the process, route to login or open the firmware update screen.
 */
package io.selrera.ui.ui.activities.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.transition.Explode;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.buttons.SPU;
import io.selrera.ble.BleLinkManager;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.AlarmProvider;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.jidl.mirrors.services.LinkUserHubMirror;
import io.selrera.service.mirrors.services.APIMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.mirrors.services.ServiceMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.BleService;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ActivityUtils;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.EditActionsActivity;
import io.selrera.ui.ui.activities.HubConnectionObserver;
import io.selrera.ui.ui.activities.HubFirmwareUpdateActivity;
import io.selrera.ui.ui.activities.LoginActivity;
import io.selrera.ui.ui.activities.NewHubWizardActivity;
import io.selrera.ui.ui.activities.SearchWizardActivity;
import io.selrera.ui.ui.activities.main.buttons.ButtonListener;
import io.selrera.ui.ui.activities.main.buttons.FlicsOverviewFragment;
import io.selrera.ui.ui.activities.main.hubs.HubsOverviewFragment;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.ui.views.ProviderLinkView;
import io.selrera.ui.ui.views.SlidingTabLayout;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.LocationPermissions;
import io.selrera.ui.utils.remote.ClockSync;
import io.selrera.ui.utils.remote.HubApi;

import java.util.Arrays;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity implements ButtonListener, HubsOverviewFragment.HubSelectionListener {

    /**
     * Static, so shared by every instance; onCreate resets it to null on each creation, and
     * nothing else in this class assigns it.
     */
    public static String lastDeepLinkPath;

    private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Receives the latest button list; addUpdateListener calls it once at once on the registering
     * thread, and later deliveries arrive on the UI thread through notifyListenersUi.
     */
    public static interface UpdateListener {
        void onUpdate(ButtonList buttons);
    }

    /**
     * Created in load only when no BLE hub link is active, so it stays null in hub mode and unload
     * must null-check it before unsubscribing.
     */
    private ProviderCache.ProviderDataStore providerCacheHandle;

    /**
     * These three views are looked up in onCreate right after setContentView; the show and hide
     * helpers touch them, so they must not run before onCreate.
     */
    private View loadingLabel;
    private View loadingScreen;
    private View splashIcon;
    /**
     * Assigned from the BleLinkManager singleton in load; onBackPressed null-checks it because
     * back can be pressed before load has run.
     */
    private BleLinkManager hubConnection;
    /**
     * Replaced by a new dialog on each showConnectDialog call; the connection callbacks null-check
     * it because they may fire when no dialog was ever created.
     */
    private ProgressDialog connectDialog;
    /**
     * Set in onPause and cleared in onLoaded; onDisconnected reads it so a connection-timeout
     * notice is not shown while the activity is paused.
     */
    private boolean paused;
    /**
     * Guards initTabs so that a repeated onLoaded does not build and attach a second pager
     * adapter.
     */
    private boolean tabsInitialized;

    /**
     * ALARM provider entry taken from the provider cache; it stays null in hub mode, where that
     * cache is never subscribed, and updateAlarmShortcut then hides the shortcut card.
     */
    ProviderCacheEntry<ProviderData, AlarmProvider.AlarmStore, AlarmProviderSettings> alarmProvider;

    /**
     * Posts through runOnUiThread so it can be called from a non-UI thread; all three views are
     * shown together so the splash icon and label never appear without the backdrop.
     */
    private void showLoadingScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingScreen.setVisibility(View.VISIBLE);
                splashIcon.setVisibility(View.VISIBLE);
                loadingLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Counterpart of showLoadingScreen, also posted to the UI thread; it sets GONE rather than
     * INVISIBLE so the hidden views give up their layout space.
     */
    private void hideLoadingScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingScreen.setVisibility(View.GONE);
                splashIcon.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Delegates to the shared UiService dialog with a fixed title; the message string is passed
     * through unchanged.
     */
    private void showHubNotice(final String msg) {
        UiService.getInstance().showDialog("Flic Hub", msg);
    }


    /**
     * Builds a fresh non-cancellable progress dialog on the UI thread, so back or outside taps
     * cannot close it; only the Cancel button or dismissConnectDialog can.
     */
    private void showConnectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectDialog = new ProgressDialog(MainActivity.this);
                connectDialog.setTitle("Looking for Flic Hub");
                connectDialog.setMessage("This might take a few seconds ..");
                connectDialog.setCancelable(false);
                // Cancel closes the dialog as any AlertDialog button does and also drops the BLE
                // link, so the connection attempt does not continue behind the closed dialog.
                connectDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hubConnection.disconnect();
                    }
                });
                connectDialog.show();

                // The window attributes are read after show(); copyFrom keeps every other
                // attribute and only the width is widened to the full screen, with the height
                // following the content.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = connectDialog.getWindow();

                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(params);
            }
        });
    }

    /**
     * Null-safe and posted to the UI thread; the field is left set, so callbacks that test for
     * null after this still see the dismissed dialog.
     */
    private void dismissConnectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectDialog != null) {
                    if (connectDialog.isShowing()) {
                        connectDialog.hide();
                    }
                    connectDialog.dismiss();
                }

            }
        });
    }



    /**
     * Builds the pager in one of two layouts: with a BLE hub link only the buttons overview page
     * exists and the tab strip is hidden; otherwise a hubs tab and a buttons tab are shown and
     * scrolling between them blends the toolbar, tab and status bar colours.
     */
    private void initTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_main_pager);
        final SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.activity_main_tabs);

        TabPagerAdapter adapter;

        if (MirrorConnector.getInstance().isBleConnected()) {
            tabs.setVisibility(View.GONE);
            // A single page needs one title; the empty string stands in because the tab strip is
            // hidden in this branch.
            adapter = new TabPagerAdapter(this.getSupportFragmentManager(), Arrays.asList((Fragment) new FlicsOverviewFragment()), new CharSequence[]{""});

        } else {
            adapter = new TabPagerAdapter(this.getSupportFragmentManager(),
                    Arrays.asList((Fragment) new HubsOverviewFragment(), new FlicsOverviewFragment()),
                    new CharSequence[]{"HUBS", getResources().getString(R.string.activity_main_tab_flics)});

            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // position is the left page shown and positionOffset runs 0 to 1 toward the next
                // page; with two pages only cases 0 and 1 occur, and any other position would
                // leave both colours at 0.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    int color = 0;
                    int statusColor = 0;
                    switch (position) {
                        case 0:
                            int from = ContextCompat.getColor(MainActivity.this, R.color.base_color_hub);
                            int to = ContextCompat.getColor(MainActivity.this, R.color.base_color);
                            //noinspection ResourceType
                            float progress = (1 - positionOffset);
                            color = HelpFunctions.blendColors(from, to, progress);
                            to = ContextCompat.getColor(MainActivity.this, R.color.base_color_status);
                            from = ContextCompat.getColor(MainActivity.this, R.color.base_color_status_hub);
                            statusColor = HelpFunctions.blendColors(from, to, progress);
                            break;
                        // On the second and last page the offset is passed straight to blendColors
                        // rather than inverted, because no page follows it.
                        case 1:
                            from = ContextCompat.getColor(MainActivity.this, R.color.task_red);
                            to = ContextCompat.getColor(MainActivity.this, R.color.base_color);
                            color = HelpFunctions.blendColors(from, to, positionOffset);
                            to = ContextCompat.getColor(MainActivity.this, R.color.base_color_status);
                            from = ContextCompat.getColor(MainActivity.this, R.color.task_red3);
                            statusColor = HelpFunctions.blendColors(from, to, positionOffset);
                            break;
                    }


                    // The blended colour is applied to the tab strip and toolbar together, and the
                    // separately blended status colour to the status bar, so the three stay in
                    // step while scrolling.
                    tabs.setBackgroundColor(color);
                    findViewById(R.id.toolbar_main_menu_content).setBackgroundColor(color);
                    HelpFunctions.setStatusBarColor(MainActivity.this, statusColor);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }


        viewPager.setAdapter(adapter);
        // Starting colour comes from UiService's base colour resource, looked up through the
        // application context.
        int color = ContextCompat.getColor(Android.getInstance().getApplication(), UiService.getInstance().getBaseColor());
        tabs.setBackgroundColor(color);
        tabs.setDistributeEvenly(true);
        // With at most two pages a limit of 1 keeps both fragments alive, so switching tabs does
        // not recreate either one.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        // The indicator under the selected tab is white for every position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });
        tabs.setViewPager(viewPager, R.color.pick_action_activity_tab_selector_blue);
    }

    /**
     * Rebuilds the alarm shortcut card from alarmProvider; it touches views, so it must run on the
     * UI thread, which is why the provider cache callback posts it.
     */
    private void updateAlarmShortcut() {
        final CardView alarmShortcut = (CardView) findViewById(R.id.activity_main_alarm_shortcut);
        LinearLayout alarmShortcutProviderContainer = (LinearLayout) findViewById(R.id.alarm_provider_container);

        // A missing entry and an entry that is not ready are treated alike: the card is hidden.
        if (alarmProvider == null || !alarmProvider.isReady()) {
            alarmShortcut.setVisibility(View.GONE);
        } else {
            alarmShortcut.setVisibility(View.VISIBLE);
            // Clears the previous link view first, so repeated provider updates replace the
            // shortcut instead of stacking copies.
            alarmShortcutProviderContainer.removeAllViewsInLayout();
            View result = new ProviderLinkView(alarmProvider, "MODIFY", "You have configured alarms").createView(this, alarmShortcutProviderContainer);
            result.setBackgroundResource(R.color.gray4);

            // The generic provider link layout is adjusted to fit the card: the link card and
            // description lose their margins, and the description becomes 16sp black text.
            ClickableCardView link = (ClickableCardView) result.findViewById(R.id.provider_link_link);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) link.getLayoutParams();
            lParams.setMargins(0, 0, 0, 0);
            link.setLayoutParams(lParams);

            TextView descriptionBottom = (TextView) result.findViewById(R.id.provider_link_description);
            descriptionBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionBottom.setTextColor(getResources().getColor(R.color.black));

            lParams = (RelativeLayout.LayoutParams) descriptionBottom.getLayoutParams();
            lParams.setMargins(0, 0, 0, 0);
            descriptionBottom.setLayoutParams(lParams);
            // Full width and wrap-content height, so the link view fills the card horizontally
            // inside the container.
            result.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            alarmShortcutProviderContainer.addView(result);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base classes restore no saved
        // state, so the pager fragments are built fresh by initTabs rather than restored.
        super.onCreate(null);
        logger.info("onCreate");
        setContentView(R.layout.activity_main);
        splashIcon = findViewById(R.id.activity_main_splash_icon);
        loadingScreen = findViewById(R.id.activity_main_loading_screen);
        loadingLabel = findViewById(R.id.loading_label);

        // Status bar colour starts at 0; the tab scroll listener and later calls set the real
        // colour.
        HelpFunctions.setStatusBarColor(this, 0);

        // Reset lastDeepLinkPath when opened normally
        lastDeepLinkPath = null;

        // Explode exists only from API 21, so older devices keep the default exit transition.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Explode());
        }

        // The exit and terminate extras are handled alike: finish and kill this process, then
        // return so none of the screen setup below runs.
        if (getIntent().hasExtra("exit") && getIntent().getBooleanExtra("exit", false)) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // Logout sends the user to LoginActivity in a new task with CLEAR_TOP and finishes this
        // activity, again skipping the rest of setup.
        if (getIntent().hasExtra("logout") && getIntent().getBooleanExtra("logout", false)) {
            logger.info("logout");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        if (getIntent().hasExtra("terminate") && getIntent().getBooleanExtra("terminate", false)) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // Records in the app_status preferences that the app has been opened; the flag is written
        // only while it is still false.
        SharedPreferences settings = Android.getInstance().getApplication().getSharedPreferences("app_status", Context.MODE_PRIVATE);
        boolean firstTime = settings.getBoolean("first_time_open", false);
        if (!firstTime) {
            settings.edit().putBoolean("first_time_open", true).apply();
        }

        // The firmware update screen is launched on top of this one, which keeps setting itself up
        // underneath; must_update is copied from this intent, defaulting to false.
        boolean mustUpdate = getIntent().getBooleanExtra("firmware_update", false);
        if (mustUpdate) {
            Intent intent = new Intent(this, HubFirmwareUpdateActivity.class);
            intent.putExtra("must_update", getIntent().getBooleanExtra("must_update", false));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        Uri deepLink = getIntent().getData();
        if (deepLink != null && deepLink.getScheme() != null && deepLink.getScheme().trim().equals("flic")) {
            String path = deepLink.getPath();
            switch (path != null ? path : "") {
                case "/tasks":
                    break;
                case "/apps":
                    break;
                case "/flics":
                    break;
            }
        }

        // Opens the shop page in a browser; if no app can handle ACTION_VIEW a short toast
        // replaces the crash that startActivity would otherwise throw.
        findViewById(R.id.toolbar_main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://store.example/shop/"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "No browser found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The toolbar menu button opens the action bar menu dialog.
        findViewById(R.id.toolbar_main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionBarMenu();
            }
        });


    }

    @Override
    public boolean load() throws ServiceException {
        hubConnection = BleLinkManager.getInstance();
        boolean isCurrentlyConnected = MirrorConnector.getInstance().isBleConnected();
        boolean showLoadingScreen;

        if (isCurrentlyConnected) {
            showLoadingScreen = false;
            showProgressDialog();
            hideLoadingScreen();
        } else {
            showLoadingScreen = true;
            hideProgressDialog();
            showLoadingScreen();
        }

        // Without a hub link a logged-in cloud user is required; if none, login is started and
        // false is returned before any cache is subscribed.
        if (!isCurrentlyConnected) {
            UserMirror.UserInfo currentUser = UserMirror.getInstance().getCurrentUser();
            if (!currentUser.loggedIn) {
                Intent showLogin = new Intent(this, LoginActivity.class);
                startActivity(showLogin);
                return false;
            }
            // Stores the API token and current user details before the caches are queried.
            ActivityUtils.saveUserInfo(this, APIMirror.getInstance().getApiToken(), currentUser);
        } else {
            // In hub mode the BLE link gets a connection observer, the hub clock is synced, and a
            // stored user cookie, if present and non-null, is used to link this hub to the user.
            hubConnection.setConnectionCallback(new HubConnectionObserver());
            ClockSync.syncClock(new ActivityUtils.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {

                }
            });

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            if (pref.contains("prefs_key_user_cookie")) {
                String hubCookie = pref.getString("prefs_key_user_cookie", null);
                if (hubCookie != null) {
                    String hubId = null;
                    // The hub id is only sent when the connected service reports a
                    // supportedVersion above 1; otherwise null is passed.
                    if (MirrorConnector.getInstance().supportedVersion > 1) {
                        hubId = LinkUserHubMirror.getInstance().getHubId();
                    }
                    HubApi.connectHubUser(hubCookie, LinkUserHubMirror.getInstance().getLinkUserId(), hubId, new ActivityUtils.Callback() {
                        @Override
                        public void onStart() {
                            logger.error("failed to link hub to user");
                        }

                        @Override
                        public void onSuccess() {
                            logger.info("successfully linked hub to user");
                        }
                    }, this);
                }
            }
        }


        // Subscribes to the button cache selecting nine fields, each flagged true; every update
        // wraps the merged data in a new ButtonList, stores it as the snapshot and notifies
        // listeners.
        buttonCacheHandle = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsSelector(new ButtonSelector.ButtonFieldSelector(new HashMap<io.selrera.service.cache.buttons.Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
            put(io.selrera.service.cache.buttons.Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.USER_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.EXCLUSIVELY_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.READY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.ACTIVE_DISCONNECT, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.HAS_KEY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(io.selrera.service.cache.buttons.Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));
        }}))), new ButtonsCache.Spec() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                ButtonList buttonList = new ButtonList(mergeable);
                MainActivity.this.buttonsSnapshot = buttonList;
                MainActivity.this.notifyButtonsChanged();
            }
        });

        // Subscribes with the handle, then reads its current data right away, so a snapshot exists
        // and listeners are notified without waiting for the first update callback.
        CacheMirror.getInstance().getButtons().update(buttonCacheHandle, true);
        this.buttonsSnapshot = new ButtonList((Data) buttonCacheHandle.getData());
        notifyButtonsChanged();

        if (!isCurrentlyConnected) {
            // The provider cache is used only without a hub link; it selects just the READY and
            // DISABLED fields of the ALARM provider type, which are all that updateAlarmShortcut
            // reads.
            providerCacheHandle = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<io.selrera.service.cache.providers.Field, BooleanSelector<io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                put(io.selrera.actions.android.providers.AlarmProvider.Type.ALARM.toString(), new FieldSelector<>(new HashMap<io.selrera.service.cache.providers.Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                    put(io.selrera.service.cache.providers.Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                    put(io.selrera.service.cache.providers.Field.DISABLED, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                }}));
            }})), new ProviderCache.ProviderCacheValue() {

                private void refreshAlarm() {
                    updateAlarmShortcut();
                }

                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                    // Rebuilds the index from the full merged data on every update and replaces
                    // alarmProvider, then posts the view refresh to the UI thread.
                    alarmProvider = new ProviderCacheIndex(mergeable).getEntry(io.selrera.actions.android.providers.AlarmProvider.Type.ALARM.toString());

                    runOnUiThread(this::refreshAlarm);
                }
            });

            // Same subscribe-then-read pattern as the button cache, so alarmProvider is set before
            // onLoaded first calls updateAlarmShortcut.
            CacheMirror.getInstance().getProviders().update(providerCacheHandle, true);
            alarmProvider = new ProviderCacheIndex((Data) providerCacheHandle.getData()).getEntry(io.selrera.actions.android.providers.AlarmProvider.Type.ALARM.toString());

        }

        // Hides whichever loading UI was chosen at the top of this method.
        if (showLoadingScreen) {
            hideLoadingScreen();
        } else {
            hideProgressDialog();
        }

        return true;
    }


    /**
     * Takes a String, so it is an overload distinct from Activity.setTitle(CharSequence), and
     * calls passing a String resolve here and set the toolbar title text.
     */
    void setTitle(String title) {
        TextView menuTitle = (TextView) findViewById(R.id.toolbar_main_menu_title);
        menuTitle.setText(title);
    }

    @Override
    public void onLoaded() {
        updateAlarmShortcut();
        if (MirrorConnector.getInstance().isBleConnected()) {
            setTitle("- Hub: " + Hubs.getInstance().getCurrentHub().getName());
        }

        if (!tabsInitialized) {
            initTabs();
            tabsInitialized = true;
        }

        paused = false;
    }

    @Override
    public void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
        dismissConnectDialog();
        paused = true;
    }

    @Override
    public void unload() throws ServiceException {
        if (providerCacheHandle != null) {
            CacheMirror.getInstance().getProviders().unsubscribe(providerCacheHandle);
        }
        if (buttonCacheHandle != null) {
            CacheMirror.getInstance().getButtons().unsubscribe(buttonCacheHandle);
        }
    }

    @Override
    public void onAddHubRequested() {
        LocationPermissions.getInstance().requestPermission(this, 1337, new LocationPermissions.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MainActivity.this, NewHubWizardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Relaunches this activity as the root of a fresh task, clearing the current one, with no
     * transition animation; used after a hub connection completes and when the service is not
     * initialized on back.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBeforeUnload() {
    }

    @Override
    public void onButtonAdded(Button button) {
        Intent intent = new Intent(this, EditActionsActivity.class);
        intent.putExtra("device_id", button.getDeviceId());
        intent.putExtra("spu", SPU.getSPUEnum(button.getSpu()));
        intent.putExtra("color", button.getColor());
        intent.putExtra("name", button.getName());
        startActivity(intent);
    }

    @Override
    public void onButtonRemoved(Button button) {
        // Posts the removal to RPCThreads so the forgetTask service call runs off the calling
        // thread.
        RPCThreads.getInstance().post(() -> removeButtonDevice(button));
    }

    /**
     * Static so the posted task holds no reference to the activity; a ServiceException is printed
     * and swallowed, with no feedback shown to the user.
     */
    private static void removeButtonDevice(Button button) {
        try {
            ManagerMirror.getInstance().forgetTask(button.getDeviceId());
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onButtonsReloaded() {
        final Intent intent = new Intent(this, SearchWizardActivity.class);

        if (MirrorConnector.getInstance().isBleConnected()) {
            startActivity(intent);
        } else {
            LocationPermissions.getInstance().requestPermission(this, 1337, new LocationPermissions.PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the menu dialog under a fixed fragment tag.
     */
    void showActionBarMenu() {
        ActionBarMenuDialog.newInstance(5, "").show(getSupportFragmentManager(), "actionbarMenuPopup");
    }

    @Override
    public void onBackPressed() {
        if (!FlicServiceMirror.getInstance().isInitialized()) {
            startMainActivity();
        } else if (MirrorConnector.getInstance().isBleConnected()) {
            if (hubConnection != null) {
                hubConnection.disconnect();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHubSelected(final Hubs.Hub2 hub) {
        if (!Bluetooth.getInstance().isEnabled()) {
            UiService.getInstance().showDialog("Bluetooth", "You need to enable Bluetooth to configure the hub!");
        } else {
            LocationPermissions.getInstance().requestPermission(this, 1337, new LocationPermissions.PermissionCallback() {
                @Override
                public void onGranted() {
                    connectToHub(hub);

                }
            });
        }
    }

    /**
     * Opens the connect dialog, then starts a BLE connection whose callbacks drive the dialog
     * text, switch service bindings after the handshake, and handle each disconnect reason.
     */
    private void connectToHub(final Hubs.Hub2 hub) {
        showConnectDialog();

        // Local class so it can reach the activity's dialog, hubConnection and paused flag; the
        // one-argument constructor is the first attempt, the three-argument one a retry after a
        // wrong password.
        class ConnectCallback extends BleLinkManager.ConnectionCallback {

            private Hubs.Hub2 hub;

            ConnectCallback(Hubs.Hub2 hub) {
                this.hub = hub;
            }

            /**
             * True only for callbacks made after a password prompt; onHandshakeDone clears it once
             * the new password has been saved.
             */
            private final Boolean[] retry = new Boolean[]{false};

            private final String[] retryPassword = new String[1];

            ConnectCallback(Hubs.Hub2 hub, boolean retry, String retryPassword) {
                this.hub = hub;
                this.retry[0] = retry;
                this.retryPassword[0] = retryPassword;
            }

            @Override
            public void onGattReady(String mac) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectDialog != null) {
                            connectDialog.setTitle("Connected");
                            connectDialog.setMessage("Validating credentials...");
                        }
                    }
                });
            }

            @Override
            public void onGattConnecting(String name) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectDialog != null) {
                            connectDialog.setTitle("Found Hub");
                            connectDialog.setMessage("Connecting...");
                        }
                    }
                });
            }

            @Override
            public void onHandshakeDone(String name) {
                logger.debug("Successfully authenticated user password");

                if (BleService.getInstance().isSessionActive()) {
                    logger.debug("Session is already started");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectDialog != null) {
                            connectDialog.setMessage("Loading Configuration...");
                        }
                    }
                });

                // Saves the password that just authenticated, so the stored hub entry matches what
                // worked.
                if (retry[0]) {
                    retry[0] = false;
                    Hubs.getInstance().updatePassword(hub.getAddress(), retryPassword[0]);

                }
                // The listener is added before unbindFlicService so any lifecycle event that call
                // triggers reaches it; on start it installs a second-stage listener under the same
                // key and binds the BLE service.
                FlicServiceMirror.getInstance().addLifecycleListener("MainActivity.connectToHub", new ServiceMirror.Lifecycle() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onStart() {
                        FlicServiceMirror.getInstance().addLifecycleListener("MainActivity.connectToHub", new ServiceMirror.Lifecycle() {
                            @Override
                            public void onProgress(int progress) {
                                // Any progress report in the second stage is treated as an
                                // unsupported-version result: the listener is removed and the
                                // error is shown on the UI thread.
                                FlicServiceMirror.getInstance().removeLifecycleListener("MainActivity.connectToHub");
                                runOnUiThread(() -> showVersionError(progress));
                            }

                            private void showVersionError(int progress) {
                                if (connectDialog != null) {
                                    connectDialog.setTitle("Unsupported Version");
                                    // A progress value of 7 closes the dialog and opens the
                                    // firmware update screen with must_update set; any other value
                                    // leaves the dialog open asking for an app update.
                                    if (progress == 7) {
                                        connectDialog.dismiss();
                                        Intent intent = new Intent(MainActivity.this, HubFirmwareUpdateActivity.class);
                                        intent.putExtra("must_update", true);
                                        startActivity(intent);
                                    } else {
                                        connectDialog.setMessage("Please update your Flic app");
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                                logger.debug("Uninitialized flic service mirror");
                            }

                            @Override
                            public void onStop() {
                                // On stop the selected hub becomes current, the listener is
                                // removed, and this activity is restarted so it loads in hub mode.
                                Hubs.getInstance().setCurrentHub(hub);

                                FlicServiceMirror.getInstance().removeLifecycleListener("MainActivity.connectToHub");

                                dismissConnectDialog();
                                startMainActivity();


                            }
                        });

                        MirrorConnector.getInstance().bindBleService(hubConnection);
                    }

                    @Override
                    public void onStop() {

                    }
                });
                MirrorConnector.getInstance().unbindFlicService();
            }

            @Override
            public void onBusy() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectDialog != null) {
                            connectDialog.setMessage("Hub booting, please wait...");
                        }
                    }
                });
            }

            @Override
            public void onLinkAck() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectDialog != null) {
                            connectDialog.setMessage("Please wait...");
                        }
                    }
                });
            }

            @Override
            public void onDisconnected(String name, int reason) {
                ActivityUtils.runWhenFlicServiceReady(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissConnectDialog();
                            }
                        });
                    }
                });
                switch (reason) {
                    case 0:
                        if (!paused) {
                            showHubNotice("Connection timeout.");
                        }
                        break;
                    case 1:
                        // Wrong password: ask again and retry with the new one.
                        HelpFunctions.showInputDialog(MainActivity.this, "Password does not match. Please try again.", "Connect", true, new HelpFunctions.InputCallback() {
                            @Override
                            public void onInput(final String password) {
                                // The dialog reappears after 500 ms, while the new connect call
                                // starts at once with a retry callback carrying the typed
                                // password.
                                Android.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showConnectDialog();
                                    }
                                }, 500);
                                hubConnection.connect(hub.getAddress(), password, false, new ConnectCallback(hub, true, password));
                            }
                        });
                        break;
                    case 2:
                        showHubNotice("Bluetooth is off.");
                        break;
                    case 3:
                        showHubNotice("There is no hub application running.");
                        break;
                    case 4:
                        logger.debug("User Disconnected");
                        break;
                    case 5:
                        showHubNotice("The hub seems to have been reset.\n\nLong press the hub icon to remove it and then add it again through our search wizard (the + icon in the lower right corner).");
                        break;
                }
            }
        }

        // Mode 1 connects with true and mode 2 with false as the third argument; any other mode
        // only logs an error and starts no connection.
        ConnectCallback connectCallback = new ConnectCallback(hub);

        switch (hub.getMode()) {
            case 1:
                hubConnection.connect(hub.getAddress(), hub.getPassword(), true, connectCallback);
                break;
            case 2:
                hubConnection.connect(hub.getAddress(), hub.getPassword(), false, connectCallback);
                break;
            default:
                logger.error("mainActivityConnectCallback: add case for this password type");
        }
    }

    /**
     * Keyed by caller-chosen strings; registering the same key again replaces the earlier
     * listener.
     */
    HashMap<String, UpdateListener> updateListeners = new HashMap<>();
    private ButtonsCache.Provider buttonCacheHandle;
    private ButtonList buttonsSnapshot;
    /**
     * Guards listener registration and the snapshot checks in the add, remove and notify methods.
     */
    final Object lock = new Object();

    /**
     * The new listener gets the current snapshot at once on the calling thread, under the lock, so
     * it shows the buttons without waiting for the next cache update.
     */
    public void addUpdateListener(String key, UpdateListener listener) {
        synchronized (lock) {
            updateListeners.put(key, listener);
            if (buttonsSnapshot != null) {
                listener.onUpdate(buttonsSnapshot);
            }
        }
    }

    /**
     * Removing a key that is not registered does nothing.
     */
    public void removeUpdateListener(String key) {
        synchronized (lock) {
            if (updateListeners.containsKey(key)) {
                updateListeners.remove(key);
            }
        }
    }

    /**
     * Does nothing until a snapshot exists; otherwise it posts delivery to the UI thread, so
     * listeners run later, after the lock has been released.
     */
    void notifyButtonsChanged() {
        synchronized (lock) {
            if (buttonsSnapshot == null) {
                return;
            }
            runOnUiThread(this::notifyListenersUi);
        }
    }

    /**
     * Reads buttonsSnapshot when the posted task runs, so if several updates were posted, each run
     * delivers the newest list.
     */
    private void notifyListenersUi() {
        for (UpdateListener listener : updateListeners.values()) {
            listener.onUpdate(buttonsSnapshot);
        }
    }
}
