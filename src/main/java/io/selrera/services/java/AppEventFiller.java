/*
 * Supplies the metadata attached to statistics events: a device description and app version, read
 * from system properties when the object is built, plus a session record that starts with only a
 * random app session id. initialize registers a user listener that replaces the session record
 * when the user changes, is updated or logs out. Each replacement keeps the app session id but
 * swaps in the new user identity. The device and version objects are created once, so repeated
 * calls return the same instances.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.User;
import io.selrera.core.java.statistics.EventFiller;
import io.selrera.core.service.Service2;
import io.selrera.statistics.events.DeviceInfo;
import io.selrera.statistics.events.flic.FlicEvent.AppInfo;
import io.selrera.statistics.events.flic.FlicEvent.SessionInfo;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppEventFiller extends EventFiller {
	/**
	 * The single-argument form carries only the app session id; the listener below copies that id
	 * into every replacement, so it lasts for the whole run.
	 */
	private SessionInfo sessionEvent = new SessionInfo(UUID.randomUUID().toString());
	private AppInfo versionEvent = new AppInfo(System.getProperty("application.version"));
	private DeviceInfo deviceEvent = new DeviceInfo(System.getProperty("flic.application.vendor"), System.getProperty("flic.application.os.version"), System.getProperty("flic.application.model"), System.getProperty("flic.application.manufacturer"));

	@Override
	public DeviceInfo newEvent() {
		return deviceEvent;
	}

	@Override
	public SessionInfo newEventData() {
		return sessionEvent;
	}

	@Override
	public void setEventData(SessionInfo eventData) {
		sessionEvent = eventData;
	}

	@Override
	public AppInfo newEventKind() {
		return versionEvent;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of(Manager.Type.MANAGER);
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
		User.getInstance().addListener(new User.UserListener() {
			@Override
			public void onUserChanged(String email, String firstName, String lastName, String uuid, String cookie) {
				SessionInfo ses = getInstance().newEventData();
				// The new record takes the user's uuid, keeps appSession from the record held by
				// the registered EventFiller, and gets a fresh random third id, so every login or
				// profile update starts a new one.
				EventFiller.getInstance().setEventData(new SessionInfo(uuid, ses.appSession, UUID.randomUUID().toString()));
			}

			@Override
			public void onUserUpdated(String email, String firstName, String lastName, String uuid, String cookie) {
				SessionInfo ses = getInstance().newEventData();
				EventFiller.getInstance().setEventData(new SessionInfo(uuid, ses.appSession, UUID.randomUUID().toString()));
			}

			@Override
			public void onLoggedOut() {
				SessionInfo ses = getInstance().newEventData();
				// Logout drops the user identity and keeps only the app session id, the same shape
				// the field starts with.
				EventFiller.getInstance().setEventData(new SessionInfo(ses.appSession));
			}

			@Override
			public String getIdentifier() {
				return "EventFiller";
			}
		});
	}
}
