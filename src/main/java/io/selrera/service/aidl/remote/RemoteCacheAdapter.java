/*
 * Adapts a RemoteCache binder service to CacheMirror.Backend. The constructor asks the service
 * once for each of its four sub-cache binders and wraps each in a client class; the getters then
 * return those wrappers without further IPC.
 */
package io.selrera.service.aidl.remote;

import io.selrera.service.mirrors.services.CacheMirror;

public class RemoteCacheAdapter implements CacheMirror.Backend {

    private final RemoteCache cacheService;
    private final io.selrera.service.aidl.buttons.ButtonCacheClient buttonCache;
    private final io.selrera.service.aidl.providers.ProviderCacheClient providerCache;
    private final io.selrera.service.aidl.cache.client.RemoteCacheTasks taskCache;
    private final io.selrera.service.aidl.clientactions.AidlCacheAdapter settingsCache;

    /**
     * Makes four synchronous binder calls in a fixed order; a RemoteException from any of them
     * aborts construction, so no partly built adapter is returned.
     */
    public RemoteCacheAdapter(RemoteCache cacheService) throws android.os.RemoteException {
        this.cacheService = cacheService;
        buttonCache = new io.selrera.service.aidl.buttons.ButtonCacheClient(cacheService.getButtonCache());
        providerCache = new io.selrera.service.aidl.providers.ProviderCacheClient(cacheService.getProviderCache());
        taskCache = new io.selrera.service.aidl.cache.client.RemoteCacheTasks(cacheService.getTaskCache());
        settingsCache = new io.selrera.service.aidl.clientactions.AidlCacheAdapter(cacheService.getSettingsCache());
    }

    /**
     * Getters return the same wrapper instance on every call and never reach the remote service
     * themselves.
     */
    @Override
    public io.selrera.service.cache.buttons.ButtonsCache getButtons() throws io.selrera.service.ServiceException {
        return buttonCache;
    }

    @Override
    public io.selrera.service.cache.providers.ProviderCache getProviders() throws io.selrera.service.ServiceException {
        return providerCache;
    }

    @Override
    public io.selrera.service.cache.tasks.AbstractTaskCache getTasks() throws io.selrera.service.ServiceException {
        return taskCache;
    }
}
