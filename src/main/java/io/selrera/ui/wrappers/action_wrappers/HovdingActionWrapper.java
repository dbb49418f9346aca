/*
 * Describes one action kind for the UI: it maps the kind to its settings class, pulls its name,
 * texts and images from app resources, and builds the editing form. getFieldWrappers reads fields
 * of a NameRequirement and returns five wrappers in a fixed order: a link wrapper, a name text
 * field, then three switches. The text field overrides createView so that its own view is nested
 * at the bottom of a new vertical LinearLayout under a preview of the email subject and body. The
 * caller's callback receives that layout, not the bare field view. No provider is required, and
 * the settings never change the description text.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.actions.android.actions.HovdingAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NameRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HovdingLinkFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HovdingActionWrapper extends ActionWrapperAdapter<NameRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return HovdingAction.Type.HOVDING;
    }

    @Override
    public NameRequirement defaultSettings() {
        return new NameRequirement();
    }

    /**
     * A fresh empty set is built on each call, so a caller that adds to it does not change what
     * later calls return.
     */
    @Override
    public Set<String> requiredProviders() {
        {
            return new HashSet<>();
        }
    }

    @Override
    public String getName() {
            return Android.getInstance().getApplication().getString(R.string.action_hovding_name);
        }


    @Override
    public String getDescription() {
            return Android.getInstance().getApplication().getString(R.string.action_hovding_description);
        }

    /**
     * The settings are ignored and the same resource as getDescription is returned, so the summary
     * never reflects the entered name or any switch.
     */
    @Override
    public String getCustomDescription(NameRequirement settings) {
        return Android.getInstance().getApplication().getString(R.string.action_hovding_description);
    }

    @Override
    public CharSequence getReadMoreText() {
            return Android.getInstance().getApplication().getText(R.string.action_hovding_read_more_text);
        }

    @Override
    public Drawable getIcon() {
            return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hovding_icon);
    }

    @Override
    public Drawable getSmallIcon() {
            return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hovding_icon_small);
        }

    @Override
    public Drawable getHeaderBackground() {
            return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hovding_image);
        }

    /**
     * Six-digit hex gives a fully opaque color, since parseColor sets alpha to 0xFF when no alpha
     * pair is given.
     */
    @Override
    public int getHeaderGradientColor() {
                return Color.parseColor("#000000");
        }

    /**
     * Arrays.asList gives a fixed-size list, so callers can reorder or replace entries but cannot
     * add or remove them. Every wrapper except the first is built from a field of the given
     * settings.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(NameRequirement settings) {
        return Arrays.asList(
                new HovdingLinkFieldWrapper(null, null),
    new SingleLineTextFieldWrapper(settings.getNameField(), "Sincerely", null) {
        @Override
        public void createView(final FragmentActivity context, ViewGroup targetGroup, final ViewCallback callback) {
            // A proxy callback goes to the parent: errors pass straight through unchanged, while a
            // successful view is first wrapped and only then reported.
            super.createView(context, targetGroup, new ViewCallback() {
                @Override
                public void onError() {
                    callback.onError();
                }

                @Override
                public void onViewCreated(View view) {
                    // A new layout is built on every createView call, so repeated calls never
                    // share views. The order is info line, subject label, subject, email label,
                    // email body, and then the field view.
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView infoLabel = new TextView(context);
                    infoLabel.setText("Every beep will send the following email to the mayor");
                    // setPadding works in pixels, so the 40 bottom padding separating the groups
                    // does not scale with screen density, unlike the 13sp text size.
                    infoLabel.setPadding(0,0,0,40);
                    infoLabel.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1));
                    infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    TextView subjectLabel = new TextView(context);
                    subjectLabel.setText("Subject");
                    subjectLabel.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1));
                    subjectLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    TextView subject = new TextView(context);
                    subject.setText(R.string.action_hovding_email_subject);
                    subject.setPadding(0,0,0,40);
                    subject.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
                    subject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    TextView emailLabel = new TextView(context);
                    emailLabel.setText("Email");
                    emailLabel.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1));
                    emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    TextView email = new TextView(context);
                    email.setText(R.string.action_hovding_email_body);
                    email.setPadding(0,0,0,40);
                    email.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
                    email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);


                    ll.addView(infoLabel);
                    ll.addView(subjectLabel);
                    ll.addView(subject);
                    ll.addView(emailLabel);
                    ll.addView(email);
                    // The field view goes last so it follows the email body. It must not already
                    // have a parent, or addView throws IllegalStateException.
                    ll.addView(view);
                    // Only the wrapping layout reaches the original callback, so whatever the
                    // caller attaches includes the preview.
                    callback.onViewCreated(ll);
                }
            });
        }
    },
                new BooleanFieldWrapper(settings.getEnabledField(), "Send emails", null),
                new BooleanFieldWrapper(settings.getDefaultOnField(), "Beep sound", null),
                new BooleanFieldWrapper(settings.getOptionField(), "Beep = Tweet", null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.LIFESTYLE);
    }

    @Override
    public int getActionPriority() {
        return 3700;
    }


}
