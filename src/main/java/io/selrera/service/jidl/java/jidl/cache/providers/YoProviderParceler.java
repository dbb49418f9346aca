/*
 * Carries a YO provider's settings, data and remote handle across the rpc layer as Parcels.
 * Settings are wrapped in YoSettingsParcel, which writes only the action field through
 * SettingsFieldsParcel, so unparcelSettings reads back exactly what parcelSettings wrote. Provider
 * data carries nothing: parcelData writes no bytes, and unparcelProviderData returns an empty
 * ProviderData. A RemoteProvider is sent as a YoProviderListener stub and rebuilt on the receiving
 * side as a RemoteProvider whose calls travel back through that binder to the original provider.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.YoProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.YoCache.RemoteProvider;
import io.selrera.service.java.cache.providers.YoCache.ProviderData;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.java.callbacks.YoProviderListener;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.providers.WrappedFieldAction;

public class YoProviderParceler implements ProviderParceler<WrappedFieldAction, ProviderData, RemoteProvider> {
	public static class YoSettingsParcel implements Parcelable {
		public final WrappedFieldAction settings;
		public YoSettingsParcel(WrappedFieldAction settings) {
			this.settings = settings;
		}

		protected YoSettingsParcel(Parcel parcel) {
			// The field read back is cast to PlainStringField, so a SettingsFieldsParcel carrying
			// any other field type fails here with a ClassCastException.
			settings = new WrappedFieldAction((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).field);
		}
		@Override
		public void writeToParcel(Parcel parcel) {
			parcel.writeTypedObject(new SettingsFieldsParcel(settings.getActionField()));
		}

		/**
		 * readTypedObject uses this CREATOR to rebuild the wrapper on the receiving side, as
		 * unparcelSettings does.
		 */
		public static final Creator<YoSettingsParcel> CREATOR = new Parcelable.Creator<YoSettingsParcel>() {
			public YoSettingsParcel createFromParcel(Parcel in) {
				return new YoSettingsParcel(in);
			}

			public YoSettingsParcel[] newArray(int size) {
				return new YoSettingsParcel[size];
			}
		};
	}
	@Override
	public void parcelSettings(Parcel parcel, WrappedFieldAction settings) {
		parcel.writeTypedObject(new YoSettingsParcel(settings));
	}
	@Override
	public WrappedFieldAction unparcelSettings(Parcel parcel) {
		return parcel.readTypedObject(YoSettingsParcel.CREATOR).settings;
	}
	@Override
	public Executor.Provider.ProviderType getType() {
		return YoProvider.Type.YO;
	}
	@Override
	public void parcelData(Parcel parcel, ProviderData data) {

	}
	@Override
	public ProviderData unparcelProviderData(Parcel parcel) {
		// Since parcelData writes nothing, nothing is read here, and each call returns a new
		// anonymous instance.
		return new ProviderData() {};
	}
	@Override
	public void parcelRemote(Parcel parcel, RemoteProvider remote) {
		// The local provider is wrapped in a stub so the other process can call back into it. The
		// stub methods declare only RemoteException, so ServiceException is rethrown unchecked.
		parcel.writeInterface(new YoProviderListener.Stub() {
			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
				try {
					remote.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void setYoProvider(YoSettingsParcel yoSettings) throws RemoteException {
				try {
					// Incoming settings reach the original provider through bind. For example, a
					// remote setSettings call becomes listener.setYoProvider, then this stub, then
					// remote.bind.
					remote.bind(yoSettings.settings);
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
	@Override
	public RemoteProvider unparcelRemoteProvider(Parcel parcel) {
		// Reads the binder that parcelRemote wrote and wraps it in a YoProviderListener proxy.
		final YoProviderListener listener = YoProviderListener.Stub.asInterface(parcel.readBinder());
		return new RemoteProvider() {
			public void setSettings(WrappedFieldAction settings) throws ServiceException {
				try {
					listener.setYoProvider(new YoSettingsParcel(settings));
				} catch (RemoteException e) {
					// RemoteException is turned into ServiceException, so users of RemoteProvider
					// see only the service exception type.
					throw new ServiceException(e);
				}
			}

			@Override
			public void bind(Schema schema) throws ServiceException {
				// bind accepts a Schema but assumes it is a WrappedFieldAction; any other Schema
				// fails the cast before anything is sent.
				setSettings((WrappedFieldAction) schema);
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					listener.setDisabled(disabled);
				} catch (RemoteException e) {
					// Failures to reach the listener are reported the same way as in setSettings.
					throw new ServiceException(e);
				}
			}
		};
	}

}
