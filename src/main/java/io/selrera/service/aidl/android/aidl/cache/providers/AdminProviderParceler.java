/*
 * Moves device admin provider state across a binder boundary in three forms: settings, component
 * data and a remote control handle. Settings travel as AdminProviderParcel, and component data
 * travels as a ComponentName followed by an admin flag. parcelRemote wraps a local
 * DeviceAdminRemote in an IAdminProvider stub. unparcelRemoteProvider wraps the received binder in
 * a DeviceAdminRemote proxy, so calls made on the proxy run against the original object in the
 * other process. Failures cross the boundary as IllegalStateException and come back out as
 * ServiceException.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IAdminProvider;
import io.selrera.service.android.cache.providers.DeviceAdminProvider;
import io.selrera.settings.android.alarm.AdminProviderSettings;

public class AdminProviderParceler implements ProviderParceler<AdminProviderSettings, DeviceAdminProvider.AdminComponent, DeviceAdminProvider.DeviceAdminRemote> {
    @Override
    public void parcelSettings(Parcel dest, AdminProviderSettings settings) {
        ParcelHelper.writeParcelable(dest, new AdminProviderParcel(settings), 0);
    }

    @Override
    public AdminProviderSettings unparcelSettings(Parcel src) {
        return ParcelHelper.readParcelable(src, AdminProviderParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, final DeviceAdminProvider.AdminComponent adminComponent) {
        // The ComponentName must be written before the flag because unparcelProviderData reads
        // them in this order.
        ParcelHelper.writeParcelable(dest, adminComponent.getComponent(), 0);
        // The admin state is encoded as 1 for true and 0 for false.
        dest.writeInt(adminComponent.isAdmin() ? 1 : 0);
    }

    @Override
    public DeviceAdminProvider.AdminComponent unparcelProviderData(Parcel src) {
        final ComponentName component = ParcelHelper.readParcelable(src, ComponentName.CREATOR);
        // Only the value 1 counts as admin; any other value reads as false.
        final boolean isAdmin = src.readByte() == 1;
        // The returned AdminComponent holds the values read here, so later changes on the sending
        // side are not reflected in it.
        return new DeviceAdminProvider.AdminComponent() {
            @Override
            public ComponentName getComponent() {
                return component;
            }

            @Override
            public boolean isAdmin() {
                return isAdmin;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final DeviceAdminProvider.DeviceAdminRemote adminProviderRemote) {
        // The stub runs in the process that owns adminProviderRemote. Each method forwards the
        // call and rethrows a ServiceException as IllegalStateException, a runtime type binder can
        // pass back to the caller, carrying the exception's text rather than the exception itself.
        dest.writeStrongInterface(new IAdminProvider.Stub() {
            @Override
            public void authorize() throws RemoteException {
                try {
                    adminProviderRemote.authorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    adminProviderRemote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    adminProviderRemote.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setConfig(AdminProviderParcel settings) throws RemoteException {
                try {
                    // setConfig receives the settings wrapped in AdminProviderParcel and hands the
                    // unwrapped settings to bind.
                    adminProviderRemote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public DeviceAdminProvider.DeviceAdminRemote unparcelRemoteProvider(Parcel src) {
        // asInterface returns a proxy for a binder from another process, or the local stub itself
        // when the binder lives in this process.
        final IAdminProvider remote = IAdminProvider.Stub.asInterface(src.readStrongBinder());
        return new DeviceAdminProvider.DeviceAdminRemote() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Any Schema that is not AdminProviderSettings fails here with ClassCastException
                // before a remote call is made.
                setSettings((AdminProviderSettings) schema);
            }

            @Override
            public void authorize() throws ServiceException {
                try {
                    remote.authorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    remote.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remote.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // bind reaches the remote setConfig only through this method.
            public void setSettings(AdminProviderSettings settings) throws ServiceException {
                try {
                    remote.setConfig(new AdminProviderParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Reports the ADMIN provider type this parceler handles.
        return AdminProvider.Type.ADMIN;
    }

    public static class AdminProviderParcel implements Parcelable {
        public final AdminProviderSettings settings;

        public AdminProviderParcel(AdminProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // The settings hold no fields, so nothing is written.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        protected AdminProviderParcel(Parcel in) {
            // Reading consumes no bytes and returns a new default AdminProviderSettings, never the
            // sender's instance.
            this.settings = new AdminProviderSettings();
        }

        public static final Creator<AdminProviderParcel> CREATOR =
            new Creator<AdminProviderParcel>() {
                @Override
                public AdminProviderParcel createFromParcel(Parcel in) {
                    return new AdminProviderParcel(in);
                }

                @Override
                public AdminProviderParcel[] newArray(int size) {
                    return new AdminProviderParcel[size];
                }
            };
    }
}
