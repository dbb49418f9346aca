package io.selrera.service.aidl.clientactions;

import android.os.RemoteException;

import io.selrera.cache.Changes;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;
import io.selrera.service.cache.entries.StringArrayCache;

/**
 * Client of the service's string-array cache behind RemoteClient, as the button, provider and
 * task cache clients are of theirs: reads go across the binder, and the service's change notice
 * triggers a refresh.
 */
public class AidlCacheAdapter extends StringArrayCache {
    private final RemoteClient remote;

    public AidlCacheAdapter(RemoteClient remote) throws RemoteException {
        this.remote = remote;
        remote.registerListener(new CacheListener.Stub() {
            @Override
            public void onCacheChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    @Override
    protected Changes applyChanges(Changes changes) {
        try {
            return remote.query(new TaskFieldsParcel.TaskSelectorParcel((BooleanSelector.BooleanPatch) changes)).value;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Changes fetchData() {
        try {
            return remote.fetchAll().value;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
