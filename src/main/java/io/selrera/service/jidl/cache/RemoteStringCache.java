/*
 * A string-array cache backed by a remote ActionStore. The constructor registers a notifier with
 * the store, so a remote change calls triggerRefresh. A full load goes through fetchData to
 * getActionItem, and an incremental update goes through applyChanges to findAction with the change
 * wrapped in a ChangeParcel. Both reads return the holder patch of the reply and rethrow a
 * RemoteException as an unchecked RuntimeException.
 */
package io.selrera.service.jidl.cache;

import io.selrera.cache.Changes;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.RemoteException;
import io.selrera.service.cache.entries.StringArrayCache;
import io.selrera.service.jidl.jidl.parcels.cache.actions.FieldSetParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;
import io.selrera.service.jidl.jidl.services.cache.actions.ActionStore;

public class RemoteStringCache extends StringArrayCache {
	private final ActionStore remoteService;

	@Override
	protected Changes applyChanges(Changes changes) {
		// The cast requires every change passed here to be a BooleanSelector.BooleanPatch; any
		// other Changes type throws ClassCastException.
		return getRemoteStringsFor((BooleanSelector.BooleanPatch)changes);
	}

	@Override
	protected Changes fetchData() {
		return getRemoteStrings();
	}

	/**
	 * The constructor throws RemoteException if registering the notifier fails, so no cache is
	 * returned in that case.
	 */
	public RemoteStringCache(ActionStore remoteService) throws RemoteException {
		this.remoteService = remoteService;
		// Refresh the cache whenever the remote store reports a change
		this.remoteService.registerNotifier(new Notifier.Stub() {
			@Override
			public void onChanged() throws RemoteException {
				triggerRefresh();
			}
		});
	}

	protected ObjectValue.ObjectValuePatch<String[]> getRemoteStrings() {
		try {
			return remoteService.getActionItem().holder;
		} catch (RemoteException e) {
			// The methods that call this one declare no checked exceptions, so the remote failure
			// is wrapped and rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	protected ObjectValue.ObjectValuePatch<String[]> getRemoteStringsFor(BooleanSelector.BooleanPatch clickSelector) {
		try {
			// The selector patch is wrapped in a parcel for the remote call, and only the holder
			// of the reply is returned.
			return remoteService.findAction(new FieldSetParcel.ChangeParcel(clickSelector)).holder;
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
