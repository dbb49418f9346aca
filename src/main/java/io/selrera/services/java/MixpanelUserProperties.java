/*
 * Mirrors the user's name, email and id into Mixpanel profile properties $name, $email and
 * $distinct_id. initialize registers a User listener that sends them on every change or update,
 * then sends the current values once if a user is already logged in. Each identify call is keyed
 * by the User service's current uuid, while $distinct_id takes the uuid at hand.
 */
package io.selrera.services.java;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelUserProperties implements Service2<MixpanelUserProperties> {
    /**
     * Static holder filled only by setInstance; null until some caller sets it.
     */
    private static MixpanelUserProperties instance;
    private static final Logger logger = LoggerFactory.getLogger(MixpanelUserProperties.class);

    public static MixpanelUserProperties getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelUserProperties i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_USER_PROPERTIES;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{User.Type.USER, Mixpanel.Type.MIXPANEL});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        User.getInstance().addListener(new User.UserListener() {
            // onUserChanged and onUserUpdated build the identical payload from the callback
            // arguments.
            @Override
            public void onUserChanged(String email, String firstName, String lastName, String uuid, String activationKey) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("$name", formatName(firstName, lastName));
                    properties.put("$email", email);
                    properties.put("$distinct_id", uuid);
                    // The profile key is read from the User service at this moment, while
                    // $distinct_id uses the uuid argument of the callback.
                    Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
                } catch (JSONException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onUserUpdated(String email, String firstName, String lastName, String uuid, String activationKey) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("$name", formatName(firstName, lastName));
                    properties.put("$email", email);
                    properties.put("$distinct_id", uuid);
                    Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
                } catch (JSONException e) {
                    logger.error("", e);
                }
            }

            @Override
            public String getIdentifier() {
                return "MixpanelUserProperties";
            }

            // Logging out sends nothing and leaves the profile properties as last set.
            @Override
            public void onLoggedOut() {
            }
        });

        // Covers a user already logged in before the listener existed; the values are read from
        // the User service instead of callback arguments.
        if (User.getInstance().loggedIn()) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("$name", formatName(User.getInstance().getFirstName(), User.getInstance().getLastName()));
                properties.put("$email", User.getInstance().getEmail());
                properties.put("$distinct_id", User.getInstance().getUuid());
                Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
            } catch (JSONException e) {
                logger.error("", e);
            }
        }
    }

    /**
     * Joins first and last name with one space; a null or empty last name returns firstName alone,
     * for example "A" and "" give "A", while "A" and "B" give "A B".
     */
    private static String formatName(String firstName, String lastName) {
        if (!Strings.isNullOrEmpty(lastName)) {
            return firstName + " " + lastName;
        } else {
            return firstName;
        }
    }

    public enum Type implements ServiceType {MIXPANEL_USER_PROPERTIES}
}
