/*
 * Adapts a ride-request provider and its executer to service-layer types. getProviderData returns
 * a live view of four credential strings. getRemoteProvider returns a facade in which each method
 * submits one executer call in a Runnable to Threads.getInstance(). The request, cancel and
 * product calls translate the executer's result types into service-layer types before calling the
 * caller's callback. A ServiceException thrown by one of those callbacks is logged and dropped, so
 * the caller never sees it as an exception.
 */
package io.selrera.service.android.actions.cache.providers;

import io.selrera.actions.android.providers.UberProvider;
import io.selrera.actions.android.providers.UberProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.UberProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UberProviderService implements ProviderService<UberProviderSettings, UberProvider.UberData, UberProvider, UberProviderExecuter, io.selrera.service.android.cache.providers.UberProvider.UberAccount, io.selrera.service.android.cache.providers.UberProvider.RemoteProvider> {
	private static final Logger logger = LoggerFactory.getLogger(UberProviderService.class);

	@Override
	public io.selrera.service.android.cache.providers.UberProvider.UberAccount getProviderData(final UberProvider provider) {
		return new io.selrera.service.android.cache.providers.UberProvider.UberAccount() {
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
		};
	}

	@Override
	public io.selrera.service.android.cache.providers.UberProvider.RemoteProvider getRemoteProvider(final UberProviderExecuter executer) {
		return new io.selrera.service.android.cache.providers.UberProvider.RemoteProvider() {
			// The Schema must be an UberProviderSettings or the cast throws ClassCastException.
			@Override
			public void bind(Schema _settings) throws ServiceException {
				UberProviderSettings settings = (UberProviderSettings) _settings;
				updateSettings(settings);
			}

			@Override
			public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.authorize(clientId, clientSecret, accessToken, refreshToken);
					}
				});
			}

			@Override
			public void checkInstalled() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.checkInstalled();
					}
				});
			}

			@Override
			public void getCurrentRequest(final RemoteCurrentRequestCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.getCurrentRequest(new UberProviderExecuter.CurrentRequestCallback() {
							@Override
							public void onRequest(final UberProviderExecuter.CurrentRequest request) {
								try {
									// The request fields are passed through unchanged except
									// surgeMultiplier, which is unboxed with doubleValue and so
									// must be non-null here.
									callback.onRequestUpdate(request.requestId, request.status, request.etaMinutes, request.surgeMultiplier.doubleValue());
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onRequestError(final UberProviderExecuter.CurrentRequestError error) {
								try {
									callback.onRequestError(toRemoteError(error));
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							// Maps the executer's error constants onto the service error enum case
							// by case, NO_CURRENT_REQUEST to NO_CURRENT_REQUEST and UNKNOWN to
							// UNKNOWN. Any other constant throws RuntimeException inside
							// onRequestError before the caller's callback is reached.
							private RemoteCurrentRequestCallback.Error toRemoteError(final UberProviderExecuter.CurrentRequestError error) {
								switch (error) {
									case NO_CURRENT_REQUEST:
										return RemoteCurrentRequestCallback.Error.NO_CURRENT_REQUEST;
									case UNKNOWN:
										return RemoteCurrentRequestCallback.Error.UNKNOWN;
									default:
										throw new RuntimeException();
								}
							}
						});
					}
				});
			}

			@Override
			public void cancelRequest(final ActionCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.cancelCurrentRequest(new UberProviderExecuter.CancelCallback() {
							@Override
							public void onCancelled(final UberProviderExecuter.CancelResponse response) {
								try {
									callback.onSuccess();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onError() {
								try {
									callback.onError();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}
						});
					}
				});
			}

			@Override
			public void requestRide(final double latitude, final double longitude, final ProductsCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.getProducts(latitude, longitude, new UberProviderExecuter.ProductsCallback() {
							@Override
							public void onProducts(final UberProviderExecuter.ProductList productList) {
								// Builds one UberProduct per executer product, in list order: two
								// products give a two-element list with the first product at index
								// 0. An empty product list still calls onProducts, with an empty
								// list.
								final List<io.selrera.service.android.cache.providers.UberProvider.UberProduct> products = new ArrayList<>();
								for (final UberProviderExecuter.ProductList.Product product : productList.products) {
									products.add(new io.selrera.service.android.cache.providers.UberProvider.UberProduct() {
										@Override
										public String getId() {
											return product.id;
										}

										@Override
										public String getDisplayName() {
											return product.name;
										}

										@Override
										public String getDescription() {
											return product.description;
										}

										@Override
										public int getCapacity() {
											return product.capacity;
										}

										@Override
										public String getImage() {
											return product.image;
										}
									});
								}
								try {
									callback.onProducts(products);
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}

							@Override
							public void onError() {
								// The executer's error carries no detail, so the caller receives
								// only onError.
								try {
									callback.onError();
								} catch (ServiceException e) {
									logger.error("", e);
								}
							}
						});
					}
				});
			}

			@Override
			public void setDisabled(final boolean enabled) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The flag is passed unchanged to ProviderUpdater together with this
						// executer.
						ProviderUpdater.setDisabled(executer, enabled);
					}
				});
			}

			@Override
			public void unauthorize() throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.unauthorize();
					}
				});
			}

			public void updateSettings(final UberProviderSettings settings) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The settings object is handed over as received; bind is the path that
						// first casts a generic Schema into this type.
						ProviderUpdater.updateSettings(executer, settings);
					}
				});
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return UberProvider.Type.UBER;
	}
}
