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
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderStore;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.services.android.AndroidApplicationService;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.wrappers.provider_wrappers.EcobeeProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ShazamProviderWrapper;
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
@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(RobolectricTestRunner.class)
public class ProviderScreensTest {

    @Before
    public void setUp() throws Exception {
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        MirrorConnector.setInstance(new MirrorConnector());
        UiService.setInstance(new UiService());
        RPCThreads.setInstance(new RPCThreads());
        FlicServiceMirror.setInstance(new FlicServiceMirror());
        FlicServiceMirror.getInstance().setValue(new Object());
    }

    /** The provider cache of the UI process, filled from one provider entry the way the service fills it. */
    private static void provide(final String type, final ProviderDataSet.ProviderFieldData.FieldData... values) {
        final ProviderStore store = new ProviderStore() {
            @Override
            protected State createEmptyState() {
                return new ProviderSelector(new Selector.SelectorNone());
            }

            @Override
            protected void storeState(State state) {
            }

            @Override
            protected Mergeable extractData(State state) {
                ProviderDataSet.ProviderFieldData fields = new ProviderDataSet.ProviderFieldData();
                for (ProviderDataSet.ProviderFieldData.FieldData value : values) {
                    fields.fields.put(value.field, new ObjectValue<>(value));
                }
                ProviderDataSet set = new ProviderDataSet();
                set.items.put(type, fields);
                return set;
            }
        };
        final ProviderCache cache = new ProviderCache() {
            @Override
            protected State createEmptyState() {
                return new ProviderSelector(new Selector.SelectorNone());
            }

            @Override
            protected Changes applyChanges(Changes changes) {
                return store.applyChanges(changes);
            }

            @Override
            protected Changes fetchData() {
                return store.fetch();
            }
        };
        store.setListener(new CacheSource.ChangeListener() {
            @Override
            public void onChanged() {
                cache.refresh();
            }
        });
        CacheMirror.setInstance(new CacheMirror());
        CacheMirror.getInstance().setValue(new CacheMirror.Backend() {
            @Override
            public ButtonsCache getButtons() {
                return null;
            }

            @Override
            public ProviderCache getProviders() {
                return cache;
            }

            @Override
            public AbstractTaskCache getTasks() {
                return null;
            }
        });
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
        provide(EcobeeProvider.Type.ECOBEE.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofData(new AuthProviders.AuthInfo() {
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
    public void shazamScreenShowsWhetherTheAppIsReady() throws Exception {
        provide(ShazamProvider.Type.SHAZAM.toString(), ProviderDataSet.ProviderFieldData.FieldData.ofReady(false));
        ShazamView screen = open(ShazamView.class, ShazamProvider.Type.SHAZAM.toString());
        assertEquals(new ShazamProviderWrapper().getInactivatedDescription(), ((TextView) screen.findViewById(R.id.provider_wrappers_account_description)).getText().toString());
        assertTrue(screen.findViewById(R.id.provider_wrappers_account_button).getVisibility() == View.GONE);
    }
}
