/*
 * Keeps a number_of_buttons property on the hub's Mixpanel profile, keyed by Hub's uuid, equal to
 * the size of Manager's button list. The count is sent once during initialize and again after each
 * button addition or removal reported by Manager.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Hub;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelButtonsPropertyHub implements Service2<MixpanelButtonsPropertyHub> {
    private static final Logger logger = LoggerFactory.getLogger(MixpanelButtonsPropertyHub.class);

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_BUTTONS_PROPERTY_HUB;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Hub, Mixpanel and Manager are all read through their static accessors in initialize and
        // in the listener.
        return ImmutableSet.copyOf(new ServiceType[]{Hub.Type.HUB, Mixpanel.Type.MIXPANEL, Manager.Type.MANAGER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        Manager.getInstance().addButtonListener(new Manager.ButtonListener() {
            @Override
            public void onButtonAdded(Manager.Button button) {
                try {
                    JSONObject properties = new JSONObject();
                    // The count is read from Manager at callback time rather than derived from the
                    // event, so it is whatever Manager's list holds when the listener runs.
                    properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
                    Mixpanel.getInstance().identify(Hub.getInstance().getUuid(), properties);
                } catch (JSONException e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onButtonRemoved(Manager.Button button) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
                    Mixpanel.getInstance().identify(Hub.getInstance().getUuid(), properties);
                } catch (JSONException e) {
                    logger.error("", e);
                }
            }

            // A changed button does not alter the count, so nothing is sent.
            @Override
            public void onButtonChanged(Manager.Button button) {
            }

            @Override
            public String getIdentifier() {
                return "MixpanelButtonsPropertyHub";
            }
        });

        // Initial push covering buttons Manager already held before the listener was registered.
        try {
            JSONObject properties = new JSONObject();
            properties.put("number_of_buttons", Manager.getInstance().getButtons().size());
            Mixpanel.getInstance().identify(Hub.getInstance().getUuid(), properties);
        } catch (JSONException e) {
            logger.error("", e);
        }
    }

    public enum Type implements ServiceType {MIXPANEL_BUTTONS_PROPERTY_HUB}
}
