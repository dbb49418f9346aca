package io.selrera.ui.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.Schema;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.service.java.cache.providers.SonosProvider;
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
import io.selrera.ui.wrappers.provider_wrappers.views.SonosView;
import io.selrera.ui.wrappers.provider_wrappers.views.VLCView;
import io.selrera.ui.wrappers.provider_wrappers.views.WazeView;
import io.selrera.ui.wrappers.provider_wrappers.views.WebOSView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A provider screen, opened from the provider list with its type, loads that provider from the
 * UI process's provider cache and shows what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderScreensTest {

    @Before
    public void setUp() throws Exception {
        UiProcess.start();
    }

    /** Opens the screen as the provider list does and waits until it has loaded on the RPC thread. */
    private static <A extends Activity> A open(Class<A> screen, String type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("provider_type", type);
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        TextView description = (TextView) activity.findViewById(R.id.provider_wrappers_account_description);
        for (int i = 0; i < 100 && description.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void ecobeeScreenListsTheAccountsOfItsLogin() throws Exception {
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
        assertEquals(new EcobeeProviderWrapper().getActivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        LinearLayout accounts = (LinearLayout) screen.findViewById(R.id.provider_wrappers_account_items);
        assertEquals(1, accounts.getChildCount());
        assertEquals("Living room", ((TextView) accounts.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.provider_wrappers_account_button).getVisibility());
    }

    @Test
    public void chromeCastScreenListsTheFoundDevices() throws Exception {
        UiProcess.provideChromeCast("Kitchen");
        assertTrue(UiProcess.opensShowing(ChromeCastView.class, ChromeCastProvider.Type.CHROME_CAST.toString(), "Kitchen"));
    }

    @Test
    public void configScreenListsTheSavedConfigurations() throws Exception {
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
                        return null;
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(ConfigView.class, ConfigProvider.Type.CONFIG.toString(), "Evening"));
    }

    @Test
    public void appleTvScreenListsTheFoundSpeakers() throws Exception {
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
    public void vlcScreenListsTheAddedServers() throws Exception {
        UiProcess.provide(VLCProvider.Type.VLC.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new io.selrera.service.java.cache.providers.VLCProvider.VLCServerList() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.VLCProvider.VLCServer> getServers() {
                return Collections.singletonList(new io.selrera.service.java.cache.providers.VLCProvider.VLCServer() {
                    @Override
                    public String getHost() {
                        return "127.0.0.1";
                    }

                    @Override
                    public short getPort() {
                        return 8080;
                    }

                    @Override
                    public String getPassword() {
                        return "vlc";
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(VLCView.class, VLCProvider.Type.VLC.toString(), "127.0.0.1"));
    }

    @Test
    public void irScreenListsTheRecordedSignals() throws Exception {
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
        assertTrue(UiProcess.opensShowing(IRView.class, IRProvider.Type.IR.toString(), "TV power"));
    }

    @Test
    public void sonosScreenListsTheFoundSpeakers() throws Exception {
        UiProcess.provide(io.selrera.actions.java.providers.SonosProvider.Type.SONOS.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofRemote(null), ProviderDataSet.ProviderFieldData.FieldData.ofData(new SonosProvider.SonosDeviceList() {
            @Override
            public List<? extends SonosProvider.SonosDevice> getDevices() {
                return Collections.singletonList(new SonosProvider.SonosDevice() {
                    @Override
                    public String getId() {
                        return "RINCON_1";
                    }

                    @Override
                    public String getIp() {
                        return "127.0.0.1";
                    }

                    @Override
                    public String getName() {
                        return "Kitchen speaker";
                    }

                    @Override
                    public boolean isConnected() {
                        return true;
                    }

                    @Override
                    public boolean isPlaying() {
                        return false;
                    }
                });
            }
        }));
        assertTrue(UiProcess.opensShowing(SonosView.class, io.selrera.actions.java.providers.SonosProvider.Type.SONOS.toString(), "Kitchen speaker"));
    }

    @Test
    public void boseScreenListsTheFoundSpeakers() throws Exception {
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
        final CountDownLatch asked = new CountDownLatch(1);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WazeView.class).putExtra("provider_type", WazeProvider.Type.WAZE.toString());
        WazeView screen = Robolectric.buildActivity(WazeView.class, intent).setup().get();
        for (int i = 0; i < 100 && asked.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privider_waze_no_app_wrapper).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.provider_waze_account_information).getVisibility());
    }

    @Test
    public void shazamScreenShowsWhetherTheAppIsReady() throws Exception {
        UiProcess.provide(ShazamProvider.Type.SHAZAM.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofReady(false));
        ShazamView screen = open(ShazamView.class, ShazamProvider.Type.SHAZAM.toString());
        assertEquals(new ShazamProviderWrapper().getInactivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        assertTrue(screen.findViewById(R.id.provider_wrappers_account_button).getVisibility() == View.GONE);
    }
}
