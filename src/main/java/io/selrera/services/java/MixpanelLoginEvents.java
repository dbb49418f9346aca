/*
 * Records the time of each user update on Mixpanel: a User listener sets plast_log_in on the
 * profile keyed by the uuid passed to onUserUpdated. onUserChanged and onLoggedOut do nothing
 * here. Timestamps come from getCurrentDate as UTC strings.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelLoginEvents implements Service2<MixpanelLoginEvents> {
    /**
     * Static holder filled only by setInstance; null until some caller sets it.
     */
    private static MixpanelLoginEvents instance;
    private static final Logger logger = LoggerFactory.getLogger(MixpanelLoginEvents.class);

    public static MixpanelLoginEvents getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelLoginEvents i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_LOGIN_EVENTS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{Mixpanel.Type.MIXPANEL, User.Type.USER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        User.getInstance().addListener(new User.UserListener() {
            @Override
            public void onUserUpdated(String email, String firstName, String lastName, String uuid, String activationKey) {
                try {
                    JSONObject properties = new JSONObject();
                    // Keyed by the uuid argument of the callback, not by the User service's
                    // current uuid.
                    properties.put("plast_log_in", getCurrentDate());
                    Mixpanel.getInstance().identify(uuid, properties);
                } catch (JSONException e) {
                    logger.error("", e);
                }
            }

            @Override
            public String getIdentifier() {
                return "MixpanelLoginEvents";
            }

            @Override
            public void onLoggedOut() {
            }

            // User changes are handled by the signup service instead; this one reacts only to
            // onUserUpdated.
            @Override
            public void onUserChanged(String email, String firstName, String lastName, String uuid, String activationKey) {
            }
        });
    }

    /**
     * Formats the current instant in UTC as year-month-day, a literal T, then hour:minute:second,
     * with no milliseconds or zone suffix; a new formatter is built per call because
     * SimpleDateFormat is not thread-safe.
     */
    private static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    public enum Type implements ServiceType {MIXPANEL_LOGIN_EVENTS}
}
