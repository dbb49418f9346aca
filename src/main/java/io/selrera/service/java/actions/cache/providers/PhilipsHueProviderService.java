/*
 * Adapts Philips Hue provider data into a service-side bridge collection, and exposes a control
 * object for authentication, bridge discovery, refresh, bridge removal, disabling and settings.
 * The data view is lazy: every getBridges call walks the provider's current bridges, and each
 * bridge view rebuilds its light, group and scene lists on every call. Each control operation is
 * wrapped in a Runnable and submitted to Threads. Executor callbacks are forwarded to service
 * callbacks with their error enums translated and any ServiceException logged rather than
 * rethrown.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.PhilipsHueProvider;
import io.selrera.actions.java.providers.PhilipsHueProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments bind the generic provider service to Hue: the settings class, the provider's
 * data class, the provider, its executer, the bridge collection view and the remote control view.
 */
public class PhilipsHueProviderService implements ProviderService<PhilipsHueProviderSettings, PhilipsHueProvider.HueData, PhilipsHueProvider, PhilipsHueProviderExecuter, io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridgeCollection, io.selrera.service.java.cache.providers.PhilipsHueProvider.RemoteProvider> {
	private static final Logger logger = LoggerFactory.getLogger(PhilipsHueProviderService.class);

	@Override
	public io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridgeCollection getProviderData(final PhilipsHueProvider provider) {
		// Nothing is copied when getProviderData runs, because provider.getData() is read inside
		// getBridges. Two calls can therefore return different bridges if the provider's data
		// changed in between.
		return new io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridgeCollection() {
			@Override
			public List<? extends io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridge> getBridges() {
				// A fresh list and fresh wrappers are built on every getBridges call, so callers
				// comparing results across calls get distinct objects even for the same bridge.
				final List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridge> retBridges = new ArrayList<>();
				Iterator<PhilipsHueProvider.Bridge> bridgeIterator = provider.getData().bridges.values().iterator();
				while (bridgeIterator.hasNext()) {
					final PhilipsHueProvider.Bridge bridge = bridgeIterator.next();
					retBridges.add(new io.selrera.service.java.cache.providers.PhilipsHueProvider.HueBridge() {
						@Override
						public List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueLight> getLights() {
							// Rebuilt from bridge.lights on each call. A caller that needs a
							// stable set for a single pass should hold on to the returned list
							// rather than call again.
							List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueLight> lights = new ArrayList<>();
							Iterator<PhilipsHueProvider.Light> lightIterator = bridge.lights.values().iterator();
							while (lightIterator.hasNext()) {
								final PhilipsHueProvider.Light light = lightIterator.next();
								lights.add(new io.selrera.service.java.cache.providers.PhilipsHueProvider.HueLight() {
									@Override
									public String getId() {
										return light.id;
									}

									@Override
									public String getName() {
										return light.name;
									}

									@Override
									public boolean isConnected() {
										return light.connected;
									}
								});
							}
							return lights;
						}

						@Override
						public List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueGroup> getGroups() {
							// Groups are rebuilt from bridge.groups on each call, with the same
							// per-call behaviour as lights.
							List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueGroup> groups = new ArrayList<>();
							Iterator<PhilipsHueProvider.Group> groupIterator = bridge.groups.values().iterator();
							while (groupIterator.hasNext()) {
								final PhilipsHueProvider.Group group = groupIterator.next();
								groups.add(new io.selrera.service.java.cache.providers.PhilipsHueProvider.HueGroup() {
									@Override
									public String getId() {
										return group.id;
									}

									@Override
									public String getName() {
										return group.name;
									}

									@Override
									public List<String> getLightIds() {
										// Returns the group's lightIds field directly, without
										// wrapping or copying it in this code.
										return group.lightIds;
									}
								});
							}
							return groups;
						}

						@Override
						public List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueScene> getScenes() {
							// Scenes are rebuilt from bridge.scenes on each call. Their id, name,
							// version and light ids are read from the live scene object.
							List<io.selrera.service.java.cache.providers.PhilipsHueProvider.HueScene> ret = new ArrayList<>();
							Iterator<PhilipsHueProvider.Scene> sceneIterator = bridge.scenes.values().iterator();
							while (sceneIterator.hasNext()) {
								final PhilipsHueProvider.Scene scene = sceneIterator.next();
								ret.add(new io.selrera.service.java.cache.providers.PhilipsHueProvider.HueScene() {
									@Override
									public String getId() {
										return scene.id;
									}

									@Override
									public String getName() {
										return scene.name;
									}

									@Override
									public int getVersion() {
										return scene.version;
									}

									@Override
									public List<String> getLightIds() {
										return scene.lightIds;
									}
								});
							}
							return ret;
						}

						@Override
						public String getId() {
							return bridge.id;
						}

						@Override
						public String getIpAddress() {
							return bridge.ip;
						}

						@Override
						public boolean isAuthenticated() {
							// isAuthenticated is answered from the bridge's connected flag.
							return bridge.connected;
						}

						@Override
						public String getUsername() {
							return bridge.username;
						}
					});

				}
				return retBridges;
			}
		};
	}

