/*
 * Converts one provider type's settings, data and remote handle to and from Android Parcels so
 * they can cross a process boundary. Settings travel inside YoProviderWrapper2, which writes only
 * the action field and builds a fresh WrappedFieldAction on read. The remote handle travels as a
 * live Binder. parcelRemote wraps a local RemoteProvider in an IYoProvider stub. In the other
 * process, unparcelRemoteProvider wraps the received binder back into a RemoteProvider, so calls
 * made on the reading side run against the writing side's object.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.YoProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.cache.providers.IYoProvider;
import io.selrera.service.java.cache.providers.YoCache;
import io.selrera.settings.java.providers.WrappedFieldAction;

public class YoProviderParceler implements ProviderParceler<WrappedFieldAction, YoCache.ProviderData, YoCache.RemoteProvider> {

    @Override
    public void parcelSettings(Parcel dest, WrappedFieldAction settings) {
        // Flags are fixed at 0 because this interface method receives none. unparcelSettings must
        // read at the same position with the matching CREATOR.
        ParcelHelper.writeParcelable(dest, new YoProviderWrapper2(settings), 0);
    }

    @Override
    public WrappedFieldAction unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, YoProviderWrapper2.CREATOR).settings;
    }

    /**
     * Writes nothing. unparcelProviderData matches this by reading nothing and returning an empty
     * instance, so the two must change together.
     */
    @Override
    public void parcelData(Parcel dest, YoCache.ProviderData data) {
    }

    @Override
    public YoCache.ProviderData unparcelProviderData(Parcel source) {
        return new YoCache.ProviderData() {
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final YoCache.RemoteProvider remote) {
        // The stub object lives in this process, and calls arriving from the other side run here
        // against the captured remote. A ServiceException becomes an IllegalStateException that
        // keeps only the message text, which is why the proxy below catches IllegalStateException
        // as well.
        dest.writeStrongInterface(new IYoProvider.Stub() {
            @Override
            public void setDisabled(boolean disabled) {
                try {
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setProvider(YoProviderWrapper2 settings) throws RemoteException {
                try {
                    remote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public YoCache.RemoteProvider unparcelRemoteProvider(Parcel source) {
        final IYoProvider provider = IYoProvider.Stub.asInterface(source.readStrongBinder());
        return new YoCache.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The cast requires the schema to be a WrappedFieldAction. Any other Schema fails
                // with ClassCastException before anything is sent.
                setProvider((WrappedFieldAction) schema);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    // Binder failures and exceptions rethrown by the stub above both surface here
                    // as ServiceException, which is what the RemoteProvider methods declare.
                    throw new ServiceException(e);
                }
            }

            public void setProvider(WrappedFieldAction settings) throws ServiceException {
                try {
                    provider.setProvider(new YoProviderWrapper2(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return YoProvider.Type.YO;
    }

    public static class YoProviderWrapper2 implements Parcelable {

        public final WrappedFieldAction settings;

        public YoProviderWrapper2(WrappedFieldAction settings) {
            this.settings = settings;
        }

        /**
         * Must read exactly what writeToParcel writes: one StringSelectFieldParcel, whose field
         * becomes a new WrappedFieldAction.
         */
        protected YoProviderWrapper2(Parcel in) {
            settings = new WrappedFieldAction(ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field);
        }

        public static final Creator<YoProviderWrapper2> CREATOR = new Creator<YoProviderWrapper2>() {
            @Override
            public YoProviderWrapper2 createFromParcel(Parcel in) {
                return new YoProviderWrapper2(in);
            }

            @Override
            public YoProviderWrapper2[] newArray(int size) {
                return new YoProviderWrapper2[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getActionField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
