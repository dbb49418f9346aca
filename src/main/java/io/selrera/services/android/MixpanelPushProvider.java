/*
 * Connects GCM delivery to Mixpanel push, using the Android and GCM services as dependencies.
 * initialize creates the Mixpanel handle, then registers a GCM listener that forwards token
 * changes to the Mixpanel people profile and hands messages marked "mp_message" to Mixpanel's
 * GCMReceiver. Messages without that key are ignored here. Finally it enables Mixpanel push
 * handling with the GCM sender id and sends any token GCM already holds.
 */
package io.selrera.services.android;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.MixpanelPush;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.Map;
import java.util.Set;

public class MixpanelPushProvider extends MixpanelPush {

	private final String projectToken;
	private com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel;

	public MixpanelPushProvider(String projectToken) {
		this.projectToken = projectToken;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.copyOf(new ServiceType[]{Android.Type.ANDROID, io.selrera.core.android.services.GCM.Type.GCM});
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
		mixpanel = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(AndroidApplicationService.getInstance().getApplication(), projectToken);

		GCM.getInstance().addListener(new io.selrera.core.android.services.GCM.Listener() {
			@Override
			public synchronized void onTokenChanged(String token) {
				mixpanel.getPeople().setPushRegistrationId(token);
			}

			@Override
			public synchronized void onMessageReceived(String from, Bundle data) {
				// Mixpanel messages are handed to Mixpanel's own push receiver
				if (data.containsKey("mp_message")) {
					Intent intent = new Intent(AndroidApplicationService.getInstance().getApplication(), com.mixpanel.android.mpmetrics.GCMReceiver.class);
					// The standard C2DM receive action makes the receiver treat this synthetic
					// intent as an incoming push.
					intent.setAction("com.google.android.c2dm.intent.RECEIVE");
					intent.putExtras(data);
					// The receiver is called directly on a fresh instance rather than through a
					// broadcast, so the message is handled synchronously on this listener's
					// thread.
					new com.mixpanel.android.mpmetrics.GCMReceiver().onReceive(AndroidApplicationService.getInstance().getApplication(), intent);
				}
			}

			@Override
			public String getKey() {
				return "MixpanelPush";
			}
		});
		mixpanel.getPeople().initPushHandling(GCM.getInstance().getSenderId());
		// A token obtained before this listener was added would otherwise reach Mixpanel only on a
		// later onTokenChanged call.
		if (GCM.getInstance().getToken() != null) {
			mixpanel.getPeople().setPushRegistrationId(GCM.getInstance().getToken());
		}
	}
}
