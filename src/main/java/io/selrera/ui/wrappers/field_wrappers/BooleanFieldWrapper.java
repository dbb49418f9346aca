/*
 * Shows a boolean setting as a labelled switch and keeps the field value in step with it.
 * createView inflates the layout, colors the label by theme and wires the switch back to the
 * field. It then hides or binds the info row, depending on whether a Notice exists, and sets the
 * initial checked state on the UI thread. Finally it reapplies the remembered visibility and hands
 * the view to the callback. The switch and view references exist only between createView and
 * onDestroyView, so setChecked and setVisibility do nothing to the screen outside that span.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public class BooleanFieldWrapper extends FieldWrapperBase<BooleanField, BooleanField.BooleanState> implements ModifyVisibility {

    private Switch toggleSwitch;
    private View view;
    /**
     * Remembered so that a visibility set before the view exists, or between views, is applied
     * when createView runs.
     */
    private Visibility visibility = Visibility.VISIBLE;

    public BooleanFieldWrapper(BooleanField field, String labelText, Notice utils) {
        super(field, labelText, utils);
    }

    @Override
    public void onDestroyView() {
        toggleSwitch = null;
        view = null;
        super.onDestroyView();
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity activity, ViewGroup containerView, final FieldWrapper.ViewCallback callback) {
        view = LayoutInflater.from(activity).inflate(R.layout.field_boolean, containerView, false);
        TextView labelTextView = (TextView) view.findViewById(R.id.field_boolean_label);
        labelTextView.setText(getLabel());
        toggleSwitch = (Switch) view.findViewById(R.id.field_boolean_switch);

        // Themes other than STANDARD and WHITE keep the label color given by the layout.
        if (getTheme() == FieldWrapper.Theme.STANDARD) {
            labelTextView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
        } else if (getTheme() == FieldWrapper.Theme.WHITE) {
            labelTextView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
        }

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The comparison avoids marking the field updated when the switch reports the
                // state it already holds, such as when the initial setChecked echoes the stored
                // value.
                if (BooleanFieldWrapper.this.getField().getValue().value != isChecked) {
                    BooleanFieldWrapper.this.getField().getValue().value = isChecked;
                    BooleanFieldWrapper.this.getField().notifyUpdated();
                }
            }
        });

        LinearLayout info = (LinearLayout) view.findViewById(R.id.field_info);
        // With no Notice the info row is hidden; otherwise tapping it shows the Notice for this
        // activity.
        if (getUtils() == null) {
            info.setVisibility(View.GONE);
        } else {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUtils().show(activity);
                }
            });
        }

        // The value is captured before the task is posted, so the switch shows the field state as
        // of view creation.
        final Boolean value = getField().getValue().value;
        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                toggleSwitch.setChecked(value);
            }
        });

        setVisibility(visibility);
        callback.onViewCreated(view);
    }

    /**
     * Does nothing until a view exists. Setting the switch fires its change listener, which writes
     * into the field only if the value differs.
     */
    public void setChecked(boolean value) {
        if (toggleSwitch != null) {
            toggleSwitch.setChecked(value);
        }
    }

    @Override
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        if (view != null) {
            switch (visibility) {
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
