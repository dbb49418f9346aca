/*
 * Groups the seven fields of an internet request action and decides whether they form a complete
 * configuration. Each field is its own Bindable and getChildren lists all of them, while isValid
 * reads only requestMode, url, timeout, body and response. The no-argument constructor builds
 * fresh fields with a preset timeout and retry flag, and the other constructor stores the given
 * fields as they are. isValid checks requestMode before reading its scalar, so the POST and PUT
 * test runs only after the mode has passed.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;
import io.selrera.settings.java.fields.TextStringField;

/**
 * Internet request settings. The mode, URL and timeout are required for every request.
 */
public class InternetRequestActionSettings extends CompositeCondition {
    private final InternetRequestField requestMode;
    private final TextStringField url;
    private final TextMultiKeyField headers;
    /**
     * body and response share one declaration but are separate fields, and each constructor sets
     * them apart.
     */
    private final PlainStringField body, response;
    private final MultiIntegerField timeout;
    private final BooleanField retryOnFail;

    public BooleanField getRetryOnFail() {
        return retryOnFail;
    }

    public PlainStringField getResponse() {
        return response;
    }

    public MultiIntegerField getTimeout() {
        return timeout;
    }

    public PlainStringField getBody() {
        return body;
    }

    /**
     * Arguments are stored as given, with no null replacement and none of the default
     * constructor's presets for timeout or retryOnFail.
     */
    public InternetRequestActionSettings(InternetRequestField requestMode, TextStringField url, TextMultiKeyField headers, PlainStringField body, PlainStringField response, MultiIntegerField timeout, BooleanField retryOnFail) {
        this.requestMode = requestMode;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.response = response;
        this.timeout = timeout;
        this.retryOnFail = retryOnFail;
    }

    public InternetRequestActionSettings() {
        requestMode = new InternetRequestField();
        url = new TextStringField();
        headers = new TextMultiKeyField();
        body = new PlainStringField();
        response = new PlainStringField();
        timeout = new MultiIntegerField();
        // Timeout defaults to 10.
        timeout.getValue().value = new Equatable.ValueBox<>(10);
        // Retry on fail is enabled by default.
        retryOnFail = new BooleanField(true);
    }

    /**
     * Example: a valid mode other than POST or PUT, with a valid URL and timeout, returns true
     * without looking at body. A POST with a valid body but an invalid response returns false.
     */
    @Override
    public boolean isValid() {
        if (!requestMode.isValid())
            return false;
        if (!url.isValid())
            return false;
        // This check still runs because a timeout field passed to the other constructor does not
        // get the preset of 10.
        if (!timeout.isValid())
            return false;
        // Only POST and PUT requests carry a body
        if (requestMode.getValue().value.value != InternetRequestField.Mode.INTERNET_POST && requestMode.getValue().value.value != InternetRequestField.Mode.INTERNET_PUT)
            return true;
        // For POST and PUT an invalid body still passes. A valid body additionally requires a
        // valid response.
        if (!body.isValid())
            return true;
        return response.isValid();
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Headers and retryOnFail are children but are never checked in isValid.
        return new Bindable[]{requestMode, url, headers, body, response, timeout, retryOnFail};
    }

    public InternetRequestField getRequestMode() {
        return requestMode;
    }

    public TextStringField getUrl() {
        return url;
    }

    public TextMultiKeyField getHeaders() {
        return headers;
    }
}
