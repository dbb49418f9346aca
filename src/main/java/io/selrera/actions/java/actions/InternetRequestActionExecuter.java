/*
 * Sends one HTTP request built from the action's settings each time execute runs, keeping no state
 * between runs. All settings are read on the calling thread into final locals, along with the
 * button's battery level and name. A runnable posted through Threads.postToUi then builds the
 * transport, request and headers from these locals and sends the request. When
 * environment.flicInfo is set, the button's serial number, battery level and name are added as
 * headers. Failures are logged and shown as a notification, and the response body is not read.
 */
package io.selrera.actions.java.actions;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.FlicManager;
import io.selrera.settings.java.fields.InternetRequestField;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetRequestActionExecuter implements ActionExecuter<InternetRequestAction, InternetRequestActionExecuter.InternetRequestState> {
    private static final Logger logger = LoggerFactory.getLogger(InternetRequestActionExecuter.class);

    @Override
    public InternetRequestState newState(InternetRequestAction action) {
        return new InternetRequestState();
    }

    @Override
    public InternetRequestState execute(final InternetRequestAction action, InternetRequestState state, final Executor.Environment environment) {
        final String url = action.getSettings().getUrl().getValue().value.value;
        final InternetRequestField.Mode mode = action.getSettings().getRequestMode().getValue().value.value;
        final Map<String, String> map = new HashMap<>();
        // Headers go into a HashMap keyed by name, so a repeated name keeps only its last value
        // and headers are applied in no set order.
        for (Triple<String, ?, String> t : action.getSettings().getHeaders().getValue().inputs) {
            map.put(t.first, t.third);
        }
        // In seconds; multiplied by 1000 for both the connect and read timeouts, e.g. 15 becomes
        // 15000 ms.
        final int timeout = action.getSettings().getTimeout().getValue().value.value;
        final boolean retryOnFail = action.getSettings().getRetryOnFail().getValue().value;
        final HttpContent content;
        // Only POST and PUT carry a body; DELETE and GET get null content.
        if ((mode == InternetRequestField.Mode.INTERNET_POST || mode == InternetRequestField.Mode.INTERNET_PUT)) {
            String input = null;
            if (action.getSettings().getBody().isValid()) {
                input = action.getSettings().getBody().getValue().value.value;
            }
            String contentType = null;
            // The content type comes from the response setting and is null when that field is not
            // valid.
            if (action.getSettings().getResponse().isValid()) {
                contentType = action.getSettings().getResponse().getValue().value.value;
            }
            // String.getBytes() encodes with the platform default charset; an invalid body field
            // sends an empty body.
            byte[] body = input != null ? input.getBytes() : new byte[0];
            content = new ByteArrayContent(contentType, body);
        } else {
            content = null;
        }

        final Integer batteryLevel;
        // Looked up before posting, so the runnable sends the values known when execute ran.
        if (environment.flicInfo != null) {
            batteryLevel = FlicManager.getInstance().getBatteryLevel(environment.flicInfo.name);
        } else {
            batteryLevel = null;
        }

        Manager.Button button = null;
        if (environment.flicInfo != null) {
            button = Manager.getInstance().findButton(environment.flicInfo.name);
        }
        // Null when there is no flicInfo or no button with that name is found.
        final String name;
        if (button != null) {
            name = button.name;
        } else {
            name = null;
        }

        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    NetHttpTransport.Builder transportBuilder = new NetHttpTransport.Builder();
                    // Certificate checks are skipped when the setting is turned off
                    if (!retryOnFail) {
                        try {
                            transportBuilder = transportBuilder.doNotValidateCertificate();
                        } catch (GeneralSecurityException e) {
                            logger.error("", e);
                        }
                    }
                    HttpRequestFactory requestFactory = transportBuilder.build().createRequestFactory();
                    HttpRequest request;
                    // A mode without a case throws here and ends in the outer catch as a
                    // "Malformed request" notification.
                    switch (mode) {
                        case INTERNET_DELETE:
                            request = requestFactory.buildDeleteRequest(new GenericUrl(url));
                            break;
                        case INTERNET_GET:
                            request = requestFactory.buildGetRequest(new GenericUrl(url));
                            break;
                        case INTERNET_POST:
                            request = requestFactory.buildPostRequest(new GenericUrl(url), content);
                            break;
                        case INTERNET_PUT:
                            request = requestFactory.buildPutRequest(new GenericUrl(url), content);
                            break;
                        default:
                            throw new RuntimeException("Invalid HTTP verb");
                    }
                    for (Map.Entry<String, String> headerEntry : map.entrySet()) {
                        // Authorization and cookie are matched ignoring case and go through the
                        // typed setters of HttpHeaders; any other header is set under its name as
                        // written.
                        if (headerEntry.getKey().toLowerCase().equals("authorization")) {
                            request.getHeaders().setAuthorization(headerEntry.getValue());
                        } else if (headerEntry.getKey().toLowerCase().equals("cookie")) {
                            request.getHeaders().setCookie(headerEntry.getValue());
                        } else {
                            request.getHeaders().set(headerEntry.getKey(), headerEntry.getValue());
                        }
                    }
                    if (environment.flicInfo != null) {
                        // Added only when the run carries flicInfo; Button-Name is skipped when
                        // the name is null or empty.
                        request.getHeaders().set("Button-Serial-Number", environment.flicInfo.serialNumber);
                        request.getHeaders().set("Button-Battery-Level", batteryLevel);
                        if (name != null && !name.isEmpty()) {
                            request.getHeaders().set("Button-Name", name);
                        }
                    }
                    try {
                        request.setConnectTimeout(timeout * 1000).setReadTimeout(timeout * 1000);
                        // With throw-on-error off, a non-success status does not throw, so only
                        // I/O failures reach the catch below; the response is disconnected without
                        // its body being read.
                        request.setThrowExceptionOnExecuteError(false).execute().disconnect();
                    } catch (IOException e) {
                        logger.error("", e);
                        Notify.getInstance().showNotification("Internet Request", "Network error");
                    }
                } catch (Exception e) {
                    logger.error("", e);
                    Notify.getInstance().showNotification("Internet Request", "Malformed request");
                }
            }
        });
        return state;
    }

    /**
     * Does nothing, so a request already posted still runs after termination.
     */
    @Override
    public void terminate(InternetRequestState state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return InternetRequestAction.Type.INTERNET_REQUEST;
    }

    @Override
    public InternetRequestState update(InternetRequestAction action, InternetRequestState state) {
        return state;
    }

    public static class InternetRequestState {
    }
}
