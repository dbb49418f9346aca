/*
 * Keeps the CONFIG provider's configuration map in step with the remote config list held by the
 * API service. It starts with an empty map and queues a sync on the Sync service. sync posts a
 * task through Threads that fetches the remote list and saves, without uploading, each entry not
 * already present locally. saveConfig and deleteConfig each build a new immutable map, swap the
 * provider field for the copy returned by withData, then call notifyUpdated. Saves upload only on
 * request, while deletes always post a remote delete.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonParser;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Sync;
import io.selrera.core.java.services.Threads;
import io.selrera.services.java.ButtonConfigJson;
import io.selrera.settings.java.providers.ConfigSettings;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigProviderExecuter extends ProviderExecuterAdapter<ConfigSettings, ConfigProvider, ConfigProvider.ConfigData> {
    private static final Logger logger = LoggerFactory.getLogger(ConfigProviderExecuter.class);

    public ConfigProviderExecuter() {
        super(new ConfigProvider(new ConfigSettings(), new ConfigProvider.ConfigData(ImmutableMap.<String, ConfigProvider.Config2>of()), false));

        // The listener passed here does nothing on either outcome, so a failed initial sync leaves
        // the map as it was.
        Sync.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sync(new SyncListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
    }

    public interface SyncListener {
        public void onSuccess();
        public void onError();
    }
    public void sync(final SyncListener syncListener) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.ConfigListResponse res = API.getInstance().listConfigs();
                // Any status other than CONFIG_LIST_SUCCESS calls onError and changes nothing
                // locally.
                if (res.status == API.ConfigListResponse.ConfigListStatus.CONFIG_LIST_SUCCESS) {
                    JsonParser parser = new JsonParser();
                    // The local map is looked up again for each entry because saveConfig replaces
                    // provider. An entry saved earlier in this loop is therefore seen by the later
                    // checks.
                    for (API.ConfigListResponse.ConfigItem entry : res.items) {
                        // Skips an entry whose uuid, as given or lower-cased, is already a key,
                        // keeping the local copy instead of the server's.
                        Map<String, ConfigProvider.Config2> localConfigs = ((ConfigProvider.ConfigData) provider.getData()).configs;
                        if (!localConfigs.containsKey(entry.uuid) && !localConfigs.containsKey(entry.uuid.toLowerCase())) {
                            // A description that fails to parse or deserialize is logged and
                            // skipped. The loop carries on, and onSuccess is still called once at
                            // the end.
                            try {
                                Manager.Properties buttonConfig = ButtonConfigJson.deserializeButtons(parser.parse(entry.description));
                                ConfigProvider.Config2 config = new ConfigProvider.Config2(entry.uuid, entry.name, buttonConfig);
                                // upload is false here, since the entry was just read from the
                                // server list.
                                saveConfig(config, false);
                            } catch (Exception e) {
                                logger.error("", e);
                            }
                        }
                    }
                    syncListener.onSuccess();
                } else {
                    syncListener.onError();
                }
            }
        });
    }

    public void saveConfig(final ConfigProvider.Config2 config, boolean upload) {
        logger.debug("save config " + config.getId());
        // The saved config goes in first, followed by every other entry whose key differs from its
        // id. An existing entry with the same id is thus replaced, and the new one leads the
        // iteration order. Example: saving a new b into {a, b} gives {b(new), a}.
        ImmutableMap.Builder<String, ConfigProvider.Config2> builder = new ImmutableMap.Builder<>();
        builder.put(config.getId(), config);
        for (Map.Entry<String, ConfigProvider.Config2> e : ((ConfigProvider.ConfigData) provider.getData()).configs.entrySet()) {
            if (!e.getKey().equals(config.getId())) {
                builder.put(e.getKey(), e.getValue());
            }
        }
        provider = (ConfigProvider) provider.withData(new ConfigProvider.ConfigData(builder.build()));
        if (upload) {
            uploadConfig(config);
        }
        notifyUpdated();
    }

    /**
     * Serializes the buttons on the calling thread and captures only strings, so the posted task
     * sends the id, name and JSON as they were at save time.
     */
    private void uploadConfig(ConfigProvider.Config2 config) {
        logger.debug("uploading config " + config.getId());
        final String id = config.getId();
        final String name = config.getName();
        final String configJson = ButtonConfigJson.serializeButtons(config.getConfig()).toString();
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.getInstance().addConfig(id, name, configJson);
            }
        });
    }

    public void deleteConfig(final String id) {
        logger.debug("deleting configuration " + id);
        ImmutableMap.Builder<String, ConfigProvider.Config2> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, ConfigProvider.Config2> e : ((ConfigProvider.ConfigData) provider.getData()).configs.entrySet()) {
            // Filters by each value's id rather than by its key. The local removal and
            // notifyUpdated do not wait for the posted remote deleteConfig call.
            if (!e.getValue().getId().equals(id))
                builder.put(e.getKey(), e.getValue());
        }
        provider = (ConfigProvider) provider.withData(new ConfigProvider.ConfigData(builder.build()));
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.getInstance().deleteConfig(id);
            }
        });
        notifyUpdated();
    }
}
