/*
 * Adapts an IFTTT provider and its executer to the cache service's ProviderService interface.
 * getProviderData exposes the provider's tags as a TagSet of anonymous Tag views that read each
 * tag's id and name when called. getRemoteProvider returns a RemoteProvider whose operations each
 * submit a Runnable to Threads.getInstance() rather than calling the executer directly.
 * Refreshing, adding and deleting tags report back through callbacks, with executer error
 * constants translated name for name into service-level enums; settings updates and disabling go
 * through ProviderUpdater and report nothing back.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.IFTTTProvider;
import io.selrera.actions.java.providers.IFTTTProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger; every call builds new wrapper objects around the provider or
 * executer it is given.
 */
public class IFTTTProviderService implements ProviderService<IFTTTProviderSettings, IFTTTProvider.ProviderData, IFTTTProvider, IFTTTProviderExecuter, io.selrera.service.java.cache.providers.IFTTTProvider.TagSet, io.selrera.service.java.cache.providers.IFTTTProvider.RemoteProvider> {
    /**
     * Receives ServiceExceptions thrown by the caller's tag callbacks, which are logged with an
     * empty message instead of being rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(IFTTTProviderService.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return IFTTTProvider.Type.IFTTT;
    }

    @Override
    public io.selrera.service.java.cache.providers.IFTTTProvider.TagSet getProviderData(final IFTTTProvider provider) {
        // The tag list is filled once, from provider.getData() at call time; tags added or removed
        // later never appear in the returned TagSet.
        final List<io.selrera.service.java.cache.providers.IFTTTProvider.Tag> tags = new ArrayList<>();
        // The raw Iterator is why the cast below is needed; tag order follows the tags map's
        // values().
        Iterator iterator = provider.getData().tags.values().iterator();
        while (iterator.hasNext()) {
            final IFTTTProvider.Tag tag = (IFTTTProvider.Tag) iterator.next();
            // Each wrapper captures one tag and reads its id and name on every getter call.
            tags.add(new io.selrera.service.java.cache.providers.IFTTTProvider.Tag() {
                @Override
                public Integer getId() {
                    return tag.id;
                }

                @Override
                public String getName() {
                    return tag.name;
                }
            });
        }
        // getTags hands back the same list instance on every call, fixed at the moment
        // getProviderData ran.
        return new io.selrera.service.java.cache.providers.IFTTTProvider.TagSet() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.IFTTTProvider.Tag> getTags() {
                return tags;
            }
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.IFTTTProvider.RemoteProvider getRemoteProvider(final IFTTTProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.IFTTTProvider.RemoteProvider() {
            // The settings go to ProviderUpdater.updateSettings inside a submitted task; no result
            // comes back to the caller.
            public void updateSettings(final IFTTTProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }

            @Override
            public void bind(Schema schema) throws ServiceException {
                // Precondition: schema must be an IFTTTProviderSettings; any other Schema fails
                // with ClassCastException on the caller's thread before anything is submitted.
                updateSettings((IFTTTProviderSettings) schema);
            }

            @Override
            public void refreshTags(final RefreshTagsCallback cb) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The executer's RefreshCallback is adapted to the service's
                        // RefreshTagsCallback: success passes straight through and errors go
                        // through toServiceError.
                        executer.refreshTags(new IFTTTProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    cb.onSuccess();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                try {
                                    // Only ServiceException is caught, so the RuntimeException
                                    // from toServiceError for an unmapped error escapes onError
                                    // into the executer.
                                    cb.onError(toServiceError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            private RefreshTagsCallback.Error toServiceError(Error error) {
                                // Each executer error maps to the constant of the same name, e.g.
                                // AUTH_ERROR to RefreshTagsCallback.Error.AUTH_ERROR; any other
                                // constant throws.
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return RefreshTagsCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return RefreshTagsCallback.Error.HTTP_ERROR;
                                    case AUTH_ERROR:
                                        return RefreshTagsCallback.Error.AUTH_ERROR;
                                    default:
                                        throw new RuntimeException();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void addTag(final String name, final AddTagCallback cb) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.addTag(name, new IFTTTProviderExecuter.AddTagCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    cb.onSuccess();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                try {
                                    cb.onError(toServiceError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            // Adds the two name-specific errors to the three shared ones; an
                            // executer error with no case throws instead of reaching cb.
                            private AddTagCallback.Error toServiceError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return AddTagCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return AddTagCallback.Error.HTTP_ERROR;
                                    case AUTH_ERROR:
                                        return AddTagCallback.Error.AUTH_ERROR;
                                    case DUPLICATE_NAME:
                                        return AddTagCallback.Error.DUPLICATE_NAME;
                                    case INVALID_NAME:
                                        return AddTagCallback.Error.INVALID_NAME;
                                    default:
                                        throw new RuntimeException();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void deleteTag(final int index, final DeleteTagCallback cb) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs inside the submitted task, so it sees the tags held when
                        // the task runs, not when deleteTag was called; index is passed to
                        // tags.get on the same collection whose values() getProviderData lists.
                        IFTTTProvider.Tag tag = executer.getProvider().getData().tags.get(index);
                        // A missing tag short-circuits: the executer is never called and cb gets
                        // INVALID_TAG, e.g. deleting index 7 when tags.get(7) returns null.
                        if (tag != null) {
                            executer.deleteTag(tag, new IFTTTProviderExecuter.DeleteTagCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        cb.onSuccess();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                @Override
                                public void onError(Error error) {
                                    try {
                                        cb.onError(toServiceError(error));
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                // NOT_FOUND comes from the executer after it tried the deletion,
                                // whereas INVALID_TAG below comes from the local lookup failing
                                // first.
                                private DeleteTagCallback.Error toServiceError(Error error) {
                                    switch (error) {
                                        case NETWORK_ERROR:
                                            return DeleteTagCallback.Error.NETWORK_ERROR;
                                        case HTTP_ERROR:
                                            return DeleteTagCallback.Error.HTTP_ERROR;
                                        case AUTH_ERROR:
                                            return DeleteTagCallback.Error.AUTH_ERROR;
                                        case NOT_FOUND:
                                            return DeleteTagCallback.Error.NOT_FOUND;
                                        default:
                                            throw new RuntimeException();
                                    }
                                }
                            });
                        } else {
                            try {
                                // The same logging applies here, since this error is reported from
                                // the task rather than from an executer callback.
                                cb.onError(DeleteTagCallback.Error.INVALID_TAG);
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
                        }
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling goes through ProviderUpdater rather than the executer
                        // directly, and reports no result to the caller.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }
        };
    }
}
