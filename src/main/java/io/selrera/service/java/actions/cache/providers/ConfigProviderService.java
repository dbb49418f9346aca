/*
 * Bridges the config provider's stored button configurations and the cache's button types,
 * converting in both directions. Going out, getProviderData and getConfig wrap each stored config
 * and convert its Manager.Properties into a ButtonConfig whenever getButton is called. Going in,
 * loadConfig converts a cache ButtonConfig back into Manager.Properties and saves it through the
 * executer. Sync, delete, save, disable and settings updates run on the shared Threads pool.
 * getConfig reads the executer's data directly on the caller's thread.
 */
package io.selrera.service.java.actions.cache.providers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.settings.java.providers.ConfigSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts in both directions between ConfigProvider configurations and the cache's ButtonConfig
 * and ActionList types.
 */
public class ConfigProviderService implements ProviderService<ConfigSettings, ConfigProvider.ConfigData,
        ConfigProvider, ConfigProviderExecuter, ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider> {


    private static final Logger logger = LoggerFactory.getLogger(ConfigProviderService.class);

    /**
     * The first, second and third action lists become the press, long-press and double-press
     * bindings, in that order. The reverse conversion below keeps the same order.
     */
    private static Manager.Properties convert(ButtonConfig buttonBindings) {
        return new Manager.Properties(convert(buttonBindings.getFirst()),
                convert(buttonBindings.getSecond()), convert(buttonBindings.getThird()));
    }

    /**
     * Each Action becomes one entity, and the list keeps the actions' order. Guava's
     * ImmutableList.Builder rejects null elements, so if an entity converts to null, the build
     * fails with a NullPointerException.
     */
    private static Manager.ServiceCollection convert(ActionList first) {
        ImmutableList.Builder<Manager.Entity<?, ?>> entities = new ImmutableList.Builder<>();
        for (Action action : first.getActions()) {
            entities.add(convert(action));
        }
        return new Manager.ServiceCollection(entities.build());
    }

    /**
     * The action's type string is resolved in two steps: Registry.forName turns the name into a
     * type, and Registry.forType picks the serializer, which then constructs the entity from the
     * action's uuid, data and params. For a round trip to work, the type string written by the
     * Entity-to-Action converter must be a name that forName resolves.
     */
    private static Manager.Entity<?,?> convert(Action action) {
        return ActionSerializer.Registry.forType(ActionSerializer.Registry.forName(action.getType()))
                .construct(action.getUuid(), action.getData(), action.getParams(), null);
    }

    /**
     * The inverse of the ButtonConfig-to-Properties conversion: press, long press and double press
     * fill the first, second and third slots.
     */
    private static ButtonConfig convert(Manager.Properties properties) {
        return new ButtonConfig(
                convert(properties.getPressBindings()),
                convert(properties.getLongPressBindings()),
                convert(properties.getDoublePressBindings())
        );
    }

    private static ActionList convert(Manager.ServiceCollection first) {
        List<Action> actions = new LinkedList<>();
        // The iterator is raw, so each element is cast to the raw Manager.Entity before the Entity
        // overload is chosen.
        Iterator iterator = first.getServices().iterator();
        while (iterator.hasNext()) {
            actions.add(convert((Manager.Entity) iterator.next()));
        }
        return new ActionList(actions);
    }

    private static Action convert(Manager.Entity<?, ?> entity) {
        // The entity's type is written as its toString() value. This is the string the
        // Action-to-Entity direction later passes to Registry.forName.
        return new Action(entity.getType().toString(), entity.getIdentifier(), entity.getService(), entity.getDuration());
    }

    /**
     * Builds one wrapper per stored config from the map as it is now. Configs added to the map
     * afterwards are not in the returned list.
     */
    @Override
    public ButtonProviders.ButtonList getProviderData(ConfigProvider provider) {
        final List<ButtonProviders.ButtonConfig> configs = new ArrayList<>();
        Iterator iterator = provider.getData().configs.values().iterator();
        while (iterator.hasNext()) {
            // Declared final so the anonymous wrapper can capture this loop pass's config object.
            final ConfigProvider.Config2 config = (ConfigProvider.Config2) iterator.next();
            configs.add(new ButtonProviders.ButtonConfig() {
                @Override
                public String getName() {
                    return config.getName();
                }

                @Override
                public String getSerial() {
                    // The config's id is what the cache sees as the serial.
                    return config.getId();
                }

                // This converts on every call and returns a new ButtonConfig built from the
                // config's current state.
                @Override
                public ButtonConfig getButton() {
                    return convert(config.getConfig());
                }
            });
        }
        return new ButtonProviders.ButtonList() {
            @Override
            public List<? extends ButtonProviders.ButtonConfig> getEntries() {
                return configs;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return ConfigProvider.Type.CONFIG;
    }

    @Override
    public ButtonProviders.ButtonConfigProvider getRemoteProvider(final ConfigProviderExecuter executer) {
        return new ButtonProviders.ButtonConfigProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast runs on the caller's thread. A Schema that is not a ConfigSettings
                // throws a ClassCastException before anything is queued.
                updateSettings((ConfigSettings) settings);
            }

            @Override
            public void sync(final ButtonConfigCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The executer's sync outcome is relayed one to one: success goes to
                        // callback.onSuccess and failure to callback.onError. A ServiceException
                        // from the callback is logged.
                        executer.sync(new ConfigProviderExecuter.SyncListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    callback.onSuccess();
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    callback.onError();
                                } catch (ServiceException ex) {
                                    logger.error("", ex);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void deleteConfig(final String configId) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.deleteConfig(configId);
                    }
                });
            }

            @Override
            public void loadConfig(final ButtonProviders.ButtonConfig config) throws ServiceException {
                // config.getButton() and the conversion both run on the pool thread, so the state
                // saved is the caller's config as it is when the task runs. It is stored under the
                // serial and name the caller's config reports.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.saveConfig(new ConfigProvider.Config2(config.getSerial(), config.getName(), convert(config.getButton())), true);
                    }
                });
            }

            @Override
            public ButtonProviders.ButtonConfig getConfig(String id) throws ServiceException {
                // Reads the executer's config map at the moment of the call, with no queuing.
                final ConfigProvider.Config2 config = executer.getProvider().getData().configs.get(id);
                if (config != null) {
                    return new ButtonProviders.ButtonConfig() {
                        @Override
                        public String getName() {
                            return config.getName();
                        }

                        @Override
                        public String getSerial() {
                            return config.getId();
                        }

                        @Override
                        public ButtonConfig getButton() {
                            return convert(config.getConfig());
                        }
                    };
                }
                // An id with no stored config yields null, not an exception.
                return null;
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // This method has no @Override; bind calls it, and ProviderUpdater applies the
            // settings on a pool thread.
            public void updateSettings(final ConfigSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
