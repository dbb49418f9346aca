/*
 * Takes analytics calls over binder, parses the JSON string arguments into JSONObject and hands
 * them to the Mixpanel singleton. Malformed JSON is logged and the call is dropped, and the client
 * gets no error back.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.Mixpanel;
import io.selrera.service.aidl.remote.MixpanelAidl;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MixpanelService extends MixpanelAidl.Stub {
    private static final Logger logger = LoggerFactory.getLogger(MixpanelService.class);

    @Override
    public void trackEvent(String identifier, String propertiesJson) throws RemoteException {
        try {
            JSONObject properties = new JSONObject(propertiesJson);
            // In trackEvent the parsed object is passed to identify, not track.
            Mixpanel.getInstance().identify(identifier, properties);
        } catch (JSONException json) {
            logger.error("", json);
        }
    }

    @Override
    public void trackEventWithProperties(String identifier, String properties, String title) throws RemoteException {
        try {
            // Here the title argument is the one parsed as JSON, while properties is passed to
            // track as a plain string.
            JSONObject json = new JSONObject(title);
            Mixpanel.getInstance().track(identifier, properties, json);
        } catch (JSONException json) {
            logger.error("", json);
        }
    }

    @Override
    public void flush() throws RemoteException {
        Mixpanel.getInstance().flush();
    }
}
