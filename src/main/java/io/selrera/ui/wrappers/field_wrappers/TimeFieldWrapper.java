/*
 * Shows a time-of-day field as a text box that can't be typed into and opens a time picker on tap.
 * The chosen hour and minute are written into the field's value, the field is notified, and the
 * text is redrawn in 12- or 24-hour form depending on the device setting. createView builds the
 * view and a TimePickerDialogFragment, and each tap makes a fresh fragment from the current value
 * unless one is already added. Visibility may be set before or after the view exists: it is
 * stored, replayed in createView and passed on to the ViewCallback.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeFieldWrapper extends FieldWrapperBase<TimeOfDayField, TimeOfDayField.TimeOfDayState> implements ModifyVisibility {
    private static final Logger logger = LoggerFactory.getLogger(TimeFieldWrapper.class);
    private MaterialEditText timeEdit;
    private TimePickerDialogFragment timePickerDialog;
    /**
     * The ViewCallback from createView; setVisibility calls it only once the view exists.
     */
    private FieldWrapper.ViewCallback visibilityListener;
    /**
     * The last visibility requested, kept so that a call made before createView takes effect when
     * the view is built.
     */
    private Visibility visibility;
    private View view;

    public TimeFieldWrapper(TimeOfDayField field, String label, Notice notice) {
        super(field, label,notice);
    }

    @Override
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroyView() {
        timeEdit = null;
        timePickerDialog = null;
    }

    @Override
    public void showValidationError(boolean autoFocus) {
        // Only an invalid field gets the error text from resources.
        if (!getField().isValid()) {
            timeEdit.setError(Android.getInstance().getApplication().getResources().getText(R.string.field_time_error));
        }
    }

    @Override
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        // Before createView runs, the value is only stored.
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
            visibilityListener.applyVisibility(view, visibility);
        }
    }

    @Override
    public void createView(final FragmentActivity activity, ViewGroup container, FieldWrapper.ViewCallback viewCallback) {
        view = LayoutInflater.from(activity).inflate(R.layout.field_time, container, false);
        // Assigned before the stored visibility is replayed, because setVisibility calls this
        // callback once the view exists.
        visibilityListener = viewCallback;
        if (visibility != null) {
            setVisibility(visibility);
        }

        timeEdit = (MaterialEditText) view.findViewById(R.id.field_date_time_dialog_text);
        // With no key listener the text can't be typed, so the picker is the only way to change
        // the time.
        timeEdit.setKeyListener(null);
        final TimePickerDialogFragment.TimeSetCallback timeSetCallback = new TimePickerDialogFragment.TimeSetCallback() {
            @Override
            public void onTimeSelected(TimePicker view, int hourOfDay, int minute) {
                // A time reported by a picker view that is not on screen is ignored and leaves the
                // field unchanged.
                if (!view.isShown()) {
                    return;
                }
                getField().getValue().hour = hourOfDay;
                getField().getValue().minute = minute;
                getField().notifyUpdated();
                updateTimeText();
            }
        };
        // newInstance fills a missing hour or minute in the value it is given with the current
        // time before putting both into the arguments.
        timePickerDialog = TimePickerDialogFragment.newInstance(getField().getValue(), timeSetCallback);
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // isAdded keeps a second picker from opening while one is attached; a new
                    // fragment is built on each tap so it opens at the field's current time.
                    if (!timePickerDialog.isAdded()) {
                        timePickerDialog = TimePickerDialogFragment.newInstance(getField().getValue(), timeSetCallback);
                        timePickerDialog.show(activity.getFragmentManager(), "timePicker");
                    }
                } catch (Exception e) {
                    logger.error("createView", e);
                }
            }
        });

        // Both parts must be set, because updateTimeText unboxes them to int.
        if (getField().getValue().minute != null && getField().getValue().hour != null) {
            updateTimeText();
        }

        viewCallback.onViewCreated(view);
    }

    /**
     * In 12-hour mode 0:05 gives 12:05 AM, 12:30 gives 12:30 PM and 13:07 gives 1:07 PM; in
     * 24-hour mode 9:07 gives 09:07. Minutes below 10 always get a leading zero, and hours get one
     * only in 24-hour mode.
     */
    private void updateTimeText() {
        int hour = getField().getValue().hour;
        int minute = getField().getValue().minute;

        String minuteText = "" + (minute < 10 ? "0" : "") + minute;
        if (!android.text.format.DateFormat.is24HourFormat(Android.getInstance().getApplication())) {
            if (hour >= 12) {
                String hourText = "" + (hour == 12 ? 12 : hour - 12);
                timeEdit.setText(hourText + ":" + minuteText + " PM");
            } else {
                String hourText = "" + (hour == 0 ? 12 : hour);
                timeEdit.setText(hourText + ":" + minuteText + " AM");
            }
        } else {
            String hourText = hour < 10 ? "0" + hour : hour + "";
            timeEdit.setText(hourText + ":" + minuteText);
        }
    }

    /**
     * Extends the framework DialogFragment, which is why it is shown through getFragmentManager
     * and not the support manager.
     */
    public static class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public static TimePickerDialogFragment newInstance(TimeOfDayField.TimeOfDayState initialValue, TimeSetCallback timeSetCallback) {
            TimePickerDialogFragment pickerDialogFragment = new TimePickerDialogFragment();
            Bundle bundle = new Bundle();

            if (initialValue.hour == null || initialValue.minute == null) {
                Calendar calendar = Calendar.getInstance();
                initialValue.hour = calendar.get(Calendar.HOUR_OF_DAY);
                initialValue.minute = calendar.get(Calendar.MINUTE);
            }
            bundle.putInt("hour", initialValue.hour);
            bundle.putInt("minute", initialValue.minute);
            pickerDialogFragment.setArguments(bundle);
            // The callback is static, so the latest newInstance call decides where every picker of
            // this class reports its time.
            TimePickerDialogFragment.timeSetCallback = timeSetCallback;

            return pickerDialogFragment;
        }

        private static TimeSetCallback timeSetCallback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle onBundle = getArguments();
            // Bundle.getInt gives 0 for a missing key; newInstance always stores both keys.
            Integer hour = onBundle.getInt("hour");
            Integer minute = onBundle.getInt("minute");
            return new TimePickerDialog(getActivity(), R.style.AlertDialogCustom, this, hour, minute, android.text.format.DateFormat.is24HourFormat(Android.getInstance().getApplication()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timeSetCallback.onTimeSelected(view, hourOfDay, minute);
        }

        public interface TimeSetCallback {
            void onTimeSelected(TimePicker view, int hour, int minute);
        }
    }
}
