/*
 * Backs CacheMirror with cache clients built once, at construction, from stores fetched off a
 * CacheServices remote. The getters then hand out those same client objects on every call, with no
 * further remote lookups. Because the store lookups happen in the constructor, a RemoteException
 * there aborts construction instead of being turned into a ServiceException.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.jidl.buttons.ButtonsCacheClient;
import io.selrera.service.jidl.cache.RemoteStringCache;
import io.selrera.service.jidl.jidl.services.cache.CacheServices;
import io.selrera.service.jidl.providers.ProvidersCacheClient;
import io.selrera.service.jidl.tasks.TasksCacheClient;
import io.selrera.service.mirrors.services.CacheMirror;

public class CacheMirrorAdapter implements CacheMirror.Backend {
    private final CacheServices remote;
    private final ButtonsCacheClient buttons;
    private final ProvidersCacheClient providers;
    private final TasksCacheClient tasks;
    private final RemoteStringCache misc;

    /**
     * Each get...Store call is a remote call made once here, and the matching client wraps the
     * returned store for the adapter's whole lifetime.
     */
    public CacheMirrorAdapter(CacheServices remote) throws RemoteException {
        this.remote = remote;
        buttons = new ButtonsCacheClient(remote.getDataStore());
        providers = new ProvidersCacheClient(remote.getProviderStore());
        tasks = new TasksCacheClient(remote.getQueryStore());
        misc = new RemoteStringCache(remote.getActionStore());
    }

    @Override
    public ButtonsCache getButtons() throws ServiceException {
        return buttons;
    }

    @Override
    public ProviderCache getProviders() throws ServiceException {
        return providers;
    }

    @Override
    public AbstractTaskCache getTasks() throws ServiceException {
        return tasks;
    }
}
