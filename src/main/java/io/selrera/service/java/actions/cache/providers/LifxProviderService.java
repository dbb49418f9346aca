/*
 * Adapts the LIFX provider from the actions layer into the service-side cache types.
 * getProviderData wraps the provider's lights, groups and account credentials in read-only views.
 * getRemoteProvider returns a control object whose operations each package their work as a
 * Runnable and hand it to Threads; the Runnable then calls LifxProviderExecuter or
 * ProviderUpdater. Refresh results come back through a nested executor callback that translates
 * the executor's error enum into the service's enum before calling the service callback.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.LifxProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments bind the generic provider service to LIFX: the settings class, the provider's
 * data class, the provider, its executer, the account view built by getProviderData and the
 * control view built by getRemoteProvider.
 */
public class LifxProviderService implements ProviderService<LifxProviderSettings, LifxProvider.LifxData, LifxProvider, LifxProviderExecuter, io.selrera.service.java.cache.providers.LifxProvider.LifxAccount, io.selrera.service.java.cache.providers.LifxProvider.RemoteProvider> {
	private static final Logger logger = LoggerFactory.getLogger(LifxProviderService.class);

	@Override
	public io.selrera.service.java.cache.providers.LifxProvider.LifxAccount getProviderData(final LifxProvider provider) {
		// Lights are gathered into this list once, when getProviderData runs, so lights added to
		// the provider afterwards do not appear in the returned account. Each wrapper still reads
		// its light's fields on every getter call, so later changes to the same light object do
		// show.
		final List<io.selrera.service.java.cache.providers.LifxProvider.LifxLight> lights = new ArrayList<>();
		Iterator<LifxProvider.LifxLight> lightIterator = provider.getData().lights.values().iterator();
		while (lightIterator.hasNext()) {
			final LifxProvider.LifxLight light = lightIterator.next();
			// The anonymous wrapper captures the final local light, so each list entry keeps
			// pointing at its own light object even as the loop moves on.
			lights.add(new io.selrera.service.java.cache.providers.LifxProvider.LifxLight() {
				@Override
				public String getId() {
					return light.id;
				}

				@Override
				public String getUuid() {
					return light.uuid;
				}

				@Override
				public String getLabel() {
					return light.label;
				}

				@Override
				public boolean isDimmable() {
					return light.dimmable;
				}

				@Override
				public boolean isColorable() {
					return light.colorable;
				}

				@Override
				public boolean isOn() {
					return light.on;
				}

				@Override
				public float getHue() {
					return light.hue;
				}

				@Override
				public float getSaturation() {
					return light.saturation;
				}

				@Override
				public int getKelvin() {
					return light.kelvin;
				}

				@Override
				public float getBrightness() {
					return light.brightness;
				}

				@Override
				public boolean isConnected() {
					return light.connected;
				}

				@Override
				public String getLocationName() {
					return light.locationName;
				}

				@Override
				public String getGroupName() {
					return light.groupName;
				}

				@Override
				public String getProductName() {
					return light.productName;
				}

				@Override
				public String getProductType() {
					return light.productType;
				}
			});
		}

		// Groups follow the same rule as lights: list membership is fixed at call time, while uuid
		// and name are read from the live group object on each call.
		final List<io.selrera.service.java.cache.providers.LifxProvider.LifxGroup> groups = new ArrayList<>();
		Iterator<LifxProvider.LifxGroup> groupIterator = provider.getData().groups.values().iterator();
		while (groupIterator.hasNext()) {
			final LifxProvider.LifxGroup group = groupIterator.next();
			groups.add(new io.selrera.service.java.cache.providers.LifxProvider.LifxGroup() {
				@Override
				public String getUuid() {
					return group.uuid;
				}

				@Override
				public String getName() {
					return group.name;
				}
			});
		}

		// Unlike the two lists, the four credential getters call provider.getData() on every call,
		// so they report whatever data object the provider holds at that moment rather than at
		// construction.
		return new io.selrera.service.java.cache.providers.LifxProvider.LifxAccount() {
			@Override
			public String getClientId() {
				return provider.getData().clientId;
			}

			@Override
			public String getClientSecret() {
				return provider.getData().clientSecret;
			}

			@Override
			public String getAccessToken() {
				return provider.getData().token;
			}

			@Override
			public String getRefreshToken() {
				return provider.getData().refreshToken;
			}

			@Override
			public List<? extends io.selrera.service.java.cache.providers.LifxProvider.LifxLight> getLights() {
				return lights;
			}

			@Override
			public List<? extends io.selrera.service.java.cache.providers.LifxProvider.LifxGroup> getGroups() {
				return groups;
			}
		};
	}

	@Override
	public io.selrera.service.java.cache.providers.LifxProvider.RemoteProvider getRemoteProvider(final LifxProviderExecuter executor) {
		// Each call builds a new control object that keeps no state of its own beyond the captured
		// executor, so several of them can exist for the same executor.
		return new io.selrera.service.java.cache.providers.LifxProvider.RemoteProvider() {
			@Override
			public void bind(final Schema settings) throws ServiceException {
				// The cast requires the Schema to be a LifxProviderSettings; any other Schema type
				// fails here with ClassCastException before anything reaches Threads.
				applySettings((LifxProviderSettings) settings);
			}

			@Override
			public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken) throws ServiceException {
				// Only the executor call is queued; nothing about the outcome of the executor's
				// authorize is reported back through this method.
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executor.authorize(clientId, clientSecret, accessToken, refreshToken);
					}
				});
			}

			@Override
			public void refresh(final RefreshCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The executor's callback is bridged to the service callback. Each
						// forwarding call catches ServiceException and only logs it, so a failing
						// service callback does not propagate into the executor.
						executor.refresh(new LifxProviderExecuter.RefreshCallback() {
							@Override
							public void onSuccess() {
								try {
									callback.onSuccess();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onError(Error error) {
								try {
									callback.onError(convertError(error));
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							// Each executor error maps to the service error of the same name; for
							// example, HTTP_ERROR becomes RefreshCallback.Error.HTTP_ERROR. Any
							// other executor constant throws RuntimeException from inside onError,
							// where the surrounding ServiceException catch does not apply.
							private RefreshCallback.Error convertError(LifxProviderExecuter.RefreshCallback.Error error) {
								switch (error) {
									case NOT_LOGGED_IN: return RefreshCallback.Error.NOT_LOGGED_IN;
									case NETWORK_ERROR: return RefreshCallback.Error.NETWORK_ERROR;
									case HTTP_ERROR: return RefreshCallback.Error.HTTP_ERROR;
									case UNAUTHORIZED: return RefreshCallback.Error.UNAUTHORIZED;
									default: throw new RuntimeException();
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
						// Disabling goes through ProviderUpdater with the executor rather than a
						// direct executor call, matching the settings path below.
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

			// Not an interface override; bind is the route into it here. It defers
			// ProviderUpdater.updateSettings to Threads like every other operation of this object.
			public void applySettings(final LifxProviderSettings settings) throws ServiceException {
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
		// Ties this service to the LIFX provider type constant.
		return LifxProvider.Type.LIFX;
	}
}
