/*
 * Describes the HTTP request action for the UI: its name, texts and images come from resources,
 * the summary is the method text plus the URL, and the form has seven entries. getFieldWrappers
 * creates every wrapper first, then an update task that shows the body and content-type wrappers
 * only for POST or PUT. The task is bound to the request-mode field, so each mode change re-runs
 * it. It is also run once before returning, so the initial form matches the stored mode. No
 * provider is required.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.InternetRequestFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TextMultiKeyFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.UrlFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class InternetRequestActionWrapper extends ActionWrapperAdapter<InternetRequestActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return InternetRequestAction.Type.INTERNET_REQUEST;
    }

    @Override
    public InternetRequestActionSettings defaultSettings() {
        return new InternetRequestActionSettings();
    }

    /**
     * A new empty set per call, so a caller's changes are not seen by later calls.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_internet_request_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_internet_request_description);
    }


    /**
     * The mode prefix and the URL are concatenated with no separator. The resource numbers do not
     * follow the case order: POST uses 1, GET 2, PUT 3 and DELETE 4. A mode not listed leaves the
     * prefix empty, so only the URL is returned. The mode must not be null, because switching on a
     * null enum throws NullPointerException.
     */
    @Override
    public String getCustomDescription(InternetRequestActionSettings settings) {
        String mode = "";
        switch(settings.getRequestMode().getValue().value.value) {
            case INTERNET_GET:
                mode = Android.getInstance().getApplication().getString(R.string.action_internet_request_custom_description_2);
                break;
            case INTERNET_DELETE:
                mode = Android.getInstance().getApplication().getString(R.string.action_internet_request_custom_description_4);
                break;
            case INTERNET_POST:
                mode = Android.getInstance().getApplication().getString(R.string.action_internet_request_custom_description_1);
                break;
            case INTERNET_PUT:
                mode = Android.getInstance().getApplication().getString(R.string.action_internet_request_custom_description_3);
                break;
        }
        return mode + settings.getUrl().getValue().value.value;
    }


    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_internet_request_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_http_request_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_http_request_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_http_request_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#411796");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(InternetRequestActionSettings settings) {
        // The request-mode selector is given an empty label and no notice.
        final InternetRequestFieldWrapper requestMode = new InternetRequestFieldWrapper(
                settings.getRequestMode(),
                "",
                null
        );
        final UrlFieldWrapper url = new UrlFieldWrapper(
                settings.getUrl(),
                Android.getInstance().getApplication().getString(R.string.settings_internet_request_url_label),
                null
        );
        final TextMultiKeyFieldWrapper headers = new TextMultiKeyFieldWrapper(
                settings.getHeaders(),
                "Headers",
                null
        );
        final MultiLineTextFieldWrapper body = new MultiLineTextFieldWrapper(
                settings.getBody(),
                "Body",
                null
        );
        final SingleLineTextFieldWrapper contentType = new SingleLineTextFieldWrapper(
                settings.getResponse(),
                "Content Type",
                null
        );
        final IntegerRangeFieldWrapper timeout = new IntegerRangeFieldWrapper(
                settings.getTimeout(),
                "Timeout",
                null,
                0,
                null);
        final BooleanFieldWrapper validateCertificates = new BooleanFieldWrapper(
                settings.getRetryOnFail(),
                "Validate certificates",
                null
        );

        // A single task recomputes both dependent visibilities from scratch each time, so repeated
        // runs with the same mode always give the same state.
        final Runnable update = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid mode hides the body and content type, the same as GET or DELETE.
                if(requestMode.getField().isValid()) {
                    // Only POST and PUT carry a body. Example: switching from PUT to GET hides
                    // both the body and content-type wrappers on the next run.
                    if (requestMode.getField().getValue().value.value == InternetRequestField.Mode.INTERNET_POST ||
                            requestMode.getField().getValue().value.value == InternetRequestField.Mode.INTERNET_PUT) {
                        body.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        contentType.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        body.setVisibility(ModifyVisibility.Visibility.GONE);
                        contentType.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    body.setVisibility(ModifyVisibility.Visibility.GONE);
                    contentType.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Re-runs the update whenever the request-mode field notifies its links, keeping body and
        // content type in step with the chosen method.
        requestMode.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<InternetRequestField.Mode>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<InternetRequestField.Mode>>> bindable) {
                update.run();
            }

            @Override
            public String getKey() {
                return "InternetRequestActionWrapper.setupFields";
            }
        });

        // Runs once so the form starts in a state consistent with the stored mode, before any
        // change occurs.
        update.run();

        // Arrays.asList gives a fixed-size list. Only body and content type are ever hidden;
        // request mode, URL, headers, timeout and the certificate switch keep their default
        // visibility.
        return Arrays.asList(
                requestMode,
                url,
                headers,
                body,
                contentType,
                timeout,
                validateCertificates
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    /**
     * A fixed moment in the JVM default time zone, returned as milliseconds since the epoch, so
     * the exact value depends on the device zone.
     */
    @Override
    public long getReleaseDate() {
        return new DateTime(2016, 11, 1, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 5100;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
