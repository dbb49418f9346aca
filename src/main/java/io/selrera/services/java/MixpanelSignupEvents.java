/*
 * Marks sign-up on Mixpanel: when User reports onUserChanged, the profile keyed by the callback's
 * uuid gets psign_up and plast_log_in set to the current UTC time. onUserUpdated and onLoggedOut
 * do nothing. Timestamps come from getCurrentDate.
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

public class MixpanelSignupEvents implements Service2<MixpanelSignupEvents> {
    /**
     * Static holder filled only by setInstance; null until some caller sets it.
     */
    private static MixpanelSignupEvents instance;
    private static final Logger logger = LoggerFactory.getLogger(MixpanelSignupEvents.class);

    public static MixpanelSignupEvents getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelSignupEvents i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_SIGNUP_EVENTS;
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
            }

            @Override
            public void onUserChanged(String email, String firstName, String lastName, String uuid, String activationKey) {
                try {
                    JSONObject properties = new JSONObject();
                    // getCurrentDate is called once per property, so the two strings are formatted
                    // separately and can fall on either side of a second boundary.
                    properties.put("psign_up", getCurrentDate());
                    properties.put("plast_log_in", getCurrentDate());
                    Mixpanel.getInstance().identify(uuid, properties);
                } catch (JSONException e) {
                    // If building the properties fails, the error is logged and neither property
                    // is sent.
                    logger.error("", e);
                }
            }

            @Override
            public String getIdentifier() {
                return "MixpanelSignupEvents";
            }

            @Override
            public void onLoggedOut() {
            }
        });
    }

    /**
     * Same UTC, second-precision format as the login service; a fresh formatter per call because
     * SimpleDateFormat is not thread-safe.
     */
    private static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    public enum Type implements ServiceType {MIXPANEL_SIGNUP_EVENTS}
}
