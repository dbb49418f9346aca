/*
 * Adapts the Lightify provider into the generic token types from SettingsProviders.
 * getProviderData exposes the access token and a list of light identities made of id and name.
 * getRemoteProvider returns a TokenProvider whose operations are each wrapped in a Runnable and
 * submitted to Threads, which forwards them to LightifyProviderExecuter or ProviderUpdater. The
 * outcome of a refresh flows back through a callback that carries no error detail.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.actions.java.providers.LightifyProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.settings.java.providers.LightifyProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightifyProviderService implements ProviderService<LightifyProviderSettings, LightifyProvider.LightifyData, LightifyProvider, LightifyProviderExecuter, SettingsProviders.TokenInfo, SettingsProviders.TokenProvider> {
	private static final Logger logger = LoggerFactory.getLogger(LightifyProviderService.class);

	@Override
	public SettingsProviders.TokenInfo getProviderData(final LightifyProvider lightifyProvider) {
		// Entries are collected once per getProviderData call, so later light additions are not
		// reflected. Each Identity still reads id and name from the live light object on every
		// call.
		final List<SettingsProviders.Identity> entries = new ArrayList<>();

		Iterator<LightifyProvider.Light> lightIterator = lightifyProvider.getData().lights.values().iterator();
		while (lightIterator.hasNext()) {
			final LightifyProvider.Light light = lightIterator.next();
			entries.add(new SettingsProviders.Identity() {
				@Override
				public String getId() {
					return light.id;
				}

				@Override
				public String getName() {
					return light.name;
				}
			});
		}

		// getAccessToken calls getData() each time, so it reflects the token current at the moment
		// of the call, not at construction.
		return new SettingsProviders.TokenInfo() {
			@Override
			public String getAccessToken() {
				return lightifyProvider.getData().token;
			}

			@Override
			public List<? extends SettingsProviders.Identity> getEntries() {
				return entries;
			}
		};
	}

	@Override
	public SettingsProviders.TokenProvider getRemoteProvider(final LightifyProviderExecuter executor) {
		return new SettingsProviders.TokenProvider() {
			@Override
			public void bind(final Schema settings) throws ServiceException {
				// The cast requires a LightifyProviderSettings; any other Schema type throws
				// ClassCastException here, before any task is submitted.
				applySettings((LightifyProviderSettings) settings);
			}

			@Override
			public void authorize(final String clientId, final String clientSecret, final String code, final String redirectUri) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executor.authorize(clientId, clientSecret, code, redirectUri);
					}
				});
			}

			@Override
			public void setCallback(final TokenCallback tokenCallback) throws ServiceException {
				// Registering the callback also starts a refresh: the submitted task calls
				// executor.refresh and reports its outcome to tokenCallback. Each call to
				// setCallback therefore triggers one refresh.
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executor.refresh(new LightifyProviderExecuter.RefreshCallback() {
							@Override
							public void onSuccess() {
								try {
									tokenCallback.onSuccess();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onError() {
								try {
									// The executor's onError has no argument, so the token
									// callback learns only that the refresh failed. A
									// ServiceException it throws is logged and swallowed so it
									// does not reach the executor.
									tokenCallback.onError();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}
						});
					}
				});
			}

			@Override
			public void setDisabled(final boolean disabled) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						ProviderUpdater.setDisabled(executor, disabled);
					}
				});
			}

			@Override
			public void unauthorize() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executor.unauthorize();
					}
				});
			}

			// Reached through bind; it defers ProviderUpdater.updateSettings to Threads in the
			// same way as setDisabled.
			public void applySettings(final LightifyProviderSettings settings) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						ProviderUpdater.updateSettings(executor, settings);
					}
				});
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Ties this service to the Lightify provider type constant.
		return LightifyProvider.Type.LIGHTIFY;
	}
}
