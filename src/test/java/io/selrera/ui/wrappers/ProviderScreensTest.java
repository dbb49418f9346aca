/*
 * Checks that each provider screen, opened with its provider type, loads that provider's data from
 * the UI process and shows it. Each test first registers field data for one type with
 * UiProcess.provide, or with provideFrom from a service executer. It then opens the screen and
 * polls while running the main looper until the expected text or visibility appears or about 5 s
 * pass. open waits on the account description and returns the activity so that tests can assert on
 * it directly. opens builds the screen from the wrapper's own intent, checks that the manifest
 * declares it, and reports whether a predicate built from showing and visible came true. idle
 * makes do-nothing remotes for screens that call their remote while loading.
 */
package io.selrera.ui.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.selrera.service.android.cache.providers.ActivityProvider;
import io.selrera.service.android.cache.providers.AlarmProvider;
import io.selrera.service.android.cache.providers.TaskerProvider;
import io.selrera.service.android.cache.providers.UberProvider;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.service.java.cache.providers.HomeConnectProvider;
import io.selrera.service.java.cache.providers.IFTTTProvider;
import io.selrera.service.java.cache.providers.IKEATradfriProvider;
import io.selrera.service.java.cache.providers.LifxLanProvider;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.WakeUpSoundField;
import io.selrera.ui.wrappers.provider_wrappers.AdminProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.AlarmProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.GoogleProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.HomeConnectProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.IFTTTProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.IKEATradlosProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.JawboneProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.LifxLanProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.PhilipsHueProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.SmartthingsProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TaskerProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TelldusProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TimelyProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TrafiklabProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TwitterProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.UberProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.WeMoProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.AlarmView;
import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.actions.java.providers.EonProviderExecuter;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.ui.wrappers.provider_wrappers.EonProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.SlackProviderWrapper;
import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.Schema;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.EcobeeProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ShazamProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.AppleTVView;
import io.selrera.ui.wrappers.provider_wrappers.views.BoseView;
import io.selrera.ui.wrappers.provider_wrappers.views.ChromeCastView;
import io.selrera.ui.wrappers.provider_wrappers.views.ConfigView;
import io.selrera.ui.wrappers.provider_wrappers.views.EcobeeView;
import io.selrera.ui.wrappers.provider_wrappers.views.IRView;
import io.selrera.ui.wrappers.provider_wrappers.views.ShazamView;
import io.selrera.ui.wrappers.provider_wrappers.views.WazeView;
import io.selrera.ui.wrappers.provider_wrappers.views.WebOSView;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * A provider screen, opened from the provider list with its type, loads that provider from the
 * UI process's provider cache and shows what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test and before any provide call, since every test registers its
        // provider data through UiProcess afterwards.
        UiProcess.start();
    }

    /** Opens the screen as the provider list does and waits until it has loaded on the RPC thread. */
    private static <A extends Activity> A open(Class<A> screen, String type) throws InterruptedException {
        // Uses the same extra key as the provider list, so the screen picks its provider by this
        // type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("provider_type", type);
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The account description starts empty and is filled once the provider's data has arrived,
        // so its text is what signals that loading is done.
        TextView description = (TextView) activity.findViewById(R.id.provider_wrappers_account_description);
        // Up to 100 rounds of 50 ms, about 5 s. After each sleep the main looper is idled, so work
        // posted to the main thread runs on the test thread before the next check.
        for (int i = 0; i < 100 && description.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returned even when the wait ran out; the test's assertions then fail against the
        // unfilled screen.
        return activity;
    }

    @Test
    public void ecobeeScreenListsTheAccountsOfItsLogin() throws Exception {
        // One AuthInfo holding a single account plus client and token strings; the screen should
        // list that account by name and show the logged-in state.
        UiProcess.provide(EcobeeProvider.Type.ECOBEE.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new AuthProviders.AuthInfo() {
            @Override
            public List<? extends AuthProviders.AuthAccount> getAccounts() {
                return Collections.singletonList(new AuthProviders.AuthAccount() {
                    @Override
                    public String getId() {
                        return "311";
                    }

                    @Override
                    public String getName() {
                        return "Living room";
                    }

                    @Override
                    public String getModel() {
                        return "athenaSmart";
                    }
                });
            }

            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }
        }));
        EcobeeView screen = open(EcobeeView.class, EcobeeProvider.Type.ECOBEE.toString());
        // The expected text comes from the wrapper itself, so the check follows whatever wording
        // it gives for a provider that has a login.
        assertEquals(new EcobeeProviderWrapper().getActivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        LinearLayout accounts = (LinearLayout) screen.findViewById(R.id.provider_wrappers_account_items);
        // One row per account, so the single account gives exactly one child.
        assertEquals(1, accounts.getChildCount());
        assertEquals("Living room", ((TextView) accounts.getChildAt(0)).getText().toString());
        // The account button stays visible for a provider that has a login.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.provider_wrappers_account_button).getVisibility());
    }

    @Test
    public void chromeCastScreenListsTheFoundDevices() throws Exception {
        UiProcess.provideChromeCast("Kitchen");
        // Chromecast data is registered through its own helper with one device named Kitchen;
        // opensShowing reports whether the screen came to show that name.
        assertTrue(UiProcess.opensShowing(ChromeCastView.class, ChromeCastProvider.Type.CHROME_CAST.toString(), "Kitchen"));
    }

    @Test
    public void configScreenListsTheSavedConfigurations() throws Exception {
        // A single saved configuration named Evening is given as data.
        UiProcess.provide(ConfigProvider.Type.CONFIG.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new ButtonProviders.ButtonList() {
            @Override
            public List<? extends ButtonProviders.ButtonConfig> getEntries() {
                return Collections.singletonList(new ButtonProviders.ButtonConfig() {
                    @Override
                    public String getName() {
                        return "Evening";
                    }

                    @Override
                    public String getSerial() {
                        return "cfg-1";
                    }

                    @Override
                    public io.selrera.service.cache.buttons.ButtonConfig getButton() {
                        // No button config is given; only the configuration's name is looked for
                        // on the screen.
                        return null;
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(ConfigView.class, ConfigProvider.Type.CONFIG.toString(), "Evening"));
    }

    @Test
    public void appleTvScreenListsTheFoundSpeakers() throws Exception {
        // Two field slots are registered: the remote is left null and the speaker list is given as
        // data, so the screen must show the speaker from the data alone.
        UiProcess.provide(AppleTVProvider.Type.APPLE_TV.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new VolumeProvider.SpeakerList() {
            @Override
            public List<? extends VolumeProvider.Speaker> getDevices() {
                return Collections.singletonList(new VolumeProvider.Speaker() {
                    @Override
                    public String getId() {
                        return "atv-1";
                    }

                    @Override
                    public String getAddress() {
                        return "127.0.0.1";
                    }

                    @Override
                    public String getName() {
                        return "Den TV";
                    }

                    @Override
                    public int getVolume() {
                        return 20;
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(AppleTVView.class, AppleTVProvider.Type.APPLE_TV.toString(), "Den TV"));
    }

    @Test
    public void irScreenListsTheRecordedSignals() throws Exception {
        // The service-side IRProvider types are written out in full because the imported
        // IRProvider is the actions one, whose Type supplies the screen's type string.
        UiProcess.provide(IRProvider.Type.IR.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new io.selrera.service.java.cache.providers.IRProvider.IrDevice() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.IRProvider.IrCommand> getCommands() {
                return Collections.singletonList(new io.selrera.service.java.cache.providers.IRProvider.IrCommand() {
                    @Override
                    public String getId() {
                        return "sig-1";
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
        // The recorded signal should be listed by its name.
        assertTrue(UiProcess.opensShowing(IRView.class, IRProvider.Type.IR.toString(), "TV power"));
    }

    @Test
    public void boseScreenListsTheFoundSpeakers() throws Exception {
        // One connected speaker with no sub-speakers; only its name is looked for.
        UiProcess.provide(BoseProvider.Type.BOSE.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new SpeakerProviders.SpeakerGroup() {
            @Override
            public List<? extends SpeakerProviders.ConnectedDevice> getDevices() {
                return Collections.singletonList(new SpeakerProviders.ConnectedDevice() {
                    @Override
                    public String getId() {
                        return "bose-1";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.1";
                    }

                    @Override
                    public short getChannel() {
                        return 1;
                    }

                    @Override
                    public String getName() {
                        return "Living room Bose";
                    }

                    @Override
                    public boolean isConnected() {
                        return true;
                    }

                    @Override
                    public List<SpeakerProviders.SpeakerInfo> getSpeakers() {
                        return Collections.emptyList();
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(BoseView.class, BoseProvider.Type.BOSE.toString(), "Living room Bose"));
    }

    @Test
    public void webOsScreenListsTheFoundTelevisions() throws Exception {
        UiProcess.provide(WebOSProvider.Type.WEB_OS.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new MediaProviders.MediaPlayerGroup() {
            @Override
            public List<? extends MediaProviders.MediaPlayer2> getSpeakers() {
                return Collections.singletonList(new MediaProviders.MediaPlayer2() {
                    @Override
                    public String getId() {
                        return "tv-1";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.9";
                    }

                    @Override
                    public short getChannel() {
                        return 3;
                    }

                    @Override
                    public String getModel() {
                        return "webOS TV";
                    }

                    @Override
                    public boolean isPlaying() {
                        return false;
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(WebOSView.class, WebOSProvider.Type.WEB_OS.toString(), "127.0.0.9"));
    }

    @Test
    public void wazeScreenAsksWhetherTheAppIsInstalledAndOffersItsStorePage() throws Exception {
        // Counted down when the screen calls checkInstalled on the remote, which shows that
        // loading reached the install check.
        final CountDownLatch asked = new CountDownLatch(1);
        // Waze gets an ActiveState that is not paused as data, and a remote whose checkInstalled
        // only records the call while bind and setDisabled do nothing.
        UiProcess.provide(WazeProvider.Type.WAZE.toString(),
                ProviderDataSet.ProviderFieldData.FieldData.ofData(new ActiveProviders.ActiveState() {
                    @Override
                    public boolean isPaused() {
                        return false;
                    }
                }),
                ProviderDataSet.ProviderFieldData.FieldData.ofRemote(new ActiveProviders.SleepInstallService() {
                    @Override
                    public void checkInstalled() {
                        asked.countDown();
                    }

                    @Override
                    public void bind(Schema settings) {
                    }

                    @Override
                    public void setDisabled(boolean disabled) {
                    }
                }));
        // Built directly rather than through open, because this screen's readiness is measured by
        // the install check and not by the account description.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WazeView.class).putExtra("provider_type", WazeProvider.Type.WAZE.toString());
        WazeView screen = Robolectric.buildActivity(WazeView.class, intent).setup().get();
        // Polls for the install check the same way open polls for the description: up to 100 × 50
        // ms, idling the main looper each round.
        for (int i = 0; i < 100 && asked.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits at most 5 s more, so a call that lands just after the loop still counts.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        // The no-app section must be visible and the account information hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privider_waze_no_app_wrapper).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.provider_waze_account_information).getVisibility());
    }

    @Test
    public void shazamScreenShowsWhetherTheAppIsReady() throws Exception {
        // ofReady(false) gives a provider that is not ready, so the screen should show the
        // inactivated description and hide the account button.
        UiProcess.provide(ShazamProvider.Type.SHAZAM.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofReady(false));
        ShazamView screen = open(ShazamView.class, ShazamProvider.Type.SHAZAM.toString());
        assertEquals(new ShazamProviderWrapper().getInactivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        assertTrue(screen.findViewById(R.id.provider_wrappers_account_button).getVisibility() == View.GONE);
    }

    /** Opens the provider's screen as the provider list does (its wrapper's intent with the provider's type) and waits, while it loads on the RPC thread, until it shows what is asked. */
    private static boolean opens(ProviderWrapper wrapper, Predicate<Activity> shown) throws Exception {
        // getInterfaceIntent names the screen class the list would start; the type extra is added
        // here just as the list adds it.
        Intent intent = wrapper.getInterfaceIntent(RuntimeEnvironment.getApplication()).putExtra("provider_type", wrapper.getType().toString());
        // The list starts it, so the app must declare it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // Loads the component's class by name so that one helper can build any wrapper's screen;
        // asSubclass throws if that class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The first check runs before any sleep, so a screen drawn at setup passes at once.
        // Otherwise there are up to 100 checks 50 ms apart, about 5 s, each after the main looper
        // has been idled.
        for (int i = 0; i < 100; i++) {
            if (shown.test(screen)) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returning false on timeout lets each test fail through its own assertTrue.
        return false;
    }

    /**
     * Searches from the decor view, so the text may sit anywhere in the window's view tree rather
     * than in one named view.
     */
    private static Predicate<Activity> showing(String text) {
        return screen -> UiProcess.shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * The id must exist in the screen's layout; otherwise findViewById returns null and
     * getVisibility throws, ending the test with an exception rather than false.
     */
    private static Predicate<Activity> visible(int id) {
        return screen -> screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Resolves a string resource through the application, so the expected text matches what the
     * screen draws under the same configuration.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void googleScreenShowsTheLogin() throws Exception {
        GoogleProviderWrapper wrapper = new GoogleProviderWrapper();
        // OAuth login data with client and token strings; the Google screen should treat it as
        // logged in.
        UiProcess.provide(wrapper.getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new OAuthProviders.OAuthInfo() {
            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }

            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }
        }));
        // The two predicates are joined with and, so both must hold in the same check.
        assertTrue(opens(wrapper, showing(wrapper.getActivatedDescription()).and(visible(R.id.provider_wrappers_account_button))));
    }

    @Test
    public void philipsHueScreenListsTheFoundBridges() throws Exception {
        // One authenticated bridge with no lights, groups or scenes, so only the bridge's own
        // label can match.
        UiProcess.provide(new PhilipsHueProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new PhilipsHueProvider.HueBridgeCollection() {
            @Override
            public List<? extends PhilipsHueProvider.HueBridge> getBridges() {
                return Collections.singletonList(new PhilipsHueProvider.HueBridge() {
                    @Override
                    public List<PhilipsHueProvider.HueLight> getLights() {
                        return Collections.emptyList();
                    }

                    @Override
                    public List<PhilipsHueProvider.HueGroup> getGroups() {
                        return Collections.emptyList();
                    }

                    @Override
                    public List<PhilipsHueProvider.HueScene> getScenes() {
                        return Collections.emptyList();
                    }

                    @Override
                    public String getId() {
                        return "001788fffe";
                    }

                    @Override
                    public String getIpAddress() {
                        return "127.0.0.1";
                    }

                    @Override
                    public boolean isAuthenticated() {
                        return true;
                    }

                    @Override
                    public String getUsername() {
                        return "user";
                    }
                });
            }
        }));
        assertTrue(opens(new PhilipsHueProviderWrapper(), showing("001788fffe (127.0.0.1)")));
    }

    @Test
    public void screensOfProvidersWithoutDataOpenOnTheirLoginOrInformation() throws Exception {
        // Only a null remote is registered, with no data. Trafiklab should open on its account
        // information and Smartthings on its login button.
        UiProcess.provide(new TrafiklabProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null));
        assertTrue(opens(new TrafiklabProviderWrapper(), visible(R.id.provider_trafiklab_account_information)));
        UiProcess.provide(new SmartthingsProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null));
        assertTrue(opens(new SmartthingsProviderWrapper(), showing("LOG IN")));
    }

    @Test
    public void adminScreenShowsThatTheAppIsADeviceAdmin() throws Exception {
        // ofReady(true) marks the admin provider as ready, so the authorized description and the
        // information section are expected.
        UiProcess.provide(new AdminProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofReady(true));
        assertTrue(opens(new AdminProviderWrapper(), showing(text(R.string.provider_admin_authorized_description)).and(visible(R.id.provider_admin_account_information))));
    }

    @Test
    public void alarmScreenListsTheStoredAlarms() throws Exception {
        // One alarm at 7:05 on Mondays, returned both by getAlarm and by getAlarms, so either
        // lookup yields the same object.
        final AlarmProvider.Alarm alarm = new AlarmProvider.Alarm() {
            @Override
            public int getHour() {
                return 7;
            }

            @Override
            public int getMinute() {
                return 5;
            }

            @Override
            public List<AlarmProvider.DAY> getDays() {
                return Collections.singletonList(AlarmProvider.DAY.MONDAY);
            }

            @Override
            public String getName() {
                return "Wake up";
            }

            @Override
            public boolean isActivated() {
                return true;
            }

            @Override
            public String getSound() {
                return "alarm-1";
            }

            @Override
            public float getVolume() {
                return 0.5f;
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
                return Collections.emptyList();
            }

            @Override
            public boolean isSmart() {
                return false;
            }

            @Override
            public boolean isNotify() {
                return false;
            }
        };
        // The alarm store is the remote; its write methods do nothing because the test only reads
        // the list.
        UiProcess.provide(new AlarmProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(new AlarmProvider.AlarmStore() {
            @Override
            public void save(AlarmProvider.Alarm alarm) {
            }

            @Override
            public void activateAlarm(String id) {
            }

            @Override
            public void deleteAlarm(String id) {
            }

            @Override
            public AlarmProvider.Alarm getAlarm(String id) {
                return alarm;
            }

            @Override
            public List<AlarmProvider.Alarm> getAlarms() {
                return Collections.singletonList(alarm);
            }

            @Override
            public void bind(Schema settings) {
            }

            @Override
            public void setDisabled(boolean disabled) {
            }
        }));
        // The time text is built by AlarmView.getTimeString(7, 5), so the check follows the
        // screen's own time format.
        assertTrue(opens(new AlarmProviderWrapper(), showing("Wake up").and(showing(AlarmView.getTimeString(7, 5)))));
    }

    @Test
    public void homeConnectScreenListsTheAppliancesOfItsLogin() throws Exception {
        // A null remote plus a session holding tokens and one connected appliance.
        UiProcess.provide(new HomeConnectProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new HomeConnectProvider.Session() {
            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }

            @Override
            public List<? extends HomeConnectProvider.Appliance> getAppliances() {
                return Collections.singletonList(new HomeConnectProvider.Appliance() {
                    @Override
                    public String getId() {
                        return "SIEMENS-1";
                    }

                    @Override
                    public String getName() {
                        return "Dishwasher";
                    }

                    @Override
                    public List<HomeConnectProvider.Program> getPrograms() {
                        return Collections.emptyList();
                    }

                    @Override
                    public String getType() {
                        return "Dishwasher";
                    }

                    @Override
                    public boolean isConnected() {
                        return true;
                    }
                });
            }
        }));
        // Both the appliance name and a LOG OUT control must show, the latter because the session
        // carries tokens.
        assertTrue(opens(new HomeConnectProviderWrapper(), showing("Dishwasher").and(showing("LOG OUT"))));
    }

    @Test
    public void iftttScreenListsTheTags() throws Exception {
        // The remote is an idle proxy rather than null, for a screen that calls its remote as it
        // loads.
        UiProcess.provide(new IFTTTProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(idle(IFTTTProvider.RemoteProvider.class)), ProviderDataSet.ProviderFieldData.FieldData.ofData(new IFTTTProvider.TagSet() {
            @Override
            public List<? extends IFTTTProvider.Tag> getTags() {
                return Collections.singletonList(new IFTTTProvider.Tag() {
                    @Override
                    public Integer getId() {
                        return 1;
                    }

                    @Override
                    public String getName() {
                        return "kitchen";
                    }
                });
            }
        }));
        assertTrue(opens(new IFTTTProviderWrapper(), showing("kitchen")));
    }

    @Test
    public void ikeaTradfriScreenListsTheHubsAndTheirDevices() throws Exception {
        // The screen holds a QR code reader, which needs the phone's back camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        UiProcess.provide(new IKEATradlosProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new IKEATradfriProvider.HubList() {
            @Override
            public List<? extends IKEATradfriProvider.Hub> getHubs() {
                return Collections.singletonList(new IKEATradfriProvider.Hub() {
                    @Override
                    public String getIdentity() {
                        return "hub-1";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.1";
                    }

                    @Override
                    public int getPort() {
                        return 5684;
                    }

                    @Override
                    public String getName() {
                        return "Hall gateway";
                    }

                    @Override
                    public String getModel() {
                        return "TRADFRI gateway";
                    }

                    @Override
                    public String getFirmwareVersion() {
                        return "1.0";
                    }

                    @Override
                    public List<IKEATradfriProvider.Device> getDevices() {
                        return Collections.singletonList(new IKEATradfriProvider.Device() {
                            @Override
                            public String getId() {
                                return "65537";
                            }

                            @Override
                            public String getName() {
                                return "Hall bulb";
                            }
                        });
                    }
                });
            }
        }));
        // Both the hub and the device under it must appear, so the screen lists a hub's devices as
        // well as the hub.
        assertTrue(opens(new IKEATradlosProviderWrapper(), showing("Hall gateway").and(showing("Hall bulb"))));
    }

    @Test
    public void jawboneScreenListsTheRecordedActivitiesOfItsLogin() throws Exception {
        UiProcess.provide(new JawboneProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new ActivityProvider.Account() {
            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }

            @Override
            public List<ActivityProvider.Activity2> getActivities() {
                return Collections.singletonList(new ActivityProvider.Activity2() {
                    @Override
                    public String getUuid() {
                        return "run-1";
                    }

                    @Override
                    public TrackActivityModeField.MODE getMode() {
                        // The first MODE constant; the activity's mode is not checked.
                        return TrackActivityModeField.MODE.values()[0];
                    }

                    @Override
                    public ImmutableList<ActivityProvider.Location2> getLocations() {
                        return ImmutableList.of();
                    }

                    @Override
                    public long getStartTime() {
                        return 0;
                    }

                    @Override
                    public boolean isActive() {
                        return false;
                    }
                });
            }
        }));
        // The authorized description and the upload text, both from resources, must show.
        assertTrue(opens(new JawboneProviderWrapper(), showing(text(R.string.provider_jawbone_authorized_description)).and(showing(text(R.string.provider_jawbone_upload)))));
    }

    @Test
    public void lifxLanScreenListsTheFoundLights() throws Exception {
        UiProcess.provide(new LifxLanProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new LifxLanProvider.LanDeviceGroup() {
            @Override
            public List<? extends LifxLanProvider.LanDevice> getDevices() {
                return Collections.singletonList(new LifxLanProvider.LanDevice() {
                    @Override
                    public String getMacAddress() {
                        return "d0:73:d5:00:00:01";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.1";
                    }

                    @Override
                    public String getName() {
                        return "Desk lamp";
                    }

                    @Override
                    public int getFlags() {
                        return 0;
                    }

                    @Override
                    public int getPort() {
                        return 56700;
                    }
                });
            }
        }));
        // Both the light's name and its MAC address must show on the screen.
        assertTrue(opens(new LifxLanProviderWrapper(), showing("Desk lamp").and(showing("d0:73:d5:00:00:01"))));
    }

    @Test
    public void taskerScreenShowsItsInformationWhenTaskerIsEnabled() throws Exception {
        // Tasker data with isEnabled true and an idle remote.
        UiProcess.provide(new TaskerProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(idle(TaskerProvider.RemoteProvider.class)), ProviderDataSet.ProviderFieldData.FieldData.ofData(new TaskerProvider.TaskerSetting() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        }));
        // The information section must be visible and the no-app section gone; visible covers the
        // first, and the inline predicate covers the second.
        assertTrue(opens(new TaskerProviderWrapper(), visible(R.id.provider_tasker_account_information).and(screen -> screen.findViewById(R.id.privider_tasker_no_app_wrapper).getVisibility() == View.GONE)));
    }

    @Test
    public void telldusScreenListsTheDevicesOfItsLogin() throws Exception {
        // An idle remote plus an account holding consumer and token pairs and one dimmable device.
        UiProcess.provide(new TelldusProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(idle(TelldusProvider.RemoteProvider.class)), ProviderDataSet.ProviderFieldData.FieldData.ofData(new TelldusProvider.TelldusAccount() {
            @Override
            public List<? extends TelldusProvider.TelldusDevice> getDevices() {
                return Collections.singletonList(new TelldusProvider.TelldusDevice() {
                    @Override
                    public String getId() {
                        return "12";
                    }

                    @Override
                    public String getName() {
                        return "Garden lights";
                    }

                    @Override
                    public Integer getLevelMin() {
                        return 0;
                    }

                    @Override
                    public Integer getLevelMax() {
                        return 255;
                    }

                    @Override
                    public int getType() {
                        return 1;
                    }

                    @Override
                    public String getModel() {
                        return "selflearning-dimmer";
                    }

                    @Override
                    public String getUuid() {
                        return "uuid-12";
                    }

                    @Override
                    public boolean isDimmable() {
                        return true;
                    }
                });
            }

            @Override
            public String getConsumerKey() {
                return "key";
            }

            @Override
            public String getConsumerSecret() {
                return "secret";
            }

            @Override
            public String getToken() {
                return "token";
            }

            @Override
            public String getTokenSecret() {
                return "token-secret";
            }
        }));
        // The device name and LOG OUT must both show, since the account carries tokens.
        assertTrue(opens(new TelldusProviderWrapper(), showing("Garden lights").and(showing("LOG OUT"))));
    }

    @Test
    public void timelyScreenListsTheAccountsAndProjectsOfItsLogin() throws Exception {
        // An idle user-auth remote plus login data holding one account with one project under it.
        UiProcess.provide(new TimelyProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(idle(UserProviders.UserAuthProvider.class)), ProviderDataSet.ProviderFieldData.FieldData.ofData(new UserProviders.UserAuthInfo() {
            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }

            @Override
            public List<? extends UserProviders.UserGroup> getEntries() {
                return Collections.singletonList(new UserProviders.UserGroup() {
                    @Override
                    public String getId() {
                        return "acc-1";
                    }

                    @Override
                    public String getName() {
                        return "Studio";
                    }

                    @Override
                    public List<UserProviders.UserInfo> getSubItems() {
                        return Collections.singletonList(new UserProviders.UserInfo() {
                            @Override
                            public String getId() {
                                return "prj-1";
                            }

                            @Override
                            public String getName() {
                                return "Website";
                            }
                        });
                    }
                });
            }
        }));
        // Both names must appear, so the screen must list the sub-items as well as the accounts.
        assertTrue(opens(new TimelyProviderWrapper(), showing("Studio").and(showing("Website"))));
    }

    @Test
    public void twitterScreenShowsTheLogin() throws Exception {
        // Credentials with a token pair and a null remote; the screen should show LOG OUT and its
        // information section.
        UiProcess.provide(new TwitterProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new CredentialProviders.Credentials() {
            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getToken() {
                return "token";
            }

            @Override
            public String getTokenSecret() {
                return "tweet";
            }
        }));
        assertTrue(opens(new TwitterProviderWrapper(), showing("LOG OUT").and(visible(R.id.provider_twitter_account_information))));
    }

    @Test
    public void uberScreenShowsTheLogin() throws Exception {
        // An idle remote plus an account with tokens; only the authorized description is checked.
        UiProcess.provide(new UberProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(idle(UberProvider.RemoteProvider.class)), ProviderDataSet.ProviderFieldData.FieldData.ofData(new UberProvider.UberAccount() {
            @Override
            public String getClientId() {
                return "client";
            }

            @Override
            public String getClientSecret() {
                return "secret";
            }

            @Override
            public String getAccessToken() {
                return "token";
            }

            @Override
            public String getRefreshToken() {
                return "refresh";
            }
        }));
        assertTrue(opens(new UberProviderWrapper(), showing(text(R.string.provider_uber_authorized_description))));
    }

    @Test
    public void weMoScreenListsTheFoundSwitches() throws Exception {
        // A hub with only one connected switch, and no light switches or bridges.
        UiProcess.provide(new WeMoProviderWrapper().getType().toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new WeMoProvider.WeMoHub() {
            @Override
            public List<? extends WeMoProvider.WeMoLightSwitch> getLightSwitches() {
                return Collections.emptyList();
            }

            @Override
            public List<? extends WeMoProvider.WeMoSwitch> getSwitches() {
                return Collections.singletonList(new WeMoProvider.WeMoSwitch() {
                    @Override
                    public String getId() {
                        return "uuid:Socket-1";
                    }

                    @Override
                    public String getName() {
                        return "Coffee maker";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.1";
                    }

                    @Override
                    public int getPort() {
                        return 49153;
                    }

                    @Override
                    public boolean isConnected() {
                        return true;
                    }
                });
            }

            @Override
            public List<? extends WeMoProvider.WeMoBridge> getBridges() {
                return Collections.emptyList();
            }
        }));
        // Besides the name, the connected label from the app's resources must show, matching
        // isConnected returning true.
        assertTrue(opens(new WeMoProviderWrapper(), showing("Coffee maker").and(showing(text(R.string.global_provider_device_list_connected)))));
    }

    @Test
    public void slackScreenShowsTheLoginTheServicePublishes() throws Exception {
        // The data comes from a real executer rather than a hand-built object. update runs before
        // provideFrom, so the executer already holds the credentials when it is handed to the UI
        // process.
        SlackProviderExecuter executer = new SlackProviderExecuter();
        executer.update(new io.selrera.actions.java.providers.SlackProvider(new SlackProviderSettings(), new io.selrera.actions.java.providers.SlackProvider.SlackCredentials("client", "secret", "xoxp-1"), false));
        UiProcess.provideFrom(executer);
        assertTrue(opens(new SlackProviderWrapper(), showing(text(R.string.provider_slack_authorized_description)).and(showing(text(R.string.provider_slack_authorized_button_description)))));
    }

    @Test
    public void eonScreenListsTheDevicesTheServicePublishes() throws Exception {
        // The device's id, dev-1, is also its key in the credentials map built below.
        io.selrera.actions.java.providers.EonProvider.Device plug = new io.selrera.actions.java.providers.EonProvider.Device("dev-1", Collections.emptyList(),
                new io.selrera.actions.java.providers.EonProvider.Model("m-1", "Smart plug", "switch", "SP1", new io.selrera.actions.java.providers.EonProvider.Brand("b-1", "Home")));
        EonProviderExecuter executer = new EonProviderExecuter();
        executer.update(new io.selrera.actions.java.providers.EonProvider(new EonProviderSettings(), new io.selrera.actions.java.providers.EonProvider.Credentials("client", "secret", "token", "refresh", ImmutableMap.of("dev-1", plug)), false));
        UiProcess.provideFrom(executer);
        // The expected description comes from a fresh wrapper, so it follows the wrapper's own
        // wording.
        assertTrue(opens(new EonProviderWrapper(), showing("Smart plug").and(showing(new EonProviderWrapper().getActivatedDescription()))));
    }

    /** A remote provider that takes every call and answers nothing, for screens that call it as they load. */
    private static <T> T idle(Class<T> type) {
        // The proxy implements only the requested interface and is created with that interface's
        // class loader.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> switch (method.getName()) {
            // Compares by identity, since the proxy holds no state that could be compared.
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            case "toString" -> type.getName();
            // Every other method returns null. For a method with a primitive return type the proxy
            // call then throws NullPointerException, so this suits remotes whose methods return
            // objects or nothing.
            default -> null;
        }));
    }
}
