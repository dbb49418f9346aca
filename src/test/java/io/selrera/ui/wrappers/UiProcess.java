/*
 * Test helpers that stand up the UI process's singletons under Robolectric, then open screens and
 * check what they display. The start and provide methods install process-wide instances, with
 * provide wiring an in-memory provider store and cache into the cache mirror. The provideFrom and
 * provideChromeCast methods turn a provider executer into one provider entry for provide. The
 * opensShowing method builds a screen and polls its view tree through shows until the text appears
 * or it gives up.
 */
package io.selrera.ui.wrappers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.cache.Changes;
import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.cache.providers.ProviderStore;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.services.android.AndroidApplicationService;
import io.selrera.settings.java.providers.ChromeCastSettings;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.services.UiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The services of the UI process that the screens and field wrappers use, as the app sets them. */
@SuppressWarnings({"unchecked", "rawtypes"})
final class UiProcess {
    private UiProcess() {
    }

    // Each call installs fresh instances, replacing whatever an earlier test left in these
    // singletons.
    static void start() {
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        MirrorConnector.setInstance(new MirrorConnector());
        UiService.setInstance(new UiService());
        RPCThreads.setInstance(new RPCThreads());
        FlicServiceMirror.setInstance(new FlicServiceMirror());
        // Gives the Flic mirror a non-null placeholder value, since it has no real backend here.
        FlicServiceMirror.getInstance().setValue(new Object());
    }

    /** The provider cache of the UI process, filled from one provider entry the way the service fills it. */
    static void provide(final String type, final ProviderDataSet.ProviderFieldData.FieldData... values) {
        // Store whose empty state is a selector matching nothing and which discards stored state.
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
                // The state argument is ignored, so every fetch yields the same single entry,
                // keyed by type, with each value filed under its own field.
                for (ProviderDataSet.ProviderFieldData.FieldData value : values) {
                    fields.fields.put(value.field, new ObjectValue<>(value));
                }
                ProviderDataSet set = new ProviderDataSet();
                set.items.put(type, fields);
                return set;
            }
        };
        // The cache hands both changes and fetches to the store, so it only ever holds the store's
        // fixed entry.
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
        // Set after both objects exist: the store is built before the cache and cannot capture it,
        // so this listener closes the loop and makes store changes refresh the cache.
        store.setListener(new CacheSource.ChangeListener() {
            @Override
            public void onChanged() {
                cache.refresh();
            }
        });
        // A new mirror per call replaces the previous one; only providers are served, and buttons
        // and tasks come back null.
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


    /** A provider as the service publishes it, through the provider service registered for its type. */
    static void provideFrom(ProviderExecuterAdapter executer) {
        // The service is found by the executer's provider type, while the entry is keyed by that
        // type's toString, with two fields: the provider data and the remote provider.
        ProviderService service = ProviderService.ProviderLookup.findByType(executer.getProvider().getType());
        provide(executer.getProvider().getType().toString(),
                ProviderDataSet.ProviderFieldData.FieldData.ofData(service.getProviderData(executer.getProvider())),
                ProviderDataSet.ProviderFieldData.FieldData.ofRemote(service.getRemoteProvider(executer)));
    }

    /** The Chromecast provider having found devices of these names at loopback addresses. */
    static void provideChromeCast(String... names) {
        ImmutableMap.Builder<String, ChromeCastProvider.ChromeCastDevice> devices = ImmutableMap.builder();
        for (int i = 0; i < names.length; i++) {
            devices.put("127.0.0." + (i + 1), new ChromeCastProvider.ChromeCastDevice("127.0.0." + (i + 1), names[i]));
        }
        // The executer is updated with a provider built from default settings and these devices,
        // then published like any other provider.
        ChromeCastProviderExecuter executer = new ChromeCastProviderExecuter();
        executer.update(new ChromeCastProvider(new ChromeCastSettings(), new ChromeCastProvider.ChromeCastDeviceData(devices.build()), false));
        provideFrom(executer);
    }

    /** Whether a text view under root shows this text. */
    static boolean shows(View root, String text) {
        // The root is checked before its children, depth first, and only an exact match of the
        // whole text counts.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the screen as the provider list does and waits, while it loads on the RPC thread, until it shows the text. */
    static boolean opensShowing(Class<? extends Activity> screen, String type, String text) throws InterruptedException {
        // The type travels to the screen as the "provider_type" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("provider_type", type);
        // The setup call drives the activity through its lifecycle to a resumed, visible state
        // before polling starts.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // At most 100 checks 50 ms apart, about five seconds, before giving up with false;
        // checking first returns at once when the text is already there.
        for (int i = 0; i < 100; i++) {
            if (shows(activity.getWindow().getDecorView(), text)) {
                return true;
            }
            Thread.sleep(50);
            // Sleeping gives the RPC thread time to work, and idling then runs the main-looper
            // tasks it posted, so its results reach the views before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }
}
