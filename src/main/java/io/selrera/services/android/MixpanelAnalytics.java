/*
 * Forwards analytics calls to the Mixpanel Android SDK, built against the application from
 * AndroidApplicationService. initialize must run before identify, track or flush, because the
 * Mixpanel handle stays null until then. Each call writes the user id into the JSON object it
 * receives before passing it to Mixpanel.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.core.java.services.Mixpanel;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelAnalytics extends Mixpanel {
	private static final Logger logger = LoggerFactory.getLogger(MixpanelAnalytics.class);
	private final String projectToken;
	private com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel;

	public MixpanelAnalytics(String projectToken) {
		this.projectToken = projectToken;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.copyOf(new Android.Type[]{Android.Type.ANDROID});
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
		mixpanel = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(AndroidApplicationService.getInstance().getApplication(), projectToken);
	}

	@Override
	public void identify(String userId, org.json.JSONObject traits) {
		try {
			// This mutates the caller's traits object, so the id key stays in it after the call; a
			// JSON failure is only logged and the profile is still set.
			traits.put("$distinct_id", userId);
		} catch (org.json.JSONException e) {
			logger.error("", e);
		}
		mixpanel.getPeople().set(traits);
	}

	@Override
	public void track(String userId, String event, org.json.JSONObject properties) {
		try {
			// Unlike identify, the key here has no "$" prefix; the caller's properties object is
			// modified in place.
			properties.put("distinct_id", userId);
		} catch (org.json.JSONException e) {
			logger.error("", e);
		}
		mixpanel.track(event, properties);
	}

	@Override
	public void flush() {
		mixpanel.flush();
	}
}
