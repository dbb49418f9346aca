/*
 * Keeps a number_of_buttons property on the logged-in user's Mixpanel profile equal to the size of
 * Manager's button list. It is sent once during initialize and again after each button addition or
 * removal, but only while User reports a login. Only a button listener is registered, so logging
 * in by itself sends no count; the next addition or removal does.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelButtonsPropertyUser implements Service2<MixpanelButtonsPropertyUser> {
    /**
     * Static holder filled only by setInstance; null until some caller sets it.
     */
    private static MixpanelButtonsPropertyUser instance;
    private static final Logger logger = LoggerFactory.getLogger(MixpanelButtonsPropertyUser.class);

    public static MixpanelButtonsPropertyUser getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelButtonsPropertyUser i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_BUTTONS_PROPERTY_USER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{User.Type.USER, Mixpanel.Type.MIXPANEL, Manager.Type.MANAGER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        Manager.getInstance().addButtonListener(new Manager.ButtonListener() {
            @Override
            public void onButtonAdded(Manager.Button button) {
                // While logged out the update is dropped, not queued.
                if (User.getInstance().loggedIn()) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
                        Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
                    } catch (JSONException e) {
                        logger.error("", e);
                    }
                }
            }

            @Override
            public void onButtonRemoved(Manager.Button button) {
                if (User.getInstance().loggedIn()) {
                    try {
                        JSONObject properties = new JSONObject();
                        // Same payload as onButtonAdded: the whole current count, not a decrement.
                        properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
                        Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
                    } catch (JSONException e) {
                        logger.error("", e);
                    }
                }
            }

            // A changed button does not alter the count, so nothing is sent.
            @Override
            public void onButtonChanged(Manager.Button button) {
            }

            @Override
            public String getIdentifier() {
                return "MixpanelButtonsPropertyUser";
            }
        });

        // Initial push, skipped entirely if no user is logged in when the service starts.
        if (User.getInstance().loggedIn()) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
                Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
            } catch (JSONException e) {
                logger.error("", e);
            }
        }
    }

    public enum Type implements ServiceType {MIXPANEL_BUTTONS_PROPERTY_USER}
}
