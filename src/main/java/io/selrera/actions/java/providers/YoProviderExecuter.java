/*
 * Sends messages to the remote HTTP API: yoAll addresses every recipient and yo addresses one
 * user. Both read the API token from the provider's settings field and build the parameters on the
 * calling thread, then hand the send to Threads.postToUi. Failures are only logged, and no result
 * reaches the caller. For the location type, yo sends nothing until the GPS reports a fix that is
 * accurate enough.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.GenericData;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.YoTypeField;
import io.selrera.settings.java.providers.WrappedFieldAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YoProviderExecuter extends ProviderExecuterAdapter<WrappedFieldAction, YoProvider, YoProvider.YoData> {
    private static final Logger logger = LoggerFactory.getLogger(YoProviderExecuter.class);

    public YoProviderExecuter() {
        super(new YoProvider(new WrappedFieldAction(), new YoProvider.YoData(), false));
    }

    public void yoAll(String link) {
        // The casts assume the action field holds a ValueFieldValue whose value is a String
        // ValueBox; any other content throws ClassCastException on the caller's thread.
        ValueField.ValueFieldValue apiKeyField = (ValueField.ValueFieldValue) provider.getSettings().getActionField().getValue();
        final String apiKey = ((Equatable.ValueBox<String>)apiKeyField.value).value;
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", apiKey);
        // A link that UrlValidator rejects, including null, is left out without notice, and the
        // request goes out without it.
        if (UrlValidator.getInstance().isValid(link)) {
            params.put("link", link);
        }
        // yoAll sends its parameters as a JSON body, whereas yo sends form-encoded content.
        final JsonHttpContent content = new JsonHttpContent(HttpClient.JSON_FACTORY, params);
        final String url = "http://api.justyo.co/yoall/";
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.send(url, content, HttpClient.REQUEST_OPTIONS);
                    if (!response.isSuccessStatusCode()) {
                        logger.info("yoAll: error: "+response.getStatusCode());
                    }
                } catch (IOException e) {
                    logger.warn("yoAll: error", e);
                }

            }
        });
    }

    public void yo(final String username, YoTypeField.TYPE type, final String link) {
        ValueField.ValueFieldValue apiKeyField = (ValueField.ValueFieldValue) provider.getSettings().getActionField().getValue();
        final String apiKey = ((Equatable.ValueBox<String>)apiKeyField.value).value;
        final GenericData params = new GenericData();
        params.put("api_token", apiKey);
        // Uppercases the name and strips all whitespace, so " john doe " becomes "JOHNDOE".
        final String cleanUsername = username.toUpperCase().replaceAll("\\s+", "");
        params.put("username", cleanUsername);
        // If GPS.getInstance returns null, the location branch sends nothing and logs nothing.
        if (type == YoTypeField.TYPE.LOCATION) {
            GPS gps = GPS.getInstance();
            if (gps != null) {
                gps.startListening(new GPS.GpsListener() {
                    private boolean sent = false;
                    @Override
                    public void onLocationFound(GPS.Location2 location) {

                    }

                    @Override
                    public void onLocationUpdate(GPS.Location2 location) {
                        // Send only once, as soon as the fix is accurate enough
                        if (location.getAccuracy() < 50 && !sent) {
                            sent = true;
                            // Writes the coordinates into the shared params as
                            // "latitude,longitude", for example 52.5 and 13.4 give "52.5,13.4";
                            // the sent flag makes later updates skip the send.
                            params.put("location", location.getLatitude()+","+location.getLongitude());
                            Threads.getInstance().postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    final UrlEncodedContent content = new UrlEncodedContent(params);
                                    final String url = "http://api.justyo.co/yo/";
                                    try {
                                        HttpResponse response = HttpClient.send(url, content, HttpClient.REQUEST_OPTIONS);
                                        if (!response.isSuccessStatusCode()) {
                                            logger.info("yo: error: "+response.getStatusCode());
                                        }
                                    } catch (IOException e) {
                                        logger.warn("yo: error", e);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLocationLost(GPS.Location2 location) {

                    }
                }, 10000);
            }
        } else {
            // Only the LINK type adds a link, and unlike yoAll it is not validated; any other
            // non-location type sends just the token and the username.
            if (type == YoTypeField.TYPE.LINK) {
                params.put("link", link);
            }
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    final UrlEncodedContent content = new UrlEncodedContent(params);
                    final String url = "http://api.justyo.co/yo/";
                    try {
                        HttpResponse response = HttpClient.send(url, content, HttpClient.REQUEST_OPTIONS);
                        if (!response.isSuccessStatusCode()) {
                            logger.info("yo: error: "+response.getStatusCode());
                        }
                    } catch (IOException e) {
                        logger.warn("yo: error", e);
                    }
                }
            });
        }
    }
}
