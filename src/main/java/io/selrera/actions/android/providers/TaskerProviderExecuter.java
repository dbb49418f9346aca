/*
 * Keeps a uuid-keyed map of button events and, while the provider is enabled, registers one
 * FlicManager listener per event. When a listener sees its event's trigger, sendBroadcast sends a
 * plugin query intent and records its request id under the event's uuid for hasRequestId and
 * deleteRequestId. Event changes replace the provider data and call notifyUpdated. onUpdate starts
 * or stops every listener when the disabled flag changes, and starts them once on the first update
 * that finds the provider enabled.
 */
package io.selrera.actions.android.providers;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.android.providers.tasker.TaskerPlugin;
import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.FlicManager;
import io.selrera.settings.android.alarm.TaskerProviderSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskerProviderExecuter extends ProviderExecuterAdapter<TaskerProviderSettings, TaskerProvider, TaskerProvider.Data> {
	private Logger logger = LoggerFactory.getLogger(TaskerProviderExecuter.class);

	/**
	 * Set after the first activation from onUpdate, so later updates without a disabled change do
	 * not register listeners again.
	 */
	private boolean initialized;

	public TaskerProviderExecuter() {
		// The installed flag is probed once here; checkInstalled refreshes it later.
		super(new TaskerProvider(new TaskerProviderSettings(), new TaskerProvider.Data(ImmutableMap.of(), taskerInstalled()), false));
	}

	/**
	 * Returns true if either of two package names is installed, trying the second only when the
	 * first is not found.
	 */
	private static boolean taskerInstalled() {
		PackageManager pm = Android.getInstance().getApplication().getPackageManager();
		try {
			pm.getPackageInfo("net.dinglisch.android.tasker", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			try {
				pm.getPackageInfo("net.dinglisch.android.taskerm", PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e1) {
			}
		}
		return false;
	}

	/**
	 * Publishes new data only when the installed state actually changed.
	 */
	public void checkInstalled() {
		boolean taskerInstalled = taskerInstalled();
		if (taskerInstalled != getProvider().getData().taskerInstalled) {
			provider = (TaskerProvider) provider.withData(new TaskerProvider.Data(getProvider().getData().events, taskerInstalled));
			notifyUpdated();
		}
	}

	/**
	 * Registers a listener for every stored event without checking the disabled flag; onUpdate
	 * decides when to call this.
	 */
	public void activate() {
		Iterator<TaskerProvider.Data.Event2> iterator = provider.getData().events.values().iterator();
		while (iterator.hasNext()) {
			startEvent(iterator.next());
		}
	}

	public void inactivate() {
		Iterator<TaskerProvider.Data.Event2> iterator = provider.getData().events.values().iterator();
		while (iterator.hasNext()) {
			stopEvent(iterator.next());
		}
	}

	/**
	 * An existing uuid is removed first, which stops its old listener and keeps the builder from
	 * getting a duplicate key, which ImmutableMap.Builder rejects on build.
	 */
	public void addEvent(String uuid, String buttonAddress, TaskerProvider.Data.TriggerType triggerType) {
		if (provider.getData().events.containsKey(uuid)) {
			removeEvent(uuid);
		}
		final TaskerProvider.Data.Event2 event = new TaskerProvider.Data.Event2(uuid, buttonAddress, triggerType);
		ImmutableMap.Builder<String, TaskerProvider.Data.Event2> builder = new ImmutableMap.Builder<>();
		builder.putAll(provider.getData().events).put(uuid, event);
		provider = (TaskerProvider) provider.withData(new TaskerProvider.Data(builder.build(), getProvider().getData().taskerInstalled));
		notifyUpdated();
		// A disabled provider stores the event without listening; activate registers it later.
		if (!provider.isDisabled()) {
			startEvent(event);
		}

	}

	/**
	 * Unknown uuids are a no-op; the listener is stopped before the entry leaves the map.
	 */
	public void removeEvent(String uuid) {
		if (provider.getData().events.containsKey(uuid)) {
			stopEvent(provider.getData().events.get(uuid));
			ImmutableMap.Builder<String, TaskerProvider.Data.Event2> builder = new ImmutableMap.Builder<>();
			Iterator<Map.Entry<String, TaskerProvider.Data.Event2>> iterator = provider.getData().events.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, TaskerProvider.Data.Event2> entry = iterator.next();
				if (!entry.getKey().equals(uuid)) {
					builder.put(entry);
				}
			}
			provider = (TaskerProvider) provider.withData(new TaskerProvider.Data(builder.build(), getProvider().getData().taskerInstalled));
			notifyUpdated();
		}
	}

	private void startEvent(final TaskerProvider.Data.Event2 event) {
		// The listener id is built from the event uuid, and stopEvent must build the same string
		// to remove it.
		FlicManager.getInstance().addButtonListener(event.buttonAddress, new FlicManager.ManagerListener() {
			@Override
			public String getId() {
				return "TaskerProvider.startEvent:"+event.uuid;
			}
			@Override
			public void onButtonConnectionFailed(String buttonAddress, int reason) {

			}

			@Override
			public void onButtonDisconnected(String buttonAddress, int reason) {
				if (event.triggerType.equals(TaskerProvider.Data.TriggerType.DISCONNECTED)) {
					sendBroadcast(event);
				}
			}

			@Override
			public void onButtonSingleOrDoubleClickOrHold(String buttonAddress, boolean wasQueued, int lastCQDTimestamp, boolean isClick, boolean isDoubleClick, boolean isHold) {
				// Calls with lastCQDTimestamp above 15 are ignored, so 16 sends nothing while 15
				// can still broadcast.
				if (lastCQDTimestamp > 15) return;
				if (isClick) {
					if (event.triggerType.equals(TaskerProvider.Data.TriggerType.CLICK)) {
						sendBroadcast(event);
					}
				} else if (isDoubleClick) {
					if (event.triggerType.equals(TaskerProvider.Data.TriggerType.DOUBLE_CLICK)) {
						sendBroadcast(event);
					}
				} else if (isHold) {
					if (event.triggerType.equals(TaskerProvider.Data.TriggerType.HOLD)) {
						sendBroadcast(event);
					}
				}

			}

			@Override
			public void onButtonClickOrHold(String buttonAddress, boolean wasQueued, int lastCQDTimestamp, boolean isClick, boolean isHold) {
			}

			@Override
			public void onButtonConnected(String buttonAddress) {
				if (event.triggerType.equals(TaskerProvider.Data.TriggerType.CONNECTED)) {
					sendBroadcast(event);
				}
			}

			@Override
			public void onReadRemoteRssi(String buttonAddress, int rssi, int status) {

			}

			@Override
			public void onButtonSingleOrDoubleClick(String buttonAddress, boolean wasQueued, int lastCQDTimestamp, boolean isSingleClick, boolean isDoubleClick) {
			}

			@Override
			public void onButtonUpOrDown(String buttonAddress, boolean wasQueued, int lastCQDTimestamp, boolean isUp, boolean isDown) {
				if (lastCQDTimestamp > 15) return;
				// Any call that is not an up is handled as DOWN.
				if (isUp) {
					if (event.triggerType.equals(TaskerProvider.Data.TriggerType.UP)) {
						sendBroadcast(event);
					}
				} else {
					if (event.triggerType.equals(TaskerProvider.Data.TriggerType.DOWN)) {
						sendBroadcast(event);
					}
				}

			}

			@Override
			public void onButtonReady(String buttonAddress, String buttonUuid) {

			}
		});
	}

	private void sendBroadcast(TaskerProvider.Data.Event2 event) {
		// Each broadcast gets a fresh request id from TaskerPlugin.Helper, and that id is recorded
		// under the event uuid before the intent is sent.
		Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", "io.selrera.ui.wrappers.provider_wrappers.views.TaskerView$EditActivity");
		int requestId = TaskerPlugin.Helper.addRequestId(intent);
		addRequestId(event.uuid, requestId);
		Android.getInstance().getApplication().sendBroadcast(intent);
	}

	/**
	 * Maps event uuid to request ids issued by sendBroadcast; ids leave only through
	 * deleteRequestId, and an emptied set stays in the map.
	 */
	private Map<String, Set<Integer>> requestIds = new HashMap<>();

	/**
	 * The set for a uuid is created on its first id.
	 */
	private void addRequestId(String uuid, Integer id) {
		Set<Integer> ids;
		if (!requestIds.containsKey(uuid)) {
			ids = new HashSet<>();
			requestIds.put(uuid, ids);
		} else {
			ids = requestIds.get(uuid);
		}
		ids.add(id);
	}

	@Override
	protected void onUpdate(TaskerProvider oldTasker, TaskerProvider newTasker) {
		// Enabled to disabled stops all listeners, and disabled to enabled starts them.
		if (!oldTasker.isDisabled() && newTasker.isDisabled()) {
			inactivate();
		} else if (oldTasker.isDisabled() && !newTasker.isDisabled()) {
			activate();
		} else if (!newTasker.isDisabled() && !initialized) {
			activate();
			initialized = true;
		}
	}

	private void stopEvent(TaskerProvider.Data.Event2 event) {
		// Must use the same id string as startEvent's getId, or the listener stays registered.
		FlicManager.getInstance().removeButtonListener(event.buttonAddress, "TaskerProvider.startEvent:"+event.uuid);
	}

	public boolean hasRequestId(String uuid, Integer id) {
		// False for a uuid that has never broadcast.
		return requestIds.containsKey(uuid) && requestIds.get(uuid).contains(id);
	}

	public void deleteRequestId(String uuid, int id) {
		// Unknown uuids or ids are ignored.
		if (requestIds.containsKey(uuid)) {
			requestIds.get(uuid).remove(id);
		}
	}
}
