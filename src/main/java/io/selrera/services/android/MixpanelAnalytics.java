package io.selrera.services.android;

import com.google.common.collect.au;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.core.java.services.Mixpanel;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call init before identify, track or flush; until then the client field is null and those methods
 * throw NullPointerException.
 */
public class MixpanelAnalytics extends Mixpanel {
	private static final Logger logger = LoggerFactory.getLogger(MixpanelAnalytics.class);
	private final String projectToken;
	private com.mixpanel.android.mpmetrics.m mixpanel;

	public MixpanelAnalytics(String projectToken) {
		this.projectToken = projectToken;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return au.t(new Android.Type[]{Android.Type.ANDROID});
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
		mixpanel = com.mixpanel.android.mpmetrics.m.S(AndroidService.getInstance().getApplication(), projectToken);
	}

	@Override
	public void identify(String userId, org.b.c traits) {
		// If adding the id fails, the error is logged and the traits are still sent without it.
		try {
			traits.al("$distinct_id", userId);
		} catch (org.b.b e) {
			logger.error("", e);
		}
		mixpanel.aIE().l(traits);
	}

	@Override
	public void track(String userId, String event, org.b.c properties) {
		try {
			// This key differs from the one set in identify ("$distinct_id"); the two are not
			// interchangeable.
			properties.al("distinct_id", userId);
		} catch (org.b.b e) {
			logger.error("", e);
		}
		mixpanel.d(event, properties);
	}

	@Override
	public void flush() {
		mixpanel.flush();
	}
}
