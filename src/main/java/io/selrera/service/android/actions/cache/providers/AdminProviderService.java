/*
 * Exposes the device-admin provider to the service layer in two ways: a read-only AdminComponent
 * whose getters query AdminProvider's static state on every call, and a DeviceAdminRemote whose
 * commands each wrap an AdminProviderExecuter call in a Runnable passed to
 * Threads.getInstance().submit. bind casts its settings and routes through updateSettings, so
 * settings, disable, authorize and unauthorize requests all take the same submit path. None of
 * these commands returns a result or completion signal to the caller.
 */
package io.selrera.service.android.actions.cache.providers;

import android.content.ComponentName;

import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.actions.android.providers.AdminProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.service.android.cache.providers.DeviceAdminProvider;
import io.selrera.settings.android.alarm.AdminProviderSettings;

public class AdminProviderService implements ProviderService<AdminProviderSettings, AdminProvider.AdminData, AdminProvider, AdminProviderExecuter, DeviceAdminProvider.AdminComponent, DeviceAdminProvider.DeviceAdminRemote> {
    /**
     * The provider argument is never read. Both getters call AdminProvider's static methods, so
     * views obtained from different providers report the same component and authorization state.
     */
    @Override
    public DeviceAdminProvider.AdminComponent getProviderData(final AdminProvider provider) {
        return new DeviceAdminProvider.AdminComponent() {
            @Override
            public ComponentName getComponent() {
                return AdminProvider.getComponentName();
            }

            // isAdmin is evaluated anew on each call, so it reflects authorization changes made
            // after this view was created, including those made by authorize and unauthorize
            // below.
            @Override
            public boolean isAdmin() {
                return AdminProvider.isAuthorized();
            }
        };
    }

    @Override
    public DeviceAdminProvider.DeviceAdminRemote getRemoteProvider(final AdminProviderExecuter executer) {
        return new DeviceAdminProvider.DeviceAdminRemote() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The settings must be AdminProviderSettings, or the cast throws ClassCastException on the
                // calling thread before anything is queued.
                updateSettings((AdminProviderSettings) settings);
            }

            // The Runnable holds the same settings reference the caller passed, and nothing in
            // this method copies it. ProviderUpdater receives that object when the task runs.
            public void updateSettings(final AdminProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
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

            // authorize and unauthorize only submit the executer call. A caller that needs the
            // resulting state must read isAdmin afterwards, and nothing here reports when the task
            // has run.
            @Override
            public void authorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize();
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
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return AdminProvider.Type.ADMIN;
    }
}
