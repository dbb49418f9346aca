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
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.EcobeeProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ShazamProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.ChromeCastView;
import io.selrera.ui.wrappers.provider_wrappers.views.ConfigView;
import io.selrera.ui.wrappers.provider_wrappers.views.EcobeeView;
import io.selrera.ui.wrappers.provider_wrappers.views.ShazamView;

import java.util.Collections;
import java.util.List;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeCastView.class).putExtra("provider_type", ChromeCastProvider.Type.CHROME_CAST.toString());
        ChromeCastView screen = Robolectric.buildActivity(ChromeCastView.class, intent).setup().get();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = UiProcess.shows(screen.getWindow().getDecorView(), "Kitchen");
        }
        assertTrue(shown);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigView.class).putExtra("provider_type", ConfigProvider.Type.CONFIG.toString());
        ConfigView screen = Robolectric.buildActivity(ConfigView.class, intent).setup().get();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = UiProcess.shows(screen.getWindow().getDecorView(), "Evening");
        }
        assertTrue(shown);
    }

    @Test
    public void shazamScreenShowsWhetherTheAppIsReady() throws Exception {
        UiProcess.provide(ShazamProvider.Type.SHAZAM.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofReady(false));
        ShazamView screen = open(ShazamView.class, ShazamProvider.Type.SHAZAM.toString());
        assertEquals(new ShazamProviderWrapper().getInactivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        assertTrue(screen.findViewById(R.id.provider_wrappers_account_button).getVisibility() == View.GONE);
    }
}