	@Override
	public io.selrera.service.java.cache.providers.PhilipsHueProvider.RemoteProvider getRemoteProvider(final PhilipsHueProviderExecuter executor) {
		return new io.selrera.service.java.cache.providers.PhilipsHueProvider.RemoteProvider() {
			@Override
			public void bind(final Schema settings) throws ServiceException {
				// The cast requires a PhilipsHueProviderSettings; any other Schema type throws
				// ClassCastException before anything is submitted.
				applySettings((PhilipsHueProviderSettings) settings);
			}

			@Override
			public void authenticate(final String bridgeId, final String username, final AuthenticateCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The task runs the executor's authenticate with the given bridge id and
						// username. The service callback sees only success or a translated error.
						executor.authenticate(bridgeId, username, new PhilipsHueProviderExecuter.AuthenticateCallback() {
							@Override
							public void onAuthenticated(PhilipsHueProvider.Bridge bridge) {
								try {
									callback.onSuccess();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onFailure(Error error) {
								try {
									callback.onError(convertError(error));
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							// The push-button prompt during authentication is not forwarded to the
							// service callback.
							@Override
							public void onPushButton() {
							}

							// Four executor errors map by name. HTTP_ERROR and INVALID_RESPONSE
							// both collapse into NETWORK_ERROR, so the service cannot tell them
							// apart from a real network error. Any other constant throws
							// RuntimeException, which the ServiceException catch in onFailure does
							// not handle.
							private AuthenticateCallback.Error convertError(PhilipsHueProviderExecuter.AuthenticateCallback.Error error) {
								switch (error) {
									case NETWORK_ERROR: return AuthenticateCallback.Error.NETWORK_ERROR;
									case HUE_ERROR: return AuthenticateCallback.Error.HUE_ERROR;
									case UNAUTHENTICATED: return AuthenticateCallback.Error.UNAUTHENTICATED;
									case TIMEOUT: return AuthenticateCallback.Error.TIMEOUT;
									case HTTP_ERROR:
									case INVALID_RESPONSE:
										return AuthenticateCallback.Error.NETWORK_ERROR;
									default: throw new RuntimeException();
								}
							}
						});
					}
				});
			}

			@Override
			public void startScan(final ScanCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// Each bridge the executor finds is forwarded with its id and IP, and
						// onStop is forwarded as well. The service side learns of discovered
						// bridges only through these calls.
						executor.scan(new PhilipsHueProviderExecuter.ScanCallback() {
							@Override
							public void onBridgeFound(String id, String ip) {
								try {
									callback.onBridgeFound(id, ip);
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onStop() {
								try {
									callback.onStop();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onFailure(Error error) {
								try {
									callback.onError(convertError(error));
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							// Only NETWORK_ERROR has a mapping; any other scan error throws
							// RuntimeException inside onFailure.
							private ScanCallback.Error convertError(PhilipsHueProviderExecuter.ScanCallback.Error error) {
								switch (error) {
									case NETWORK_ERROR: return ScanCallback.Error.NETWORK_ERROR;
									default: throw new RuntimeException();
								}
							}
						});
					}
				});
			}

			@Override
			public void refresh(final String bridgeId, final RefreshCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The bridge is looked up inside the task, so the id is resolved against
						// the provider data when the task runs, not when refresh was called. If no
						// bridge has this id, get returns null, and that value is passed to
						// executor.refresh unchanged.
						PhilipsHueProvider.Bridge bridge = executor.getProvider().getData().bridges.get(bridgeId);
						executor.refresh(bridge, new PhilipsHueProviderExecuter.RefreshCallback() {
							@Override
							public void onSuccess() {
								try {
									callback.onSuccess();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onFailure(Error error) {
								try {
									callback.onError(convertError(error));
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							// Each of the five executor errors maps to the service error with the
							// same name. Any other constant throws RuntimeException from
							// onFailure.
							private RefreshCallback.Error convertError(PhilipsHueProviderExecuter.RefreshCallback.Error error) {
								switch (error) {
									case NOT_AUTHORIZED: return RefreshCallback.Error.NOT_AUTHORIZED;
									case NETWORK_ERROR: return RefreshCallback.Error.NETWORK_ERROR;
									case INVALID_RESPONSE: return RefreshCallback.Error.INVALID_RESPONSE;
									case PHILIPS_HUE_ERROR: return RefreshCallback.Error.PHILIPS_HUE_ERROR;
									case UNAUTHORIZED: return RefreshCallback.Error.UNAUTHORIZED;
									default: throw new RuntimeException();
								}
							}
						});
					}
				});
			}

			@Override
			public void removeBridge(final String bridgeId) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The bridge id is passed straight to the executor; no result or error is
						// reported back to the caller.
						executor.removeBridge(bridgeId);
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

			// Reached through bind; it queues ProviderUpdater.updateSettings on Threads just as
			// setDisabled queues its update.
			public void applySettings(final PhilipsHueProviderSettings settings) throws ServiceException {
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
		// Ties this service to the Philips Hue provider type constant.
		return PhilipsHueProvider.Type.PHILIPS_HUE;
	}
}
