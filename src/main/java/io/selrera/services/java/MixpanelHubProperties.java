/*
 * Sends hub details to Mixpanel once, during initialize: the profile keyed by User's uuid gets
 * $distinct_id set to Hub's uuid and board_serial set to Hub's hardware version. No listener is
 * registered, so later changes to the user or hub are not sent.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Hub;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelHubProperties implements Service2<MixpanelHubProperties> {
    private static final Logger logger = LoggerFactory.getLogger(MixpanelHubProperties.class);

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_HUB_PROPERTIES;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{Hub.Type.HUB, Mixpanel.Type.MIXPANEL, User.Type.USER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        try {
            JSONObject properties = new JSONObject();
            // Note the two identities: Hub's uuid goes into $distinct_id while the identify call
            // below is keyed by User's uuid.
            properties.put("$distinct_id", Hub.getInstance().getUuid());
            properties.put("board_serial", Hub.getInstance().getHardwareVersion());
            Mixpanel.getInstance().identify(User.getInstance().getUuid(), properties);
        } catch (JSONException e) {
            logger.error("", e);
        }
    }

    public enum Type implements ServiceType {MIXPANEL_HUB_PROPERTIES}
}
